/*
 * Helpers every test here relies on. reset must run before any activity, service or server is
 * built, because it clears the static state a login and a download would otherwise inherit. server
 * writes the package and points the app's API_BASE_URL meta-data at the new server. Robolectric's
 * main looper only runs when idled, so await is how background results get delivered while a test
 * waits for them. events reads back what the tracker logged under the EventTracker tag.
 */
package com.micro.cloud.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import app.download.model.state.DownloadState;
import app.download.model.state.GameChannelHolder;
import app.download.service.DownloadService;

import backend.StubServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * What the tests share: a fresh process state, the stub server on a package of random bytes, the
 * storage the download needs, and waiting while the main looper runs.
 */
public final class TestEnv {

    /** Clears what the process keeps between tests, mounts external storage with freeBytes free. */
    public static void reset(long freeBytes) {
        // Clearing these statics lets the next login, channel lookup and download start from
        // nothing.
        DownloadState.INSTANCE.userInfo = null;
        DownloadState.INSTANCE.downloadUrl = null;
        GameChannelHolder.INSTANCE.channelGameList = null;
        DownloadService.instance = null;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Blocks are 4096 bytes: 1L << 30 gives 262,144 free and available blocks, with one more
        // in total. Remainders round down, and freeBytes must stay below 2^43 for the int cast to
        // hold.
        int blocks = (int) (freeBytes / 4096);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks + 1, blocks, blocks);
    }

    /** Starts the stub server on a new package file of size random bytes in folder. */
    public static StubServer server(File folder, int size) throws IOException {
        byte[] bytes = new byte[size];
        // Seeding with the size gives the same bytes on every run for a given size.
        new Random(size).nextBytes(bytes);
        File file = new File(folder, "game.apk");
        Files.write(file.toPath(), bytes);
        StubServer server = new StubServer(file);
        // The URL ends in "/", so the app's paths are appended to it directly.
        metaData("API_BASE_URL", server.url());
        return server;
    }

    /**
     * Writes into the package info Robolectric holds for the app, so later meta-data reads return
     * the value; ModelTest also uses it for CP_CHANNEL_ID.
     */
    public static void metaData(String key, String value) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData.putString(key, value);
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time, because the server and download threads run in real
        // time while the looper runs in between.
        long end = System.currentTimeMillis() + 20000;
        // The condition is checked first, so one that already holds returns without idling the
        // looper.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // idle runs everything posted to the main looper so far; the sleep then gives
            // background threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The events recorded so far, as the tracker logged them. */
    public static String events() {
        StringBuilder builder = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EventTracker")) {
            builder.append(item.msg).append('\n');
        }
        return builder.toString();
    }
}
