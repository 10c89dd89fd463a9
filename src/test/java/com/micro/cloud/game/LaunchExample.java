/*
 * Runs the whole launch once and prints each step instead of asserting anything. It starts from a
 * fresh process state and a stub server serving a 300,000-byte package, sets the device id, and
 * builds the launcher activity. It then starts by hand the service the activity asked for and
 * plays the cloud through the listener: queue, config request, game entry, play scene. At the end
 * it waits until the service has stopped itself with the whole package on disk and a game-history
 * id has arrived, then prints the file, the server's request log and the tracked events.
 */
package com.micro.cloud.game;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import app.common.tools.util.TextUtil;
import app.download.model.state.DownloadState;

import backend.StubServer;

import com.haima.hmcp.beans.Message;
import com.haima.hmcp.listeners.HmcpPlayerListener;
import com.micro.cloud.game.service.MCGDownloadService;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start, as the README gives it (mvn -B test -Dtest=LaunchExample): the stub backend on a
 * package of its own, the launcher activity, and the cloud's part played by hand. Not in the default
 * test run.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {

    /**
     * Each run gets a new directory holding the package file the stub server serves.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MainActivity activity;

    /**
     * Reads activity, so it can only be called after the activity is built below.
     */
    private void show(String step) {
        System.out.println("[example] " + step + " -> status: " + activity.status.getText());
    }

    @Test
    public void run() throws Exception {
        // 1L << 30 is 1,073,741,824 free bytes, far more than the 300,000-byte package needs.
        TestEnv.reset(1L << 30);
        StubServer server = TestEnv.server(folder.getRoot(), 300_000);
        // This device id is what the login uses as the account; MainActivityTest asserts that the
        // account equals it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "example-device");

        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Login finishes off the main looper, so await keeps idling it until the activity has set
        // its listener on the stub view; the cloud calls below go through that listener.
        TestEnv.await(() -> activity.videoView.listener != null);
        show("logged in as " + DownloadState.getInstance().getUserAccount() + ", video view asked: " + activity.videoView.calls);

        // the host starts the service the activity asked for
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Robolectric only records a started service, so the intent is taken from the shadow
        // application, and the service is created and given a start command by hand.
        MCGDownloadService service = Robolectric.buildService(MCGDownloadService.class, intent).create().startCommand(0, 1).get();

        HmcpPlayerListener cloud = activity.videoView.listener;
        // Status 13 is a queue update; with an empty queues array the position comes from the
        // message text, here 3.
        cloud.HmcpPlayerStatusCallback("{\"status\":13,\"data\":{\"queues\":[],\"message\":\"You are number 3 in the queue\"}}");
        show("queued");
        cloud.onMessage(new Message("configInfo"));
        // The last call on the stub view is the reply the activity sent to the configInfo request.
        show("configInfo asked, sent: " + activity.videoView.calls.get(activity.videoView.calls.size() - 1));
        cloud.HmcpPlayerStatusCallback("{\"status\":102}");
        show("game entered");
        cloud.onSceneChanged("{\"sceneId\":\"play\",\"extraInfo\":{\"cur_rate\":4000}}");
        // Idling runs whatever the scene change posted to the main looper before the status is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        show("scene play");

        // The download target is derived from the download URL; its length matching the served
        // package is the completion check.
        File file = new File(TextUtil.toFilePath(DownloadState.getInstance().getDownloadUrl()));
        // isStoppedBySelf is true once the service has called stopSelf.
        TestEnv.await(() -> shadowOf(service).isStoppedBySelf() && file.length() == server.packageFile.length());
        TestEnv.await(() -> activity.session.gameHistoryId > 0);
        System.out.println("[example] downloaded " + file.length() + " of " + server.packageFile.length() + " bytes to " + file);
        System.out.println("[example] game history id " + activity.session.gameHistoryId + ", server saw " + server.requests);
        System.out.print("[example] events:\n" + TestEnv.events());
        server.stop();
    }
}
