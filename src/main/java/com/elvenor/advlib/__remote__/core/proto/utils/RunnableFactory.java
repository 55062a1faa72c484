package com.elvenor.advlib.__remote__.core.proto.utils;

import com.elvenor.advlib.__remote__.ui.incite.newspecialtask.helper.TraceHelper;

public class RunnableFactory {
    /**
     * run() calls Run() and stops whatever it throws, so a failing task never breaks its caller.
     */
    public abstract static class SafeRunnable implements Runnable {
        @Override
        public final void run() {
            try {
                Run();
            } catch (Throwable throwable) {
                TraceHelper.logTrace("SafeRunnable: " + throwable);
            }
        }

        public abstract void Run();
    }
}
