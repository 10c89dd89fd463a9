/*
 * Logs whether the device has connectivity each time a connectivity broadcast arrives.
 */
package com.micro.cloud.game.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import app.common.tools.util.LogUtil;

/**
 * Logs the connectivity changes it is told of.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The extra is true only when no network is left; when it is absent it defaults to false,
        // which counts as connected.
        boolean connected = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        LogUtil.log(Log.DEBUG, "--NetworkChangeReceiver", "--connected=" + connected);
    }
}
