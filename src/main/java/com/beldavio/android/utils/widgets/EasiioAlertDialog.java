/*
 * Builds a themed alert dialog from a single layout. The Builder setters record a title, a message
 * or custom content view, an icon, two buttons with listeners, a text size and a background.
 * create() then inflates easiio_alert_dialog_layout and shows, hides or fills each part from what
 * was recorded. Unset parts are hidden rather than left empty, and no view is touched until
 * create() runs, so the setters may be called in any order before it.
 */
package com.beldavio.android.utils.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldavio.android.R;

public class EasiioAlertDialog extends Dialog {

    public EasiioAlertDialog(Context context) {
        // Every dialog made by Builder.create() goes through this constructor and so gets the
        // EasiioDialog style.
        super(context, R.style.EasiioDialog);
    }

    /**
     * Holds settings until create(). Most setters return void, so only setContentView and
     * setBackColor can be chained.
     */
    public static class Builder {
        private Context mContext;
        private String mTitle;
        private String mPosButtonText;
        private String mNegButtonText;
        private String mMessage;
        private View mContentView;
        private DialogInterface.OnClickListener mPosButtonClickListener;
        private DialogInterface.OnClickListener mNegButtonClickListener;
        private float mTextSize;
        private int mIconRes;
        private int mBackColor;
        /**
         * Needed because any int is a valid color, including -1 (opaque white, 0xFFFFFFFF), so
         * mBackColor alone cannot mark "not set".
         */
        private boolean mBackColorSet;
        private int mBackRes;

        public Builder(Context context) {
            mContext = context;

            // 0 for the icon and -1 for size and background mean "not set". create()
            // applies them only when they are above 0 or at least 0. The color applies once set.
            mIconRes = 0;
            mTextSize = -1;
            mBackColor = -1;
            mBackRes = -1;
        }

        public void setMessage(String message) {
            mMessage = message;
        }

        public void setMessage(int id) {
            // Resource ids are resolved right away with the builder's context, so a bad id fails
            // here rather than in create().
            mMessage = mContext.getResources().getString(id);
        }

        public void setTitle(String title) {
            mTitle = title;
        }

        public void setTitle(int id) {
            mTitle = mContext.getResources().getString(id);
        }

        /**
         * args fill the resource's format string, as in Resources.getString(int, Object...).
         */
        public void setTitle(int resId, Object... args) {
            mTitle = mContext.getResources().getString(resId, args);
        }

        /**
         * Used only when the message is empty, because create() prefers the message text.
         */
        public Builder setContentView(View v) {
            this.mContentView = v;
            return this;
        }

        public void setIcon(int iconId) {
            mIconRes = iconId;
        }

        public void setPositiveButton(int textId, final DialogInterface.OnClickListener listener) {
            mPosButtonText = mContext
                    .getResources().getString(textId);
            mPosButtonClickListener = listener;
        }

        public void setPositiveButton(String text, final DialogInterface.OnClickListener listener) {
            mPosButtonText = text;
            mPosButtonClickListener = listener;
        }

        public void setNegativeButton(int textId, final DialogInterface.OnClickListener listener) {
            mNegButtonText = mContext
                    .getResources().getString(textId);
            mNegButtonClickListener = listener;
        }

        public void setNegativeButton(String text, final DialogInterface.OnClickListener listener) {
            mNegButtonText = text;
            mNegButtonClickListener = listener;
        }

        public void setTextSize(int sp) {
            // Stores the pixel size of the text_size_small dimension. create() applies it in
            // COMPLEX_UNIT_PX to the title, the message and both buttons.
            mTextSize = mContext.getResources().getDimension(R.dimen.text_size_small);
        }

        public Builder setBackColor(int color) {
            mBackColor = color;
            mBackColorSet = true;
            return this;
        }

        public void setBackRes(int res) {
            mBackRes = res;
        }

        public EasiioAlertDialog create() {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final EasiioAlertDialog dialog = new EasiioAlertDialog(mContext);
            View layout = inflater.inflate(R.layout.easiio_alert_dialog_layout, null);

            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView titleTx = (TextView) layout.findViewById(R.id.title);
            TextView msgTx = (TextView) layout.findViewById(R.id.message);
            LinearLayout contentLayout = (LinearLayout) layout.findViewById(R.id.content);
            Button posBtn = (Button) layout.findViewById(R.id.positiveButton);
            Button negBtn = (Button) layout.findViewById(R.id.negativeButton);
            ImageView iconIv = (ImageView) layout.findViewById(R.id.icon);
            View dialogButtonView = layout.findViewById(R.id.dialog_button_layout);

            if (mIconRes > 0) {
                iconIv.setVisibility(View.VISIBLE);
                iconIv.setImageResource(mIconRes);
            } else {
                iconIv.setVisibility(View.GONE);
            }
            // set the dialog title
            if (!TextUtils.isEmpty(mTitle)) {
                layout.findViewById(R.id.dialog_title_layout).setVisibility(View.VISIBLE);
                titleTx.setText(mTitle);
                titleTx.setVisibility(View.VISIBLE);
                if (mTextSize > 0) {
                    titleTx.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
                }
            } else {
                // Without a title, the separator line and the title bar are hidden along with the
                // text.
                titleTx.setVisibility(View.GONE);
                layout.findViewById(R.id.line_view).setVisibility(View.GONE);
                layout.findViewById(R.id.dialog_title_layout).setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(mPosButtonText)) {
                posBtn.setText(mPosButtonText);
                if (mTextSize > 0) {
                    posBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
                }
                // A button with text but no listener is still shown, but no click handler is
                // attached to it here.
                if (mPosButtonClickListener != null) {
                    posBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The click only forwards to the listener with this dialog and
                            // BUTTON_POSITIVE. Nothing here dismisses the dialog, so the listener
                            // must call dismiss() if the dialog should close.
                            mPosButtonClickListener.onClick(dialog,
                                    DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            } else {
                posBtn.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(mNegButtonText)) {
                negBtn.setText(mNegButtonText);
                if (mTextSize > 0) {
                    negBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
                }
                if (mNegButtonClickListener != null) {
                    negBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mNegButtonClickListener.onClick(dialog,
                                    DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            } else {
                negBtn.setVisibility(View.GONE);
            }

            // When both texts are empty, both buttons are already GONE; hiding their container as
            // well removes the empty row.
            if (TextUtils.isEmpty(mPosButtonText) && TextUtils.isEmpty(mNegButtonText)) {
                dialogButtonView.setVisibility(View.GONE);
            }

            // A non-empty message wins. The custom view is added only when the message is empty,
            // and it then replaces every existing child of the content layout.
            if (!TextUtils.isEmpty(mMessage)) {
                msgTx.setText(mMessage);
                if (mTextSize > 0) {
                    msgTx.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
                }
            } else if (mContentView != null) {
                contentLayout.removeAllViews();
                contentLayout.addView(mContentView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            // The color is applied first and the resource second, so when both are set the
            // resource replaces the color.
            if (mBackColorSet) {
                layout.setBackgroundColor(mBackColor);
            }
            // Only the -1 default skips this step. A resource of 0 passes and, through
            // View.setBackgroundResource, clears the background.
            if (mBackRes >= 0) {
                layout.setBackgroundResource(mBackRes);
            }
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
