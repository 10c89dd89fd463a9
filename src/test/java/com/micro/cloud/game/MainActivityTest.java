/*
 * Drives the launcher activity against the stub backend, one scenario per test. Each test starts
 * from a fresh process state and a stub server on a 1,000-byte package. It launches the activity
 * with a chosen device id, then either checks the login result or plays the cloud by calling the
 * listener the activity set on the stub video view. Assertions read the status text, the calls the
 * stub view recorded and the tracker events from the log. Some tests call the activity's callbacks
 * directly instead of going through the server.
 */
package com.micro.cloud.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import app.download.model.UserInfoCallback;
import app.download.model.state.DownloadState;

import backend.StubServer;

import com.haima.hmcp.HmcpManager;
import com.haima.hmcp.beans.Message;
import com.haima.hmcp.listeners.HmcpPlayerListener;
import com.micro.cloud.game.mvp.model.entity.BaseResp;
import com.micro.cloud.game.mvp.model.entity.UserInfo;
import com.micro.cloud.game.service.MCGDownloadService;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Login and the cloud game, from the launcher activity against the stub backend. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StubServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestEnv.reset(1L << 30);
        // A 1,000-byte package keeps the download each successful login starts short.
        server = TestEnv.server(folder.getRoot(), 1000);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The android id becomes the login account; null exercises the server's missing-account reply.
     */
    private void launch(String androidId) throws InterruptedException {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Returns once login has either failed (the status has left the logging-in text) or
        // succeeded (the listener is set); anything else times out after 20 s.
        TestEnv.await(() -> !status().equals(activity.getString(R.string.logging_in)) || activity.videoView.listener != null);
    }

    /**
     * Null until a login has succeeded and the activity has set its listener.
     */
    private HmcpPlayerListener cloud() {
        return activity.videoView.listener;
    }

    private String status() {
        return activity.status.getText().toString();
    }

    @Test
    public void loginStartsTheDownloadAndTheGame() throws Exception {
        launch("device-1");

        // Also checks that login started the download service, asked the view to play, and logged
        // event 1030.
        assertEquals("device-1", DownloadState.getInstance().getUserAccount());
        assertEquals(MCGDownloadService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertTrue(activity.videoView.calls.contains("play"));
        assertTrue(TestEnv.events().contains("event=1030"));
    }

    @Test
    public void loginFailureShowsTheServersMessage() throws Exception {
        // The stub server answers code 1001 with "no account" when the account is missing or
        // empty, and the test expects that message shown verbatim.
        launch(null);

        assertEquals("Login failed: no account", status());
        assertTrue(TestEnv.events().contains("event=1002"));
    }

    @Test
    public void loginFailsWhenTheBackendIsDown() throws Exception {
        // With the server stopped before launch, the connection is refused and the status carries
        // the exception's class name.
        server.stop();
        launch("device-1");

        assertTrue(status(), status().startsWith("Login failed: java.net.ConnectException"));
    }

    @Test
    public void anUnreadableUserRecordFailsTheLoginAndOneWithoutChannelsLogsIn() throws Exception {
        launch("device-1");
        BaseResp<String> reply = new BaseResp<>();
        reply.result = "not a record";
        // The result is not Base64 AES text, so reading the record fails and the status shows a
        // login failure.
        new UserInfoCallback(activity.session, activity).onSuccess(reply);
        assertTrue(status(), status().startsWith("Login failed: "));

        // A record with only a bid, no channel list, still logs in.
        reply.result = StubServer.encrypt("{\"bid\":\"bid-2\"}");
        new UserInfoCallback(activity.session, activity).onSuccess(reply);
        assertEquals("bid-2", DownloadState.getInstance().getBid());
        // Two occurrences split the log into three pieces, so the count is 2: one from the launch
        // and one from this call.
        assertEquals(2, TestEnv.events().split("event=1030").length - 1);
    }

    @Test
    public void sdkInitFailureIsShown() throws Exception {
        launch("device-1");
        // An empty UserInfo leaves the bid null; calling onLoginResult directly then makes the
        // stub HmcpManager fail init with its "invalid bid or channel id" message.
        DownloadState.getInstance().setUserInfo(new UserInfo());
        activity.onLoginResult(true, null, "userInfo", null);

        assertEquals("The cloud game could not start: invalid bid or channel id", status());
        assertTrue(TestEnv.events().contains("event=2002"));
    }

    @Test
    public void enteringTimesOutAndALaterEntryReleasesTheView() throws Exception {
        launch("device-1");
        // 61 seconds of looper time pass the entry timeout without the cloud ever reporting status
        // 102.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("Entering the game timed out", status());

        // An entry that arrives after the timeout makes the activity release the view and log
        // event 2010.
        cloud().HmcpPlayerStatusCallback("{\"status\":102}");
        assertTrue(activity.videoView.calls.contains("release"));
        assertTrue(TestEnv.events().contains("event=2010"));
    }

    @Test
    public void queuePositionIsShown() throws Exception {
        launch("device-1");
        // With an empty queues array, the position is read from the message: "number 7" gives 7.
        cloud().HmcpPlayerStatusCallback("{\"status\":13,\"data\":{\"queues\":[],\"message\":\"You are number 7\"}}");
        assertEquals("In the queue, position 7", status());

        // Once queue entries are present, the position comes from them (5, the second entry's
        // index), not from the message "wait".
        cloud().HmcpPlayerStatusCallback("{\"status\":13,\"data\":{\"message\":\"wait\",\"queues\":"
                + "[{\"index\":3,\"priorities\":[1]},{\"index\":5,\"priorities\":[0]}]}}");
        assertEquals("In the queue, position 5", status());
    }

    @Test
    public void playErrorsAreShown() throws Exception {
        launch("device-1");
        cloud().HmcpPlayerStatusCallback("{\"status\":15}");
        assertEquals("The game stopped (code 15)", status());
        assertTrue(TestEnv.events().contains("event=2000"));

        // An error through onPlayerError is shown as code -1, whatever code string is passed in.
        cloud().onPlayerError("500", "lost");
        assertEquals("The game stopped (code -1)", status());
    }

    @Test
    public void enteringTheGameSendsTheConfigAndStartsHistoryAndLatencyReports() throws Exception {
        launch("device-1");
        // Set before entry so that every latency sample the activity takes reads 42.
        activity.videoView.latency = 42;
        cloud().HmcpPlayerStatusCallback("{\"status\":102}");

        assertEquals("Playing", status());
        // Call 0 is the "play" from launch, so the config reply is the first call after it.
        assertTrue(activity.videoView.calls.get(1).startsWith("sendMessage {\"configInfo\":"));
        assertEquals(HmcpManager.getInstance().getCloudId(), MicroApp.appState.cloudId);
        TestEnv.await(() -> activity.session.gameHistoryId > 0);
        // Ten seconds of looper time give ten samples of 42; that reaches the interval of 10 the
        // stub's user record sets, so they go out as one 2011 event and the monitor's latency
        // queue is left empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(TestEnv.events(), TestEnv.events().contains("event=2011 [[42, 42, 42, 42, 42, 42, 42, 42, 42, 42]]"));
        assertEquals(0, MicroApp.instance.networkMonitor.latencies.size());
    }

    @Test
    public void cloudMessagesAreAnswered() throws Exception {
        launch("device-1");
        // A configInfo message from the cloud is answered at once with the same configInfo reply
        // as on entry.
        cloud().onMessage(new Message("configInfo"));
        assertTrue(activity.videoView.calls.get(1).startsWith("sendMessage {\"configInfo\":"));

        cloud().onMessage(new Message("loginInfo"));
        assertTrue(TestEnv.events().contains("event=2012"));
    }

    @Test
    public void scenePlayShowsTheRate() throws Exception {
        launch("device-1");
        // The rate comes from extraInfo.cur_rate and shows only after the main looper has run.
        cloud().onSceneChanged("{\"sceneId\":\"play\",\"extraInfo\":{\"cur_rate\":3000}}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Playing at 3000 kbps", status());
    }
}
