/*
 * Keeps a short in-memory list of JSON video log entries, each stamped with the time it was
 * pushed, and hands them out once as a single JSON string together with DNS results for a fixed
 * set of media hosts. The DNS lookup runs once, on a background thread started when the class is
 * initialised. That thread publishes its list under the same class lock that
 * getAddressListAsJsonArray takes. pushLog and getLogStr synchronize on the singleton, and
 * getLogStr empties the list after each read.
 */
package com.bytedance.article.common.utils;

import android.net.Uri;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.concurrent.ThreadPlus;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoLogManager {
    private static final int VIDEO_LOG_LENGTH = 20;
    private static VideoLogManager instance = null;
    public ArrayList<JSONObject> mLogList = new ArrayList<>();
    static {
        // 解析所有视频节点域名可获取到的IP
        new FetchAddressThread().start();
    }
    public static List<String> hostAddressList = null;

    private VideoLogManager() {

    }

    public static VideoLogManager inst() {
        if (instance == null) {
            synchronized (VideoLogManager.class) {
                if (instance == null)
                    instance = new VideoLogManager();
            }
        }
        return instance;
    }

    /**
     * Mutates the caller's object by adding pushLogTime. The oldest entry is dropped before
     * adding, and only when more than VIDEO_LOG_LENGTH entries are held, so the list settles at
     * 21: with 21 entries the oldest goes and the new one brings it back to 21.
     */
    public synchronized void pushLog(JSONObject jsonObject) {
        if (jsonObject == null)
            return;
        if (mLogList.size() > VIDEO_LOG_LENGTH) {
            mLogList.remove(0);
        }
        try {
            String logTime = logTimeOfDay(System.currentTimeMillis());
            jsonObject.put("pushLogTime", logTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mLogList.add(jsonObject);
    }

    /**
     * Produces {"logs":[...],"dns":[...]}, leaving out dns until the lookup thread has published.
     * The list is cleared even when building the JSON fails, and in that case the result is an
     * empty string.
     */
    public synchronized String getLogStr() {
        if (mLogList.size() == 0)
        {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        try {
            JSONObject json = new JSONObject();
            final JSONArray jsonArray = new JSONArray(mLogList);
            json.put("logs", jsonArray);
            JSONArray addressJA = getAddressListAsJsonArray();
            if (addressJA != null) {
                json.put("dns", addressJA);
            }
            sb.append(json.toString());
        } catch (Throwable e) {
        }
        mLogList.clear();
        return sb.toString();
    }

    /**
     * Formats as month-day hour:minute:second.millis in the default time zone; a negative time is
     * returned as its plain number, so -1 gives "-1".
     */
    private static String logTimeOfDay(long t) {
        Calendar c = Calendar.getInstance();
        if (t >= 0) {
            c.setTimeInMillis(t);
            return String.format( "%tm-%td %tH:%tM:%tS.%tL", c, c, c, c, c, c);
        }
        return Long.toString(t);
    }

    private static synchronized JSONArray getAddressListAsJsonArray() {
        return hostAddressList != null && hostAddressList.size() > 0?new JSONArray(hostAddressList):null;
    }

    private static class FetchAddressThread extends ThreadPlus {
        @Override
        public void run() {
            List<String> data = getTTHostAddress();
            List<String> tmpAddressList = new ArrayList<>();
            // Each entry is "host ip"; a failed lookup stores the exception message in place of
            // the ip, and a host that parses to no name keeps an empty ip.
            for (String host:data) {
                String ip = "";
                try {
                    Uri uri = Uri.parse(host);
                    String host1 = null;
                    if (uri != null) {
                        host1 = uri.getHost();
                    }

                    if (!StringUtils.isEmpty(host1)) {
                        InetAddress address = InetAddress.getByName(host1);
                        ip = address.getHostAddress();
                    }
                }  catch (Exception e) {
                    ip = e.getMessage();
                }
                Logger.d("VideoLogManager", host + " " + ip);
                tmpAddressList.add(host + " " + ip);
            }
            // The list is built in full before being swapped in, so readers see either null or the
            // complete set.
            synchronized (VideoLogManager.class) {
                hostAddressList = tmpAddressList;
            }

        }
        public List<String> getTTHostAddress() {
            List<String>data = new ArrayList<>();
            data.add("http://v4.media-cdn.example/");
            data.add("http://v5.media-cdn.example/");
            data.add("http://v6.media-cdn.example/");
            data.add("http://v7.media-cdn.example/");
            data.add("http://v9.media-cdn.example/");
            data.add("http://v10.media-cdn.example/");
            return data;
        }
    }
}
