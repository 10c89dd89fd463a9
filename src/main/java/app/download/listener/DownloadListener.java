/*
 * Download callbacks: speed and percent updates, then either completion or failure.
 */
package app.download.listener;

public interface DownloadListener {

    void onProgress(long speed, int percent);

    void onComplete();

    void onFailure();
}
