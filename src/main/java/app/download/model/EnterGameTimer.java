/*
 * Counts down the time allowed to enter a cloud game and ignores its ticks. On finish it notifies
 * the view, marks the shared model as timed out and tracks event 2003, so a late status 102
 * releases the session instead of entering it.
 */
package app.download.model;

import android.os.CountDownTimer;
import android.util.Log;

import app.common.tools.util.LogUtil;
import app.cloud.game.client.base.net.EventTracker;
import app.cloud.game.client.contract.InitView;

public class EnterGameTimer extends CountDownTimer {

    public final CloudGameModel model;

    public final InitView view;

    public EnterGameTimer(CloudGameModel model, long millisInFuture, long countDownInterval, InitView view) {
        super(millisInFuture, countDownInterval);
        this.model = model;
        this.view = view;
    }

    @Override
    public void onTick(long durationMs) {
    }

    @Override
    public void onFinish() {
        LogUtil.log(Log.DEBUG, "--CloudGameModel", "--startEnterGameTimer-onFinish");
        // With no view, the model flag is also left unset, so a later status 102 still enters the
        // game.
        if (view == null) return;
        view.onEnterGameTimeout();
        model.enterGameTimeout = true;
        EventTracker.track(2003);
    }
}
