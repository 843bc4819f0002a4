package com.ss.android.common.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 需要权限 android.permission.READ_PHONE_STATE
 */
public class SysUtils {

  public static String getPhoneNumber(Context context) {
    String phoneNumber = "";
    try {
      TelephonyManager telephonyManager = (TelephonyManager) context
          .getSystemService(Context.TELEPHONY_SERVICE);// 取得相关系统服务
      phoneNumber = telephonyManager.getLine1Number();
    } catch (Exception e) {
      e.printStackTrace();
    }

    return phoneNumber;
  }
}
