/*
 * Shows a telephone keypad whose keys append characters to a digit field and, while a call is
 * active, send each new character as a DTMF tone to the current call. On-screen digit buttons go
 * through mOnClickDigit, which maps the view to a character and posts it to UiHandler, which then
 * calls dial. Hardware keys reach dial directly from onKeyDown. The delete button only edits the
 * field, and the three call buttons pass the field's text with an audio, video or share media type
 * to the hosting BeldaVioActivity. bindWidgets must run before initWidgets, because initWidgets
 * dereferences the fields that bindWidgets fills.
 */
package com.beldavio.android.call;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.lanvazo.pbx.PBXProxy;
import com.lanvazo.pbx.constant.MediaType;
import com.lanvazo.pbx.util.LogUtil;
import com.beldavio.android.ConfApp;
import com.beldavio.android.BeldaVioActivity;
import com.beldavio.android.R;
import com.beldavio.android.ui.MenuFragment;
import com.beldavio.android.ui.OnKeyDownFragment;
import com.beldavio.android.utils.DialpadUtils;
import com.beldavio.android.utils.HandlerUtil;

public class CallDialpadFragment extends MenuFragment implements OnKeyDownFragment {
    /**
     * Serves both as the log tag and as the fragment key returned by getKey and getFragmentKey.
     */
    private static final String TAG = ConfApp.getTagPrefix() + CallDialpadFragment.class.getName();

    private EditText mDigitsEditText;
    private Button mButton1;
    private Button mButton2;
    private Button mButton3;
    private Button mButton4;
    private Button mButton5;
    private Button mButton6;
    private Button mButton7;
    private Button mButton8;
    private Button mButton9;
    private Button mButton0;
    private Button mButtonStar;
    private Button mButtonPound;
    private Button mButtonDel;
    private Button mButtonCallAudio;
    private Button mButtonCallVideo;
    private Button mButtonCallShare;

    /**
     * Created with the fragment, so it is bound to the looper of the thread that constructs the
     * fragment; digit clicks reach dial through it.
     */
    private final Handler mHandler = new UiHandler();

    /**
     * Message codes for UiHandler; each code's what value is its ordinal, so WHAT_DIAL is 0 and
     * the codes stay contiguous from 0.
     */
    private enum What implements HandlerUtil.What {
        WHAT_DIAL,
        ;

        @Override
        public int what() {
            return ordinal();
        }

    }

    private class UiHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            try {
                // Rejects what values outside the enum range before indexing values(), so a
                // message with a foreign code is dropped instead of throwing.
                if (msg.what < 0 || msg.what >= What.values().length) {
                    return;
                }

