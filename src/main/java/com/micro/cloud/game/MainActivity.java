/*
 * Runs the flow from login to play. onCreate asks GameSession for the user info, and a successful
 * login starts the download service and initializes the cloud SDK with the bid and the channel id.
 * When the SDK is ready, an EnterGameTimer is stored on the model, a PlayerStatusListener is
 * attached and play begins; an SDK failure goes through SdkInitListener. The view callbacks only
 * rewrite the status line, except handleGameControl, which also requests the game history id.
 */
package com.micro.cloud.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import app.cloud.game.client.contract.InitView;
import app.cloud.game.client.contract.LoginView;
import app.cloud.game.client.contract.PlayerView;
import app.download.model.ChannelIdProvider;
import app.download.model.CloudGameModel;
import app.download.model.EnterGameTimer;
import app.download.model.GameSession;
import app.download.model.PlayerStatusListener;
import app.download.model.SdkInitListener;
import app.download.model.state.DownloadState;

import com.haima.hmcp.HmcpManager;
import com.haima.hmcp.listeners.OnInitCallBackListener;
import com.haima.hmcp.widgets.HmcpVideoView;
import com.micro.cloud.game.mvp.model.entity.BaseResp;
import com.micro.cloud.game.service.MCGDownloadService;

/**
 * Logs in, then downloads the game's package in the background while the cloud game plays.
 */
public class MainActivity extends Activity implements LoginView, InitView, PlayerView {

    public final GameSession session = new GameSession();
    public final CloudGameModel model = new CloudGameModel();
    public HmcpVideoView videoView;
    public TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        videoView = findViewById(R.id.video_view);
        status = findViewById(R.id.status);
        // Must run after the views are found, because the login outcome writes to status.
        session.getUserInfo(this);
    }

    @Override
    public void onLoginResult(boolean success, String msg, String type, BaseResp<?> response) {
        if (!success) {
            status.setText(getString(R.string.login_failed, msg));
            return;
        }
        // The download starts before SDK init, and independently of it, so the package still
        // downloads when init fails.
        startService(new Intent(this, MCGDownloadService.class));
        HmcpManager.getInstance().init(DownloadState.getInstance().getBid(), new ChannelIdProvider().resolveChannelId(),
                new OnInitCallBackListener() {
                    @Override
                    public void success() {
                        // start() returns the timer, so the field holds the running instance.
                        model.enterGameTimer = new EnterGameTimer(model, 60000, 1000, MainActivity.this).start();
                        // The listener is attached before play() so that it is already in place
                        // for the first player events.
                        videoView.setHmcpPlayerListener(new PlayerStatusListener(model, videoView, MainActivity.this));
                        videoView.play();
                    }

                    @Override
                    public void fail(String message) {
                        new SdkInitListener(model, MainActivity.this).onInitFailed(message);
                    }
                });
    }

    @Override
    public void onInitFailed(String message) {
        status.setText(getString(R.string.init_failed, message));
    }

    @Override
    public void onEnterGameTimeout() {
        status.setText(R.string.enter_timeout);
    }

    @Override
    public void handlePlayError(int code) {
        status.setText(getString(R.string.play_error, code));
    }

    @Override
    public void showQueue(int position) {
        status.setText(getString(R.string.queue_position, position));
    }

    @Override
    public void showStatusMessage(int curRate) {
        status.setText(getString(R.string.cur_rate, curRate));
    }

    @Override
    public void handleGameControl() {
        status.setText(R.string.playing);
        // Game control is the only place where the game history id is requested.
        session.getGameHistoryId();
    }
}
