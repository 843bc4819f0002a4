package com.ss.android.livechat.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stands in for the play-url service (http://vod.host.example/video/play/v2/): GET
 * VERSION/USER/TS/SIGN/VTYPE/VIDEO?play_type=N, signed with the md5 of the other values in sorted
 * key order and the secret the client signs with. The video is the live video of a room of
 * chat_rooms.json (background.video.live_id). Play type 2 asks for the live stream: a live room
 * (status 2) answers live status 3 with its stream urls, a room not started 2 (waiting), an ended
 * one 1 (ended). Play type 3 asks for the replay: 3 with its url, or 2 (none) without one.
 * Answers {"code":0,"live_info":{"data":{"live_status":N,"video_list":{"video_1":{
 * "main_play_url","backup_play_url"}}}}}; a bad sign or an unknown video answers a non-zero code.
 */
public class PlayUrlApi implements HttpHandler {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String PATH = "/video/play/v2/";
    private static final String SECRET = "YOUR_VIDEO_SECRET";

    private final LiveChatApi mRooms;

    PlayUrlApi(StandInServer server, LiveChatApi rooms) {
        mRooms = rooms;
        server.handle(PATH, this);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String[] values = exchange.getRequestURI().getPath().substring(PATH.length()).split("/");
        String query = exchange.getRequestURI().getQuery();
        int playType = 0;
        for (String pair : query != null ? query.split("&") : new String[0]) {
            if (pair.matches("play_type=\\d{1,9}")) {
                playType = Integer.parseInt(pair.substring("play_type=".length()));
            }
        }
        try {
            StandInServer.reply(exchange, 200, answer(values, playType).toString());
        } catch (JSONException e) {
            StandInServer.reply(exchange, 500, "{\"code\":500}");
        }
    }

    private JSONObject answer(String[] values, int playType) throws JSONException {
        if (values.length != 6 || !values[3].equals(sign(values))) {
            return new JSONObject().put("code", 1001).put("message", "bad sign");
        }
        JSONObject room = mRooms.roomOfVideo(values[5]);
        if (room == null || (playType != 2 && playType != 3)) {
            return new JSONObject().put("code", 1002).put("message", "no such video");
        }
        JSONObject video = room.getJSONObject("background").getJSONObject("video");
        String main = playType == 2 ? video.optString("stream_url") : video.optString("replay_url");
        int status;
        if (playType == 3) {
            status = main.isEmpty() ? 2 : 3;
        } else {
            int roomStatus = room.getInt("status");
            status = roomStatus == 2 ? 3 : roomStatus == 1 ? 2 : 1;
        }
        JSONObject data = new JSONObject().put("live_status", status);
        if (status == 3) {
            JSONObject video1 = new JSONObject().put("main_play_url", main)
                    .put("backup_play_url", playType == 2 ? video.optString("backup_stream_url") : "");
            data.put("video_list", new JSONObject().put("video_1", video1));
        }
        return new JSONObject().put("code", 0).put("live_info", new JSONObject().put("data", data));
    }

    private static String sign(String[] values) {
        Map<String, String> signed = new TreeMap<>();
        signed.put("version", values[0]);
        signed.put("user", values[1]);
        signed.put("ts", values[2]);
        signed.put("vtype", values[4]);
        signed.put("video", values[5]);
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : signed.entrySet()) {
            text.append(entry.getKey()).append(entry.getValue());
        }
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(text.append(SECRET).toString().getBytes(UTF_8));
            return String.format("%032x", new BigInteger(1, md5));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
