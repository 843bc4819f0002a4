/*
 * Serves each request under the object's lock, so the rooms, stored files, open uploads and the
 * one id counter, shared by messages and files, change one request at a time. handle merges query
 * and url-encoded body parameters and takes the last path segment as an id. Upload, file and page
 * requests write their own reply; every other answer goes out with status 200, and a JSONException
 * becomes 400. With messages 1000 to 1004 on one channel and page_size 3, stream gives 1002 to
 * 1004 for cursor 0, and 1000 and 1001 for history at 1002.
 */
package com.ss.android.livechat.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the live chat servers (the code's http://ib.host.example and isub.host.example):
 * the rooms of chat_rooms.json with their messages, likes and follow state kept in memory.
 * Answers come in the envelope Business.parseResponse reads:
 * {"message":"success"|"error","data":{...},"desc":"","tips":"","expired_platform":""}.
 * A message's cursor is its id; ids grow in posting order. Messages the client posts go to the
 * audience channel (2). Uploaded files are kept and served again under /live_talk/file/ID.
 */
public class LiveChatApi implements HttpHandler {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final Charset BYTES = Charset.forName("ISO-8859-1");
    private static final String ROOMS_FILE = "stubs/server/com/ss/android/livechat/server/chat_rooms.json";
    private static final String LIKE_ICON_FILE = "stubs/server/com/ss/android/livechat/server/like_icon.png";
    private static final String HOST = "http://ib.host.example";
    private static final int TALK_CHANNEL = 2;

    private final Map<Long, Room> mRooms = new HashMap<>();
    private final Map<String, byte[]> mFiles = new HashMap<>();
    private final Map<String, ByteArrayOutputStream> mUploads = new HashMap<>();
    private final int mPageSize;
    private final int mVideoChunk;
    private long mNextId = 1000;

    private static class Room {
        JSONObject info;
        long likes;
        boolean followed;
        final List<JSONObject> messages = new ArrayList<>();
    }

    LiveChatApi(StandInServer server) throws IOException {
        try {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(ROOMS_FILE)), UTF_8));
            mPageSize = data.getInt("page_size");
            mVideoChunk = data.getInt("video_chunk");
            JSONArray rooms = data.getJSONArray("rooms");
            for (int i = 0; i < rooms.length(); i++) {
                Room room = new Room();
                room.info = rooms.getJSONObject(i);
                room.likes = room.info.optLong("likes");
                JSONArray messages = (JSONArray) room.info.remove("messages");
                room.info.remove("likes");
                for (int j = 0; j < messages.length(); j++) {
                    room.messages.add(messages.getJSONObject(j).put("id", mNextId++));
                }
                mRooms.put(room.info.getLong("live_id"), room);
            }
        } catch (JSONException e) {
            throw new IOException("bad rooms file", e);
        }
        // the rooms' like icon (like_icons), served like an uploaded file
        mFiles.put("like", Files.readAllBytes(Paths.get(LIKE_ICON_FILE)));
        server.handle("/live_talk/", this);
        server.handle("/2/data/share_message/", this);
        server.handle("/2/data/upload_image/", this);
    }

    /**
     * A copy of the info of the room whose live video (background.video.live_id) is videoId, or
     * null.
     */
    synchronized JSONObject roomOfVideo(String videoId) throws JSONException {
        for (Room room : mRooms.values()) {
            JSONObject background = room.info.optJSONObject("background");
            JSONObject video = background != null ? background.optJSONObject("video") : null;
            if (video != null && video.optString("live_id").equals(videoId)) {
                return new JSONObject(room.info.toString());
            }
        }
        return null;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = StandInServer.readBytes(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            params.putAll(parseForm(new String(body, UTF_8)));
        }
        String id = path.substring(path.lastIndexOf('/') + 1);
        try {
            synchronized (this) {
                if (path.startsWith("/live_talk/upload/")) {
                    upload(exchange, id, part(body, contentType, "file"));
                } else if (path.startsWith("/live_talk/file/")) {
                    sendFile(exchange, mFiles.get(id));
                } else if (path.startsWith("/live_talk/page/")) {
                    page(exchange, mRooms.get(parseLong(id)));
                } else {
                    String answer = answer(path, params, body, contentType);
                    StandInServer.reply(exchange, 200, answer);
                }
            }
        } catch (JSONException e) {
            StandInServer.reply(exchange, 400, "{\"message\":\"bad request: " + e.getMessage() + "\"}");
        }
    }

    private String answer(String path, Map<String, String> params, byte[] body, String contentType)
            throws JSONException {
        if (path.equals("/2/data/upload_image/")) {
            byte[] image = part(body, contentType, "image");
            if (image == null || image.length == 0) {
                return fail("No image in the upload");
            }
            String id = "i" + mNextId++;
            mFiles.put(id, image);
            return ok(new JSONObject().put("id", id).put("url", fileUrl(id)));
        } else if (path.equals("/live_talk/upload_audio_url/") || path.equals("/live_talk/upload_video_url/")) {
            boolean video = path.contains("video");
            String id = (video ? "v" : "a") + mNextId++;
            mUploads.put(id, new ByteArrayOutputStream());
            JSONObject data = new JSONObject().put("id", id)
                    .put("url", HOST + "/live_talk/upload/" + (video ? "video/" : "audio/") + id);
            return ok(video ? data.put("chunk", mVideoChunk) : data);
        } else if (path.equals("/live_talk/audio/")) {
            String id = params.get("id");
            if (!mFiles.containsKey(id)) {
                return fail("No such audio");
            }
            JSONObject urls = new JSONObject().put("main_url", fileUrl(id)).put("backup_url", fileUrl(id) + "?backup=1");
            return ok(new JSONObject().put("audio_list", new JSONObject().put("audio", urls)));
        } else if (path.equals("/2/data/share_message/")) {
            return share(params);
        }
        Room room = mRooms.get(parseLong(params.get("live_id")));
        if (room == null) {
            return fail("This live room does not exist or has been taken down");
        }
        switch (path) {
            case "/live_talk/info/":
                room.info.put("participated", room.info.optLong("participated") + 1);
                return ok(new JSONObject(room.info.toString()).put("followed", room.followed));
            case "/live_talk/stream/":
                return stream(room, params);
            case "/live_talk/talk/":
                return talk(room, params);
            case "/live_talk/follow/":
                room.followed = "1".equals(params.get("follow"));
                return ok(new JSONObject().put("followed", room.followed));
            case "/live_talk/infinite_like/":
                room.likes++;
                return ok(new JSONObject().put("infinite_like", room.likes));
            default:
                return fail("Unknown request " + path);
        }
    }

    /**
     * Per cursor asked for: history 0 gives the messages after it (the latest page for cursor 0),
     * history 1 the page before it. animate_like_num counts the likes past the client's
     * last_infinite_like (none when it has seen no count yet).
     */
    private String stream(Room room, Map<String, String> params) throws JSONException {
        JSONArray cursors = new JSONArray(params.containsKey("cursors") ? params.get("cursors") : "[]");
        JSONArray channels = new JSONArray();
        for (int i = 0; i < cursors.length(); i++) {
            JSONObject asked = cursors.getJSONObject(i);
            int channel = asked.getInt("channel");
            long cursor = asked.getLong("cursor");
            boolean history = asked.optInt("history") == 1;
            List<JSONObject> all = new ArrayList<>();
            for (JSONObject message : room.messages) {
                if (message.getInt("channel") == channel) {
                    all.add(message);
                }
            }
            int from = 0;
            int to = all.size();
            if (history || cursor == 0) {
                while (to > 0 && cursor > 0 && all.get(to - 1).getLong("id") >= cursor) {
                    to--;
                }
                from = Math.max(0, to - mPageSize);
            } else {
                while (from < to && all.get(from).getLong("id") <= cursor) {
                    from++;
                }
                to = Math.min(to, from + mPageSize);
            }
            JSONArray messages = new JSONArray();
            for (JSONObject message : all.subList(from, to)) {
                messages.put(message);
            }
            channels.put(new JSONObject().put("channel", channel)
                    .put("max_cursor", from < to ? all.get(to - 1).getLong("id") : cursor)
                    .put("min_cursor", from < to ? all.get(from).getLong("id") : cursor)
                    .put("has_more", from > 0)
                    .put("messages", messages));
        }
        long seen = parseLong(params.get("last_infinite_like"));
        JSONObject info = room.info;
        return ok(new JSONObject().put("status", info.getInt("status"))
                .put("status_display", info.getString("status_display"))
                .put("participated", info.optLong("participated"))
                .put("refresh_interval", info.getInt("refresh_interval"))
                .put("infinite_like", room.likes)
                .put("animate_like_num", seen > 0 ? Math.max(0, room.likes - seen) : 0)
                .put("channels", channels));
    }

    private String talk(Room room, Map<String, String> params) throws JSONException {
        JSONObject content = new JSONObject(params.containsKey("content") ? params.get("content") : "{}");
        int type = (int) parseLong(params.get("content_type"));
        JSONObject message = new JSONObject().put("channel", TALK_CHANNEL).put("type", type)
                .put("uid", 0).put("user_name", "Guest").put("time", String.valueOf(System.currentTimeMillis() / 1000));
        String[] keys = {null, "text", "picture", "audio", "video"};
        if (type < 1 || type > 4 || !content.has(keys[type])) {
            return fail("Unknown content type " + type);
        }
        if (type == 1) {
            if (content.getString("text").trim().isEmpty()) {
                return fail("Empty message");
            }
            message.put("text", content.getString("text"));
        } else {
            String fileId = content.getJSONArray(keys[type]).getString(0);
            byte[] file = mFiles.get(fileId);
            if (file == null) {
                return fail("The file was not uploaded");
            }
            if (type == 2) {
                message.put("image", new JSONObject().put("url", fileUrl(fileId)).put("uri", fileId));
            } else if (type == 3) {
                message.put("audio", new JSONObject().put("id", fileId).put("url", HOST + "/live_talk/audio/?id=" + fileId)
                        .put("length", amrSeconds(file)));
            } else {
                message.put("video", new JSONObject().put("url", fileUrl(fileId)).put("size", file.length));
            }
        }
        long reply = parseLong(params.get("reply"));
        for (JSONObject earlier : room.messages) {
            if (reply > 0 && earlier.getLong("id") == reply) {
                JSONObject replied = new JSONObject(earlier.toString());
                replied.remove("reply");
                message.put("reply", replied);
            }
        }
        long id = mNextId++;
        room.messages.add(message.put("id", id));
        return ok(new JSONObject().put("id", id));
    }

    /**
     * Sharing names a message (or a room) by group_id; it has to exist.
     */
    private String share(Map<String, String> params) throws JSONException {
        long groupId = parseLong(params.get("group_id"));
        if (isEmpty(params.get("text")) || isEmpty(params.get("platform"))) {
            return fail("Nothing to share");
        }
        for (Room room : mRooms.values()) {
            boolean found = room.info.optLong("group_id") == groupId;
            for (JSONObject message : room.messages) {
                found |= message.getLong("id") == groupId;
            }
            if (found) {
                return ok(new JSONObject().put("group_id", groupId).put("platform", params.get("platform")));
            }
        }
        return fail("Nothing to share under " + groupId);
    }

    /**
     * Audio comes whole; video comes in chunks, each placed by its content-range, and the file is
     * complete when the last byte arrived. Answers {"message":...} alone, as the upload code reads it.
     */
    private void upload(HttpExchange exchange, String id, byte[] data) throws IOException {
        ByteArrayOutputStream file = mUploads.get(id);
        String range = exchange.getRequestHeaders().getFirst("content-range");
        boolean ok = file != null && data != null;
        if (ok && range != null) {
            // bytes FIRST-LAST/TOTAL
            String[] parts = range.replace("bytes ", "").split("[-/]");
            long first = Long.parseLong(parts[0]);
            long last = Long.parseLong(parts[1]);
            ok = first == file.size() && last - first + 1 == data.length;
            if (ok) {
                file.write(data);
                if (last + 1 == Long.parseLong(parts[2])) {
                    mFiles.put(id, file.toByteArray());
                }
            }
        } else if (ok) {
            mFiles.put(id, data);
        }
        StandInServer.reply(exchange, 200, "{\"message\":\"" + (ok ? "success" : "error") + "\"}");
    }

    private void sendFile(HttpExchange exchange, byte[] file) throws IOException {
        if (file == null) {
            StandInServer.reply(exchange, 404, "{\"message\":\"no such file\"}");
        } else {
            StandInServer.reply(exchange, 200, "application/octet-stream", file);
        }
    }

    /**
     * The rooms' web channel: the room's title and its host channel's texts.
     */
    private void page(HttpExchange exchange, Room room) throws IOException, JSONException {
        if (room == null) {
            StandInServer.reply(exchange, 404, "{\"message\":\"no such room\"}");
            return;
        }
        StringBuilder html = new StringBuilder("<html><body><h3>").append(room.info.getString("title")).append("</h3>");
        for (JSONObject message : room.messages) {
            if (message.getInt("channel") == 1 && message.has("text")) {
                html.append("<p>").append(message.getString("text")).append("</p>");
            }
        }
        byte[] bytes = html.append("</body></html>").toString().getBytes(UTF_8);
        StandInServer.reply(exchange, 200, "text/html; charset=utf-8", bytes);
    }

    /**
     * An AMR file's length in seconds: the 20 ms frames after its header, each frame's size told
     * by the mode in its first byte.
     */
    private static double amrSeconds(byte[] file) {
        int[] frameSizes = {13, 14, 16, 18, 20, 21, 27, 32, 6, 7, 6, 6, 1, 1, 1, 1};
        int frames = 0;
        for (int i = 6; i < file.length; i += frameSizes[(file[i] >> 3) & 0x0f]) {
            frames++;
        }
        return frames / 50.0;
    }

    private static String ok(JSONObject data) throws JSONException {
        return new JSONObject().put("message", "success").put("data", data).put("desc", "")
                .put("tips", "").put("expired_platform", "").toString();
    }

    private static String fail(String tips) throws JSONException {
        return new JSONObject().put("message", "error").put("desc", tips).put("tips", tips).toString();
    }

    private static String fileUrl(String id) {
        return HOST + "/live_talk/file/" + id;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    /**
     * The bytes of the multipart/form-data field name, or null.
     */
    private static byte[] part(byte[] body, String contentType, String name) {
        if (contentType == null || !contentType.contains("boundary=")) {
            return null;
        }
        String boundary = "\r\n--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String text = "\r\n" + new String(body, BYTES);
        int field = text.indexOf("name=\"" + name + "\"");
        int start = field < 0 ? -1 : text.indexOf("\r\n\r\n", field);
        int end = start < 0 ? -1 : text.indexOf(boundary, start);
        return end < 0 ? null : text.substring(start + 4, end).getBytes(BYTES);
    }
}
