/*
 * Gives logging-only defaults for five IThirdLibAdapter methods: each writes an info line when
 * debug logging is on, then returns null, zero or false, or nothing for the void one.
 */
package com.ss.android.common.shrink;

import android.content.Context;

import com.bytedance.common.utility.Logger;

import org.json.JSONObject;

/**
 * Abstract because the interface's three other methods are not implemented here, so a concrete
 * subclass must supply them and may override any default.
 */
public abstract class CoreThirdLibAdapter implements IThirdLibAdapter {
  @Override
  public JSONObject getBDLocationData() {
    if (Logger.debug()) {
      Logger.i("ThirdLibAdapter", "ThirdLibAdapter getBDLocationData");
    }
    return null;
  }

  @Override
  public void baiduTryLocale(boolean requestInter) {
    if (Logger.debug()) {
      Logger.i("ThirdLibAdapter", "ThirdLibAdapter baiduTryLocale");
    }
  }

  @Override
  public long getBaiduBDLocTime() {
    if (Logger.debug()) {
      Logger.i("ThirdLibAdapter", "ThirdLibAdapter getBaiduBDLocTime");
    }
    return 0;
  }

  @Override
  public Object getBaiduLocalSingleHelper(Context context) {
    if (Logger.debug()) {
      Logger.i("ThirdLibAdapter", "ThirdLibAdapter getBaiduLocalSingleHelper");
    }
    return null;
  }

  @Override
  public boolean isDataNew(Long bdLockCacheTime) {
    if (Logger.debug()) {
      Logger.i("ThirdLibAdapter", "ThirdLibAdapter isDataNew");
    }
    return false;
  }

}
