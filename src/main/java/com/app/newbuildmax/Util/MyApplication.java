/*
 * Keeps the running Application in a static field for code that has no Context, and forwards a
 * connectivity listener to ConnectivityReceiver.
 */
package com.app.newbuildmax.Util;

import android.app.Application;

/**
 * The application: holds the listener that ConnectivityReceiver tells of network changes.
 */
public class MyApplication extends Application {

    private static MyApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    public void setConnectivityListener(ConnectivityReceiver.ConnectivityReceiverListener listener) {
        // Replaces any listener set before, so only one is held at a time.
        ConnectivityReceiver.connectivityReceiverListener = listener;
    }
}
