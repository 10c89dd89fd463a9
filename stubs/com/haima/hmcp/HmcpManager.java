// Stand-in for the cloud-game SDK's manager: no cloud service is reached. init accepts any
// non-empty credentials and gives the session a new cloud id.
package com.haima.hmcp;

import com.haima.hmcp.listeners.OnInitCallBackListener;

import java.util.UUID;

public class HmcpManager {

    private static final HmcpManager INSTANCE = new HmcpManager();

    public String cloudId;

    public static HmcpManager getInstance() {
        return INSTANCE;
    }

    public void init(String bid, String channelId, OnInitCallBackListener listener) {
        if (bid == null || bid.isEmpty() || channelId == null || channelId.isEmpty()) {
            listener.fail("invalid bid or channel id");
            return;
        }
        cloudId = UUID.randomUUID().toString();
        listener.success();
    }

    public String getCloudId() {
        return cloudId;
    }
}
