/*
 * Holds the state that a cloud game session shares between the enter timer and the player
 * listener, and builds and sends the device configuration message. EnterGameTimer sets
 * enterGameTimeout when it fires. PlayerStatusListener reads and resets both flags once status 102
 * arrives. sendMessage pushes text over the video view's message channel and tracks configInfo and
 * loginInfo payloads with event 2013.
 */
package app.download.model;

import android.os.Build;
import android.os.CountDownTimer;
import android.util.Log;

import app.common.tools.util.AppContext;
import app.common.tools.util.LogUtil;
import app.common.tools.util.PrefsUtil;
import app.common.tools.util.TextUtil;
import app.cloud.game.client.base.arch.BaseModel;
import app.cloud.game.client.base.net.EventTracker;
import platform.device.info.DeviceInfo;

import com.alibaba.fastjson.JSON;
import com.haima.hmcp.enums.MessageType;
import com.haima.hmcp.listeners.OnSendMessageListener;
import com.haima.hmcp.widgets.HmcpVideoView;

import java.util.HashMap;
import java.util.Map;

public class CloudGameModel implements BaseModel {

    /**
     * Set by EnterGameTimer.onFinish. A later status 102 sees it, releases the video view instead
     * of entering the game, and clears it.
     */
    public boolean enterGameTimeout;
    public CountDownTimer enterGameTimer;
    /**
     * Starts true so the first status 102 runs the entry steps. It is cleared afterwards so
     * repeated 102 callbacks do not run them again.
     */
    public boolean enterPending = true;


    public String buildConfigInfo() {
        Map<String, String> configInfo = new HashMap<>();
        // Manufacturer, a hyphen, then the model with every whitespace character removed. For
        // example, manufacturer "M" and model " A 1 " give "M-A1".
        configInfo.put("model", Build.MANUFACTURER + "-" + (Build.MODEL != null ? Build.MODEL.trim().replaceAll("\\s*", "") : ""));
        configInfo.put("systemVersion", Build.VERSION.RELEASE);
        String imei1 = PrefsUtil.of("device_info").getString("imei1");
        // A stored IMEI from the device_info preferences takes priority. Only when it is empty is
        // it read from the device with index 0, or 1 for the second.
        configInfo.put("imei1", TextUtil.isEmpty(imei1) ? TextUtil.getImei(AppContext.getContext(), 0) : imei1);
        String imei2 = PrefsUtil.of("device_info").getString("imei2");
        configInfo.put("imei2", TextUtil.isEmpty(imei2) ? TextUtil.getImei(AppContext.getContext(), 1) : imei2);
        configInfo.put("mac", DeviceInfo.getMacAddress());
        configInfo.put("oaid", PrefsUtil.of("device_info").getString("oaid"));
        configInfo.put("androidId", DeviceInfo.getAndroidId());

        Map<String, Map<String, String>> map = new HashMap<>();
        map.put("configInfo", configInfo);
        // Produces {"configInfo":{...}}, and that key is what sendMessage matches when choosing
        // the tracking tag.
        String msg = JSON.toJSONString(map);
        LogUtil.log(Log.DEBUG, "--CloudGameModel", "configInfo=" + msg);
        return msg;
    }

    /**
     * Only cancels and keeps the reference, so it can be called repeatedly; a null timer is
     * skipped.
     */
    public void stopTimer() {
        LogUtil.log(Log.DEBUG, "--CloudGameModel", "--stopTimer-");
        if (enterGameTimer != null) {
            enterGameTimer.cancel();
        }
    }

    public void sendMessage(HmcpVideoView videoView, String msg) {
        // A null view or empty text sends nothing and tracks nothing.
        if (videoView == null || TextUtil.isEmpty(msg)) {
            return;
        }

        videoView.sendMessage(msg, MessageType.PAY_TYPE, new OnSendMessageListener() {
            @Override
            public void result(boolean isSuccess, String messageID) {
                LogUtil.log(Log.DEBUG, "--CloudGameModel", "sendMessage:" + isSuccess + ", --mid=" + messageID);
            }
        });
        // Tracking runs right after the send call without waiting for the listener, so it records
        // attempts, not confirmed deliveries. Text containing both keys is tagged configInfo.
        if (msg.contains("configInfo")) {
            EventTracker.trackValues(2013, "configInfo", msg);
        } else if (msg.contains("loginInfo")){
            EventTracker.trackValues(2013, "loginInfo", msg);
        }
    }
}
