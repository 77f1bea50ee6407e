/*
 * Looks up the device's codecs for a MIME type in two ways: at runtime through MediaCodecList, and
 * by scanning the system media_codecs.xml file for hardware entries. getCodecInfo finds the first
 * encoder or decoder that handles the type, and the support checks and the colour-format lookup
 * build on it. The hardware checks stream-parse the XML and track whether the parser is inside the
 * wanted Encoders or Decoders section.
 */
package org.pjsip.util;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.text.TextUtils;

import com.lanvazo.pbx.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MediaCodecUtil {

    private static final String TAG = "[SamplePhone]" + MediaCodecUtil.class.getName();

    /**
     * The order sets preference, so planar YUV420 wins over semi-planar when a codec advertises
     * both.
     */
    private static final int[] COLOR_FORMAT_PRIORITY_LIST = new int[] {
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar,
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar
    };

    /**
     * Returns -1 when no codec handles the type or the matched codec lists neither preferred
     * format. Only the first codec found by getCodecInfo is examined. The outer loop follows the
     * priority list, so a codec listing {SemiPlanar, Planar} yields Planar.
     */
    protected static int getDefaultColorFormat (
            String mimeType, boolean isEncoder) {
        MediaCodecInfo codecInfo = getCodecInfo(mimeType, isEncoder);
        if (codecInfo == null) {
            return -1;
        }

        for (int colorFormat : COLOR_FORMAT_PRIORITY_LIST) {
            int[] colorFormats = codecInfo.getCapabilitiesForType(mimeType).colorFormats;
            for (int c : colorFormats) {
                if (c == colorFormat) {
                    return colorFormat;
                }
            }
        }

        return -1;
    }

    public static int getDefaultEncoderColorFormat (String mimeType) {
        return getDefaultColorFormat(mimeType, true);
    }

    public static int getDefaultDecoderColorFormat (String mimeType) {
        return getDefaultColorFormat(mimeType, false);
    }

    /**
     * Walks the codecs in MediaCodecList index order and returns the first one whose direction
     * matches isEncoder and whose supported types contain mimeType as an exact, case-sensitive
     * string match. A null or empty type returns null without any scan.
     */
    protected static MediaCodecInfo getCodecInfo (String mimeType, boolean isEncoder) {
        if (TextUtils.isEmpty(mimeType)) {
            return null;
        }
        MediaCodecInfo codecInfo;
        for (int i = 0; i < MediaCodecList.getCodecCount(); ++i) {
            codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (codecInfo.isEncoder() == isEncoder) {
                for (String s : codecInfo.getSupportedTypes()) {
                    if (TextUtils.equals(s, mimeType)) {
                        return codecInfo;
                    }
                }
            }
        }
        return null;
    }

    public static MediaCodecInfo getEncoderInfo (String mimeType) {
        return getCodecInfo(mimeType, true);
    }

    public static MediaCodecInfo getDecoderInfo (String mimeType) {
        return getCodecInfo(mimeType, false);
    }

    public static boolean isEncoderSupported (String mimeType) {
        return getEncoderInfo(mimeType) != null;
    }

    public static boolean isDecoderSupported (String mimeType) {
        return getDecoderInfo(mimeType) != null;
    }

    protected static boolean isHardCodecSupported (String mimeType, boolean isEncoder) {
        // The path is fixed. If it cannot be opened, the method logs the error and reports false
        // rather than throwing.
        File file = new File("/system/etc/media_codecs.xml");
        InputStream inputStream;
        try {
            inputStream = new FileInputStream(file);
        } catch (Throwable t) {
            LogUtil.w(TAG, "isHardCodecSupported error", t);
            return false;
        }

        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(inputStream, "UTF-8");

            // These flags mark whether the parser is inside the section being asked about.
            // Entering Encoders sets isEncoderNode only for an encoder query, so MediaCodec
            // entries under the other section are skipped.
            boolean isEncoderNode = false;
            boolean isDecoderNode = false;

            for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (TextUtils.equals(parser.getName(), "Encoders")) {
                            isEncoderNode = isEncoder;
                            isDecoderNode = false;
                        } else if (TextUtils.equals(parser.getName(), "Decoders")) {
                            isEncoderNode = false;
                            isDecoderNode = !isEncoder;
                        } else if ((isEncoderNode || isDecoderNode)
                                && TextUtils.equals(parser.getName(), "MediaCodec")) {
                            final String type = parser.getAttributeValue(null, "type");
                            // A match needs the exact type attribute and a name that starts with
                            // "OMX." but not "OMX.google.". For example, a name beginning
                            // "OMX.google." is rejected and scanning continues.
                            if (TextUtils.equals(type, mimeType)) {
                                final String name = parser.getAttributeValue(null, "name");
                                // OMX codecs other than the OMX.google.* ones count as hardware codecs
                                if (!TextUtils.isEmpty(name)
                                        && name.startsWith("OMX.")
                                        && !name.startsWith("OMX.google.")) {
                                    return true;
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable t) {
            // Any parse or I/O failure ends the scan early and falls through to false.
            LogUtil.w(TAG, "isHardCodecSupported error", t);
        } finally {
            // Runs on every exit from the parsing try, including the early return true, so the
            // stream is closed either way.
            try {
                inputStream.close();
            } catch (Throwable ignored) {
            }
        }

        // Reached when no matching entry was found or parsing failed.
        return false;
    }

    public static boolean isHardEncoderSupported (String mimeType) {
        return isHardCodecSupported(mimeType, true);
    }

    public static boolean isHardDecoderSupported (String mimeType) {
        return isHardCodecSupported(mimeType, false);
    }

}