                switch (What.values()[msg.what]) {
                    case WHAT_DIAL:
                        // The digit travels in obj and is read back as a String; dial ignores it
                        // if it is null or empty.
                        String digit = (String) msg.obj;
                        dial(digit);
                        break;

                    default:
                        break;
                }

            } catch (Throwable t) {
                // Any failure while dialling is logged and swallowed, so it does not propagate out
                // of handleMessage.
                LogUtil.w(TAG, "handleMessage error", t);
            }

        }

    }

    public static String getKey() {
        return TAG;
    }

    @Override
    public String getFragmentKey() {
        return TAG;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates and binds the widgets, then wires their listeners; the superclass view is used
        // only if inflation yields null.
        View v = bindWidgets(inflater, container);
        initWidgets(savedInstanceState);

        return v != null ? v : super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Maps the hardware key code to a keypad character. Keys with no mapping return false so
        // the event keeps propagating, while mapped keys are dialled at once without going through
        // mHandler.
        String digit = DialpadUtils.parseKeyCode(keyCode);
        if (TextUtils.isEmpty(digit)) {
            return false;
        }

        dial(digit);

        return true;
    }

    /**
     * Gives focus to the video call button, if the view has been created.
     */
    @Override
    public void getFocus() {
        if (mButtonCallVideo != null) {
            mButtonCallVideo.requestFocus();
        }
    }

    private View bindWidgets(LayoutInflater inflater, ViewGroup container) {
        View layout = inflater.inflate(R.layout.call_call_dialpad_layout, container, false);

        mDigitsEditText = (EditText) layout.findViewById(R.id.digits_edit_text);

        mButton1 = (Button) layout.findViewById(R.id.button_1);
        mButton2 = (Button) layout.findViewById(R.id.button_2);
        mButton3 = (Button) layout.findViewById(R.id.button_3);
        mButton4 = (Button) layout.findViewById(R.id.button_4);
        mButton5 = (Button) layout.findViewById(R.id.button_5);
        mButton6 = (Button) layout.findViewById(R.id.button_6);
        mButton7 = (Button) layout.findViewById(R.id.button_7);
        mButton8 = (Button) layout.findViewById(R.id.button_8);
        mButton9 = (Button) layout.findViewById(R.id.button_9);
        mButton0 = (Button) layout.findViewById(R.id.button_0);
        mButtonStar = (Button) layout.findViewById(R.id.button_star);
        mButtonPound = (Button) layout.findViewById(R.id.button_pound);
        mButtonDel = (Button) layout.findViewById(R.id.button_del);
        mButtonCallAudio = (Button) layout.findViewById(R.id.button_call_audio);
        mButtonCallVideo = (Button) layout.findViewById(R.id.button_call_video);
        mButtonCallShare = (Button) layout.findViewById(R.id.button_call_share);

        return layout;
    }

    private void initWidgets(Bundle savedInstanceState) {
        // All twelve digit, star and pound buttons share one listener, which tells them apart
        // through getDigit.
        mButton1.setOnClickListener(mOnClickDigit);
        mButton2.setOnClickListener(mOnClickDigit);
        mButton3.setOnClickListener(mOnClickDigit);
        mButton4.setOnClickListener(mOnClickDigit);
        mButton5.setOnClickListener(mOnClickDigit);
        mButton6.setOnClickListener(mOnClickDigit);
        mButton7.setOnClickListener(mOnClickDigit);
        mButton8.setOnClickListener(mOnClickDigit);
        mButton9.setOnClickListener(mOnClickDigit);
        mButton0.setOnClickListener(mOnClickDigit);
        mButtonStar.setOnClickListener(mOnClickDigit);
        mButtonPound.setOnClickListener(mOnClickDigit);
        mButtonDel.setOnClickListener(mOnClickDel);
        mButtonCallAudio.setOnClickListener(mOnClickCallAudio);
        mButtonCallVideo.setOnClickListener(mOnClickCallVideo);
        mButtonCallShare.setOnClickListener(mOnClickCallShare);
    }

    // 0-9、*、# 键
    private View.OnClickListener mOnClickDigit = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A view that getDigit does not match yields null and is ignored; a matched key is
            // posted to mHandler as WHAT_DIAL rather than dialled inline.
            String digit = getDigit(v);

            if (!TextUtils.isEmpty(digit)) {
                HandlerUtil.sendMessage(mHandler, What.WHAT_DIAL, digit);
            }
        }
    };

    // 删除键
    private View.OnClickListener mOnClickDel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Removes only the last character and moves the cursor to the end; an empty field is
            // left alone, and no tone is sent for deletions.
            String text = mDigitsEditText.getText().toString();
            if (!TextUtils.isEmpty(text)) {
                mDigitsEditText.setText(text.substring(0, text.length() - 1));
                mDigitsEditText.setSelection(mDigitsEditText.getText().length());
            }
        }
    };

    // 呼叫键（audio）
    private View.OnClickListener mOnClickCallAudio = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The call is placed only when the hosting activity is a BeldaVioActivity; otherwise
            // the click does nothing. The whole field text is sent with the audio media type.
            if (getActivity() instanceof BeldaVioActivity) {
                BeldaVioActivity activity = (BeldaVioActivity) getActivity();
                activity.sendMakeCallMsg(mDigitsEditText.getText().toString(), MediaType.AUDIO.getValue());
            }
        }
    };

    // 呼叫键（video）
    private View.OnClickListener mOnClickCallVideo = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same as the audio button, but with the video media type.
            if (getActivity() instanceof BeldaVioActivity) {
                BeldaVioActivity activity = (BeldaVioActivity) getActivity();
                activity.sendMakeCallMsg(mDigitsEditText.getText().toString(), MediaType.VIDEO.getValue());
            }
        }
    };

    // 呼叫键（share）
    private View.OnClickListener mOnClickCallShare = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same as the audio button, but with the share media type.
            if (getActivity() instanceof BeldaVioActivity) {
                BeldaVioActivity activity = (BeldaVioActivity) getActivity();
                activity.sendMakeCallMsg(mDigitsEditText.getText().toString(), MediaType.SHARE.getValue());
            }
        }
    };

    private String getDigit(View v) {
        String digit = null;

        // Compares the clicked view against each bound button in turn; any other view, including
        // the delete and call buttons, yields null.
        if (v.equals(mButton1)) {
            digit = "1";
        } else if (v.equals(mButton2)) {
            digit = "2";
        } else if (v.equals(mButton3)) {
            digit = "3";
        } else if (v.equals(mButton4)) {
            digit = "4";
        } else if (v.equals(mButton5)) {
            digit = "5";
        } else if (v.equals(mButton6)) {
            digit = "6";
        } else if (v.equals(mButton7)) {
            digit = "7";
        } else if (v.equals(mButton8)) {
            digit = "8";
        } else if (v.equals(mButton9)) {
            digit = "9";
        } else if (v.equals(mButton0)) {
            digit = "0";
        } else if (v.equals(mButtonStar)) {
            digit = "*";
        } else if (v.equals(mButtonPound)) {
            digit = "#";
        }

        return digit;
    }

    private View getButton(String digit) {
        View v = null;

        // Inverse of getDigit: returns the button for a single keypad character, or null for
        // anything else, including null input.
        if ("1".equals(digit)) {
            v = mButton1;
        } else if ("2".equals(digit)) {
            v = mButton2;
        } else if ("3".equals(digit)) {
            v = mButton3;
        } else if ("4".equals(digit)) {
            v = mButton4;
        } else if ("5".equals(digit)) {
            v = mButton5;
        } else if ("6".equals(digit)) {
            v = mButton6;
        } else if ("7".equals(digit)) {
            v = mButton7;
        } else if ("8".equals(digit)) {
            v = mButton8;
        } else if ("9".equals(digit)) {
            v = mButton9;
        } else if ("0".equals(digit)) {
            v = mButton0;
        } else if ("*".equals(digit)) {
            v = mButtonStar;
        } else if ("#".equals(digit)) {
            v = mButtonPound;
        }

        return v;
    }

    private void dial(String digit) {
        // Null or empty digits are ignored, so nothing is shown or sent.
        if (TextUtils.isEmpty(digit)) {
            return;
        }

        String text = mDigitsEditText.getText().toString();
        text = text.concat(digit);

        // The field is trimmed only once it grows past twice this limit, and it then keeps the
        // newest 50 characters. For example, 100 characters plus one digit gives 101, which is
        // over 100, so characters 52 to 101 remain.
        int maxLen = 50;
        if (text.length() > maxLen * 2) {
            text = text.substring(text.length() - maxLen);
        }

        mDigitsEditText.setText(text);
        // Places the cursor after the last character so that input continues at the end.
        mDigitsEditText.setSelection(mDigitsEditText.getText().length());

        // During a call, only the newly added digit is sent as a DTMF tone to the PBX proxy's
        // current call id; outside a call, the digit is only shown.
        final boolean calling = ConfApp.isCalling();
        if (calling) {
            PBXProxy.getInstance().callDtmf(PBXProxy.getInstance().getCurrentCallId(), digit);
        }
    }

}
