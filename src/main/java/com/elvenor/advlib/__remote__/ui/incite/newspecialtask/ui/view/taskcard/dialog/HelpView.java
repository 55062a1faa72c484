/*
 * Shows the rules text in a dialog whose one button just closes it, and keeps the latest dialog so
 * onDestory can dismiss it while it is showing.
 */
package com.elvenor.advlib.__remote__.ui.incite.newspecialtask.ui.view.taskcard.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The rules of the task page in a dialog.
 */
public class HelpView {
    private AlertDialog dialog;

    public void showDialog(Context context, String text) {
        // Each call replaces the kept reference.
        dialog = new AlertDialog.Builder(context).setTitle("玩法说明")
                                                 .setMessage(text)
                                                 .setPositiveButton("知道了", null)
                                                 .show();
    }

    public void onDestory() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
