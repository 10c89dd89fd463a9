/*
 * Turns cloud player callbacks into actions on the video view, the shared CloudGameModel and the
 * PlayerView, and most callbacks only log. onMessage answers a "configInfo" request with the
 * device config, and answers "loginInfo" by tracking and ensuring init. onSceneChanged forwards
 * bitrate updates on the view's thread. HmcpPlayerStatusCallback dispatches on the numeric status:
 * it starts play, joins or reports the queue, and reports errors. On 102 it finishes entering the
 * game, using the timeout and pending flags on the model.
 */
package app.download.model;

import android.text.TextUtils;
import android.util.Log;

import app.common.tools.util.AppUtil;
import app.common.tools.util.LogUtil;
import app.common.tools.util.TextUtil;
import app.cloud.game.client.base.net.EventTracker;
import app.cloud.game.client.contract.PlayerView;
import app.cloud.game.client.helper.LatencyMonitor;

import com.alibaba.fastjson.JSON;
import com.haima.hmcp.HmcpManager;
import com.haima.hmcp.beans.Message;
import com.haima.hmcp.enums.ErrorType;
import com.haima.hmcp.enums.NetWorkState;
import com.haima.hmcp.listeners.HmcpPlayerListener;
import com.haima.hmcp.widgets.HmcpVideoView;
import com.micro.cloud.game.MicroApp;
import com.micro.cloud.game.mvp.model.entity.QueueInfo;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class PlayerStatusListener implements HmcpPlayerListener {

    public final CloudGameModel model;
    public final HmcpVideoView videoView;
    public final PlayerView view;

    public PlayerStatusListener(CloudGameModel model, HmcpVideoView videoView, PlayerView view) {
        this.model = model;
        this.videoView = videoView;
        this.view = view;
    }

    @Override
    public void onInterceptIntent(String s) {
        LogUtil.log(Log.DEBUG, "--CloudGameModel", "--onInterceptIntent--s=" + s);
    }

    @Override
    public void onPlayerError(String errorCode, String errorMsg) {
        LogUtil.log(Log.DEBUG, "--CloudGameModel", "--onPlayerError--", errorCode, errorMsg);
        // Player errors always reach the view as -1, unlike the numeric statuses forwarded by
        // HmcpPlayerStatusCallback.
        view.handlePlayError(-1);
    }

    @Override
    public void onError(ErrorType errorType, String s) {
        LogUtil.error("--onError--" + s);
    }

    @Override
    public void onPlayStatus(int i, long l, String s) {
    }

    @Override
    public void onInputMessage(String s) {
        LogUtil.log(Log.DEBUG, "--CloudGameModel", "--onInputMessage--" + s);
    }

    @Override
    public void onCloudDeviceStatus(String s) {
        LogUtil.log(Log.DEBUG, "--CloudGameModel", "--onCloudDeviceStatus--s=" + s);
    }

    @Override
    public void onPermissionNotGranted(String s) {
        LogUtil.log(Log.DEBUG, "--CloudGameModel", "--onPermissionNotGranted--s=" + s);
    }

    @Override
    public void onSuccess() {
        LogUtil.log(Log.DEBUG, "--CloudGameModel", "--onSuccess--");
    }

    @Override
    public void onNetworkChanged(NetWorkState netWorkState) {
        LogUtil.log(Log.DEBUG, "--CloudGameModel", "--onNetworkChanged--" + netWorkState.toString());
    }

    @Override
    public void onMessage(Message message) {
        // Returns before message.toString is called on a null message.
        if (message == null || TextUtil.isEmpty(message.payload)) {
            LogUtil.log(Log.DEBUG, "--CloudGameModel", "--message is null or message.payload is empty--");
            return;
        }

        LogUtil.log(Log.DEBUG, "--CloudGameModel", "--onMessage--" + message.toString());
        // The payload must equal the key exactly, unlike the substring test in sendMessage.
        if (TextUtil.isEqual("configInfo", message.payload)) {
            model.sendMessage(videoView, model.buildConfigInfo());
        } else if (TextUtil.isEqual("loginInfo", message.payload)) {
            EventTracker.track(2012);
            TextUtil.getSdk();
            AppUtil.ensureInit();
        }

    }

    @Override
    public void onInputDevice(int i, int i1) {
        LogUtil.log(Log.DEBUG, "--CloudGameModel", "--onInputDevice--" + "i=" + i + ", i1=" + i1);
    }

    @Override
    public void onExitQueue() {
        LogUtil.log(Log.DEBUG, "--CloudGameModel", "--onExitQueue--");
    }

    @Override
    public void onSceneChanged(String scene) {
        LogUtil.log(Log.DEBUG, "--CloudGameModel", "--onSceneChanged--" + scene);
        // Posting moves the handling onto the view's UI thread, so the PlayerView is updated there
        // rather than on the callback's thread.
        videoView.post(new Runnable() {
            @Override
            public void run() {
                // Empty scenes and first-frame notices are dropped before any substring test.
                if (TextUtil.isEmpty(scene) || scene.contains("firstFrameArrival")) {
                    return;
                }

                if (scene.contains("play")) {
                    // extraInfo is JSON text nested inside the scene JSON, so cur_rate needs a
                    // second parse. For example, extraInfo {"cur_rate":2000} shows 2000.
                    String extraInfo = (String) TextUtil.getJsonValue(scene, "extraInfo", "", (byte) 4);
                    int curRate = TextUtil.getJsonInt(extraInfo, "cur_rate");
                    LogUtil.log(Log.DEBUG, "--CloudGameModel", "--curRate=" + curRate);
                    view.showStatusMessage(curRate);
                } else if (scene.contains("crst")) {
                    // no handling for this scene
                } else if (scene.contains("cred")) {
                    // no handling for this scene
                }
            }
        });
    }

    @Override
    public void HmcpPlayerStatusCallback(String s) {
        LogUtil.log(Log.DEBUG, "--CloudGameModel", "--HmcpPlayerStatusCallback--" + s);
        // Payloads without the text "status" are ignored before any JSON parsing.
        if (TextUtil.isEmpty(s) || !s.contains("status")) {
            return;
        }

        int status = TextUtil.getJsonInt(s, "status");
        LogUtil.log(Log.DEBUG, "--CloudGameModel", "--status --", status);
        switch (status) {
            case 1:
                videoView.play();
                break;
            case 7:
                videoView.entryQueue();
                break;
            case 11:
                videoView.resetInputTimer();
                break;
            case 13:
                LogUtil.log(Log.DEBUG, "--CloudGameModel", "进入队列，开始排队");
                // The timer is stopped as soon as queueing starts, so time spent waiting in the
                // queue cannot trigger the enter-game timeout.
                model.stopTimer();
                // showQueue receives -1 when no position is found or when parsing throws.
                int queue = -1;
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String data = jsonObject.getString("data");
                    LogUtil.log(Log.DEBUG, "--CloudGameModel", "--queue data--" + data);
                    JSONObject dataObject = new JSONObject(data);
                    String queues = dataObject.getString("queues");
                    String message = dataObject.getString("message");
                    LogUtil.log(Log.DEBUG, "--CloudGameModel", "--queue queues--" + queues);
                    // an empty queue list carries the position inside the message text
                    String queueStr = "";
                    // The message fallback is used only when queues is exactly "[]", and it takes
                    // the first run of digits. For example, "you are 12th" gives 12. A digit run
                    // too large for an int throws, is caught below, and leaves -1.
                    if (!TextUtils.isEmpty(queues) && "[]".equals(queues) && !TextUtils.isEmpty(message)) {
                        Pattern pattern = Pattern.compile("\\d+");
                        Matcher matcher = pattern.matcher(message);
                        queueStr = matcher.find() ? matcher.group(0) : "";
                    }

                    if (!TextUtils.isEmpty(queueStr)) {
                        queue = Integer.valueOf(queueStr);
                    } else {
                        // Otherwise the queue position is the index of a bean whose priorities
                        // include 0. If several beans match, the last one wins.
                        List<QueueInfo.QueuesBean> queuesBeans = JSON.parseArray(queues, QueueInfo.QueuesBean.class);
                        if (queuesBeans != null && !queuesBeans.isEmpty()) {
                            LogUtil.log(Log.DEBUG, "--CloudGameModel", "--queuesBeans-" + queuesBeans.get(0));

                            for (QueueInfo.QueuesBean bean : queuesBeans) {
                                if (bean.getPriorities() == null || bean.getPriorities().isEmpty()) {
                                    continue;
                                }

                                for (Integer priority : bean.getPriorities()) {
                                    if (priority == 0) {
                                        queue = bean.getIndex();
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                view.showQueue(queue);
                break;
            case 15:
                LogUtil.log(Log.DEBUG, "--CloudGameModel", "游戏时间到");
                EventTracker.track(2000);
                // Status 15 tracks event 2000 and then passes its own code on, just like the error
                // group below.
                view.handlePlayError(status);
                break;
            // These statuses share one path: the raw status goes to handlePlayError, and the view
            // decides what to show.
            case 6:
            case 17:
            case 18:
            case 19:
            case 22:
            case 23:
            case 29:
            case 100:
                view.handlePlayError(status);
                break;
            case 102:
                LogUtil.log(Log.DEBUG, "--CloudGameModel", "--cid=" + HmcpManager.getInstance().getCloudId());
                // The cloud id is stored before the config message is sent, so it is set even when
                // the timeout branch releases the session.
                MicroApp.appState.cloudId = HmcpManager.getInstance().getCloudId();
                model.sendMessage(videoView, model.buildConfigInfo());

                // Entry arrived after EnterGameTimer had fired and already told the view, so the
                // session is released. The flag is cleared so the next session starts fresh.
                if (model.enterGameTimeout) {
                    EventTracker.track(2010);
                    model.enterGameTimeout = false; // 重置
                    videoView.release();
                    return;
                }

                // Reaching this point means entry beat the timer, so the timer is cancelled before
                // it can fire.
                model.stopTimer();
                // This guard makes the entry steps run once. Later 102 callbacks only resend the
                // config and cancel the timer.
                if (model.enterPending) {
                    EventTracker.track(2004);
                    MicroApp.appState.gameStarted = true;
                    model.enterPending = false; // 重置
                    view.handleGameControl();
                    LatencyMonitor.INSTANCE.startLatencyMonitor(videoView);
                    TextUtil.getSdk();
                    AppUtil.ensureInit();
                }
                break;
            default:
                break;
        }
    }

}
