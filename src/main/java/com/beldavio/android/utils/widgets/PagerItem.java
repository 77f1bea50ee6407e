/*
 * A focusable, clickable row that inflates one text view, fills it from the item_text attribute
 * and enlarges the text while selected. An internal click handler selects the item before calling
 * the listener given to setOnClickListener. The focus handler keeps selection equal to focus and
 * can click when focus arrives.
 */
package com.beldavio.android.utils.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldavio.android.R;
import com.beldavio.android.logs.DevLog;

public class PagerItem extends RelativeLayout {
    private static final String TAG = "[Easiio]PagerItem";

    private Context mContext;
    private TextView mItemTextView;
    private OnClickListener mOnClickListener;
    private boolean mClickOnFocus;

    public boolean isClickOnFocus() {
        return mClickOnFocus;
    }

    public void setClickOnFocus(boolean clickOnFocus) {
        mClickOnFocus = clickOnFocus;
    }

    /**
     * This constructor neither inflates the layout nor installs the click and focus handlers; only
     * the attribute constructor does that.
     */
    public PagerItem(Context context) {
        super(context);
        this.mContext = context;
    }

    public PagerItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        mClickOnFocus = false;
        bindView(context, attrs);
        bindController();
    }

    private void bindView(Context context, AttributeSet attrs) {
        inflate(context, R.layout.pager_item_layout, this);
        setClickable(true);
        setFocusable(true);

        String textValue = null;
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PagerItem);
            textValue = a.getString(R.styleable.PagerItem_item_text);
            a.recycle();

            DevLog.d(TAG, "Init, textValue " + textValue);
        }

        mItemTextView = findViewById(R.id.item_text_view);
        mItemTextView.setText(textValue);
        mOnClickListener = null;
    }

    private void bindController() {
        // The real listener is set on the superclass, because the overridden setOnClickListener
        // only stores the caller's listener for this handler to invoke.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelected(true);
                if (null != mOnClickListener) {
                    mOnClickListener.onClick(v);
                }
            }
        });
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setSelected(hasFocus);
                // With mClickOnFocus set, moving focus onto the item acts as a click, so the
                // caller's listener also runs on focus.
                if (hasFocus && mClickOnFocus) {
                    performClick();
                }
            }
        });
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        mOnClickListener = listener;
    }

    @Override
    public void setSelected(boolean selected) {
        // The text size changes only on an actual state change. The dimension is applied in
        // pixels, using the selected size while the item is selected.
        if (isSelected() != selected) {
            int textSize = selected ? R.dimen.pager_item_selected_text_size : R.dimen.pager_item_text_size;
            mItemTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(textSize));
            super.setSelected(selected);
        }
    }
}
