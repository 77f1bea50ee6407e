/*
 * Shows or hides an image mark for an availability flag. setAvailable hides the view for
 * AVAILABLE_ON and, for AVAILABLE_OFF, shows it with a disabled drawable chosen by the device's
 * default language.
 */
package com.beldavio.android.utils.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.beldavio.android.R;

import java.util.Locale;

public class AvailableMarkView extends ImageView {
    private static final String LANGUAGE_EN = "en";
    private static final String LANGUAGE_ZH = "zh";
    private static final int AVAILABLE_OFF = 0;
    private static final int AVAILABLE_ON = 1;

    public AvailableMarkView(Context context) {
        this(context, null);
    }

    public AvailableMarkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AvailableMarkView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * set the mark of available
     *
     * @param available
     */
    public void setAvailable(int available) {
        // Values other than AVAILABLE_ON (1) and AVAILABLE_OFF (0) match neither branch, so the
        // view keeps its current visibility and image.
        if (available == AVAILABLE_ON) {
            // set gone
            this.setVisibility(View.GONE);
        } else if (available == AVAILABLE_OFF) {
            // show the unavailable mark
            this.setVisibility(View.VISIBLE);

            // getLanguage() gives only the language code, so both zh_CN and zh_TW yield "zh" and
            // get the Chinese mark. Every other language falls back to the English mark.
            String lang = Locale.getDefault().getLanguage();
            if (lang.equals(LANGUAGE_ZH)) {
                this.setImageResource(R.drawable.ic_disable_zh);
            } else {
                this.setImageResource(R.drawable.ic_disable_en);
            }
        }
    }

}
