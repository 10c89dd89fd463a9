/*
 * Application entry point. It publishes itself as instance, binds the common tools' context, and
 * builds the shared NetworkMonitor, whose speed and latency queues get report callbacks.
 */
package com.micro.cloud.game;

import android.app.Application;

import app.common.tools.util.AppUtil;
import app.download.model.LatencyReportCallback;
import app.download.model.NetworkMonitor;
import app.download.model.SpeedReportCallback;

public class MicroApp extends Application {

    public static MicroApp instance;

    public static final AppState appState = new AppState();

    public boolean downloadStarted;

    public NetworkMonitor networkMonitor;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // instance must be set first, because ensureInit copies it into AppContext.
        AppUtil.ensureInit();
        networkMonitor = new NetworkMonitor();
        // The listeners are attached here, before any speed or latency sample can be added.
        networkMonitor.speeds.listener = new SpeedReportCallback(networkMonitor);
        networkMonitor.latencies.listener = new LatencyReportCallback(networkMonitor);
    }

    /**
     * What the cloud game has reached.
     */
    public static class AppState {
        public String cloudId;
        public boolean gameStarted;
    }
}
