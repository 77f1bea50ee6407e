/*
 * Pairs a uuid string with a list of info strings, both fixed at construction.
 */
package com.lanvazo.pbx.event;

import java.util.List;

public class GetOnvifDeviceInfoListResult {
    private final String mUuid;
    private final List<String> mInfoList;

    public GetOnvifDeviceInfoListResult(String uuid, List<String> infoList) {
        mUuid = uuid;
        // The list reference is stored as passed, so later changes to it by the caller show
        // through getInfoList.
        mInfoList = infoList;
    }

    /**
     * 操作唯一识别号
     */
    public String getUuid() {
        return mUuid;
    }

    /**
     * 设备信息列表
     */
    public List<String> getInfoList() {
        return mInfoList;
    }
}
