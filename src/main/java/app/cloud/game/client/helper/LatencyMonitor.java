/*
 * Polls the video view's latency once a second on the view's thread and adds each reading to the
 * shared latencies queue.
 */
package app.cloud.game.client.helper;

import com.haima.hmcp.widgets.HmcpVideoView;
import com.micro.cloud.game.MicroApp;

/**
 * Samples the cloud game's latency every second into the app's latencies queue.
 */
public class LatencyMonitor {

    public static final LatencyMonitor INSTANCE = new LatencyMonitor();

    public void startLatencyMonitor(final HmcpVideoView videoView) {
        videoView.postDelayed(new Runnable() {
            @Override
            public void run() {
                MicroApp.instance.networkMonitor.latencies.add(videoView.getLatency());
                // Reposting this same runnable schedules the next round, so each call to
                // startLatencyMonitor starts its own repeating chain, and two calls sample twice
                // per second.
                videoView.postDelayed(this, 1000);
            }
        }, 1000);
    }
}
