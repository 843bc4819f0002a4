/*
 * Tests NetworkUtils and NetworkUtilsProxy against a local JDK HttpServer, started on a free port
 * before each test and stopped after it. The handler answers /missing with 404 and records the
 * body of any POST in mLastForm, answering posted. Any other request gets its query string echoed
 * after hello. The tests check that GET returns the body and POST sends the pairs form-encoded in
 * order. They also check that a non-2xx status becomes an HttpResponseException carrying that
 * status, and that a body longer than the maximum length is refused with an IOException.
 */
package com.ss.android.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.ss.android.http.legacy.message.BasicNameValuePair;
import com.ss.android.proxy.NetworkUtilsProxy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {
    private HttpServer mServer;
    private String mBase;
    /**
     * Written by the server's handler on each POST and read by the test after executePost has
     * returned.
     */
    private String mLastForm;

    @Before
    public void startServer() throws IOException {
        // Port 0 asks for any free port; mBase is then built from the port actually bound.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                int status = 200;
                String body;
                if (path.equals("/missing")) {
                    status = 404;
                    body = "no such page";
                } else if (exchange.getRequestMethod().equals("POST")) {
                    mLastForm = read(exchange.getRequestBody());
                    body = "posted";
                } else {
                    // A GET with no query gives "hello null", because getQuery returns null and
                    // string concatenation prints it.
                    body = "hello " + exchange.getRequestURI().getQuery();
                }
                byte[] bytes = body.getBytes("UTF-8");
                // The exact byte length is declared, so the client reads a bounded body whose size
                // it knows up front.
                exchange.sendResponseHeaders(status, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        mServer.start();
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server without waiting for open exchanges to finish.
        mServer.stop(0);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        // Decoding happens once, after all bytes are collected, so a multi-byte character split
        // across two reads is not broken.
        return out.toString("UTF-8");
    }

    @Test
    public void getReturnsTheBodyAndPostSendsTheFormEncoded() throws Exception {
        assertEquals("hello q=1", NetworkUtils.executeGet(1024, mBase + "/a?q=1", false, false));
        assertEquals("hello q=2", NetworkUtilsProxy.getInstance().executeGet(1024, mBase + "/a?q=2"));

        List<BasicNameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("text", "a b&c=d"));
        pairs.add(new BasicNameValuePair("id", "7"));
        assertEquals("posted", NetworkUtilsProxy.getInstance().executePost(1024, mBase + "/post", pairs));
        String[] fields = mLastForm.split("&");
        // Two fields after splitting on & shows that the & inside the text value was escaped on
        // the wire.
        assertEquals(2, fields.length);
        // Decoding the first field restores the space, & and = that were encoded.
        assertEquals("text=a b&c=d", URLDecoder.decode(fields[0], "UTF-8"));
        assertEquals("id=7", fields[1]);
    }

    @Test
    public void aNon2xxAnswerThrowsItsStatus() throws Exception {
        try {
            NetworkUtils.executeGet(1024, mBase + "/missing", false, false);
            fail();
        } catch (HttpResponseException e) {
            assertEquals(404, e.getStatusCode());
        }
        try {
            NetworkUtilsProxy.getInstance().executeGet(1024, mBase + "/missing");
            fail();
        } catch (HttpResponseException e) {
            assertEquals(404, e.getStatusCode());
        }
    }

    @Test
    public void anAnswerLongerThanMaxLengthIsRefused() throws Exception {
        // The body "hello null" is 10 bytes, so a limit of 10 passes and a limit of 5 throws.
        assertEquals("hello null", NetworkUtils.executeGet(10, mBase + "/a", false, false));
        try {
            NetworkUtils.executeGet(5, mBase + "/a", false, false);
            fail();
        } catch (IOException expected) {
        }
        try {
            NetworkUtilsProxy.getInstance().executeGet(5, mBase + "/a");
            fail();
        } catch (IOException expected) {
        }
    }
}
