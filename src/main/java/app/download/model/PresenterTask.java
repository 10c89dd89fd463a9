package app.download.model;

import app.cloud.game.client.contract.RouteCallback;

public class PresenterTask implements Runnable {
    public final DownloadModel presenter;
    public final String message;
    public final RouteCallback callback;

    public PresenterTask(DownloadModel presenter, String message, RouteCallback callback) {
        this.presenter = presenter;
        this.message = message;
        this.callback = callback;
    }

    @Override
    public void run() {
        presenter.probeUrl(message, callback);
    }
}
