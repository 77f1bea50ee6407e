/*
 * Holds device status values as public string fields and turns them into a flat JSON object. The
 * constructor fills the model and the firmware and hardware versions from DeviceUtils and sets
 * every other field to an empty string, so callers assign the network and time-server values
 * afterwards.
 */
package com.beldavio.android.settings.status;

import com.beldavio.android.utils.DeviceUtils;

import org.json.JSONObject;

/**
 * 设备状态信息对应的JAVA Bean
 */

public class StatusBean {

    public String model;
    public String firmware_version;
    public String hardware_version;
    public String mac_address;

    public String lan_port_type;
    public String lan_link_status;
    public String lan_ip_address;
    public String lan_subnet_mask;
    public String lan_gateway;
    public String lan_dns1;
    public String lan_dns2;

    public String primary_ntp;
    public String secondary_ntp;

    /**
     * Network and NTP fields start empty rather than null, so each key appears in the JSON even if
     * a caller never sets it.
     */
    public StatusBean() {
        this.model = DeviceUtils.getModel();
        this.firmware_version = DeviceUtils.getSoftVersion();
        this.hardware_version = DeviceUtils.getHardVersion();
        this.mac_address = "";

        this.lan_port_type = "";
        this.lan_link_status = "";
        this.lan_ip_address = "";
        this.lan_subnet_mask = "";
        this.lan_gateway = "";
        this.lan_dns1 = "";
        this.lan_dns2 = "";

        this.primary_ntp = "";
        this.secondary_ntp = "";
    }

    /**
     * Writes each field under a key equal to its field name. A field set to null is left out,
     * because JSONObject.put with a null value removes the key. Any exception is swallowed, and
     * the caller then gets an empty string.
     */
    public String toJsonString() {
        try {
            JSONObject obj = new JSONObject();

            obj.put("model", this.model);
            obj.put("mac_address", this.mac_address);
            obj.put("firmware_version", this.firmware_version);
            obj.put("hardware_version", this.hardware_version);

            obj.put("lan_port_type", this.lan_port_type);
            obj.put("lan_link_status", this.lan_link_status);
            obj.put("lan_ip_address", this.lan_ip_address);
            obj.put("lan_subnet_mask", this.lan_subnet_mask);
            obj.put("lan_gateway", this.lan_gateway);
            obj.put("lan_dns1", this.lan_dns1);
            obj.put("lan_dns2", this.lan_dns2);

            obj.put("primary_ntp", this.primary_ntp);
            obj.put("secondary_ntp", this.secondary_ntp);

            return obj.toString();
        } catch (Exception e) {

        }

        // Reached only when building the JSON threw.
        return "";
    }
}
