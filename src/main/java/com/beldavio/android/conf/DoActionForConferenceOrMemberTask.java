/*
 * Runs one conference-level or member-level action against the server on a background thread while
 * a progress dialog is shown, then reports success or failure to a listener. The constructor flag
 * picks which ConferenceNewAPI call doInBackground makes, and the member id is used only for
 * member actions. AsyncTask runs onPreExecute, doInBackground and onPostExecute in that order, so
 * the dialog is created before onPostExecute dismisses it.
 */
package com.beldavio.android.conf;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.beldavio.android.R;
import com.beldavio.android.api.ConferenceNewAPI;
import com.beldavio.android.logs.DevLog;
import com.beldavio.android.logs.MarketLog;
import com.beldavio.android.utils.DialogUtils;
import com.beldavio.android.utils.OnProgressDialogCancelListener;

/*
 * This class is used for doing action for conference or member.
 */
public class DoActionForConferenceOrMemberTask extends AsyncTask<Void, Integer, Boolean> {
    private static final String TAG = "[EASIIO]DoActionForConferenceOrMemberTask";
    private boolean mIsActionForConference;
    private Context mContext;
    private Dialog progressDialog;
    private OnCompleteDoActionListener mOnCompleteDoActionListener;
    private String mServerConfName;
    private String mAction;
    private String mMemberId;

    public DoActionForConferenceOrMemberTask(Context context, boolean isConferenceAction,
                                             String confName, String confMember, String action,
                                             OnCompleteDoActionListener onCompleteDoActionListener) {
        mContext = context;
        mIsActionForConference = isConferenceAction;
        mServerConfName = confName;
        mMemberId = confMember;
        mAction = action;

        mOnCompleteDoActionListener = onCompleteDoActionListener;
    }

    protected void onPreExecute() {
        // The cancel callback is empty, so cancelling the dialog neither stops the request nor
        // prevents the listener call.
        progressDialog = DialogUtils.showProgressDialog(mContext, R.string.loading_dot,
                true, new OnProgressDialogCancelListener() {

                    @Override
                    public void onProgressDialogCancel() {
                    }
                });
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result = true;
        try {
            // Either API result replaces the initial true; any exception thrown by either call
            // turns the result into false.
            if (mIsActionForConference) {
                result = ConferenceNewAPI.doActionForConference(mContext,
                        mServerConfName, mAction);
            } else {
                result = ConferenceNewAPI.doActionForConferenceMember(mContext, mServerConfName,
                        mMemberId, mAction);
            }
        } catch (Exception e) {
            MarketLog.e(TAG, "doInBackgroud failed, e : " + e.toString());
            result = false;
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        DevLog.d(TAG, "onPostExecute... result = " + result);
        // The listener is told before the dialog is dismissed, and a missing listener just skips
        // the report.
        if (mOnCompleteDoActionListener != null) {
            mOnCompleteDoActionListener.onCompleteDoAction(result);
        }
        try {
            // Exceptions while dismissing are swallowed so they cannot break the completion path
            // after the listener has run.
            progressDialog.dismiss();
        } catch (Exception e) {
        }
    }

    /*
     * Interface for doing action for conference or member.
     */
    public interface OnCompleteDoActionListener {
        /**
         * Receives true when the server call succeeded, and false when it returned false or threw.
         */
        public void onCompleteDoAction(boolean result);
    }
}
