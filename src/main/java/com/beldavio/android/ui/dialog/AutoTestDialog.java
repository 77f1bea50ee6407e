/*
 * Settings dialog for automatic test calls. On creation it inflates a layout, fills two toggle
 * buttons and three text fields from PBXProxy values, and wires listeners that write changes back
 * through PBXProxy. Each click on a toggle starts or stops auto-answer or auto-call at once. The
 * count, period and number fields are saved only when they lose focus. PBXProxy holds the period
 * in milliseconds, but the field shows and accepts seconds, so each read divides by 1000 and each
 * commit multiplies by 1000.
 */
package com.beldavio.android.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.lanvazo.pbx.PBXProxy;
import com.lanvazo.pbx.constant.INT;
import com.lanvazo.pbx.constant.LONG;
import com.lanvazo.pbx.constant.STRING;
import com.lanvazo.pbx.util.LogUtil;
import com.beldavio.android.ConfApp;
import com.beldavio.android.R;
import com.beldavio.android.event.RemoveDialogEvent;
import com.beldavio.android.ui.MenuDialog;

public class AutoTestDialog extends MenuDialog {

    private final static String TAG = ConfApp.getTagPrefix() + AutoTestDialog.class.getName();

    private ImageButton mAutoAnswerButton;
    private ImageButton mAutoCallButton;

    private EditText mCallCountEditText;
    private EditText mCallPeriodEditText;
    private EditText mCallNumberEditText;

    public static AutoTestDialog newInstance() {
        return new AutoTestDialog();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtil.i(TAG, "onCreateView");
        // bindWidgets must run before initWidgets, because initWidgets uses the fields that
        // bindWidgets assigns.
        View view = bindWidgets();
        initWidgets();
        return view;
    }

    @Override
    public void onDestroyView() {
        LogUtil.i(TAG, "onCreateView");
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The auto-answer toggle gets the first focus when the dialog starts, so focus-based
        // navigation begins there.
        mAutoAnswerButton.requestFocus();
    }

    private View bindWidgets() {
        // The layout is inflated with a null parent and returned to onCreateView as the whole
        // dialog content.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_auto_test, null);
        mAutoAnswerButton = (ImageButton) view.findViewById(R.id.auto_answer_button);
        mAutoCallButton = (ImageButton) view.findViewById(R.id.auto_call_button);

        mCallCountEditText = (EditText) view.findViewById(R.id.call_count_edit_text);
        mCallPeriodEditText = (EditText) view.findViewById(R.id.call_period_edit_text);
        mCallNumberEditText = (EditText) view.findViewById(R.id.call_number_edit_text);
        return view;
    }

    private void initWidgets() {
        // Only a stored flag of exactly 1 selects the toggle; any other value leaves it
        // unselected.
        mAutoAnswerButton.setSelected(PBXProxy.getInstance().getInt(INT.IS_AUTO_TEST_ANSWER_ENABLED) == 1);
        mAutoCallButton.setSelected(PBXProxy.getInstance().getInt(INT.IS_AUTO_TEST_CALL_ENABLED) == 1);

        // Appending an empty string turns the stored int into text for the field.
        mCallCountEditText.setText(PBXProxy.getInstance().getInt(INT.AUTO_TEST_CALL_COUNT) + "");
        // The stored period is in milliseconds, and integer division shows whole seconds, e.g.
        // 5500 shows as 5.
        mCallPeriodEditText.setText(PBXProxy.getInstance().getLong(LONG.AUTO_TEST_CALL_PERIOD)/1000 + "");
        mCallNumberEditText.setText(PBXProxy.getInstance().getString(STRING.AUTO_TEST_CALL_NUMBER));

        mAutoAnswerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is flipped first and then read back, so the new state decides
                // whether to start or stop.
                mAutoAnswerButton.setSelected(!mAutoAnswerButton.isSelected());
                if (mAutoAnswerButton.isSelected()) {
                    PBXProxy.getInstance().startAutoTestAnswer();
                }else{
                    PBXProxy.getInstance().stopAutoTestAnswer();
                }
            }
        });

        mAutoCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAutoCallButton.setSelected(!mAutoCallButton.isSelected());
                if (mAutoCallButton.isSelected()){
                    // Before the call test starts, a RemoveDialogEvent carrying this dialog's
                    // getUuid() is posted.
                    PBXProxy.getInstance().postEvent(new RemoveDialogEvent(getUuid()));
                    PBXProxy.getInstance().startAutoTestCall();
                }else{
                    PBXProxy.getInstance().stopAutoTestCall();
                }
            }
        });

        mCallCountEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The value is committed only on focus loss; typing alone saves nothing.
                if (!hasFocus) {
                    try {
                        String count = mCallCountEditText.getText().toString();
                        int value;
                        // An empty field falls back to the stored count, so clearing it restores
                        // the previous value instead of saving zero.
                        if(TextUtils.isEmpty(count)){
                            value = PBXProxy.getInstance().getInt(INT.AUTO_TEST_CALL_COUNT);
                        }else{
                            value = Integer.parseInt(count);
                        }
                        // The field is rewritten with the parsed number, so input like "007"
                        // becomes "7".
                        mCallCountEditText.setText(value + "");
                        PBXProxy.getInstance().setAutoTestCallCount(value);
                    }catch (Throwable t){
                        LogUtil.w(TAG, "mCallCountEditText onFocusChange error", t);
                    }
                }
            }
        });

        mCallPeriodEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    try {
                        String period = mCallPeriodEditText.getText().toString();
                        long value;
                        if (TextUtils.isEmpty(period)) {
                            value = PBXProxy.getInstance().getLong(LONG.AUTO_TEST_CALL_PERIOD);
                        } else {
                            // Typed seconds become milliseconds, e.g. "30" gives 30000.
                            value = Integer.parseInt(period) * 1000;
                        }

                        // The value is shown back in seconds; on the empty-field path this
                        // redisplays the stored period.
                        mCallPeriodEditText.setText(value/1000 + "");
                        PBXProxy.getInstance().setAutoTestCallPeriod(value);
                    }catch (Throwable t){
                        LogUtil.w(TAG, "mCallPeriodEditText onFocusChange error", t);
                    }
                }
            }
        });

        mCallNumberEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    // Unlike the count and period, the number is saved exactly as typed, including
                    // an empty string, with no fallback or try/catch.
                    PBXProxy.getInstance().setAutoTestCallNumber(mCallNumberEditText.getText().toString());
                }
            }
        });
    }
}
