package com.micro.cloud.game;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.download.model.ChannelIdProvider;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void smoke() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MicroApp);
        TestEnv.reset(1 << 30);
        assertEquals("1002", new ChannelIdProvider().resolveChannelId());
    }
}
