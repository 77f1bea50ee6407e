/*
 * Stand-in for the percent layout library (com.zhy.android.percent.support), which no registry here
 * serves. Written from the project's callers and layouts only: PercentRelativeLayout and
 * PercentLinearLayout size each child by the percent attributes of the app's
 * R.styleable.PercentLayout_Layout (width, height and text size, the ones the layouts use; values such
 * as "30%", or "30%w" / "30%h" to name the base), and PercentLayoutInfo offers the fields the screens
 * change.
 */
package com.zhy.android.percent.support;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldavio.android.R;

/**
 * Applies the percent sizes of a layout's children before it measures them, and puts the children's
 * own sizes back after it has laid them out.
 */
public class PercentLayoutHelper {

    /**
     * Layout params that carry a PercentLayoutInfo.
     */
    public interface PercentLayoutParams {
        PercentLayoutInfo getPercentLayoutInfo();
    }

    private final ViewGroup mHost;

    public PercentLayoutHelper(ViewGroup host) {
        mHost = host;
    }

    /**
     * Reads the percent attributes of one child. Never null: an attribute that is not set keeps a
     * negative percent, which means "not used".
     */
    public static PercentLayoutInfo getPercentLayoutInfo(Context context, AttributeSet attrs) {
        PercentLayoutInfo info = new PercentLayoutInfo();
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PercentLayout_Layout);
        try {
            info.widthPercent = parse(array, R.styleable.PercentLayout_Layout_layout_widthPercent, true);
            info.heightPercent = parse(array, R.styleable.PercentLayout_Layout_layout_heightPercent, false);
            // A text size follows the height of the layout unless the value names another base.
            info.textSizePercent = parse(array, R.styleable.PercentLayout_Layout_layout_textSizePercent, false);
        } finally {
            array.recycle();
        }
        return info;
    }

    /**
     * Parses "30%", "30%w" or "30%h" into 0.30 with its base; a value that is not set stays unset.
     */
    private static PercentLayoutInfo.PercentVal parse(TypedArray array, int index, boolean baseWidth) {
        String text = array.getString(index);
        if (text == null) {
            return new PercentLayoutInfo.PercentVal();
        }
        text = text.trim();
        boolean isBaseWidth = baseWidth;
        if (text.endsWith("w")) {
            isBaseWidth = true;
            text = text.substring(0, text.length() - 1);
        } else if (text.endsWith("h")) {
            isBaseWidth = false;
            text = text.substring(0, text.length() - 1);
        }
        if (text.endsWith("%")) {
            text = text.substring(0, text.length() - 1);
        }
        try {
            return new PercentLayoutInfo.PercentVal(Float.parseFloat(text.trim()) / 100f, isBaseWidth);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Bad percent value: " + array.getString(index), e);
        }
    }

    /**
     * Sets each child's size and text size from its percents, taking the layout's size
     * less its padding as base. A dimension whose measure spec gives no size is left alone.
     */
    public void adjustChildren(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec) - mHost.getPaddingLeft() - mHost.getPaddingRight();
        int height = View.MeasureSpec.getSize(heightMeasureSpec) - mHost.getPaddingTop() - mHost.getPaddingBottom();
        if (View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.UNSPECIFIED) {
            width = 0;
        }
        if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED) {
            height = 0;
        }
        for (int i = 0; i < mHost.getChildCount(); i++) {
            View child = mHost.getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params instanceof PercentLayoutParams) {
                PercentLayoutInfo info = ((PercentLayoutParams) params).getPercentLayoutInfo();
                if (info != null) {
                    info.fillLayoutParams(params, width, height);
                    info.fillTextSize(child, width, height);
                }
            }
        }
    }

    /**
     * Puts back the sizes the children had before adjustChildren.
     */
    public void restoreOriginalParams() {
        for (int i = 0; i < mHost.getChildCount(); i++) {
            ViewGroup.LayoutParams params = mHost.getChildAt(i).getLayoutParams();
            if (params instanceof PercentLayoutParams) {
                PercentLayoutInfo info = ((PercentLayoutParams) params).getPercentLayoutInfo();
                if (info != null) {
                    info.restoreLayoutParams(params);
                }
            }
        }
    }

    /**
     * The percents of one child and the sizes it had before they were applied.
     */
    public static class PercentLayoutInfo {

        /**
         * One percent value: a fraction (0.3 for "30%") of the layout's width or height; negative
         * when not set.
         */
        public static class PercentVal {
            public float percent = -1f;
            public boolean isBaseWidth;

            public PercentVal() {
            }

            public PercentVal(float percent, boolean isBaseWidth) {
                this.percent = percent;
                this.isBaseWidth = isBaseWidth;
            }

            boolean isSet() {
                return percent >= 0;
            }

            /**
             * The size for this percent, or -1 when it is not set or its base is unknown.
             */
            int size(int width, int height) {
                int base = isBaseWidth ? width : height;
                if (!isSet() || base <= 0) {
                    return -1;
                }
                return Math.round(base * percent);
            }
        }

        public PercentVal widthPercent = new PercentVal();
        public PercentVal heightPercent = new PercentVal();
        public PercentVal textSizePercent = new PercentVal();

        /* the child's own values, kept while the percent ones are applied */
        private boolean mSaved;
        private int mWidth;
        private int mHeight;

        void fillLayoutParams(ViewGroup.LayoutParams params, int width, int height) {
            // Params shared by several children are saved once, by the first of them.
            if (!mSaved) {
                mSaved = true;
                mWidth = params.width;
                mHeight = params.height;
            }
            int size = widthPercent.size(width, height);
            if (size >= 0) {
                params.width = size;
            }
            size = heightPercent.size(width, height);
            if (size >= 0) {
                params.height = size;
            }
        }

        void fillTextSize(View child, int width, int height) {
            int size = textSizePercent.size(width, height);
            if (size > 0 && child instanceof TextView && ((TextView) child).getTextSize() != size) {
                ((TextView) child).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
        }

        void restoreLayoutParams(ViewGroup.LayoutParams params) {
            if (!mSaved) {
                return;
            }
            mSaved = false;
            params.width = mWidth;
            params.height = mHeight;
        }
    }
}
