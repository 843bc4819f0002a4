/*
 * Presents a live chat page. It loads the live's info through ChatDataProvider, runs the periodic
 * pull whose interval comes from that info and from later stream updates, and reacts to chat bar
 * actions. Info results arrive as messages on a main-looper WeakHandler and pass through handleMsg
 * to onGetInfo. onGetInfo stores mChatInfo, which onStateChange, onSendMessage and
 * onRecodeVoiceMessage later read. Like and follow actions update the view at once or in their
 * callbacks, and failures are rolled back or reported to the monitor. Camera and album launches
 * are gated on runtime permissions and need the context to be a LiveChatActivity.
 */
package com.ss.android.livechat.mvp.presenter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import com.bytedance.article.common.monitor.MonitorToutiao;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.common.app.permission.PermissionsManager;
import com.ss.android.common.app.permission.PermissionsResultAction;
import com.ss.android.common.callback.SSCallback;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.livechat.R;
import com.ss.android.livechat.chat.app.LiveChatActivity;
import com.ss.android.livechat.chat.message.model.ChatMessage;
import com.ss.android.livechat.chat.model.ChatInfo;
import com.ss.android.livechat.chat.model.Stream;
import com.ss.android.livechat.chat.net.model.ResponseData;
import com.ss.android.livechat.chat.net.model.ResultData;
import com.ss.android.livechat.chat.utils.ChatInfoDataManager;
import com.ss.android.livechat.chat.utils.ModelAdapterHelper;
import com.ss.android.livechat.chat.widget.AudioRecodeView;
import com.ss.android.livechat.chat.widget.BaseChatBar;
import com.ss.android.livechat.constant.ChatConstants;
import com.ss.android.livechat.media.MediaIntentParam;
import com.ss.android.livechat.media.album.app.AlbumActivity;
import com.ss.android.livechat.media.camera.app.CameraActivity;
import com.ss.android.livechat.mvp.listener.OnLiveStateChangeListener;
import com.ss.android.livechat.mvp.model.ChatDataProvider;
import com.ss.android.livechat.mvp.view.ILiveChatActivity;
import com.ss.android.livechat.utils.EventHelper;
import com.ss.android.livechat.utils.UiUtils;
import com.ss.android.proxy.AccountManagerProxy;
import com.ss.android.proxy.ConcernTypeConfigProxy;
import com.ss.android.proxy.SpipeDataProxy;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveChatPresenter extends LiveChatMvpPresenter<ILiveChatActivity>
        implements WeakHandler.IHandler, BaseChatBar.ChatBarListener, OnLiveStateChangeListener {
    /**
     * Bound to the main looper, so handleMsg and the 300 ms delayed runnable in onSendMessage run
     * on the UI thread.
     */
    private WeakHandler mHandler = new WeakHandler(Looper.getMainLooper(), this);
    /**
     * Null until the first usable info result reaches onGetInfo; it is read by stream updates and
     * when building outgoing text and audio messages.
     */
    private ChatInfo mChatInfo = null;
    /**
     * 当前赞的数量
     */
    private long mCurLikeNum = 0;
    /**
     * Last known pull interval, taken from ChatInfo and then from each Stream, and pushed into
     * ChatInfoDataManager as the poll interval.
     */
    private int mRefreshInterval;
    private ChatDataProvider mChatDataProvider;

    public LiveChatPresenter(Context context) {
        super(context);
        mChatDataProvider = ChatDataProvider.inst(getContext());
    }

    @Override
    public void onCreate(Bundle args, Bundle savedInstanceState) {
        super.onCreate(args, savedInstanceState);
    }

    /**
     * 获取活动信息相关的信息
     */
    public void getPageInfo() {
        // checkNet also toggles the no-network view, so with no connection the loading view is
        // never shown and no request is made.
        if (checkNet()) {
            if (getMvpView() != null) {
                getMvpView().showLoadingView();
                // The result arrives on mHandler as MSG_CHAT_INFO_SUCCESS or MSG_CHAT_INFO_ERROR
                // and is handled in handleMsg.
                mChatDataProvider.getChatInfo(mHandler);
            }
        }
    }

    /**
     * 开启pull 流程
     */
    public void startPull() {
        mChatDataProvider.startPull();
    }

    /**
     * 结束pull 的流程
     */
    public void stopPull() {
        mChatDataProvider.stopPull();
    }

    /**
     * 重新开启pull
     *
     * @param interval 下次重试的间隔
     */
    public void restartPullIfNeed(long interval) {
        mChatDataProvider.restartPullIfNeed(interval);
    }


    private boolean checkNet() {
        // Returns the network state and keeps the no-network view in step with it; it calls
        // getMvpView() directly, so it expects a view to be attached.
        boolean connect = NetworkUtils.isNetworkAvailable(getContext());
        if (connect) {
            getMvpView().hideNoNetView();
        } else {
            getMvpView().showNoNetView();
        }
        return connect;
    }

    /**
     * Sends an analytics event with value 0 through EventHelper.
     */
    private void onEvent(@NonNull String tag, @NonNull String label) {
        EventHelper.onEvent(getContext(), tag, label, 0L);
    }

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            // What MSG_CHAT_INFO_SUCCESS carries is a ResultData whose data is a ChatInfo. Any other
            // payload is silently ignored.
            case ChatConstants.MSG_CHAT_INFO_SUCCESS:
                // instanceof already rejects null, so each of these checks comes down to its type
                // test.
                if (msg.obj != null && msg.obj instanceof ResultData) {
                    ResultData resultData = (ResultData) msg.obj;
                    Object object = resultData.getData();

                    if (object != null && object instanceof ChatInfo) {
                        ChatInfo chatInfo = (ChatInfo) object;
                        onGetInfo(chatInfo);
                    }
                }
                break;
            // MSG_CHAT_INFO_ERROR handles a failed info request. Non-empty tips mean the live is
            // unshelved: they are shown and the monitor report is skipped.
            case ChatConstants.MSG_CHAT_INFO_ERROR:
                // With no view attached or an unexpected payload, the view is left alone but the
                // failure is still reported below.
                if (hasMvpView() && msg.obj != null && msg.obj instanceof ResultData) {
                    ResultData resultData = (ResultData) msg.obj;
                    ResponseData responseData = resultData.getResponseData();
                    if (responseData != null) {
                        String tips = responseData.getTips();
                        if (!StringUtils.isEmpty(tips)) {
                            getMvpView().showLiveUnshelveTips(tips);
                            return;
                        }
                        // Reached only when tips are empty: the loading view is replaced by the
                        // no-network view.
                        getMvpView().hideLoadingView();
                        getMvpView().showNoNetView();
                    }
                }

                // 数据上报
                JSONObject jsObject = new JSONObject();
                try {
                    jsObject.put("live_id", ChatInfoDataManager.getInstance().getLiveId());
                    // Reports status 0 for ttlive_info, tagged with the current live id.
                    MonitorToutiao.monitorStatusRate("ttlive_info", 0, jsObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 处理获取信息
     *
     * @param chatInfo
     */
    private void onGetInfo(ChatInfo chatInfo) {
        // A null info or a detached view drops the result without storing it, so mChatInfo keeps
        // its previous value.
        if (chatInfo == null) {
            return;
        }

        if (!hasMvpView()) {
            return;
        }

        mChatInfo = chatInfo;
        getMvpView().hideLoadingView();

        // The field is updated before restartPullIfNeed and setPollInterval, and both use the
        // interval from this info.
        if (mRefreshInterval != mChatInfo.getRefreshInterval()) {
            mRefreshInterval = mChatInfo.getRefreshInterval();
        }

        // 重新开启pull 流程， 更新间隔时间
        restartPullIfNeed(mChatInfo.getRefreshInterval());

        // 更新ChatInfo 数据，刷新时间
        ChatInfoDataManager.getInstance().setPollInterval(mRefreshInterval);
        // init runs last, after the loading view is hidden and the pull has been given the new
        // interval.
        getMvpView().init(chatInfo);
    }

    /**
     * 处理状态的更新
     *
     * @param stream
     */
    @Override
    public void onStateChange(Stream stream) {
        // mChatInfo must already hold the info stored by onGetInfo, because its status, display
        // text and participation flag are overwritten from the stream.
        if (stream == null) {
            return;
        }

        //更新chatInfo的信息
        mChatInfo.setStatus(stream.getStatus());
        mChatInfo.setStatusDisplay(stream.getStatusDisplay());
        mChatInfo.setParticipated(stream.getParticipated());
        // Only a changed interval restarts the pull, so repeated updates with the same interval
        // leave the schedule untouched.
        if (mRefreshInterval != stream.getRefreshInterval()) {
            mRefreshInterval = stream.getRefreshInterval();
            ChatInfoDataManager.getInstance().setPollInterval(mRefreshInterval);
            // 刷新时间有变化时重新开启pull
            restartPullIfNeed(mRefreshInterval);
        }

        //更新点赞数量
        if (mCurLikeNum < stream.getInfiniteLike()) {
            // The like count only moves up: with 12 local likes and a stream value of 11, 12 is
            // kept, so taps counted by onLike are not undone by a lagging stream.
            mCurLikeNum = stream.getInfiniteLike();
        }

        // 拿的是stream 的数据
        if (hasMvpView()) {
            getMvpView().updateLikeNum(mCurLikeNum);
            // The animated count is narrowed to int before it is passed to performOtherLike.
            int animateLikeNum = (int) stream.getAnimateLikeNum();
            getMvpView().performOtherLike(animateLikeNum);
            getMvpView().updateStateByStream(stream);
        }

        // 更新ChatInfoDataManger状态
        ChatInfoDataManager.getInstance().setStatus(mChatInfo.getStatus());
    }

    /**
     * ChatBar 的点击监听器
     */
    @Override
    public void onClickMenu(int type) {
        // Menu type 0 opens the camera, type 1 opens the album, and type 2 (voice) asks for the
        // microphone the hold-to-talk button records from.
        switch (type) {
            case 0:
                checkPermissionForCamera();
                EventHelper.onEvent(getContext(), "liveshot", "click", 0L);
                break;
            case 1:
                checkPermissionForAlbum();
                EventHelper.onEvent(getContext(), "livelocal", "open_album", 0L);
                break;
            case 2:
                checkPermissionForAudio();
                EventHelper.onEvent(getContext(), "liveaudio", "audio_click", 0L);
                break;
            default:
                break;
        }
    }

    private void checkPermissionForCamera() {

        // Below Android M, permissions are granted at install time, so the camera opens directly.
        // On M and above the request is made only when the context is a LiveChatActivity;
        // otherwise nothing opens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (LiveChatActivity.class.isInstance(getContext())) {
                LiveChatActivity baseActivity = (LiveChatActivity) getContext();
                PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(baseActivity,
                        new String[] {
                                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO
                        },
                        new PermissionsResultAction() {
                            @Override
                            public void onGranted() {
                                onClickCamera();
                            }

                            @Override
                            public void onDenied(String permission) {
                            }
                        });
            }
        } else {
            onClickCamera();
        }
    }

    private void checkPermissionForAlbum() {
        // Same gating as the camera, but it asks only for read access to storage before opening
        // the album.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (LiveChatActivity.class.isInstance(getContext())) {
                LiveChatActivity baseActivity = (LiveChatActivity) getContext();
                PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(baseActivity,
                        new String[] {
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        },
                        new PermissionsResultAction() {
                            @Override
                            public void onGranted() {
                                onClickPhoto();
                            }

                            @Override
                            public void onDenied(String permission) {
                            }
                        });
            }
        } else {
            onClickPhoto();
        }
    }

    private void checkPermissionForAudio() {
        // Unlike the camera and album paths, no SDK check is made here, so PermissionsManager is
        // asked on every version.
        if (LiveChatActivity.class.isInstance(getContext())) {
            PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult((LiveChatActivity) getContext(),
                    new String[] {
                            Manifest.permission.RECORD_AUDIO
                    },
                    new PermissionsResultAction() {
                        @Override
                        public void onGranted() {
                        }

                        @Override
                        public void onDenied(String permission) {
                        }
                    });
        }
    }

    public void onClickCamera() {
        // The result returns to LiveChatActivity under request code 8194. The extras pass an
        // output URI from MediaIntentParam and ask for the back camera.
        Intent intent = new Intent(getContext(), CameraActivity.class);
        intent.putExtra("default_show_capture_media_type", 2);
        intent.putExtra("media_type", 3);
        intent.putExtra("out_put_uri", MediaIntentParam.createUri());
        intent.putExtra("is_open_back_camera", true);
        if (LiveChatActivity.class.isInstance(getContext())) {
            ((LiveChatActivity) getContext()).startActivityForResult(intent, 8194);
        }
    }


    public void onClickPhoto() {
        // The result returns to LiveChatActivity under request code 8195, and 9 is passed as
        // album_select_number.
        Intent intent = new Intent(getContext(), AlbumActivity.class);
        intent.putExtra("album_select_number", 9);
        intent.putExtra("media_type", 3);
        if (LiveChatActivity.class.isInstance(getContext())) {
            ((LiveChatActivity) getContext()).startActivityForResult(intent, 8195);
        }
    }


    /**
     * @param message
     * @return true：跳转过去发送消息了 false:没有跳转过去发送消息
     */
    @Override
    public boolean onSendMessage(final String message) {
        // Ends false when the login flow is launched and true when the message is queued for
        // display.
        boolean jumpToLoginActivity = false;
        //聊天消息上传举事处理
        if (!SpipeDataProxy.getInstance().isLogin() && LiveChatActivity.class.isInstance(getContext())) {
            // Taken only when the context is a LiveChatActivity; a logged-out user in any other
            // context falls through to the display branch.
            AccountManagerProxy.instance().loginWithMobile(getContext(), null, -1);
            jumpToLoginActivity = false;
        } else {
            // The text becomes a ChatMessage 300 ms later, built from mChatInfo as it is at that
            // moment, and is shown only if a view is still attached.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 得先转化好
                    ChatMessage textMessage = ModelAdapterHelper.getTextMessage(mChatInfo, message);
                    if (hasMvpView()) {
                        getMvpView().showChatMessage(textMessage);
                    }
                }
            }, 300);
            jumpToLoginActivity = true;
        }

        return jumpToLoginActivity;
    }

    /**
     * 发送语音消息
     *
     * @param audioInfo
     */
    @Override
    public void onRecodeVoiceMessage(AudioRecodeView.AudioInfo audioInfo, boolean isStart) {
        // Only the end of a recording (isStart false) produces an audio message; the start call
        // has no effect.
        if (!isStart) {
            // 得先转化好
            ChatMessage audioMessage = ModelAdapterHelper.getAudioMessage(mChatInfo, audioInfo);
            if (hasMvpView()) {
                getMvpView().showChatMessage(audioMessage);
            }
        }
    }

    /**
     * 处理点击分享事件
     */
    @Override
    public void onClickShare() {
        if (hasMvpView()) {
            getMvpView().showShareMenu();
        }
    }

    /**
     * 处理点赞事件
     */
    @Override
    public void onLike() {
        // 数据的打点
        long liveId = ChatInfoDataManager.getInstance().getLiveId();
        EventHelper.onEvent(getContext(), "live", "zan_click", liveId, 0);

        // 更新UI的逻辑
        mCurLikeNum++;
        // The count is raised and shown before the request goes out, and the callback lowers it
        // again on failure. So 10 shows 11 at once and returns to 10 if the request fails.
        if (hasMvpView()) {
            getMvpView().updateLikeNum(mCurLikeNum);
            getMvpView().showLikeAnimation();
        }

        // 执行网络请求
        mChatDataProvider.performLike(new SSCallback() {
            @Override
            public Object onCallback(Object... args) {
                // The first callback argument is the request outcome, unboxed to boolean.
                boolean result = (boolean) args[0];
                // 请求失败时回退点赞数
                if (!result) {
                    mCurLikeNum--;
                    if (hasMvpView()) {
                        getMvpView().updateLikeNum(mCurLikeNum);
                    }
                }
                return null;
            }
        });
    }

    /**
     * 处理关注
     *
     * @param isTop    关注按钮是否在Top位置
     * @param chatInfo 当前chatInfo数据
     */
    public void onClickFollow(final boolean isTop, final ChatInfo chatInfo) {
        long liveId = ChatInfoDataManager.getInstance().getLiveId();
        // The callback judges by chatInfo as it was before the request and flips isFollowed only
        // on success.
        mChatDataProvider.performFollow(isTop, chatInfo, new SSCallback() {
            @Override
            public Object onCallback(Object... args) {
                String eventState = "live";
                String label = null;
                boolean result = (boolean) args[0];
                // On success the guide dialog and a success label appear only when the live was
                // not followed before, that is, for a new follow; an unfollow sets no label.
                if (result) {
                    //在订阅成功的情况下，判断原有状态
                    if (!chatInfo.isFollowed()) {
                        if (isTop) {
                            label = "reserse_success";
                        } else {
                            label = "reserse_low_success";
                        }

                        // 展示关注信息
                        if (ConcernTypeConfigProxy.getInstance().getArchitecture() == 2) {
                        }
                        if (hasMvpView()) {
                            getMvpView().showConcernGuideDialog();
                        }
                    }
                    //更新取反
                    chatInfo.setFollowed(!chatInfo.isFollowed());
                } else {
                    //在网络请求不成功的情况下
                    if (chatInfo.isFollowed()) {
                        //check 此刻chatInfo 状态, 获取失败,当前时刻，订阅成功, 取关失败
                        UiUtils.showToast(getContext(), R.string.live_chat_unfollow_error);
                        if (isTop) {
                            label = "reserse_cancel_fail";
                        } else {
                            label = "reserse_low_cancel_fail";
                        }
                    } else {
                        // check 此刻是获取失败，当前时刻未订阅，订阅失败
                        UiUtils.showToast(getContext(), R.string.live_chat_follow_error);
                        if (isTop) {
                            label = "reserse_fail";
                        } else {
                            label = "reserse_low_fail";
                        }
                    }
                    // After a failure the view is re-synced with the unchanged followed flag, and
                    // status 0 is reported for ttlive_follow.
                    if (hasMvpView()) {
                        getMvpView().updateFollowStatus(chatInfo.isFollowed());
                    }

                    JSONObject jsObject = new JSONObject();
                    try {
                        jsObject.put("live_id", ChatInfoDataManager.getInstance().getLiveId());
                        MonitorToutiao.monitorStatusRate("ttlive_follow", 0, jsObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The event is sent for every outcome, with the label chosen above.
                onEvent(eventState, label);
                return null;
            }
        });
    }
}
