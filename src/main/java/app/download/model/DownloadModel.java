/*
 * Downloads the app package. startDownload removes a stale local file, records the URL and
 * expected size in preferences, checks free space, and then starts or reuses the downloader's
 * single thread. probeUrl sends a GET with five-second timeouts and starts the download only on
 * HTTP 200; any other result goes to retryWithBackupUrl. That method probes the second URL once
 * after the first fails, and otherwise falls back to downloadUrl1 without probing. All three
 * methods read and write the shared DownloadState singleton, and the callback passed along must be
 * an MCGDownloadService.DownloadCallback, because startDownload casts it to take the service.
 */
package app.download.model;

import android.os.Environment;
import android.util.Log;
import android.util.Patterns;
import android.webkit.URLUtil;

import app.cloud.game.client.base.arch.BaseModel;
import app.cloud.game.client.base.net.EventTracker;
import app.cloud.game.client.contract.RouteCallback;
import app.download.model.state.DownloadState;
import app.download.service.DownloadService;
import app.cloud.game.sdk.transfer.ServiceDownloadListener;
import app.common.tools.util.FileUtil;
import app.common.tools.util.LogUtil;
import app.common.tools.util.PrefsUtil;
import app.common.tools.util.TextUtil;
import app.common.tools.util.ToastUtil;

