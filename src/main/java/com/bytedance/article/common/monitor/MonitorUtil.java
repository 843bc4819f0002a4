/*
 * Reports native library load results as soload service status events. When MonitorToutiao has no
 * instance yet, each result is kept in a static list instead. MonitorToutiao.init later replays
 * that list through monitorStatusRate on a background thread and clears it.
 */
package com.bytedance.article.common.monitor;

import android.text.TextUtils;

import com.bytedance.common.utility.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 针对monitor工程的调用封装成一个utils
 */
public class MonitorUtil {
    /**
     * 针对so load 单独监测
     */
    public static void monitorSoLoad(String soname, boolean isSucc) {
        // An empty library name is ignored.
        if (!TextUtils.isEmpty(soname)) {
            try {
                JSONObject logEx = new JSONObject();
                logEx.put("soName", soname);
                // Success becomes status 1 and failure becomes status 0.
                int st = isSucc ? 1 : 0;
                Logger.d("soloadmonitor", soname + st);
                if (MonitorToutiao.getInstance() == null) {
                    // The service name is always soload. The library name travels only inside the
                    // extras JSON.
                    sSoLoadList.add(new SoLoadMonitor("soload",st,logEx));
                } else {
                    MonitorToutiao.monitorStatusRate("soload",st,logEx);
                }
            } catch (Throwable throwable) {

            }
        }
    }

    /**
     * A plain ArrayList that is read by the replay thread in MonitorToutiao.
     */
    private static List<SoLoadMonitor> sSoLoadList = new ArrayList<SoLoadMonitor>();

    public static List getSoLoadList() {
        return sSoLoadList;
    }

    public static void cleanSoLoadList() {
        sSoLoadList.clear();
    }

    public static class SoLoadMonitor {
        public String soName;
        public int st;
        public JSONObject logExtr;

        public SoLoadMonitor(String soName, int st, JSONObject jsonObject) {
            this.soName = soName;
            this.st = st;
            this.logExtr = jsonObject;
        }
    }

}
