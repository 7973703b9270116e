/*
 * Shows one shared, transparent progress dialog with a spinner and an optional message, kept in
 * static fields. showProgressDialog reuses the dialog while it is still showing in the same
 * activity and otherwise replaces it. dismissProgressDialog closes the dialog and clears the
 * reference. Passing a cancel listener makes the dialog cancelable and lets the Back key close it.
 */
package com.pritabex.lima.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pritabex.lima.R;

public class ProgressDialogUtility {

    private static ProgressDialog progressDialog;
    private static TextView messageText;
    private static ProgressBar progressBar;

    public static void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            // The dialog is dismissed only while its owner still exists, but the reference is
            // cleared either way, so the next show builds a new dialog.
            if (!progressDialog.getOwnerActivity().isDestroyed())
                progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * messageText is assigned by showProgressDialog, which must run first; text that was hidden
     * because the dialog was shown with an empty message stays hidden.
     */
    public static void setAnimationText(String message) {
        messageText.setText(message);
    }

    public static void showProgressDialog(Context context,
                                          DialogInterface.OnCancelListener listener) {
        showProgressDialog(context, listener, "");
    }

    public static void showProgressDialog(Context context,
                                          DialogInterface.OnCancelListener listener, String message) {
        // context must be an Activity; the cast and the owner checks below rely on it.
        Activity act = (Activity) context;
        if (act.isFinishing()) return;
        // A stored dialog that is hidden or belongs to another activity is discarded; it is
        // dismissed first only if it is still showing and its owner is alive.
        if (ProgressDialogUtility.progressDialog != null
                && (!ProgressDialogUtility.progressDialog.isShowing()
                || ProgressDialogUtility.progressDialog.getOwnerActivity() != act)) {
            Activity owner = ProgressDialogUtility.progressDialog.getOwnerActivity();
            if (ProgressDialogUtility.progressDialog.isShowing() && owner != null
                    && !owner.isFinishing() && !owner.isDestroyed()) {
                ProgressDialogUtility.progressDialog.dismiss();
            }
            ProgressDialogUtility.progressDialog = null;
        }
        if (ProgressDialogUtility.progressDialog == null) {
            LayoutInflater inflater = act.getLayoutInflater();
            View v = inflater.inflate(R.layout.progressdialog_layout, null);

            progressBar = (ProgressBar) v.findViewById(R.id.progress_dialog_imageview);
            messageText = (TextView) v.findViewById(R.id.progress_dialog_text);
            ProgressDialogUtility.progressDialog = new ProgressDialog(act);
            ProgressDialogUtility.progressDialog.setOwnerActivity(act);
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            // Window attributes are copied before show and reapplied afterwards, together with a
            // transparent background and the custom view.
            layoutParams.copyFrom(ProgressDialogUtility.progressDialog.getWindow().getAttributes());
            progressBar.setIndeterminateDrawable(ContextCompat.getDrawable(context, R.drawable.progress_spinner));
            // An empty or null message hides the text view; a reused dialog keeps the message it
            // was created with.
            if (TextUtils.isEmpty(message)) {
                messageText.setVisibility(View.GONE);
            } else {
                messageText.setVisibility(View.VISIBLE);
                messageText.setText(message);
            }
            ProgressDialogUtility.progressDialog.show();
            ProgressDialogUtility.progressDialog.getWindow().setAttributes(layoutParams);
            ProgressDialogUtility.progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            ProgressDialogUtility.progressDialog.setContentView(v);
            ProgressDialogUtility.progressDialog.setCanceledOnTouchOutside(false);
        }

        // With a listener the dialog can be canceled, though not by touching outside it; without a
        // listener it cannot be canceled at all.
        if (listener != null) {
            ProgressDialogUtility.progressDialog.setCancelable(true);
            ProgressDialogUtility.progressDialog.setOnCancelListener(listener);
            ProgressDialogUtility.progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back is consumed here: the dialog is dismissed and the shared reference
                    // cleared. Every other key falls through to default handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        progressDialog.dismiss();
                        progressDialog = null;

                        return true;
                    }
                    return false;
                }
            });
        } else
            ProgressDialogUtility.progressDialog.setCancelable(false);
    }


}
