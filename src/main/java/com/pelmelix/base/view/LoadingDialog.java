/*
 * Wraps a cancelable loading dialog that uses the dialog_loading layout, optionally with a visible
 * text line. Construction only prepares the dialog, and show(), dismiss() and isShowing() act on
 * it later. A null context leaves the dialog unset, so those three calls then do nothing or report
 * false.
 */
package com.pelmelix.base.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmelix.map.R;

public class LoadingDialog {

    /**
     * Stays null when a null context is passed, which is why every method checks it first.
     */
    private Dialog loadingDialog;
    public LoadingDialog(Context context) {
        if (context != null) {
            View view = LayoutInflater.from(context).inflate(
                    R.layout.dialog_loading, null);
            loadingDialog = new Dialog(context, R.style.live_activity_style);
            loadingDialog.setContentView(view, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // Unlike AlertDialog, this dialog closes on back or an outside touch.
            loadingDialog.setCanceledOnTouchOutside(true);
            loadingDialog.setCancelable(true);
        }
    }

    /**
     * Builds the same dialog as the one-argument constructor, then makes the tv_text view visible
     * and sets its text to txt.
     */
    public LoadingDialog(Context context, String txt) {
        if (context != null) {
            View view = LayoutInflater.from(context).inflate(
                    R.layout.dialog_loading, null);
            loadingDialog = new Dialog(context, R.style.live_activity_style);
            loadingDialog.setContentView(view, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            loadingDialog.setCanceledOnTouchOutside(true);
            loadingDialog.setCancelable(true);
            TextView text = view.findViewById(R.id.tv_text);
            text.setVisibility(View.VISIBLE);
            text.setText(txt);
        }
    }

    public void show() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    public void dismiss() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Returns false both when the dialog is hidden and when it was never created.
     */
    public boolean isShowing() {
        if (loadingDialog != null) {
            return loadingDialog.isShowing();
        }
        return false;
    }

}
