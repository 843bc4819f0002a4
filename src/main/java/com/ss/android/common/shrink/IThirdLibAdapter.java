/*
 * Declares what an adapter provides; CoreThirdLibManager forwards five of these calls to a loaded
 * instance, and CoreThirdLibAdapter gives logging defaults for them.
 */
package com.ss.android.common.shrink;

import android.content.Context;

import java.util.List;

import org.json.JSONObject;

public interface IThirdLibAdapter {
  JSONObject getBDLocationData();
  void baiduTryLocale(boolean requestInter);
  List<String> doJsop(byte[] data, String key);
  void doNbsNewLens(Context context);
  void doPlugInstall(Context context, Object plugin);
  long getBaiduBDLocTime();
  Object getBaiduLocalSingleHelper(Context context);
  boolean isDataNew(Long mBdLockCacheTime);
}
