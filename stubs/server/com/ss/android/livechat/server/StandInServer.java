package com.ss.android.livechat.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the app's servers: one HTTP server on loopback. The code's placeholder hosts
 * (http://monitor-a.example ...) reach it through the JVM's proxy setting, which get() sets; each
 * path prefix has its handler (add more with handle()).
 * Monitor: GET .../monitor/appmonitor/v1/settings answers {"data":{...}} from monitor_settings.json;
 * POST .../monitor/collect/ keeps each journal it receives (collected()).
 * Live chat: LiveChatApi answers /live_talk/..., /2/data/share_message/ and /2/data/upload_image/.
 * Play urls: PlayUrlApi answers /video/play/v2/... from LiveChatApi's rooms.
 * Web: WebApi answers the JS SDK config and keeps the page reports (/__utm.gif).
 */
public class StandInServer {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String SETTINGS_FILE = "stubs/server/com/ss/android/livechat/server/monitor_settings.json";
    private static StandInServer sInstance;

    private final HttpServer mServer;
    private final List<JSONObject> mCollected = new ArrayList<>();
    private int mCollectsToFail;
    private final WebApi mWebApi;

    /**
     * The server of this process, started on first use, with the JVM's HTTP proxy pointed at it.
     * Each Robolectric sandbox (say, native graphics) has its own copy of this class and server,
     * while the proxy setting is the JVM's: each call points it back at the caller's server.
     */
    public static synchronized StandInServer get() throws IOException {
        if (sInstance == null) {
            sInstance = new StandInServer();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(sInstance.mServer.getAddress().getPort()));
        return sInstance;
    }

    private StandInServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        handle("/monitor/appmonitor/v1/settings", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answerSettings(exchange);
            }
        });
        handle("/monitor/collect/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                collect(exchange);
            }
        });
        new PlayUrlApi(this, new LiveChatApi(this));
        mWebApi = new WebApi(this);
        mServer.start();
    }

    /** The web pages' endpoints: JS SDK config and page reports. */
    public WebApi web() {
        return mWebApi;
    }

    public void handle(String pathPrefix, HttpHandler handler) {
        mServer.createContext(pathPrefix, handler);
    }

    /**
     * The journals the collect endpoint took, oldest first.
     */
    public synchronized List<JSONObject> collected() {
        return new ArrayList<>(mCollected);
    }

    /**
     * Makes the collect endpoint answer the next count posts with 503, as a server that is down.
     */
    public synchronized void failNextCollects(int count) {
        mCollectsToFail = count;
    }

    private void answerSettings(HttpExchange exchange) throws IOException {
        try {
            String settings = new String(Files.readAllBytes(Paths.get(SETTINGS_FILE)), UTF_8);
            reply(exchange, 200, new JSONObject().put("data", new JSONObject(settings)).toString());
        } catch (JSONException e) {
            reply(exchange, 500, "{\"message\":\"bad settings file\"}");
        }
    }

    private void collect(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, "{\"message\":\"post a journal\"}");
            return;
        }
        String body = read(exchange.getRequestBody());
        synchronized (this) {
            if (mCollectsToFail > 0) {
                mCollectsToFail--;
                reply(exchange, 503, "{\"message\":\"unavailable\"}");
                return;
            }
            try {
                mCollected.add(new JSONObject(body));
            } catch (JSONException e) {
                reply(exchange, 400, "{\"message\":\"not a json journal\"}");
                return;
            }
        }
        reply(exchange, 200, "{\"message\":\"success\"}");
    }

    public static String read(InputStream in) throws IOException {
        return new String(readBytes(in), UTF_8);
    }

    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static void reply(HttpExchange exchange, int status, String body) throws IOException {
        reply(exchange, status, "application/json; charset=utf-8", body.getBytes(UTF_8));
    }

    public static void reply(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
