/*
 * Decides a user's role in a chat by matching a user id against ChatInfo's leaders. A match means
 * the user is not a viewer, and that leader's role number is looked up in the roles list for a
 * display name. The one-argument overloads read login state and user id from SpipeDataProxy and
 * delegate.
 */
package com.ss.android.livechat.chat.utils;

import com.ss.android.livechat.chat.message.model.ChatMessage;
import com.ss.android.livechat.chat.model.ChatInfo;
import com.ss.android.proxy.SpipeDataProxy;

/**
 * 对当前用户身份的判定 <br/>
 * 保证所有的判定都在这个类里面 <br/>
 * 暴露出去的接口尽量不要暴露 包含传参的接口
 *
 */
public class ActorHelper {

  /**
   * 判定当前用户是否是普通观众
   */
  public static boolean isViewer(ChatInfo chatInfo) {
    if (!SpipeDataProxy.getInstance().isLogin()) {
      // 未登陆 默认是 Viewer
      return true;
    }
    long userId = SpipeDataProxy.getInstance().getUserId();
    return isViewer(chatInfo, userId);
  }

  /**
   * 判定该用户是否是普通观众
   */
  public static boolean isViewer(ChatInfo chatInfo, long userId) {
    // Null chatInfo or leaders, or no leader with this uid, leaves the user a viewer. For example,
    // uid 7 with leaders 3 and 5 returns true.
    boolean isViewer = true;
    if (null == chatInfo || null == chatInfo.getLeaders()) {
      return true;
    }
    for (ChatInfo.Leader leader : chatInfo.getLeaders()) {
      if (userId == leader.getUid()) {
        isViewer = false;
        break;
      }
    }
    return isViewer;
  }

  /**
   * 给出当前用户身份名 仅登陆的时候 有效
   */
  public static String getRoleName(ChatInfo chatInfo) {
    String roleName = "";
    if (SpipeDataProxy.getInstance().isLogin()) {
      // 仅登陆状态
      long userId = SpipeDataProxy.getInstance().getUserId();
      roleName = getRoleName(chatInfo, userId);
    }
    return roleName;
  }

  /**
   * 给出当前用户身份名
   */
  public static String getRoleName(ChatInfo chatInfo, long userId) {
    String roleName = "";
    if (null == chatInfo || null == chatInfo.getLeaders() || null == chatInfo.getRoles()) {
      return roleName;
    }
    // If a matching leader's role has no Role entry, the search goes on through later leaders and
    // returns "" if none match.
    for (ChatInfo.Leader leader : chatInfo.getLeaders()) {
      if (userId == leader.getUid()) {
        for (ChatInfo.Role role : chatInfo.getRoles()) {
          if (leader.getRole() == role.getRole()) {
            return role.getName();
          }
        }
      }
    }
    return roleName;
  }

  /**
   * 判定消息是否为我发送
   */
  public static boolean isMine(ChatMessage message) {
    if (null == message) {
      return false;
    }
    return isMine(message.getUid());
  }

  /**
   * 判定 uid是否为我
   */
  public static boolean isMine(long uid) {
    if (!SpipeDataProxy.getInstance().isLogin()) {
      return false;
    }
    return SpipeDataProxy.getInstance().getUserId() == uid;
  }
}
