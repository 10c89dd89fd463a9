/*
 * On SDK initialisation failure, logs the message, tracks event 2002 with value "2" and passes the
 * same message to the view for handling.
 */
package app.download.model;

import android.util.Log;

import app.common.tools.util.LogUtil;
import app.cloud.game.client.base.net.EventTracker;
import app.cloud.game.client.contract.InitView;
import app.cloud.game.client.helper.SdkListener;

public class SdkInitListener implements SdkListener {

    public final CloudGameModel model;

    public final InitView view;

    public SdkInitListener(CloudGameModel model, InitView view) {
        this.model = model;
        this.view = view;
    }

    @Override
    public void onInitFailed(String message) {
        LogUtil.log(Log.DEBUG, "--CloudGameModel", "初始化 SDK 失败", message);
        EventTracker.trackValue(2002, "2");
        view.onInitFailed(message);
    }
}
