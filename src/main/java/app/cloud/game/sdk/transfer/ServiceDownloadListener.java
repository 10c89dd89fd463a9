/*
 * Passes downloader callbacks on to the service. Progress feeds the shared speeds queue, whose
 * listener is told on every add. Completion and failure both stop the service, and the tests wait
 * for that stop.
 */
package app.cloud.game.sdk.transfer;

import android.util.Log;

import app.common.tools.util.LogUtil;
import app.download.listener.DownloadListener;

import com.micro.cloud.game.MicroApp;
import com.micro.cloud.game.service.MCGDownloadService;

/**
 * Follows the service's download: each speed goes into the speeds queue, and the service stops
 * once the download has ended.
 */
public class ServiceDownloadListener implements DownloadListener {

    public final MCGDownloadService service;

    public ServiceDownloadListener(MCGDownloadService service) {
        this.service = service;
    }

    @Override
    public void onProgress(long speed, int percent) {
        LogUtil.log(Log.DEBUG, "--MCGDownloadService", "--onProgress-speed=" + speed, "percent=" + percent);
        // Speeds are stored as text, so a speed of 4096 is added as "4096".
        MicroApp.instance.networkMonitor.speeds.add(String.valueOf(speed));
    }

    @Override
    public void onComplete() {
        LogUtil.log(Log.DEBUG, "--MCGDownloadService", "--onComplete");
        service.stopSelf();
    }

    @Override
    public void onFailure() {
        LogUtil.log(Log.DEBUG, "--MCGDownloadService", "--onFailure");
        service.stopSelf();
    }
}
