/*
 * A Runnable that defers a probeUrl call on the DownloadModel with a URL and route callback fixed
 * at construction, so the probe runs wherever the task is scheduled.
 */
package app.download.model;

import app.cloud.game.client.contract.RouteCallback;

public class PresenterTask implements Runnable {
    public final DownloadModel presenter;
    public final String url;
    public final RouteCallback callback;

    public PresenterTask(DownloadModel presenter, String url, RouteCallback callback) {
        this.presenter = presenter;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        presenter.probeUrl(url, callback);
    }
}
