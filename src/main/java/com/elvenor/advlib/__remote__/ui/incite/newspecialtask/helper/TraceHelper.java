/*
 * Writes trace text to the Android debug log under the tag NewSpecialTask.
 */
package com.elvenor.advlib.__remote__.ui.incite.newspecialtask.helper;

import android.util.Log;

public class TraceHelper {
    public static void logTrace(String text) {
        Log.d("NewSpecialTask", text);
    }
}
