/*
 * Builds a title strip by inflating a layout into this percent-based relative layout and exposing
 * setters for its icon and title text. Both constructors call initModel, initView and
 * initController in that order, so the context is stored before inflation and both child views are
 * found before any setter can run. Subclasses can override these protected hooks, with
 * initController empty here.
 */
package com.beldavio.android.utils.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldavio.android.R;
import com.zhy.android.percent.support.PercentRelativeLayout;

public class TitleBar extends PercentRelativeLayout {
    private static final String TAG = "[Easiio]" + TitleBar.class.getSimpleName();

    protected Context mContext;

    protected ImageView mIconImageView;
    protected TextView mTitleTextView;

    public TitleBar(Context context) {
        super(context);

        initModel(context);
        initView();
        initController();
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        initModel(context);
        initView();
        initController();
    }

    protected void initModel(Context context) {
        mContext = context;
    }

    protected void initView() {
        // Passing this as the root attaches the layout's children straight to the bar; if either
        // id is missing from that layout, its field gets null and the matching setters fail.
        inflate(mContext, R.layout.title_bar_layout, this);
        mIconImageView = (ImageView) findViewById(R.id.icon_image_view);
        mTitleTextView = (TextView) findViewById(R.id.name_text_view);
    }

    protected void initController() { }

    public void setIconDrawable(Drawable drawable) {
        // A null drawable hides the icon with GONE so it takes no space; any other drawable makes
        // it visible again before it is shown.
        if (drawable == null) {
            mIconImageView.setVisibility(GONE);
        } else {
            mIconImageView.setVisibility(VISIBLE);
            mIconImageView.setImageDrawable(drawable);
        }
    }

    public void setText(CharSequence text) {
        mTitleTextView.setText(text);
    }

    public void setText(int resId) {
        mTitleTextView.setText(resId);
    }

    public void setTextColor(int color) {
        mTitleTextView.setTextColor(color);
    }

    public void setTextAlpha(float alpha) {
        mTitleTextView.setAlpha(alpha);
    }

    public void setTextGravity(int gravity) {
        mTitleTextView.setGravity(gravity);
    }
}
