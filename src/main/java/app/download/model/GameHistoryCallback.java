/*
 * Receives a game history response and stores its gameHistoryId on the shared GameSession. Errors
 * are ignored, leaving the previous id in place.
 */
package app.download.model;

import android.util.Log;

import app.common.tools.util.LogUtil;
import app.common.tools.util.TextUtil;
import app.cloud.game.client.base.net.ResponseCallback;

import com.micro.cloud.game.mvp.model.entity.BaseResp;

public class GameHistoryCallback implements ResponseCallback<String> {

    public final GameSession session;

    public GameHistoryCallback(GameSession session) {
        this.session = session;
    }

    @Override
    public void onError(BaseResp<Object> response) {

    }

    @Override
    public void onSuccess(BaseResp<String> response) {
        if (response == null) return;
        String jsonData = response.getResult();
        // Whatever getJsonInt returns for this key is stored as is, overwriting any earlier id.
        int gameHistoryId = TextUtil.getJsonInt(jsonData, "gameHistoryId");
        session.gameHistoryId = gameHistoryId;
        LogUtil.log(Log.DEBUG, "--ApiModel", "--api-gameHistoryId=" + gameHistoryId);

    }
}
