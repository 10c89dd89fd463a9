/*
 * Downloads one URL into a local file, resuming from what the file already holds. A DownloadThread
 * creates a WriterThread, which opens the file, moves to the resume offset and runs a Looper. The
 * download thread probes the full size with a GET, then requests the rest with a Range header. It
 * reads the body in small pieces and hands blocks of up to 10240 bytes to the writer's Handler as
 * message 257, and the writer writes them in arrival order. The exits of run() end the writer
 * through finish(), and results go to a DownloadListener; a rate limit, when set, shrinks the
 * reads and adds short sleeps.
 */
package app.download.service;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import app.download.listener.DownloadListener;
import app.download.model.state.DownloadState;
import app.common.tools.util.LogUtil;
import app.common.tools.util.TextUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载服务
 */
public class DownloadService {

    private static final String TAG = "MCG-DOWNLOAD";

    /**
     * Created lazily by getInstance() under a class-level lock.
     */
    public static DownloadService instance;


    /**
     * Read by setRateLimit() and by the I/O-error retry in DownloadThread.run(), which calls run()
     * on this instance.
     */
    public DownloadThread downloadThread;

    /**
     * 获取服务实例
     *
     * @return 返回下载服务单例
     */
    public static DownloadService getInstance() {
        // The outer check avoids taking the lock once an instance exists; the inner check stops
        // two threads that both saw null from creating two instances.
        if (instance == null) {
            LogUtil.log(Log.DEBUG, TAG, "Download service not initialize.");
            synchronized (DownloadService.class) {
                if (instance == null) {
                    instance = new DownloadService();
                }
            }
        }
        return instance;
    }

    /**
     * 获取下载文件的保存路径
     */
    public String getFilePath() {
        // The path is recomputed from DownloadState's URL on every call; DownloadThread.run()
        // reads it once at its start.
        final String downloadUrl = DownloadState.INSTANCE.getDownloadUrl();
        return TextUtil.toFilePath(downloadUrl);
    }

    /**
     * Built on first use inside DownloadThread.run() and then reused by later runs.
     */
    public OkHttpClient httpClient;

    /**
     * 设置下载限速
     *
     * @param rate 下载速率
     */
    public void setRateLimit(long rate) {
        // The read loop checks the DownloadThread's own rateLimit field, so a limit set during a
        // download must also be copied there to take effect.
        rateLimit = rate;
        if (null != downloadThread) {
            downloadThread.rateLimit = rate;
        }
    }

    public long rateLimit = 0;

    /**
     * Owns the RandomAccessFile and a Looper thread; the download thread posts blocks to its
     * handler, and the file is closed only when the loop ends.
     */
    public class WriterThread extends Thread {
        public RandomAccessFile randomAccessFile;
        public File file;
        public Handler handler;
        public Long downloadedLength;
        public IOException error;

        /**
         * Mode "rw" creates the file if it is absent. If opening fails, downloadedLength stays
         * null, which DownloadThread.run() treats as failure.
         */
        public WriterThread(String filePath) {
            super("mcg-dl-io");
            this.file = new File(filePath);
            try {
                this.randomAccessFile = new RandomAccessFile(this.file, "rw");
                long fileLength = this.randomAccessFile.length();
                long pos = 0;
                int tlen = 32; // 回退文件末尾32字节，续传时重新下载
                // For example, a 1000-byte file gives a resume position of 968, and a 20-byte file
                // gives 0.
                if (fileLength > tlen) {
                    pos = fileLength - tlen;
                    this.randomAccessFile.seek(pos);
                } else {
                    this.randomAccessFile.seek(pos);
                }
                downloadedLength = pos;
            } catch (IOException e) {
                LogUtil.log(Log.ERROR, TAG, "RandomAccessFile file raise error " + Log.getStackTraceString(e));
            }
        }

        @Override
        public synchronized void start() {
            super.start();
            // Blocks are sent to the handler, so start() returns once run() has created it.
            while (handler == null) {
                try {
                    // An interrupt is only logged, and the loop goes on waiting for the handler.
                    wait();
                } catch (InterruptedException e) {
                    LogUtil.log(Log.ERROR, TAG, "wait writer exception " + Log.getStackTraceString(e));
                }
            }
        }

        /**
         * Writes the blocks already queued, then ends the thread, which closes the file.
         */
        public void finish() {
            // Requires start() to have returned, so that handler is set. quitSafely lets messages
            // already queued be handled before loop() returns, and join() waits for run() to close
            // the file. A second call quits an already-quit looper and joins an ended thread, and
            // both return at once.
            handler.getLooper().quitSafely();
            try {
                join();
            } catch (InterruptedException e) {
                LogUtil.log(Log.ERROR, TAG, "join writer exception " + Log.getStackTraceString(e));
            }
        }

