/*
 * Persists a list of camera entries, each a "|"-separated string whose first field is an integer
 * index and whose third, fourth and optional fifth fields are read back as profile token, RTSP URL
 * and service URL. The entries are kept in the MONITOR_INFO string set, which has no order. Their
 * indexes are therefore also appended to MONITOR_INFO_SEQUENCE as a ";"-separated string that
 * records insertion order. addOnvifCamera writes both keys, getInfoList joins them back into an
 * ordered list, and clearOnvifCamera resets both to their defaults so they stay in step.
 */
package com.lanvazo.pbx.util;

import android.text.TextUtils;

import com.lanvazo.pbx.constant.STRING;
import com.lanvazo.pbx.constant.STRING_SET;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class OnvifCameraUtil {
    public static void clearOnvifCamera()
    {
        PreferenceUtil.setString(STRING.MONITOR_INFO_SEQUENCE, STRING.MONITOR_INFO_SEQUENCE.getDefaultValue());
        PreferenceUtil.setStringSet(STRING_SET.MONITOR_INFO, STRING_SET.MONITOR_INFO.getDefaultValue());
    }

    public static void addOnvifCamera(String info)
    {
        LogUtil.w("OnvifCameraUtil", "addOnvifCamera 1.0");
        if (TextUtils.isEmpty(info)) {
            LogUtil.w("OnvifCameraUtil", "addOnvifCamera 1.0.2");
            return;
        }

        // An entry with fewer than four fields or a non-numeric first field yields -1 and is
        // dropped without being stored.
        int index = getIndex(info);
        if (index < 0) {
            LogUtil.w("OnvifCameraUtil", "addOnvifCamera 1.0.1");
            return;
        }

        // The index is recorded only after info passes both checks, so the sequence never gains an
        // index for an entry that was rejected.
        String sequence = PreferenceUtil.getString(STRING.MONITOR_INFO_SEQUENCE);
        if (TextUtils.isEmpty(sequence)) {
            PreferenceUtil.setString(STRING.MONITOR_INFO_SEQUENCE, "" + index);
        } else {
            // Appends without checking for duplicates: sequence "3" plus index 7 becomes "3;7",
            // and adding index 3 again gives "3;7;3".
            PreferenceUtil.setString(STRING.MONITOR_INFO_SEQUENCE, sequence + ";" + index);
        }

        Set<String> set = PreferenceUtil.getStringSet(STRING_SET.MONITOR_INFO);
        LogUtil.w("OnvifCameraUtil", "addOnvifCamera 1.1");
        // getStringSet hands back a copy, so this add only reaches storage through the
        // setStringSet call below.
        set.add(info);
        PreferenceUtil.setStringSet(STRING_SET.MONITOR_INFO, set);
    }

    public static List<String> getInfoList() {
        List<String> infoList = new ArrayList<>();
        List<Integer> sequenceList = getSequence();
        Set<String> infoSet = PreferenceUtil.getStringSet(STRING_SET.MONITOR_INFO);
        // For sequence "2;1" and stored entries "1|a|t1|u1", "2|b|t2|u2" and "5|c|t5|u5", the loop
        // emits the index-2 entry, then the index-1 entry. Each match is removed from infoSet, so
        // a repeated index picks the next entry with that index, or nothing.
        for (Integer index : sequenceList) {
            for (String info : infoSet) {
                if (getIndex(info) == index) {
                    infoList.add(info);
                    // Breaking right after remove stops the for-each over infoSet before it
                    // advances on a modified set, which would throw
                    // ConcurrentModificationException.
                    infoSet.remove(info);
                    break;
                }
            }
        }

        // Entries whose index is missing from the sequence, like the index-5 entry above, are
        // appended last in the set's iteration order.
        infoList.addAll(infoSet);
        return infoList;
    }

    private static List<Integer> getSequence() {
        List<Integer> list = new ArrayList<>();
        String sequence = PreferenceUtil.getString(STRING.MONITOR_INFO_SEQUENCE);
        if (!TextUtils.isEmpty(sequence)) {
            String[] indexes = sequence.split(";");
            for (String index : indexes) {
                // A non-numeric piece of the stored sequence makes parseInt throw
                // NumberFormatException out of this method.
                list.add(Integer.parseInt(index));
            }
        }

        return list;
    }

    public static int getIndex(String info) {
        if (!TextUtils.isEmpty(info)) {
            String[] params = info.split("\\|");
            if (params.length >= 4) {
                try {
                    return Integer.parseInt(params[0]);
                } catch (Throwable ignored) {
                }
            }
        }
        return -1;
    }

    public static String getProfileToken(String info) {
        String profileToken = "";
        if (!TextUtils.isEmpty(info)) {
            String[] params = info.split("\\|");
            if (params.length >= 4) {
                profileToken = params[2];
            }
        }
        return profileToken;
    }

    public static String getRtspUrl(String info) {
        String rtspUrl = "";
        if (!TextUtils.isEmpty(info)) {
            String[] params = info.split("\\|");
            if (params.length >= 4) {
                rtspUrl = params[3];
            }
        }
        return rtspUrl;
    }

    public static String getServiceUrl(String info) {
        String serviceUrl = "";
        if (!TextUtils.isEmpty(info)) {
            String[] params = info.split("\\|");
            // The service URL is an optional fifth field, so an entry with only four fields
            // returns "" here while the other getters still work.
            if (params.length >= 5) {
                serviceUrl = params[4];
            }
        }
        return serviceUrl;
    }
}
