/*
 * Wraps both buttons in one listener that turns Android's button constants into the 1 or 0 the
 * caller receives.
 */
package com.elvenor.advlib.__remote__.ui.incite.newspecialtask.ui.view.taskcard.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Asks whether to end the pending tasks and withdraw: the listener gets which = 1 for ending,
 * 0 for continuing.
 */
public class TixianDialog {
    public void showDialog(Context context, final DialogInterface.OnClickListener listener) {
        DialogInterface.OnClickListener buttons = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // BUTTON_POSITIVE is -1 and BUTTON_NEGATIVE is -2, so the positive button gives 1
                // and any other value gives 0.
                listener.onClick(dialog, which == DialogInterface.BUTTON_POSITIVE ? 1 : 0);
            }
        };
        // The dialog is not kept; AlertDialog closes it by itself after either button.
        new AlertDialog.Builder(context).setMessage("还有任务未完成，是否结束任务去提现？")
                                        .setPositiveButton("结束任务去提现", buttons)
                                        .setNegativeButton("继续做任务", buttons)
                                        .show();
    }
}
