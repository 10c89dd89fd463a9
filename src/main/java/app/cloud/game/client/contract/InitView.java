/*
 * Screen hooks for a failed SDK start and a game entry that timed out.
 */
package app.cloud.game.client.contract;

public interface InitView {

    void onInitFailed(String message);

    void onEnterGameTimeout();
}
