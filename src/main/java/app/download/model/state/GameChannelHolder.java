/*
 * Eagerly created shared holder for a public list of channel game entries, null until assigned.
 */
package app.download.model.state;

import com.micro.cloud.game.mvp.model.entity.UserInfo;

import java.util.List;

public class GameChannelHolder {
    public static final GameChannelHolder INSTANCE = new GameChannelHolder();

    public List<UserInfo.ChannelGameListBean> channelGameList;
}