        @SuppressLint("HandlerLeak")
        @Override
        public void run() {
            // The Looper must exist before the Handler is created, because the Handler binds to
            // this thread's queue. start() waits until the handler is set here.
            Looper.prepare();
            // The Handler holds the writer weakly, so queued messages do not keep it reachable.
            final WeakReference<WriterThread> writerRef = new WeakReference<>(this);
            this.handler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    // 257：写入数据块
                    if (msg.what == 257) {
                        try {
                            WriterThread writer = writerRef.get();
                            if (writer != null) {
                                // Each write lands at the file pointer left by the previous one,
                                // so the file is only laid out correctly if blocks arrive in the
                                // order they were read, starting at the resume position.
                                writer.randomAccessFile.write((byte[]) msg.obj, 0, msg.arg1);
                            }
                        } catch (IOException e) {
                            // The failure is recorded and later blocks are still attempted. The
                            // download thread reads this field only after finish() has joined this
                            // thread.
                            error = e;
                            LogUtil.log(Log.ERROR, TAG, "write file error " + Log.getStackTraceString(e));
                        }
                    }
                    super.handleMessage(msg);
                }
            };
            // Wakes start(), which is waiting on this same monitor for handler to be set.
            synchronized (this) {
                notifyAll();
            }
            // Blocks here, handling blocks, until finish() quits the looper.
            Looper.loop();
            try {
                // Null when the constructor could not open the file.
                if (randomAccessFile != null) {
                    randomAccessFile.close();
                }
            } catch (IOException e) {
                LogUtil.log(Log.ERROR, TAG, "close file error " + Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Runs one download attempt: probe the size, request from the resume offset, stream the body
     * to the writer, then report the result.
     */
    public class DownloadThread extends Thread {
        public String url;
        public DownloadListener listener;

        public long rateLimit = 0;

        public WriterThread writerThread;

        public DownloadThread(String downloadUrl, String filePath) {
            this.url = downloadUrl;
            setName("mcg-down");
        }

        /**
         * Only state -1 is handled, and it maps to onFailure(); any other value does nothing.
         */
        public void notifyState(int state) {
            if (state == -1) {
                if (listener != null) {
                    listener.onFailure();
                }
            }
        }

        @Override
        public synchronized void start() {
            super.start();
        }

        @Override
        public void run() {
            // Thread.run() does nothing here, because no Runnable was passed to this thread.
            super.run();
            LogUtil.log(Log.DEBUG, TAG, "--cur thread is ::" + Thread.currentThread());
            String filePath = getFilePath();
            LogUtil.log(Log.DEBUG, TAG, "Download destination file path = " + filePath);

            // 第一步，开启IO线程进行写操作
            writerThread = new WriterThread(filePath);
            // start() returns only after the writer's handler exists, so blocks sent below always
            // have a queue.
            writerThread.start();

            Long beginLength = writerThread.downloadedLength; // 续传起始位置
            // Null only when the writer failed to open the file; the writer is still finished so
            // that its looper thread ends.
            if (beginLength == null) { // 文件无法打开
                notifyState(-1);
                writerThread.finish();
                return;
            }

            Long totalFileLength = 0L; //获取远程文件的总大小

            // 初始化http请求
            if (null == httpClient) {
                // Timeouts of 5 s apply to connect, read and write.
                httpClient = new OkHttpClient.Builder()
                        .connectTimeout(5, TimeUnit.SECONDS)
                        .readTimeout(5, TimeUnit.SECONDS)
                        .writeTimeout(5, TimeUnit.SECONDS)
                        .retryOnConnectionFailure(true)
                        .protocols(Collections.singletonList(Protocol.HTTP_1_1)) // 强制指定HTTP 1.1协议
                        .build();
            }

            // This GET is used only for its status and Content-Length; its body is not read before
            // the response is closed.
            final Request probeRequest = new Request.Builder().url(url).get().build();
            try {
                Response response = httpClient.newCall(probeRequest).execute(); // 新建一个连接探测地址的连接
                if (response != null) {
                    if (response.code() == 200) {
                        final String contentLength = response.header("Content-Length");
                        // A chunked reply has no length, which counts as not getting the size.
                        totalFileLength = contentLength == null ? 0L : Long.parseLong(contentLength);
                        response.close();
                        LogUtil.log(Log.DEBUG, TAG, "Download totalFileLength = " + totalFileLength);
                        if (listener != null) {
                            // 通知开始下载
                            LogUtil.log(Log.DEBUG, "--MCGDownloadService",
                                    "--mcgDownloadService--onStart-totalLength=" + totalFileLength);
                        }
                    } else {
                        // 网络请求返回出错
                        LogUtil.log(Log.DEBUG, TAG, "download failure code=" + response.code());
                        notifyState(-1);
                        response.close();
                        writerThread.finish();
                        return;
                    }
                } else {
                    LogUtil.log(Log.ERROR, TAG, "Query file length error, response null !!");
                    if (listener != null) {
                        listener.onFailure();
                    }
                }
            } catch (IOException e) {
                LogUtil.log(Log.ERROR, TAG, "Query File length exception " + Log.getStackTraceString(e));
                if (listener != null) {
                    listener.onFailure();
                }
                writerThread.finish();
                return;
            }
            // A size of zero, from a missing or zero Content-Length or a null response, is
            // reported as failure.
            if (totalFileLength == 0) { // 没有获取到
                if (listener != null) {
                    listener.onFailure();
                }
                writerThread.finish();
                return;
            } else {
                // If the resume offset already equals the probed size, there is nothing left to
                // request.
                if (totalFileLength.equals(beginLength)) {
                    LogUtil.log(Log.DEBUG, TAG, "download complete.");
                    writerThread.finish();
                    if (listener != null) {
                        listener.onComplete();
                    }
                    return; // 完成下载并直接退出
                }
            }
            LogUtil.log(Log.DEBUG, TAG, "download size " + beginLength + "; total size " + totalFileLength);

            // For example, a resume offset of 968 sends "bytes=968-".
            final Request request = new Request.Builder().url(url)
                    .addHeader("Range", "bytes=" + beginLength + "-") //断点下载，添加核心
                    .get()
                    .build();
            Response response = null;
            InputStream is = null;
            try {
                response = httpClient.newCall(request).execute();
                if (response != null) {
                    // Any non-2xx status fails; the finally block ends the writer.
                    if (!response.isSuccessful()) {
                        notifyState(-1);
                        return;
                    }
                    if (response.code() == 200) { // 服务器不支持断点，整包从头写入
                        beginLength = 0L;
                        // Writes then start at offset 0, and the byte count restarts from zero so
                        // the final size check matches a full body.
                        writerThread.randomAccessFile.seek(0);
                    }
                    final Headers headers = response.headers();
                    LogUtil.log(Log.DEBUG, TAG, "resp headers " + headers.toString());
                    String contentLength = headers.get("Content-Length");
                    if (contentLength == null) {
                        contentLength = "0";
                    }
                    Long.parseLong(contentLength);
                    if (response.body() != null) {
                        is = response.body().byteStream();
                    }
                    if (is == null) {
                        notifyState(-1);
                        return;
                    }

                    {
                        // buffer receives each read; sharedBuffer collects reads until about 10240
                        // bytes, and each message carries a clone so sharedBuffer can be reused at
                        // once.
                        final byte[] buffer = new byte[10240];
                        final byte[] sharedBuffer = new byte[10240];
                        long speedSecond;
                        double speedPercent;

                        int len, count;
                        Message msg;

                        // expectSize is the size of each read; globalSleepLimit is the byte budget
                        // before a 1 ms sleep when limiting.
                        int expectSize = 1024;
                        long startTime = System.currentTimeMillis();
                        long beginDownload = System.currentTimeMillis();
                        long lastLength = 0;
                        int globalSleepLimit = 1024;

                        count = 0;
                        while (true) {
                            // Reads at most expectSize bytes; -1 marks the end of the body.
                            len = is.read(buffer, 0, expectSize);
                            if (len == -1) {
                                break;
                            }

                            // 写文件
                            beginLength += len; // 累计已下载大小
                            // The held bytes are flushed before new ones are copied. For example,
                            // count 9800 plus len 1024 gives 10824, so 9800 bytes are sent, count
                            // resets to 0 and the 1024 new bytes go to the start. Since expectSize
                            // never exceeds 1024, the copy stays inside the buffer.
                            if (count + len >= 10240) {
                                Handler h = writerThread.handler;
                                msg = Message.obtain();
                                msg.what = 257;
                                msg.obj = sharedBuffer.clone();
                                // arg1 tells the writer how many bytes of the clone are valid.
                                msg.arg1 = count;
                                h.sendMessage(msg);
                                count = 0;
                            }
                            for (int i = 0; i < len; i++) {
                                sharedBuffer[count + i] = buffer[i];
                            }
                            count += len;

                            // 控速
                            long rate = rateLimit;
                            // Once the budget is spent, the thread sleeps 1 ms and the budget
                            // drops to 1, so the next read sleeps again unless the budget has been
                            // recomputed below.
                            if (rate != 0) {
                                globalSleepLimit -= len;
                                if (globalSleepLimit <= 0) {
                                    try {
                                        Thread.sleep(1L);
                                    } catch (InterruptedException e) {
                                        LogUtil.log(Log.ERROR, TAG, "sleep exception " + Log.getStackTraceString(e));
                                    }
                                    globalSleepLimit = 1;
                                }
                            } else {
                                // With no limit, reads go back to 1024 bytes.
                                expectSize = 1024;
                            }

                            // This runs on passes where the clock has moved at least 1 ms since
                            // the last one.
                            if (System.currentTimeMillis() - startTime > 0) {
                                if (rateLimit > 0) {
                                    // The budget is recomputed whenever at least 1 ms has passed,
                                    // as rate/1000 bytes per millisecond, capped at 10240. Each
                                    // read asks for a tenth of it, at least 1 byte. For example, a
                                    // rate of 500000 gives a budget of 500 and reads of 50 bytes.
                                    globalSleepLimit = (int) Math.floor(rateLimit / 1000.0);
                                    if (globalSleepLimit > 10240) {
                                        globalSleepLimit = 10240;
                                    }
                                    expectSize = Math.max(1, globalSleepLimit / 10);
                                }
                                startTime = System.currentTimeMillis();
                                if (totalFileLength == 0L && listener != null) {
                                    listener.onFailure();
                                    return;
                                }
                                // For example, 500 of 2000 bytes gives 25.0, passed on as 25.
                                speedPercent = 1d * beginLength / totalFileLength * 100;

                                // Progress is reported at most once per second, with the speed
                                // measured over that interval.
                                if (System.currentTimeMillis() - beginDownload >= 1000) {
                                    // 计算速度
                                    long currentLength = beginLength;
                                    // For example, 3000 bytes over 1500 ms gives 2000 bytes per
                                    // second.
                                    speedSecond = (currentLength - lastLength) * 1000 / (System.currentTimeMillis() - beginDownload);
                                    beginDownload = System.currentTimeMillis();
                                    // 通知上层应用下载进度
                                    if (listener != null) {
                                        listener.onProgress(speedSecond, (int) speedPercent);
                                    }
                                    lastLength = currentLength;
                                }

                            }
                        }
                        // 关闭应答流
                        response.close();

                        // Sends the tail left in sharedBuffer after the last full block.
                        if (count > 0) {
                            Handler h = writerThread.handler;
                            msg = Message.obtain();
                            msg.what = 257;
                            msg.obj = sharedBuffer.clone();
                            msg.arg1 = count;
                            h.sendMessage(msg);
                        }

                        // The queued blocks are written before the size and any write error are
                        // checked.
                        writerThread.finish();
                        // Success needs the byte count to reach the probed size and no recorded
                        // write error. For example, a total of 1000 resumed at 968 needs 32 more
                        // bytes.
                        if (beginLength.equals(totalFileLength) && writerThread.error == null) {
                            LogUtil.log(Log.DEBUG, TAG, "Download Finish.");
                            if (listener != null) {
                                listener.onComplete();
                            }
                        } else {
                            LogUtil.log(Log.DEBUG, TAG, "出错, download size not match total size.");
                            if (listener != null) {
                                listener.onFailure();
                            }
                        }

                    }
                } else {
                    notifyState(-1);
                }
            } catch (IOException e) {
                LogUtil.log(Log.ERROR, TAG, "download error " + Log.getStackTraceString(e));
                // On an I/O error, the writer writes what it holds and ends and, after 5 s, run() of
                // the instance held in downloadThread is called directly on this thread. That call
                // reopens the file and recomputes the resume offset.
                if (writerThread != null) {
                    writerThread.finish();
                }
                // Cleared so that the finally block does not finish the writer again.
                writerThread = null;
                if (null != downloadThread) {
                    try {
                        Thread.sleep(5000);
                        // The retry runs on this same thread, inside the failed call, and builds a
                        // new WriterThread from the current file length.
                        downloadThread.run();
                    } catch (InterruptedException exp) {
                        exp.printStackTrace();
                    }
                } else {
                    notifyState(-1);
                }
            } finally {
                // This covers the early returns after the ranged request, such as a failed status
                // or a missing body stream.
                if (writerThread != null) {
                    writerThread.finish();
                }
                try {
                    if (is != null) {
                        // The response may already be closed by the read loop; closing it again
                        // here is part of the cleanup.
                        is.close();
                    }
                    if (response != null) {
                        response.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
