package com.ss.android.livechat.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the web pages' servers. The JS SDK config (/client_auth/js_sdk/config/v1/) answers
 * a partner's allowed bridge calls, infos and events for its client_id when the partner_domain is
 * the partner's domain or under it (partners from js_sdk_partners.json), else an error. The page
 * report beacon (/__utm.gif) keeps each report's query for reading back.
 */
public class WebApi implements HttpHandler {
    private static final String PARTNERS_FILE = "stubs/server/com/ss/android/livechat/server/js_sdk_partners.json";
    private static final byte[] GIF = {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, 0, 0, 0, ',', 0, 0, 0, 0,
            1, 0, 1, 0, 0, 2, 1, 0, ';'};

    private final JSONArray mPartners;
    private final List<Map<String, String>> mConfigRequests = new ArrayList<>();
    private final List<Map<String, String>> mReports = new ArrayList<>();

    WebApi(StandInServer server) throws IOException {
        try {
            mPartners = new JSONObject(new String(Files.readAllBytes(Paths.get(PARTNERS_FILE)),
                    Charset.forName("UTF-8"))).getJSONArray("partners");
        } catch (JSONException e) {
            throw new IOException("bad partners file", e);
        }
        server.handle("/client_auth/js_sdk/config/v1/", this);
        server.handle("/__utm.gif", this);
    }

    /** The queries the config endpoint was asked, oldest first. */
    public synchronized List<Map<String, String>> configRequests() {
        return new ArrayList<>(mConfigRequests);
    }

    /** The queries of the page reports received, oldest first. */
    public synchronized List<Map<String, String>> reports() {
        return new ArrayList<>(mReports);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = LiveChatApi.parseForm(exchange.getRequestURI().getRawQuery());
        if (exchange.getRequestURI().getPath().startsWith("/__utm.gif")) {
            synchronized (this) {
                mReports.add(query);
            }
            StandInServer.reply(exchange, 200, "image/gif", GIF);
            return;
        }
        synchronized (this) {
            mConfigRequests.add(query);
        }
        try {
            StandInServer.reply(exchange, 200, config(query.get("client_id"), query.get("partner_domain")).toString());
        } catch (JSONException e) {
            StandInServer.reply(exchange, 500, "{\"message\":\"error\"}");
        }
    }

    private JSONObject config(String clientId, String domain) throws JSONException {
        for (int i = 0; i < mPartners.length(); i++) {
            JSONObject partner = mPartners.getJSONObject(i);
            if (!partner.getString("client_id").equals(clientId)) {
                continue;
            }
            String own = partner.getString("domain");
            if (domain == null || !(domain.equals(own) || domain.endsWith("." + own))) {
                return new JSONObject().put("message", "error").put("tips", "domain not allowed for this client");
            }
            JSONObject data = new JSONObject().put("call", partner.getJSONArray("call"))
                    .put("info", partner.getJSONArray("info")).put("event", partner.getJSONArray("event"));
            return new JSONObject().put("message", "success").put("data", data);
        }
        return new JSONObject().put("message", "error").put("tips", "unknown client");
    }
}
