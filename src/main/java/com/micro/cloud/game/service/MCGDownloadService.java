/*
 * Started service that reads an optional rate from its intent and runs a PresenterTask on a new
 * thread. The task combines a DownloadModel, the current download URL from DownloadState, and a
 * callback that carries this service.
 */
package com.micro.cloud.game.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.cloud.game.client.contract.RouteCallback;
import app.download.model.DownloadModel;
import app.download.model.PresenterTask;
import app.download.model.state.DownloadState;
import app.download.service.DownloadService;

/**
 * Downloads the game's package in the background, at most at the optional "speed" extra of its
 * start intent (bytes per second, 0 for no limit).
 */
public class MCGDownloadService extends Service {

    public DownloadService downloader;

    public long speed;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        speed = intent.getLongExtra("speed", 0);
        // probeUrl makes a blocking HTTP call, so the task runs off the main thread
        new Thread(new PresenterTask(new DownloadModel(), DownloadState.getInstance().getDownloadUrl(),
                new DownloadCallback(this))).start();
        // With START_NOT_STICKY, Android does not recreate the service after its process is killed
        // until something starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service can only be started.
        return null;
    }

    public static class DownloadCallback implements RouteCallback {
        /**
         * Holds the service so that the model run by the task can reach it.
         */
        public final MCGDownloadService service;

        public DownloadCallback(MCGDownloadService service) {
            this.service = service;
        }
    }
}
