/*
 * Receives a request's success flag with an optional ConfResponse result.
 */
package com.beldavio.android.api;

public interface IResponseListener {
    void onResponse(boolean isSuccess, ConfResponse confResponse);
}
