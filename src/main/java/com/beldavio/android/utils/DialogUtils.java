package com.beldavio.android.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.beldavio.android.R;
import com.beldavio.android.utils.widgets.EasiioAlertDialog;

/**
 * Shows the app's dialogs: a progress dialog and alert dialogs built with EasiioAlertDialog.
 * Every button of an alert dialog first dismisses it, then calls its listener, if any. The
 * confirm button shows only when there is a confirm listener, the cancel button whenever a
 * dialog takes listeners; Back cancels the dialog and also calls the cancel listener.
 */
public class DialogUtils {

    /** Part of the screen width (and height) that setDialogWidth / setDialogWidthHeight give. */
    private static final float DIALOG_WIDTH_RATIO = 0.5f;
    private static final float DIALOG_HEIGHT_RATIO = 0.5f;

    public interface OnClickConfirmButtonListener {
        void onClick();
    }

    public interface OnClickCancelButtonListener {
        void onClick();
    }

    /**
     * Shows a progress dialog with the message. When cancelable, Back closes it and calls
     * listener (which may be null). The caller dismisses it when the work is done.
     */
    public static Dialog showProgressDialog(Context context, int msgRes, boolean cancelable,
            final OnProgressDialogCancelListener listener) {
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_progressing, null);
        TextView messageView = (TextView) layout.findViewById(R.id.loading_text_view);
        if (messageView != null) {
            messageView.setText(msgRes);
        }
        Dialog dialog = new Dialog(context, R.style.loading_dialog);
        dialog.setContentView(layout);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (listener != null) {
                    listener.onProgressDialogCancel();
                }
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * A message with a single OK button that only closes the dialog.
     */
    public static EasiioAlertDialog showEasiioAlertDialog(Context context, int titleRes, int msgRes) {
        return show(context, context.getString(titleRes), context.getString(msgRes), null,
                R.string.dialog_ok, true, null, null, false, true);
    }

    public static EasiioAlertDialog showEasiioAlertDialog(Context context, int titleRes, int msgRes,
            OnClickConfirmButtonListener confirmListener, OnClickCancelButtonListener cancelListener) {
        return show(context, context.getString(titleRes), context.getString(msgRes), null,
                R.string.dialog_ok, confirmListener != null, confirmListener, cancelListener, true, true);
    }

    /**
     * The dialog shows content instead of a message, e.g. an input field whose text the confirm
     * listener reads.
     */
    public static EasiioAlertDialog showEasiioAlertDialog(Context context, int titleRes, View content,
            OnClickConfirmButtonListener confirmListener, OnClickCancelButtonListener cancelListener) {
        return show(context, context.getString(titleRes), null, content,
                R.string.dialog_ok, confirmListener != null, confirmListener, cancelListener, true, true);
    }

    /**
     * For a new app version: the version is put into the title (through its format argument, or
     * appended when the title has none), e.g. "New version 2.1.3".
     */
    public static EasiioAlertDialog showEasiioAlertDialog(Context context, int titleRes, int msgRes,
            OnClickConfirmButtonListener confirmListener, OnClickCancelButtonListener cancelListener,
            String version) {
        return show(context, getVersionTitle(context, titleRes, version), context.getString(msgRes), null,
                R.string.dialog_ok, confirmListener != null, confirmListener, cancelListener, true, true);
    }

    /**
     * A ready-made message, and positiveTextRes as the confirm button's text.
     */
    public static EasiioAlertDialog showEasiioAlertDialog(Context context, int titleRes, String msg,
            int positiveTextRes, OnClickConfirmButtonListener confirmListener,
            OnClickCancelButtonListener cancelListener) {
        return show(context, context.getString(titleRes), msg, null,
                positiveTextRes, confirmListener != null, confirmListener, cancelListener, true, true);
    }

    /**
     * positiveTextRes is the confirm button's text, e.g. "Delete".
     */
    public static EasiioAlertDialog showEasiioAlertDialog(Context context, int titleRes, int msgRes,
            int positiveTextRes, OnClickConfirmButtonListener confirmListener,
            OnClickCancelButtonListener cancelListener) {
        return show(context, context.getString(titleRes), context.getString(msgRes), null,
                positiveTextRes, confirmListener != null, confirmListener, cancelListener, true, true);
    }

    /**
     * Offers the download of a new app version: title with the version as in the version
     * overload above, msgRes as the message (0 for none) and a confirm button that starts the
     * download. With cancelable false the dialog has no cancel button and Back does not close it.
     */
    public static EasiioAlertDialog showDownloadEasiioAlertDialog(Context context, int titleRes, int msgRes,
            OnClickConfirmButtonListener confirmListener, boolean cancelable, String version) {
        return show(context, getVersionTitle(context, titleRes, version),
                msgRes != 0 ? context.getString(msgRes) : null, null,
                R.string.dialog_ok, true, confirmListener, null, cancelable, cancelable);
    }

    /**
     * Sets the shown dialog's width to half the screen width; call it after show().
     */
    public static void setDialogWidth(Context context, Dialog dialog) {
        resize(context, dialog, false);
    }

    /**
     * Sets the shown dialog's width and height to half the screen's; call it after show().
     */
    public static void setDialogWidthHeight(Context context, Dialog dialog) {
        resize(context, dialog, true);
    }

    private static void resize(Context context, Dialog dialog, boolean withHeight) {
        if (context == null || dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (metrics.widthPixels * DIALOG_WIDTH_RATIO);
        if (withHeight) {
            params.height = (int) (metrics.heightPixels * DIALOG_HEIGHT_RATIO);
        }
        window.setAttributes(params);
    }

    private static String getVersionTitle(Context context, int titleRes, String version) {
        String plain = context.getString(titleRes);
        if (version == null || version.length() == 0) {
            return plain;
        }
        String formatted = context.getString(titleRes, version);
        return formatted.equals(plain) ? plain + " " + version : formatted;
    }

    private static EasiioAlertDialog show(Context context, String title, String message, View content,
            int positiveTextRes, boolean withConfirmButton,
            final OnClickConfirmButtonListener confirmListener,
            final OnClickCancelButtonListener cancelListener,
            boolean withCancelButton, boolean cancelable) {
        EasiioAlertDialog.Builder builder = new EasiioAlertDialog.Builder(context);
        builder.setTitle(title);
        if (message != null) {
            builder.setMessage(message);
        }
        if (content != null) {
            builder.setContentView(content);
        }
        if (withConfirmButton) {
            builder.setPositiveButton(positiveTextRes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (confirmListener != null) {
                        confirmListener.onClick();
                    }
                }
            });
        }
        if (withCancelButton) {
            builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (cancelListener != null) {
                        cancelListener.onClick();
                    }
                }
            });
        }
        EasiioAlertDialog dialog = builder.create();
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (cancelListener != null) {
                    cancelListener.onClick();
                }
            }
        });
        dialog.show();
        setDialogWidth(context, dialog);
        return dialog;
    }
}
