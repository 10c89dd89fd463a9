/*
 * Plain record filled from the login reply. It has public fields and getters, so fastjson can map
 * JSON keys through either. The tests build one by hand and hand it to DownloadState.setUserInfo.
 */
package com.micro.cloud.game.mvp.model.entity;

import java.util.List;

/**
 * The user record the backend sends at login: the game's download, play and report settings.
 */
public class UserInfo {
    public String account;
    public String token;
    public String bid;
    public long playRemainTime;
    public int playRemainCount;
    public String downloadUrl;
    /**
     * The tests fill downloadUrl1 and downloadUrl2 and expect a failed request to the first to be
     * followed by a download from the second.
     */
    public String downloadUrl1;
    public String downloadUrl2;
    public int downloadShowInterval;
    /**
     * The tests set appSize to the length of the served package.
     */
    public long appSize;
    public String magnification;
    public int reportLogInterval;
    /**
     * Stays null when the reply leaves it out, as fields keep their Java defaults.
     */
    public List<ChannelGameListBean> channelGameList;

    public String getAccount() {
        return account;
    }

    public String getToken() {
        return token;
    }

    public String getBid() {
        return bid;
    }

    public long getPlayRemainTime() {
        return playRemainTime;
    }

    public int getPlayRemainCount() {
        return playRemainCount;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    /**
     * This is the only setter, so downloadUrl alone can be replaced after parsing.
     */
    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getDownloadUrl1() {
        return downloadUrl1;
    }

    public String getDownloadUrl2() {
        return downloadUrl2;
    }

    public int getDownloadShowInterval() {
        return downloadShowInterval;
    }

    public long getAppSize() {
        return appSize;
    }

    public String getMagnification() {
        return magnification;
    }

    public int getReportLogInterval() {
        return reportLogInterval;
    }

    public List<ChannelGameListBean> getChannelGameList() {
        return channelGameList;
    }

    /**
     * A channel the game is published on; one of the list is the default.
     */
    public static class ChannelGameListBean {
        public String channelCode;
        public int isDefault;

        public String getChannelCode() {
            return channelCode;
        }

        public int getIsDefault() {
            return isDefault;
        }

        @Override
        public String toString() {
            return "ChannelGameListBean{channelCode=" + channelCode + ", isDefault=" + isDefault + "}";
        }
    }
}
