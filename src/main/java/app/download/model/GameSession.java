/*
 * Sends GET requests to the backend with OkHttp. Each public method builds its URL from the
 * API_BASE_URL meta-data plus a path, adds the account from DownloadState, and passes a typed
 * callback to request. request parses the body into BaseResp<String> with fastjson and turns
 * network errors and unparsable bodies into a code -1 reply. Every reply is posted to the main
 * thread, where code 0 goes to onSuccess and anything else to onError.
 */
package app.download.model;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.common.tools.util.LogUtil;
import app.cloud.game.client.base.arch.BaseModel;
import app.cloud.game.client.base.net.ResponseCallback;
import app.cloud.game.client.contract.LoginView;
import app.download.model.state.DownloadState;
import platform.device.info.DeviceInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.micro.cloud.game.mvp.model.entity.BaseResp;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The backend's API, at the base URL of the application meta-data API_BASE_URL. Replies reach the
 * callbacks on the main thread.
 */
public class GameSession implements BaseModel {

    public int gameHistoryId;

    public final OkHttpClient httpClient = new OkHttpClient();

    /**
     * Bound to the main looper rather than the creating thread, so a session created on any thread
     * still delivers its replies on the main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void getUserInfo(LoginView view) {
        HttpUrl url = HttpUrl.get(DeviceInfo.getMetaData("API_BASE_URL") + "userInfo").newBuilder()
                .addQueryParameter("account", DownloadState.getInstance().getUserAccount())
                .addQueryParameter("channelId", new ChannelIdProvider().resolveChannelId())
                .build();
        request(url, new UserInfoCallback(this, view));
    }

    public void getGameHistoryId() {
        HttpUrl url = HttpUrl.get(DeviceInfo.getMetaData("API_BASE_URL") + "gameHistory").newBuilder()
                .addQueryParameter("account", DownloadState.getInstance().getUserAccount())
                .build();
        request(url, new GameHistoryCallback(this));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void request(final HttpUrl url, final ResponseCallback<String> callback) {
        LogUtil.log(Log.DEBUG, "--ApiModel", "--request=" + url);
        httpClient.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                reply(failure(e.toString()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body. The HTTP status is not checked when the body
                // parses, so only the code field decides between success and error.
                String body = response.body().string();
                BaseResp<String> resp = null;
                try {
                    resp = JSON.parseObject(body, new TypeReference<BaseResp<String>>() {});
                } catch (RuntimeException e) {
                    LogUtil.error("--not a reply: " + e);
                }
                // For example, status 502 with the body "bad" gives a reply with code -1 and msg
                // "502 bad".
                reply(resp != null ? resp : failure(response.code() + " " + body));
            }

            private BaseResp<String> failure(String msg) {
                BaseResp<String> resp = new BaseResp<>();
                // -1 is never 0, so these synthetic replies always go to onError.
                resp.code = -1;
                resp.msg = msg;
                return resp;
            }

            private void reply(final BaseResp<String> resp) {
                LogUtil.log(Log.DEBUG, "--ApiModel", "--reply=" + url.encodedPath(), resp.code, resp.msg);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (resp.code == 0) {
                            callback.onSuccess(resp);
                        } else {
                            // The raw cast lets the String-typed reply pass as BaseResp<Object>;
                            // this is what the suppressed warnings cover.
                            callback.onError((BaseResp) resp);
                        }
                    }
                });
            }
        });
    }
}
