/*
 * Forwards location calls to an adapter built by reflection from a configured class name,
 * answering null, zero or false when no adapter was loaded. A subclass instance is registered with
 * setInstance and fetched with inst. setThirdLibAdapterClass must run before the first forwarding
 * call, because each such call first runs tryResolveImpl, which tries loading only once.
 */
package com.ss.android.common.shrink;

import android.content.Context;
import android.util.Log;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;

import org.json.JSONObject;

public abstract class CoreThirdLibManager implements IThirdLibAdapter {
  /**
   * Stays null until setInstance runs; inst throws on a null value because instanceof is false for
   * null.
   */
  protected static CoreThirdLibManager sInstance = null;

  public void setThirdLibAdapterClass(String impl) {
    sThirdLibAdapterClass = impl;
  }

  // Instantiates the configured adapter class by reflection, only on the first call.
  protected synchronized void tryResolveImpl() {
    if (!sImplResolved) {
      // The flag is set before trying, so an empty name or a failed load on the first call is
      // never retried; being static, it also keeps later manager instances from loading their own
      // adapter.
      sImplResolved = true;
      if (!StringUtils.isEmpty(sThirdLibAdapterClass)) {
        try {
          Class<?> clz = Class.forName(sThirdLibAdapterClass);
          Object instance = clz.newInstance();
          // An instance of another type is dropped, so mThirdLibAdapter stays null even though the
          // done message is logged.
          if (instance instanceof IThirdLibAdapter) {
            mThirdLibAdapter = (IThirdLibAdapter) instance;
          }
          Logger.d("ThirdLibManager", "load ThirdLibAdapter done: ");
        } catch (Throwable t) {
          Logger.w("ThirdLibManager", "load ThirdLibAdapter exception: " + t);
        }
      }
    }
  }

  public static void setInstance(CoreThirdLibManager inst) {
    sInstance = inst;
  }

  public static CoreThirdLibManager inst() {
    if (sInstance instanceof CoreThirdLibManager) {
      return sInstance;
    }
    throw new IllegalStateException("CoreThirdLibManager not init or invalid");
  }

  private static String sThirdLibAdapterClass = null;
  private static boolean sImplResolved = false;
  protected IThirdLibAdapter mThirdLibAdapter;


  @Override
  public JSONObject getBDLocationData() {
    tryResolveImpl();
    if (Logger.debug()) {
      Log.i("ThirdLibManager", "ThirdLibManager getBDLocationData");
    }
    return mThirdLibAdapter == null ? null : mThirdLibAdapter.getBDLocationData();
  }

  @Override
  public void baiduTryLocale(boolean requestInter) {
    tryResolveImpl();
    if (Logger.debug()) {
      Log.i("ThirdLibManager", "ThirdLibManager baiduTryLocale");
    }
    if (mThirdLibAdapter != null) {
      mThirdLibAdapter.baiduTryLocale(requestInter);
    }
  }

  @Override
  public long getBaiduBDLocTime() {
    tryResolveImpl();
    // Unlike the other methods, this one writes its debug message only when an adapter is present.
    if (mThirdLibAdapter == null) {
      return 0;
    } else {
      if (Logger.debug()) {
        Log.i("ThirdLibManager", "ThirdLibManager getBaiduBDLocTime");
      }
      return mThirdLibAdapter.getBaiduBDLocTime();
    }
  }

  @Override
  public Object getBaiduLocalSingleHelper(Context context) {
    tryResolveImpl();
    if (Logger.debug()) {
      Log.i("ThirdLibManager", "ThirdLibManager getBaiduLocalSingleHelper");
    }
    return mThirdLibAdapter == null ? null : mThirdLibAdapter.getBaiduLocalSingleHelper(context);
  }

  @Override
  public boolean isDataNew(Long bdLockCacheTime) {
    tryResolveImpl();
    if (Logger.debug()) {
      Log.i("ThirdLibManager", "ThirdLibManager isDataNew");
    }
    return mThirdLibAdapter == null ? false : mThirdLibAdapter.isDataNew(bdLockCacheTime);
  }
}
