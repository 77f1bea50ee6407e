/*
 * Receives a request's success flag, numeric request id and raw result text.
 */
package com.beldavio.android.api;

public interface IResponseListener2 {
    void onResponseResult(boolean isSuccess, int requestId, String result);
}
