/*
 * Stand-in for the pay activity of a TV store's billing SDK (com.dangbei.dangbeipaysdknew), which no
 * registry here serves. Written from the app's callers only: it takes the product extras, pays
 * nothing and always answers unpaid (RESULT_CANCELED, no "back" extra), so no run passes as paid.
 */
package com.dangbei.dangbeipaysdknew;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * Pays for the product named by the extras PID, Pname, Pprice, Pdesc, Pchannel and extra; here
 * it finishes at once as not paid.
 */
public class DangBeiPayActivity extends Activity {
    private static final String TAG = "DangBeiPayActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "no billing service in this build, product " + getIntent().getStringExtra("PID")
                + " not paid");
        setResult(RESULT_CANCELED);
        finish();
    }
}
