package com.ss.android.share;

/**
 * 分享弹框的类型（策略）
 */
public enum ShareDialogType {
    DEFAULT ,//默认
    DETAIL_ACTION,//字体设置 昼夜夜间模式
    QUESTION_STATUS,//相当于默认模式 多添加两个'邀请回答' '修改问题'
    ANSWER_LIST ,//回答列表 只有两个按钮'邀请回答' '修改问题'
    PROFILE //个人信息页
}
