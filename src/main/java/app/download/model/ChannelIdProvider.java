/*
 * Resolves the channel id in three tiers and reports the tier that supplied it with event 4003 and
 * a tag of "1", "2" or "3". The tiers are the CP_CHANNEL_ID metadata, a second lookup of that same
 * key, and then the default entry of a channel list. The list lives in the shared
 * GameChannelHolder singleton. When the list is null it is filled from the "channel_list"
 * preference, or from the channelinfo.json asset when that preference is empty. UserInfoCallback
 * writes the same holder and preference, so whichever runs first seeds the list.
 */
package app.download.model;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import app.common.tools.util.AppContext;
import app.common.tools.util.LogUtil;
import app.common.tools.util.PrefsUtil;
import app.common.tools.util.TextUtil;
import app.cloud.game.client.base.arch.BaseModel;
import app.cloud.game.client.base.net.EventTracker;
import app.download.model.state.GameChannelHolder;
import platform.device.info.DeviceInfo;

import com.alibaba.fastjson.JSON;
import com.micro.cloud.game.mvp.model.entity.UserInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class ChannelIdProvider implements BaseModel {

    public String resolveChannelId() {
        TextUtil.getSdk();
        String channelId = DeviceInfo.getMetaData("CP_CHANNEL_ID");
        // This value is returned when neither metadata lookup yields anything and no default
        // channel is found, including when the list is null or empty.
        String localChannelId = "1";
        if (!TextUtil.isEmpty(channelId)) {
            LogUtil.log(Log.DEBUG, "--CpModel", "getChannelIdFromSdk=" + channelId);
            EventTracker.trackValues(4003, "1", channelId);
            return channelId;
        }
        TextUtil.getSdk();
        String metaChannelId = DeviceInfo.getMetaData("CP_CHANNEL_ID");
        TextUtil.getSdk();
        if (!TextUtil.isEmpty(DeviceInfo.getMetaData("CP_CHANNEL_ID"))) {
            LogUtil.log(Log.DEBUG, "--CpModel", "getChannelIdFromMeta=" + metaChannelId);
            EventTracker.trackValues(4003, "2", metaChannelId);
            return metaChannelId;
        }

        // fall back to the cached channel list, then to the bundled asset
        GameChannelHolder holder = GameChannelHolder.INSTANCE;
        // Once the holder has a list, later calls skip both the preference and the asset and reuse
        // it, even if the preference has since changed.
        if (holder.channelGameList == null) {
            LogUtil.log(Log.DEBUG, "--ChannelPrefs", "--channelList is null ");
            String channelJson = PrefsUtil.of("sp_channel_info").getString("channel_list");
            if (TextUtil.isEmpty(channelJson)) {
                Context context = AppContext.getContext();
                StringBuilder builder = new StringBuilder();
                AssetManager assets = context.getAssets();
                // Lines are joined without separators, which keeps JSON intact when its line
                // breaks are only whitespace. If reading fails partway, whatever was read so far
                // is still used.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(assets.open("channelinfo.json")))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                LogUtil.print("--getJsonFromAsset=" + builder.toString());
                channelJson = builder.toString();
                // Caching the asset text means the next load into an empty holder reads the
                // preference instead of reopening the asset.
                PrefsUtil.of("sp_channel_info").put("channel_list", channelJson);
            }
            LogUtil.log(Log.DEBUG, "--ChannelPrefs", "--getChannelList=" + channelJson);
            holder.channelGameList = JSON.parseArray(channelJson, UserInfo.ChannelGameListBean.class);
        }
        List<UserInfo.ChannelGameListBean> channelList = holder.channelGameList;
        UserInfo.ChannelGameListBean defaultChannel;
        if (channelList != null && !channelList.isEmpty()) {
            defaultChannel = null;
            // The loop never breaks, so when several entries have isDefault equal to 1 the last
            // one wins. For example, defaults at positions 0 and 2 yield the code at position 2.
            for (UserInfo.ChannelGameListBean channel : channelList) {
                if (channel.getIsDefault() == 1) {
                    defaultChannel = channel;
                }
            }
            LogUtil.log(Log.DEBUG, "--ChannelPrefs", "--default channel=" + defaultChannel);
        } else {
            LogUtil.log(Log.DEBUG, "--ChannelPrefs", "--channelList is null");
            defaultChannel = null;
        }
        if (defaultChannel != null) {
            localChannelId = defaultChannel.getChannelCode();
            LogUtil.log(Log.DEBUG, "--ChannelPrefs", "--local getChannelId=" + localChannelId);
        }
        LogUtil.log(Log.DEBUG, "--CpModel", "getChannelIdFromLocal=" + localChannelId);
        EventTracker.trackValues(4003, "3", localChannelId);
        return localChannelId;
    }
}
