/*
 * Callback that reports a failed SDK start with its message.
 */
package app.cloud.game.client.helper;

public interface SdkListener {

    void onInitFailed(String message);
}
