/*
 * Handles the user info response. It Base64-decodes and AES-decrypts the result, parses it into
 * UserInfo and publishes it to DownloadState. It then replaces the shared channel list in
 * GameChannelHolder and caches that list under the "channel_list" preference that
 * ChannelIdProvider reads. Success reports true with tag "userInfo"; a decode failure or error
 * response reports false with a message. A null response returns without any callback.
 */
package app.download.model;

import android.util.Base64;
import android.util.Log;

import app.common.tools.util.JsonUtil;
import app.common.tools.util.LogUtil;
import app.common.tools.util.PrefsUtil;
import app.cloud.game.client.base.net.EventTracker;
import app.cloud.game.client.base.net.ResponseCallback;
import app.cloud.game.client.contract.LoginView;
import app.download.model.state.DownloadState;
import app.download.model.state.GameChannelHolder;

import com.alibaba.fastjson.JSON;
import com.micro.cloud.game.mvp.model.entity.BaseResp;
import com.micro.cloud.game.mvp.model.entity.UserInfo;

import java.security.Key;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class UserInfoCallback implements ResponseCallback<String> {

    public final LoginView callback;

    public UserInfoCallback(GameSession session, LoginView callback) {
        this.callback = callback;
    }

    /**
     * 获取user info 回调
     */
    @Override
    public void onSuccess(BaseResp<String> response) {
        if (response == null) return;
        String userInfo = response.getResult();
        String userInfoJson = null;
        // the result is Base64 of AES-encrypted user info JSON
        try {
            // A null result throws inside the try and is reported as a failed login, the same as
            // bad Base64 or a cipher error.
            byte[] response_data = Base64.decode(userInfo.getBytes(), Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            Key secretKeySpec = new SecretKeySpec("REPLACE_WITH_KEY".getBytes(), "AES");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            byte[] data_json = cipher.doFinal(response_data);
            // The decrypted bytes are read as UTF-8 JSON.
            userInfoJson = new String(data_json, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            callback.onLoginResult(false, e.toString(), null, response);
            return;
        }
        LogUtil.log(Log.DEBUG, "--ApiModel", "--api-userInfo:" + userInfoJson);
        UserInfo info = JsonUtil.parseObject(userInfoJson, UserInfo.class);
        DownloadState.INSTANCE.setUserInfo(info);
        GameChannelHolder holder = GameChannelHolder.INSTANCE;
        // The server's list replaces whatever ChannelIdProvider loaded from the preference or the
        // asset, so the next channel lookup uses it directly.
        List<UserInfo.ChannelGameListBean> channelList = holder.channelGameList = info.getChannelGameList();
        LogUtil.log(Log.DEBUG, "--ChannelPrefs", "--channelList= " + holder.channelGameList);
        // 缓存渠道游戏信息到本地
        PrefsUtil.of("sp_channel_info").put("channel_list", JSON.toJSONString(channelList));
        EventTracker.track(1030);
        callback.onLoginResult(true, null, "userInfo", response);
    }

    @Override
    public void onError(BaseResp<Object> response) {
        EventTracker.track(1002);
        // The response's own message becomes the failure text, after event 1002 is tracked.
        callback.onLoginResult(false, response.getMsg(), null, response);
    }
}
