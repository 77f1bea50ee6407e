/*
 * Completion signal for one recording task: success or failure.
 */
package com.beldavio.android.rtsp;

public interface IRecordCallback {

    void onSucceed();

    void onFailed();
}
