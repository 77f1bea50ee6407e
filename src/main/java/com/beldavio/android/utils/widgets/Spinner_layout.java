/*
 * A clickable, focusable row with a title text view and a value text view, inflated from
 * spiner_item_layout. The title comes from the title_name attribute. The maxLines, maxEms and
 * ellipsize attributes, when set, shape only the value view, which is read and written through
 * getmItemValue and setmItemValue.
 */
package com.beldavio.android.utils.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldavio.android.R;
import com.beldavio.android.logs.DevLog;

public class Spinner_layout extends RelativeLayout {
    private static final String TAG = "[Easiio]Spinner_layout";

    private TextView mItemTextView;
    private TextView mItemTextValue;

    /**
     * Both constructors inflate the layout; the text views are looked up in initView.
     */
    public Spinner_layout(Context context) {
        super(context);
        initView(null, context);
    }

    public Spinner_layout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs, context);
    }

    protected void initView(AttributeSet attrs, Context context) {
        inflate(context, R.layout.spiner_item_layout, this);
        setClickable(true);
        setFocusable(true);

        String textValue = null;
        // -1 marks an attribute as absent, so the matching setter below is skipped; with null
        // attrs all three stay -1.
        int maxlines = -1;
        int maxEms = -1;
        int ellipsize = -1;
        if (null != attrs) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.Spinner_layout);
            textValue = a.getString(R.styleable.Spinner_layout_title_name);
            maxlines = a.getInteger(R.styleable.Spinner_layout_android_maxLines, -1);
            maxEms = a.getInteger(R.styleable.Spinner_layout_android_maxEms,-1);
            ellipsize = a.getInt(R.styleable.Spinner_layout_android_ellipsize, -1);
            a.recycle();

            DevLog.d(TAG, "Init, textValue " + textValue);
        }

        // Both ids must exist in the inflated layout. The title is set even when textValue is
        // null, which leaves it empty.
        mItemTextView = findViewById(R.id.spiner_title);
        mItemTextValue = findViewById(R.id.spiner_value);
        mItemTextView.setText(textValue);

        if (maxlines != -1) {
            mItemTextValue.setMaxLines(maxlines);
        }

        if (maxEms != -1) {
            mItemTextValue.setMaxEms(maxEms);
        }

        /**
         * see attr.xml attr android:ellipsize
         */
        switch (ellipsize) {
            // Values 1, 2 and 3 select START, MIDDLE and END truncation. Any other value,
            // including -1, leaves the value view's ellipsize as inflated.
            case 1 :
                mItemTextValue.setEllipsize(TextUtils.TruncateAt.START);
                break;

            case 2 :
                mItemTextValue.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                break;

            case 3 :
                mItemTextValue.setEllipsize(TextUtils.TruncateAt.END);
                break;
        }
    }

    public String getmItemValue() {
        // Returns the displayed value with leading and trailing whitespace removed, so text set
        // with surrounding spaces reads back trimmed.
        return mItemTextValue.getText().toString().trim();
    }

    public void setmItemValue(String mItemValue) {
        mItemTextValue.setText(mItemValue);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
    }
}
