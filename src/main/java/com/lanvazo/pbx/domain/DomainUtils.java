/*
 * Turns a domain-list JSON reply into DomainBean objects. The reply must have the form
 * {"response":{"status":"ok","domains":[...]}}. The JSON key "name" maps to domain_name, and every
 * other key maps to the field with the same name. Returns null when the status is not "ok" or when
 * parsing fails, and an empty list for "ok" with no domains.
 */
package com.lanvazo.pbx.domain;

import com.lanvazo.pbx.log.DevLog;
import com.lanvazo.pbx.log.MarketLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: DomainUtils
 */
public class DomainUtils {

    public static final String TAG = "[EASIIO]DomainUtils";

    public static List<DomainBean> parsDomainsJSON(String json) {
        DevLog.d(TAG, "parsDomainsJSON, response = " + json);
        // Stays null unless the status is "ok".
        List<DomainBean> list = null;
        try {
            JSONObject response = new JSONObject(json).getJSONObject("response");
            if (response.getString("status").equals("ok")) {
                JSONArray ja = response.getJSONArray("domains");
                list = new ArrayList<>();
                // An empty domains array leaves the list empty but not null.
                if (ja != null && ja.length() > 0) {
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jitem = ja.getJSONObject(i);
                        DomainBean item = new DomainBean();
                        // getString throws when a key is missing, so one incomplete entry sends
                        // control to the catch.
                        item.domain_id = jitem.getString("domain_id");
                        item.domain_name = jitem.getString("name");
                        item.web = jitem.getString("web");
                        item.restapi = jitem.getString("restapi");
                        item.php_restapi = jitem.getString("php_restapi");
                        item.download = jitem.getString("download");
                        list.add(item);
                    }
                }
            }
        } catch (Exception e) {
            MarketLog.e(TAG, "parsDomainsJSON failed, e : " + e.toString());
            // Entries parsed before the failure are discarded as well.
            list = null;
        }
        return list;
    }

}
