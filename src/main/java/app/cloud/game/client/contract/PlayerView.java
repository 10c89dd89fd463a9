/*
 * Screen hooks for play errors, queue position, rate updates and game control.
 */
package app.cloud.game.client.contract;

public interface PlayerView {

    void handlePlayError(int code);

    void showQueue(int position);

    void showStatusMessage(int curRate);

    void handleGameControl();
}
