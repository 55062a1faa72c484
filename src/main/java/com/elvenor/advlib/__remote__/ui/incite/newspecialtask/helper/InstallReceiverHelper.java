/*
 * Registers a single receiver for package installs and passes each installed package name to every
 * listener. Listeners can be added before or after initReceiver, but nothing arrives until it has
 * run; recycleReceiver must get the context the receiver was registered on.
 */
package com.elvenor.advlib.__remote__.ui.incite.newspecialtask.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One receiver for installed packages, handing each package name to the listeners.
 */
public class InstallReceiverHelper {
    private static final InstallReceiverHelper INSTANCE = new InstallReceiverHelper();
    /**
     * Copy-on-write lets a listener remove itself while it is being called, as TaskItemProxy does,
     * without breaking the loop.
     */
    private final List<InstallListener> listeners = new CopyOnWriteArrayList<>();
    private BroadcastReceiver receiver;

    public interface InstallListener {
        void onInstalled(String packageName);
    }

    public static InstallReceiverHelper getInstance() {
        return INSTANCE;
    }

    public void initReceiver(Context context) {
        // Repeat calls do nothing, so at most one receiver is registered.
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                for (InstallListener listener : listeners) {
                    // For data "package:com.a", the scheme-specific part is "com.a".
                    listener.onInstalled(intent.getData().getSchemeSpecificPart());
                }
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Without the "package" scheme the filter would not match these broadcasts, which carry a
        // package URI.
        filter.addDataScheme("package");
        context.registerReceiver(receiver, filter);
    }

    public void recycleReceiver(Context context) {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public void addListener(InstallListener listener) {
        listeners.add(listener);
    }

    public void removeListener(InstallListener listener) {
        listeners.remove(listener);
    }
}
