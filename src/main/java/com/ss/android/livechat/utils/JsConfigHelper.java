/*
 * Keeps JS SDK configuration for each partner domain and client id, fetched from the server,
 * served from an in-memory cache and refreshed through an AsyncLoader. getConfig answers from the
 * cache or queues a load and returns null; the loader calls loadConfig through doInBackground and
 * passes the result to onConfigLoaded, which stamps and caches it and notifies
 * BaseTTAndroidObject. A caller that got null therefore sees the config only on a later call or
 * through that notification.
 */
package com.ss.android.livechat.utils;

import android.content.Context;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.collection.MaxSizeLinkedHashMap;
import com.ss.android.common.AbsApiThread;
import com.ss.android.common.load.AsyncLoader;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.model.JsConfigItem;
import com.ss.android.newmedia.AbsConstants;
import com.ss.android.proxy.NetworkUtilsProxy;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsConfigHelper {

    private static JsConfigHelper sInstance;
    
    private final Context mContext;
    private final MaxSizeLinkedHashMap<String, JsConfigItem> mCache;
    /**
     * Sentinel for keys that cannot be built; isErrorConfig compares by identity, so only this
     * exact instance counts as an error.
     */
    private final JsConfigItem mErrorConfig;
    private AsyncLoader.LoaderProxy<String, String, String, Void, JsConfigItem> mProxy;
    private AsyncLoader<String, String, String, Void, JsConfigItem> mLoader;
    
    public static synchronized JsConfigHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new JsConfigHelper(context);
        }
        return sInstance;
    }
    
    private JsConfigHelper(Context context) {
        // Holds the application context rather than the caller's, so the singleton does not keep
        // an Activity alive.
        mContext = context.getApplicationContext();
        mCache = new MaxSizeLinkedHashMap<String, JsConfigItem>(16, 16);
        mErrorConfig = new JsConfigItem("", null, null);
        
        mProxy = new AsyncLoader.LoaderProxy<String, String, String, Void, JsConfigItem> () {

            @Override
            public JsConfigItem doInBackground(String key, String loaderData, String loadExtra) {
                return loadConfig(key, loaderData, loadExtra);
            }

            @Override
            public void onLoaded(String key, String loaderData, String loadExtra, Void loadResult,
                    JsConfigItem data) {
                onConfigLoaded(key, data, loaderData);
            }
            
        };
        mLoader = new AsyncLoader<String, String, String, Void, JsConfigItem> (16, 2, mProxy);
    }
    
    /**
     * Returns the error sentinel for an empty key, a cached item under ten minutes old, or one
     * under twenty minutes old while offline; anything else yields null and, if online, queues a
     * reload. Example: an item fetched 15 minutes ago gives null plus a reload when online, but is
     * returned from the cache when offline.
     */
    public JsConfigItem getConfig(String partnerDomain, String clientId) {
        JsConfigItem config = null;
        String key = JsConfigItem.buildKey(partnerDomain, clientId);
        if (StringUtils.isEmpty(key)) {
            config = mErrorConfig;
        } else {
            config = mCache.get(key);
            long now = System.currentTimeMillis();
            boolean hasNetwork = NetworkUtils.isNetworkAvailable(mContext);
            if (config != null && (now - config.fetchTime < 10 * 60 * 1000
                    || !hasNetwork && (now - config.fetchTime < 20 * 60 * 1000))) {
                // use cache
            } else {
                config = null;
                if (hasNetwork) {
                    // partnerDomain and clientId travel as loader data and extra, and arrive in
                    // loadConfig in that order.
                    mLoader.loadData(key, partnerDomain, clientId, null);
                }
            }
        }
        return config;
    }
    
    boolean isErrorConfig(JsConfigItem config) {
        return mErrorConfig == config;
    }
    
    /**
     * Called from the loader; returns null for a missing parameter, an empty response, a failed
     * API status or a response without a data object.
     */
    JsConfigItem loadConfig(String key, String partnerDomain, String clientId) {
        if (StringUtils.isEmpty(partnerDomain) || StringUtils.isEmpty(clientId)) {
            return null;
        }
        
        JsConfigItem config = null;
        try {
            String url = AbsConstants.JS_SDK_CONFIG_URL;
            UrlBuilder builder = new UrlBuilder(url);
            builder.addParam("client_id", clientId);
            builder.addParam("partner_domain", partnerDomain);
            url = builder.build();
            String response = NetworkUtilsProxy.getInstance().executeGet(-1, url);
            if (StringUtils.isEmpty(response)) {
                return null;
            }
            
            JSONObject object = new JSONObject(response);
            if (!AbsApiThread.isApiSuccess(object)) {
                return null;
            }
            
            JSONObject data = object.optJSONObject("data");
            if (data != null) {
                config = new JsConfigItem(key, partnerDomain, clientId);
                extractStringList(data.optJSONArray("call"), config.callList);
                extractStringList(data.optJSONArray("info"), config.infoList);
                extractStringList(data.optJSONArray("event"), config.eventList);
            }
        } catch (Exception e) {
            // ignored, the item built so far is returned
        }
        
        return config;
    }
    
    /**
     * Appends each non-empty string of the array to list in order; a null array or list leaves the
     * list unchanged.
     */
    private void extractStringList(JSONArray array, List<String> list) {
        if (array == null || list == null) {
            return;
        }
        
        final int count = array.length();
        for (int i = 0; i < count; i++) {
            String str = array.optString(i);
            if (!StringUtils.isEmpty(str)) {
                list.add(str);
            }
        }
    }
    
    /**
     * Receives the loader's result; a null config is not cached, but BaseTTAndroidObject is still
     * notified with it.
     */
    void onConfigLoaded(String key, JsConfigItem config, String partnerDomain) {
        if (key == null) {
            return;
        }
        
        if (config != null) {
            // The fetchTime set here is what getConfig's ten and twenty minute checks measure
            // against.
            config.fetchTime = System.currentTimeMillis();
            mCache.put(key, config);
        }
        BaseTTAndroidObject.onJsConfigLoaded(key, config, partnerDomain);
    }
}
