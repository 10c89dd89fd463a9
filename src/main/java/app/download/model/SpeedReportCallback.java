/*
 * Reports download speed samples from the NetworkMonitor. When the speed queue size equals the
 * configured interval, it logs the samples, tracks them as event 1014, empties the queue's item
 * list and then notifies the queue's own listener, if one is set.
 */
package app.download.model;

import android.util.Log;

import app.cloud.game.client.base.net.EventTracker;
import app.download.model.state.DownloadState;
import app.cloud.game.sdk.util.ReportQueue;
import app.common.tools.util.LogUtil;

import com.micro.cloud.game.mvp.model.entity.UserInfo;

public class SpeedReportCallback implements ReportQueue.ReportListener {
    public final NetworkMonitor monitor;

    public SpeedReportCallback(NetworkMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onReport() {
        LogUtil.log(Log.DEBUG, "--ReportModel", "monitor speeds size=" + monitor.speeds.size());
        UserInfo userInfo = DownloadState.getInstance().userInfo;
        // report once the configured number of samples is collected (default 10)
        if (monitor.speeds.size() == (userInfo == null ? 10 : userInfo.getReportLogInterval())) {
            LogUtil.log(Log.DEBUG, "--ReportModel", "monitor speeds=" + monitor.speeds.toString());
            EventTracker.track(1014,monitor.speeds.toString());
            ReportQueue<String> speeds = monitor.speeds;
            // The items are cleared before the listener is called, so that listener sees an empty
            // queue.
            speeds.items.clear();
            ReportQueue.ReportListener listener = speeds.listener;
            if (listener != null) {
                listener.onReport();
            }
        }
    }
}
