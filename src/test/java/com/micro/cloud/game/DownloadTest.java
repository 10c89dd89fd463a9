/*
 * Robolectric tests that run MCGDownloadService against a StubServer serving a package from a
 * temporary folder. Each test logs in by putting a hand-built UserInfo into DownloadState, starts
 * the service with a speed extra, and waits until the service stops itself. awaitDownloaded then
 * compares the file with the served one byte for byte and checks that the writer thread has ended.
 * Assertions read the server's request log, the stored preferences, the logged events and the
 * toasts.
 */
package com.micro.cloud.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.common.tools.util.PrefsUtil;
import app.common.tools.util.TextUtil;
import app.download.model.state.DownloadState;
import app.download.service.DownloadService;

import backend.StubServer;

import com.micro.cloud.game.mvp.model.entity.UserInfo;
import com.micro.cloud.game.service.MCGDownloadService;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The package download, from MCGDownloadService's start against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StubServer server;
    private String packageUrl;

    @Before
    public void setUp() throws IOException {
        // Every test starts from this reset; downloadsNothingWithoutFreeSpace calls reset again
        // with 200_000.
        TestEnv.reset(1L << 30);
        server = TestEnv.server(folder.getRoot(), 100_000);
        packageUrl = server.url() + "game.apk";
    }

    @After
    public void tearDown() {
        // Stops whichever server the test ended with, including the one that replaces it in the
        // rate-limit test.
        server.stop();
    }

    private static void login(String url1, String url2, long appSize) {
        UserInfo user = new UserInfo();
        user.downloadUrl1 = url1;
        user.downloadUrl2 = url2;
        user.appSize = appSize;
        DownloadState.getInstance().setUserInfo(user);
    }

    private static MCGDownloadService startService(long speed) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MCGDownloadService.class).putExtra("speed", speed);
        // create() followed by startCommand(0, 1) runs onStartCommand, which starts the download
        // thread and returns at once.
        return Robolectric.buildService(MCGDownloadService.class, intent).create().startCommand(0, 1).get();
    }

    /** When the service stops, the package is whole on disk and its writer has ended. */
    private void awaitDownloaded(MCGDownloadService service, File file) throws Exception {
        // The service stops itself on both completion and failure, so the byte comparison that
        // follows is what tells the two apart.
        TestEnv.await(() -> shadowOf(service).isStoppedBySelf());
        assertArrayEquals(Files.readAllBytes(server.packageFile.toPath()), Files.readAllBytes(file.toPath()));
        assertFalse(DownloadService.instance.downloadThread.writerThread.isAlive());
    }

    private static void writePartial(File file, byte[] bytes) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
    }

    @Test
    public void downloadsThePackageAtTheRateLimit() throws Exception {
        // Replaced by a server built with 20_000, which is the size the test later expects to find
        // stored for this URL.
        server.stop();
        server = TestEnv.server(folder.getRoot(), 20_000);
        packageUrl = server.url() + "game.apk";
        login(packageUrl, packageUrl, server.packageFile.length());
        MCGDownloadService service = startService(9_000);
        awaitDownloaded(service, new File(TextUtil.toFilePath(packageUrl)));

        // The 9_000 speed extra must reach both the service's downloader and its download thread.
        assertEquals(9_000, DownloadService.instance.rateLimit);
        assertEquals(9_000, DownloadService.instance.downloadThread.rateLimit);
        assertTrue(MicroApp.instance.networkMonitor.speeds.size() > 0);
        // Stored sizes form a JSON object keyed by URL, such as {"<url>":20000}.
        assertEquals("{\"" + packageUrl + "\":20000}", PrefsUtil.of("sp_download").getString("sp_apk_size"));
        assertTrue(TestEnv.events().contains("event=1013"));
    }

    @Test
    public void resumesFrom32BytesBeforeTheEndOfAPartialFile() throws Exception {
        login(packageUrl, packageUrl, server.packageFile.length());
        File file = new File(TextUtil.toFilePath(packageUrl));
        // 60_000 bytes are already on disk, and the expected range starts 32 bytes earlier: 60_000
        // - 32 = 59_968.
        writePartial(file, Arrays.copyOf(Files.readAllBytes(server.packageFile.toPath()), 60_000));
        awaitDownloaded(startService(0), file);

        assertTrue(server.requests.toString(), server.requests.contains("GET /game.apk bytes=59968-"));
    }

    @Test
    public void startsOverWhenTheServerIgnoresTheRange() throws Exception {
        // With ignoreRange set, the service must still end with the exact package, even though
        // part of the file already exists.
        server.ignoreRange = true;
        login(packageUrl, packageUrl, server.packageFile.length());
        File file = new File(TextUtil.toFilePath(packageUrl));
        writePartial(file, Arrays.copyOf(Files.readAllBytes(server.packageFile.toPath()), 60_000));
        awaitDownloaded(startService(0), file);
    }

    @Test
    public void failsOnceWithoutAPackageLengthAndDownloadsOnTheNextStart() throws Exception {
        // With chunked set, the first start must stop without any range request; the start that
        // follows, with chunked cleared, must finish.
        server.chunked = true;
        login(packageUrl, packageUrl, server.packageFile.length());
        MCGDownloadService failed = startService(0);
        // Also waits for the download thread to end, so the second start does not overlap it.
        TestEnv.await(() -> shadowOf(failed).isStoppedBySelf() && !DownloadService.instance.downloadThread.isAlive());
        assertFalse(server.requests.toString(), server.requests.toString().contains("bytes="));

        server.chunked = false;
        awaitDownloaded(startService(0), new File(TextUtil.toFilePath(packageUrl)));
    }

    @Test
    public void failsWhenThePackageFileCannotBeOpened() throws Exception {
        login(packageUrl, packageUrl, server.packageFile.length());
        // A folder at the package's path means the file cannot be opened for writing.
        new File(TextUtil.toFilePath(packageUrl)).mkdirs();
        MCGDownloadService service = startService(0);
        TestEnv.await(() -> shadowOf(service).isStoppedBySelf() && !DownloadService.instance.downloadThread.isAlive());
        assertFalse(server.requests.toString(), server.requests.toString().contains("bytes="));
    }

    @Test
    public void fallsBackToTheBackupUrl() throws Exception {
        // The primary URL names a file the stub does not serve, and the backup names the real
        // package.
        login(server.url() + "missing.apk", packageUrl, server.packageFile.length());
        awaitDownloaded(startService(0), new File(TextUtil.toFilePath(packageUrl)));

        // The first request goes to the primary URL and carries no range.
        assertEquals("GET /missing.apk", server.requests.get(0));
        assertTrue(TestEnv.events().contains("event=1003"));
    }

    @Test
    public void deletesAStalePackageBeforeDownloading() throws Exception {
        login(packageUrl, packageUrl, server.packageFile.length());
        // The stored size of 5 disagrees with the 200_000-byte file on disk, so the download must
        // restart from byte 0.
        PrefsUtil.of("sp_download").put("sp_apk_size", "{\"" + packageUrl + "\":5}");
        File file = new File(TextUtil.toFilePath(packageUrl));
        writePartial(file, new byte[200_000]);
        awaitDownloaded(startService(0), file);

        assertTrue(server.requests.toString(), server.requests.contains("GET /game.apk bytes=0-"));
    }

    @Test
    public void downloadsNothingWithoutFreeSpace() throws Exception {
        // After a reset with 200_000, this start must end in the no-space toast, write nothing and
        // send no range request.
        TestEnv.reset(200_000);
        login(packageUrl, packageUrl, server.packageFile.length());
        startService(0);
        // The toast is posted to the main looper, so the test waits for it before asserting.
        TestEnv.await(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_disk_space), ShadowToast.getTextOfLatestToast());
        assertTrue(TestEnv.events().contains("event=1015"));
        // length() is 0 both for an empty file and for a file that was never created.
        assertEquals(0, new File(TextUtil.toFilePath(packageUrl)).length());
        assertFalse(server.requests.toString(), server.requests.toString().contains("bytes="));
    }
}
