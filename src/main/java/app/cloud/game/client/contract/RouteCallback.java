package app.cloud.game.client.contract;

/**
 * What a PresenterTask hands on to the model it runs; MCGDownloadService.DownloadCallback is the one.
 */
public interface RouteCallback {
}
