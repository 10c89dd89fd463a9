/*
 * Reports latency samples. When the NetworkMonitor's latency queue holds exactly the configured
 * number of samples, it logs them, sends them as event 2011 and calls report() on the queue.
 */
package app.download.model;

import android.util.Log;

import app.cloud.game.client.base.net.EventTracker;
import app.download.model.state.DownloadState;
import app.cloud.game.sdk.util.ReportQueue;
import app.common.tools.util.LogUtil;

import com.micro.cloud.game.mvp.model.entity.UserInfo;

public class LatencyReportCallback implements ReportQueue.ReportListener {
    public final NetworkMonitor monitor;

    public LatencyReportCallback(NetworkMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onReport() {
        LogUtil.log(Log.DEBUG, "--ReportModel", "monitor latencys size=" + monitor.latencies.size());
        UserInfo userInfo = DownloadState.getInstance().userInfo;
        // report once the configured number of samples is collected (default 10)
        if (monitor.latencies.size() == (userInfo == null ? 10 : userInfo.getReportLogInterval())) {
            LogUtil.log(Log.DEBUG, "--ReportModel", "monitor latencys=" + monitor.latencies.toString());
            EventTracker.track(2011,monitor.latencies.toString());

            monitor.latencies.report();
        }
    }
}
