/*
 * A Spinner that always routes selection through its own listener. That listener resizes the
 * selected view's text to mTextSize and then forwards the call to the listener supplied through
 * setOnItemSelectedListener.
 */
package com.beldavio.android.utils.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.beldavio.android.R;

public class SimpleSpinner extends Spinner {

    /**
     * The caller's listener; while it is null, a selection only resizes the text.
     */
    private OnItemSelectedListener mOnItemSelectedListener;
    private OnItemSelectedListener mSuperOnItemSelectedListener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The selected view is cast to TextView, so the adapter is expected to supply
            // TextViews; a null view is skipped.
            TextView tv = (TextView) view;
            if (tv != null) {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            }
            if (mOnItemSelectedListener != null) {
                mOnItemSelectedListener.onItemSelected(parent, view, position, id);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            if (mOnItemSelectedListener != null) {
                mOnItemSelectedListener.onNothingSelected(parent);
            }
        }
    };
    private float mTextSize = getResources().getDimension(R.dimen.text_size_small);

    public SimpleSpinner(Context context) {
        super(context);
        // Each constructor installs the internal listener on the superclass, since the overridden
        // setter only stores the caller's listener.
        super.setOnItemSelectedListener(mSuperOnItemSelectedListener);
        mTextSize = getResources().getDimension(R.dimen.text_size_small);
    }

    public SimpleSpinner(Context context, int mode) {
        super(context, mode);
        super.setOnItemSelectedListener(mSuperOnItemSelectedListener);
        mTextSize = getResources().getDimension(R.dimen.text_size_small);
    }

    public SimpleSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnItemSelectedListener(mSuperOnItemSelectedListener);
        mTextSize = getResources().getDimension(R.dimen.text_size_small);
    }

    public SimpleSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setOnItemSelectedListener(mSuperOnItemSelectedListener);
        mTextSize = getResources().getDimension(R.dimen.text_size_small);
    }

    public SimpleSpinner(Context context, AttributeSet attrs, int defStyleAttr, int mode) {
        super(context, attrs, defStyleAttr, mode);
        super.setOnItemSelectedListener(mSuperOnItemSelectedListener);
        mTextSize = getResources().getDimension(R.dimen.text_size_small);
    }

    /**
     * Setting a listener here never removes the internal one, so text resizing continues.
     */
    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.mOnItemSelectedListener = onItemSelectedListener;
    }

    /**
     * Takes a dimension resource id. The pixel size applies from the next selection; the view
     * already shown keeps its size.
     */
    public void setTextSize(int dimen) {
        this.mTextSize = getResources().getDimension(dimen);
    }
}
