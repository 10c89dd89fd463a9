// Stand-in for the app's backend and its download host: one small HTTP server on 127.0.0.1 (a free
// port) for runs and tests. It answers the user-info request (a user record for the account, whose
// download URLs point at the package file it serves, encrypted as the app decrypts it), hands out a
// new game-history id per call, and serves the files of the package's folder, with Range support.
package backend;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class StubServer {

    /** The key the app decrypts the user record with (UserInfoCallback). */
    private static final byte[] KEY = "REPLACE_WITH_KEY".getBytes(StandardCharsets.UTF_8);

    public final File packageFile;
    public final HttpServer server;
    /** Each request as "METHOD path Range", in the order they came. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final AtomicInteger gameHistoryIds = new AtomicInteger();
    /** Files are then sent whole with 200, whatever Range asks. */
    public volatile boolean ignoreRange;
    /** Files are then sent chunked, without Content-Length. */
    public volatile boolean chunked;

    public StubServer(File packageFile) throws IOException {
        this.packageFile = packageFile;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base URL, ending in "/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String range = exchange.getRequestHeaders().getFirst("Range");
        requests.add(exchange.getRequestMethod() + " " + path + (range == null ? "" : " " + range));
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        try {
            if (path.equals("/userInfo")) {
                String account = query.get("account");
                if (account == null || account.isEmpty()) {
                    reply(exchange, 1001, "no account", null);
                } else {
                    reply(exchange, 0, "ok", encrypt(JSON.toJSONString(userRecord(account, query.get("channelId")))));
                }
            } else if (path.equals("/gameHistory")) {
                reply(exchange, 0, "ok", "{\"gameHistoryId\":" + gameHistoryIds.incrementAndGet() + "}");
            } else {
                serveFile(exchange, new File(packageFile.getParentFile(), path.substring(1)), range);
            }
        } catch (Exception e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private Map<String, Object> userRecord(String account, String channelId) {
        Map<String, Object> channel = new HashMap<>();
        channel.put("channelCode", channelId);
        channel.put("isDefault", 1);
        Map<String, Object> user = new HashMap<>();
        user.put("account", account);
        user.put("token", UUID.randomUUID().toString());
        user.put("bid", "bid-" + account);
        user.put("downloadUrl1", url() + packageFile.getName());
        user.put("downloadUrl2", url() + packageFile.getName());
        user.put("appSize", packageFile.length());
        user.put("reportLogInterval", 10);
        user.put("channelGameList", Collections.singletonList(channel));
        return user;
    }

    public static String encrypt(String json) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(json.getBytes(StandardCharsets.UTF_8)));
    }

    private static void reply(HttpExchange exchange, int code, String msg, String result) throws IOException {
        Map<String, Object> body = new HashMap<>();
        body.put("code", code);
        body.put("msg", msg);
        body.put("result", result);
        byte[] bytes = JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    /** The file whole (200), or from the start of "Range: bytes=N-" (206); 404 when it is not there. */
    private void serveFile(HttpExchange exchange, File file, String range) throws IOException {
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        long length = file.length();
        boolean ranged = range != null && !ignoreRange;
        long start = ranged ? Long.parseLong(range.replaceAll("bytes=(\\d+)-.*", "$1")) : 0;
        if (ranged) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (length - 1) + "/" + length);
        }
        exchange.sendResponseHeaders(ranged ? 206 : 200, chunked ? 0 : length - start);
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.seek(start);
            OutputStream out = exchange.getResponseBody();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> map = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                map.put(kv[0], kv.length > 1 ? java.net.URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return map;
    }
}
