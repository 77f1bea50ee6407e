/*
 * Receives a settings request's success flag and the raw response text.
 */
package com.beldavio.android.api;

public interface ISettingsResponseListener {
    void onResponse(boolean isSuccess, String response);
}
