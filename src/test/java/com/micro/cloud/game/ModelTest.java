/*
 * Checks the model pieces that login and download rest on, with no server or activity involved. It
 * covers how ChannelIdProvider picks the channel id among meta-data, the list cached in
 * preferences and a default. It covers how NetworkMonitor batches speed samples into tracker
 * events, and which fallbacks DownloadState applies when the user record is absent or incomplete.
 * Each test starts from TestEnv.reset.
 */
package com.micro.cloud.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.common.tools.util.PrefsUtil;
import app.download.model.ChannelIdProvider;
import app.download.model.NetworkMonitor;
import app.download.model.state.DownloadState;
import app.download.model.state.GameChannelHolder;

import com.micro.cloud.game.mvp.model.entity.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What the download and login rest on: the channel id, the report queues, DownloadState's fallbacks. */
@RunWith(RobolectricTestRunner.class)
public class ModelTest {

    @Before
    public void setUp() {
        TestEnv.reset(1L << 30);
    }

    @Test
    public void channelIdComesFromMetaDataThenTheCachedListThenTheAsset() {
        // With no meta-data and nothing cached, the id is "1002", and resolving also writes a
        // channel list containing it to sp_channel_info.
        assertEquals("1002", new ChannelIdProvider().resolveChannelId());
        assertTrue(PrefsUtil.of("sp_channel_info").getString("channel_list").contains("1002"));

        // Clearing the in-memory list makes the next resolve use the list written to preferences.
        GameChannelHolder.INSTANCE.channelGameList = null;
        PrefsUtil.of("sp_channel_info").put("channel_list", "[{\"channelCode\":\"77\",\"isDefault\":1}]");
        // The cached entry marked isDefault 1 gives its code, 77.
        assertEquals("77", new ChannelIdProvider().resolveChannelId());

        GameChannelHolder.INSTANCE.channelGameList = null;
        PrefsUtil.of("sp_channel_info").put("channel_list", "[{\"channelCode\":\"77\",\"isDefault\":0}]");
        // With no entry marked default, the id falls to "1".
        assertEquals("1", new ChannelIdProvider().resolveChannelId());

        // Meta-data wins over a cached list that would give "1".
        TestEnv.metaData("CP_CHANNEL_ID", "55");
        assertEquals("55", new ChannelIdProvider().resolveChannelId());
    }

    @Test
    public void speedsAreReportedOnceTheIntervalIsReachedThenCountedAgain() {
        NetworkMonitor monitor = MicroApp.instance.networkMonitor;
        // With no user record the interval is 10: the tenth add sends samples 1 to 10 as one 1014
        // event, and 11 and 12 stay queued.
        for (int i = 1; i <= 12; i++) {
            monitor.speeds.add(String.valueOf(i));
        }
        assertTrue(TestEnv.events().contains("event=1014 [[1, 2, 3, 4, 5, 6, 7, 8, 9, 10]]"));
        assertEquals("[11, 12]", monitor.speeds.toString());

        UserInfo user = new UserInfo();
        // Lowering the interval to 3 makes the next add flush all three queued samples and empty
        // the queue, so the check runs on each add.
        user.reportLogInterval = 3;
        DownloadState.getInstance().setUserInfo(user);
        monitor.speeds.add("13");
        assertTrue(TestEnv.events().contains("event=1014 [[11, 12, 13]]"));
        assertEquals(0, monitor.speeds.size());
    }

    @Test
    public void downloadStateFallsBackWhenUserInfoLacksAValue() {
        DownloadState state = DownloadState.getInstance();
        // With no user record, the magnification falls back to 2.4 and the download URL is empty.
        assertEquals(2.4, state.getMagnification(), 0);
        assertEquals("", state.getDownloadUrl());

        UserInfo user = new UserInfo();
        // An unparseable magnification falls back to 2.4, and with downloadUrl unset, downloadUrl1
        // is used.
        user.magnification = "not a number";
        user.downloadUrl1 = "http://host/1.apk";
        state.setUserInfo(user);
        assertEquals(2.4, state.getMagnification(), 0);
        assertEquals("http://host/1.apk", state.getDownloadUrl());

        // The record is changed after setUserInfo and the getters see it, so they read the record
        // on each call; downloadUrl wins over downloadUrl1.
        user.magnification = "3";
        user.downloadUrl = "http://host/u.apk";
        assertEquals(3.0, state.getMagnification(), 0);
        assertEquals("http://host/u.apk", state.getDownloadUrl());

        // An explicitly set URL wins over both of the record's URLs.
        state.setDownloadUrl("http://host/set.apk");
        assertEquals("http://host/set.apk", state.getDownloadUrl());
        assertFalse(state.hasRemainingPlayCount());
    }
}
