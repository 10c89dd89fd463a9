/*
 * Receives a backend reply: onSuccess for code 0, onError for any other code.
 */
package app.cloud.game.client.base.net;

import com.micro.cloud.game.mvp.model.entity.BaseResp;

public interface ResponseCallback<T> {

    void onSuccess(BaseResp<T> response);

    void onError(BaseResp<Object> response);
}
