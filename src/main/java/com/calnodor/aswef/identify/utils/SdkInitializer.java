/*
 * Keeps AppConfig.networkConnected in step with the device's connectivity for the life of the
 * process.
 */
package com.calnodor.aswef.identify.utils;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calnodor.aswef.identify.common.AppConfig;

/**
 * Start-up wiring, run from App.onCreate.
 */
public class SdkInitializer {

    /**
     * Sets AppConfig.networkConnected now and keeps it current on every connectivity change.
     */
    public static void init(Application application) {
        ConnectivityManager manager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Set once up front so the flag is correct before the first broadcast arrives.
        updateNetworkState(manager);
        // Registered on the application and never unregistered, so the receiver lives as long as
        // the process.
        application.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateNetworkState(manager);
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private static void updateNetworkState(ConnectivityManager manager) {
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network the info is null, so the flag becomes false.
        AppConfig.networkConnected = info != null && info.isConnected();
    }
}