import com.alibaba.fastjson.JSON;
import com.micro.cloud.game.MicroApp;
import com.micro.cloud.game.service.MCGDownloadService;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadModel implements BaseModel
{

    /**
     * 启动正常下载流程
     *
     * @param downloadUrl
     */
    public final void startDownload(String downloadUrl, RouteCallback callback) {
        // This is set first so every later getDownloadUrl() in this method returns this URL,
        // unless it is empty, in which case DownloadState falls back to the UserInfo URLs.
        DownloadState.getInstance().setDownloadUrl(downloadUrl);
        // The record is a JSON map from URL to expected size, in the form written further down in
        // this method.
        String sp_apk_size = PrefsUtil.of("sp_download").getString("sp_apk_size");
        //检查本地记录的包大小，不是最新则删除旧包
        if (TextUtil.isEmpty(sp_apk_size)){
            LogUtil.log(Log.DEBUG, "--DownloadModel", "--local no download url");
        }else{
            LogUtil.log(Log.DEBUG, "--DownloadModel", "--local has download url");
            Map<String, Object> localMap = JSON.parseObject(sp_apk_size, Map.class);


            if (localMap.containsKey(DownloadState.getInstance().getDownloadUrl())){

                Object recordedSize = localMap.get(DownloadState.getInstance().getDownloadUrl());
                // A value that is missing or not a Number counts as size 0, so it matches only
                // when the expected app size is also 0.
                long localAppSize = 0;
                if (recordedSize instanceof Number){
                    localAppSize = ((Number) recordedSize).longValue();
                }
                // Example: the record holds 104857600 for this URL but UserInfo now reports
                // 110000000, so the file at the derived path is removed before downloading again.
                if (localAppSize == DownloadState.getInstance().getAppSize()){
                    LogUtil.log(Log.DEBUG, "--DownloadModel", "--local is newest apk url");

                }else{
                    LogUtil.log(Log.DEBUG, "--DownloadModel", "--local is no newest apk url, delete apk");
                    File destFile = new File(TextUtil.toFilePath(DownloadState.getInstance().getDownloadUrl()));
                    if (destFile != null){
                        // A directory at the destination path is passed to FileUtil.deleteFolder;
                        // only an existing regular file is deleted here.
                        if (destFile.isDirectory()){
                            FileUtil.deleteFolder(destFile);
                        } else if (destFile.exists()){
                            if (destFile.isFile()){
                                destFile.delete();
                            }
                        }
                    }
                }

            } else{
                LogUtil.log(Log.DEBUG, "--DownloadModel", "--local is no this apk url");
            }

        }

        // This must run after the comparison above, or the record would always match. The new map
        // holds only the current URL, so entries for other URLs are dropped.
        Map<String, Object> localAppSize = new HashMap<>();
        localAppSize.put(DownloadState.getInstance().getDownloadUrl(),DownloadState.getInstance().getAppSize());
        String jsonString = JSON.toJSONString(localAppSize);
        PrefsUtil.of("sp_download").put("sp_apk_size", jsonString);

        // This uses the parameter itself, which differs from getDownloadUrl() only when the
        // parameter is empty.
        FileUtil.createFile(new File(TextUtil.toFilePath(downloadUrl)));



        boolean diskEnough = true;
        long availableSize = 0;
        {
            String path = "";
            // Without mounted external storage the path stays empty and is passed to
            // FileUtil.getAvailableSize as it is.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                path = Environment.getExternalStorageDirectory().getAbsolutePath();
            }
            availableSize = FileUtil.getAvailableSize(path);
            long appSize = DownloadState.getInstance().getAppSize();
            double magnificationSize = DownloadState.getInstance().getMagnification();
            LogUtil.log(Log.DEBUG, "--DownloadModel", "appSize ratio =" + magnificationSize);
            // Free space must strictly exceed size times ratio: a 100 MB package with the default
            // ratio 2.4 needs more than 240 MB, so exactly 240 MB is rejected.
            if (!(availableSize > appSize * magnificationSize)) {
                diskEnough = false;
                LogUtil.log(Log.DEBUG, "--DownloadModel", "availableSize not enough =" + availableSize);
                EventTracker.track(1015, String.valueOf(availableSize));
            }

        }
        if (diskEnough) {
            PrefsUtil.of("sp_download").put("allow_wifi_download", true);
            PrefsUtil.of("sp_download").put("allow_4g_download", true);
            MicroApp app = MicroApp.instance;
            // The flag on the shared MicroApp instance limits event 1013 to calls that find it
            // still false.
            if (!app.downloadStarted) {
                app.downloadStarted = true;
                EventTracker.track(1013);
            }
            MCGDownloadService service = ((MCGDownloadService.DownloadCallback) callback).service;
            // The downloader is filled lazily with the DownloadService singleton, so later calls
            // reuse the same one.
            if (service.downloader == null) {
                service.downloader = DownloadService.getInstance();
            }
            LogUtil.log(Log.DEBUG, "--MCGDownloadService", "\u5f00\u59cb\u4e0b\u8f7d-speed=" + service.speed);
            service.downloader.setRateLimit(service.speed);
            DownloadService downloader = service.downloader;
            String url = DownloadState.getInstance().getDownloadUrl();
            // For an invalid URL no thread starts, but the listener step below still runs against
            // any existing thread.
            if (!Patterns.WEB_URL.matcher(url).matches()) {
                LogUtil.log(Log.ERROR, "MCG-DOWNLOAD", "URL\u65e0\u6548");
            } else if (downloader.downloadThread == null || !downloader.downloadThread.isAlive()) {
                // only one running download thread per downloader; an ended one is replaced
                DownloadService.DownloadThread thread = downloader.new DownloadThread(url, null);
                // The thread is assigned before start(), so a repeated call sees it and, once it
                // runs, does not start a second one.
                downloader.downloadThread = thread;
                // The rate limit is copied into the new thread's field when the thread is created.
                thread.rateLimit = downloader.rateLimit;
                thread.start();
            }
            // A fresh listener is attached on every call that passes the disk check, including to
            // a thread that was already running; with no thread at all it is discarded.
            ServiceDownloadListener listener = new ServiceDownloadListener(service);
            DownloadService.DownloadThread currentThread = downloader.downloadThread;
            if (currentThread != null) {
                currentThread.listener = listener;
            }
        } else {
            LogUtil.log(Log.DEBUG, "--DownloadModel", "checkDiskSpace noDiskSpace");
            ToastUtil.show("no_disk_space");
        }
    }

    /**
     * 其中一个下载链接失败时，使用另外一个链接下载
     *
     * @param downloadUrl
     */
    public final void retryWithBackupUrl(String downloadUrl,RouteCallback callback) {

        // downloadUrl2 is probed only when both TextUtil.isEqual checks pass. Every other case
        // starts downloadUrl1 directly without probing, and that ends the probe-and-retry chain.
        EventTracker.track(1003, downloadUrl);
        String downloadUrl1 = DownloadState.getInstance().getDownloadUrl1();
        String downloadUrl2 = DownloadState.getInstance().getDownloadUrl2();

        // Example: url1 is A and url2 is B. A fails its probe, and since A matches url1, B is
        // probed. If B also fails, B does not match url1, so A is started directly.
        if (!TextUtil.isEqual(downloadUrl1, downloadUrl2)) {
            if (TextUtil.isEqual(downloadUrl, downloadUrl1)) {
                probeUrl(downloadUrl2, callback);
                return;
            }
        }
        LogUtil.log(Log.DEBUG, "--DownloadModel", "two download url  netNoUseful");

        startDownload(DownloadState.getInstance().getDownloadUrl1(), callback);
    }


    /**
     * 下载链接地址
     *
     * @param url
     */
    public final void probeUrl(String url,RouteCallback callback) {


        // Empty URLs and ones that are not http or https are treated like a failed probe.
        if (TextUtil.isEmpty(url)||!URLUtil.isNetworkUrl(url)) {
            retryWithBackupUrl(url, callback);
        } else {
            try {
                // A new client is built for each probe, and execute() blocks the calling thread
                // until a response arrives or a five-second timeout ends it.
                OkHttpClient okHttpClient = new OkHttpClient.Builder()
                        .connectTimeout(5, TimeUnit.SECONDS)
                        .readTimeout(5, TimeUnit.SECONDS)
                        .writeTimeout(5, TimeUnit.SECONDS)
                        .retryOnConnectionFailure(true)
                        .build();
                Request request = new Request.Builder()
                        .url(url)
                        .get()
                        .build();
                Call call = okHttpClient.newCall(request);
                Response response = call.execute();
                int code = response.code();
                // Only the status code is needed, so the response is closed at once to release its
                // connection.
                response.close();
                LogUtil.log(Log.DEBUG, "--DownloadModel", "--response code:" + code + ", url:" + url);
                if (code == 200) {
                    startDownload(url, callback);
                } else {
                    retryWithBackupUrl(url, callback);
                }
            } catch (IOException e) {
                e.printStackTrace();
                retryWithBackupUrl(url, callback);
            }
        }
    }
}
