/*
 * Screen hook that receives the login request's outcome together with its reply.
 */
package app.cloud.game.client.contract;

import com.micro.cloud.game.mvp.model.entity.BaseResp;

public interface LoginView {

    void onLoginResult(boolean success, String msg, String type, BaseResp<?> response);
}
