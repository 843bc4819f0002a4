/*
 * Wraps an ijk or system media player behind a message queue, so that every player call runs on a
 * dedicated "VideoManager" handler thread, and reports results and player events as messages on a
 * handler the caller supplies. Public commands such as setDataSource, prepare, start, pause and
 * seekTo post OP_ messages. handleMsg checks each one against mCurrentState, which follows the
 * usual media player state machine, and moves to STAT_ERROR on a disallowed transition. A typical
 * order is setDataSource, then setSurface or setDisplay, then start; onPrepared posts OP_START
 * once preparation ends. While a release is in flight, commands routed through execAction wait in
 * mPendingActions instead of being posted. Static error counters decide whether later instances
 * pick the ijk player and whether http URLs are rewritten to IP addresses.
 */
package com.ss.android.livechat.video;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.bytedance.article.common.utils.TTUtils;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.livechat.LiveChatApplication;
import com.ss.android.proxy.BaseAppDataProxy;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class SSMediaPlayerWrapper implements WeakHandler.IHandler, IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnSeekCompleteListener,
        IMediaPlayer.OnInfoListener {

    public static final int TYPE_PLAYER_ANDROID = 0;
    public static final int TYPE_PLAYER_IJK = 1;

    private static final String TAG = "SSMediaPlayeWrapper";
    /**
     * Static: every constructor first sets it back to the system type and then picks ijk when it
     * can, so it reflects the most recently built wrapper; increaseNewPlayerFailTime reads it.
     */
    public static int mediaPlayerType = TYPE_PLAYER_ANDROID; //player类型
    private IMediaPlayer mMediaPlayer = null;

    /**
     * Handler on this wrapper's "VideoManager" thread; every OP_ message, and the player calls it
     * triggers, runs there in posting order.
     */
    private Handler mOpHandler;
    /**
     * Supplied by the caller; it receives the CALLBACK_ messages plus the replies to
     * OP_REQUEST_DURATION and OP_REQUEST_CUR_POSITION.
     */
    private Handler mCallbackHandler;

    private boolean mLooping = false;
    /**
     * Limits CALLBACK_ON_STATE_ERROR to one report per player instance; initMediaPlayer clears it
     * whenever it creates a new player.
     */
    private boolean mLogStateError = false; //是否已上报状态错误

    /**
     * Message codes handled on the operation thread by handleMsg.
     */
    private static final int OP_START = 100;
    private static final int OP_PAUSE = 101;
    private static final int OP_RESET = 102;
    private static final int OP_RELEASE = 103;
    private static final int OP_PREPARE_ASYNC = 104;
    private static final int OP_STOP = 105;
    private static final int OP_SEEKTO = 106;

    private static final int OP_SET_DATASOURCE = 107;

    /**
     * Public because the reply posted to the callback handler reuses the same what value and
     * carries the result as obj.
     */
    public static final int OP_REQUEST_DURATION = 108;
    public static final int OP_REQUEST_CUR_POSITION = 109;

    private static final int OP_SET_DISPLAY = 110;
    private static final int OP_SET_SURFACE = 111;

    /**
     * These mirror the media player state machine; handleMsg checks each operation against them
     * before calling the player.
     */
    private static final int STAT_ERROR = 200;
    private static final int STAT_IDLE = 201;
    public static final int STAT_INITIALIZED = 202;
    private static final int STAT_END = 203;
    public static final int STAT_PREPARED = 205;
    public static final int STAT_STARTED = 206;
    public static final int STAT_PAUSED = 207;
    public static final int STAT_STOPPED = 208;
    public static final int STAT_PLAYBACK_COMPLETE = 209;


    /**
     * what values posted to the callback handler.
     */
    public static final int CALLBACK_ON_BUFFERING_UPDATE = 301;
    public static final int CALLBACK_ON_COMPLETE = 302;
    public static final int CALLBACK_ON_ERROR = 303;
    public static final int CALLBACK_ON_INFO = 304;
    public static final int CALLBACK_ON_PREPARE = 305;
    public static final int CALLBACK_ON_SEEK_COMPLETE = 306;
    public static final int CALLBACK_ON_START = 307;
    public static final int CALLBACK_ON_STATE_ERROR = 308; //状态发生错误
    public static final int CALLBACK_ON_RELEASED = 309; //资源已经释放
    public static final int CALLBACK_ON_MP_EXCEPTION = 310; //播放器操作异常

    /**
     * Actions deferred while mIsReleasing is set; they run only when execPendingActions is called.
     */
    private ArrayList<Runnable> mPendingActions;
    private boolean mExecutingActions;
    /**
     * Set by release just before OP_RELEASE is posted and cleared by handleMsg once the player is
     * released; while it is set, execAction queues actions instead of running them.
     */
    private boolean mIsReleasing;
    //默认IDLE
    private int mCurrentState = STAT_IDLE;

    private boolean mIsVolumeChanged = false;
    /**
     * Music stream volume saved by setVolume when needSaved is true; resetVolume restores it when
     * CALLBACK_ON_RELEASED is sent.
     */
    private int mLastVolume;

    /**
     * Set by pause so that isPlaying and isPaused change at once, and so that onPrepared pauses
     * instead of starting; start and a completed pause clear it.
     */
    private boolean hasPendingPauseCommand;

    //累计使用新建使用遇到的错误
    public static int newPlayerFailTime = 0;

    /**
     * Property keys that setQuietPlay passes to the ijk player's setPropertyLong to close or open
     * its audio stream.
     */
    public static final int IJK_CLOSE_AUDIO_STREAM = 20201;
    public static final int IJK_OPEN_AUDIO_STREAM = 20202;

    /**
     * Seek target applied once, right after the first start that follows start(true, ...);
     * handleMsg seeks only for values above 0.
     */
    private long mFirstSeekToPosition = -1;

    /**
     * Cumulative read-byte total at the previous sample; doGetTcpReadBytes appends the difference
     * from it.
     */
    private long mLastReadBytes = 0;
    private Object readBytesLock = new Object();
    /**
     * Holds per-sample byte deltas, each followed by "_"; it is non-null only from the start of
     * playback until the next removeTcpReadBytesMsg.
     */
    private StringBuilder readBytesBuilder = null;

    /**
     * Sampling tick message that doGetTcpReadBytes schedules every 10 seconds.
     */
    private static final int OP_GET_READ_BYTES = 201;

    /**
     * Counts errors for either player type; while it is below 3, http URLs may be rewritten to an
     * IP address in OP_SET_DATASOURCE. onCompletion resets it unless the completion follows an
     * error.
     */
    private static int mHttpDNSIpError = 0;

    /**
     * Guards the shared mLogList, which onIjkLog fills and getLogList drains.
     */
    private static Object mLogLock = new Object();
    public static final List<String> mLogList = new ArrayList<>();

    public SSMediaPlayerWrapper(Handler callBackHandler) {
        this(callBackHandler, false);
    }

    /**
     * Picks the player type and sets the ijk library's static log and timeout options, then starts
     * a dedicated HandlerThread and creates the player at once.
     */
    public SSMediaPlayerWrapper(Handler callBackHandler, boolean openSys) {
        mediaPlayerType = TYPE_PLAYER_ANDROID;
        // ijk is tried only while fewer than 3 ijk failures are recorded and openSys is false; if
        // its native libraries do not load, the system player is kept.
        if (newPlayerFailTime < 3 && !openSys) {
            IjkMediaPlayer.loadLibrariesOnce(LiveChatApplication.getContext());
            if (IjkMediaPlayer.isLibLoaded()) {
                mediaPlayerType = TYPE_PLAYER_IJK;
                try {
                    IjkMediaPlayer.setIPV6First(BaseAppDataProxy.getInstance().isVideoPlayerAddIpv6Flag());
                    if (BaseAppDataProxy.getInstance().isEnableFeedBackWithVideoLog()) {
                        IjkMediaPlayer.setLogLevel(6);
                        // With log feedback enabled, a configured timeout is passed on only when
                        // it is above 1,000,000; smaller values become 0, as they also do when
                        // feedback is off.
                        if (BaseAppDataProxy.getInstance().getTcpReadTimeOut() > 1000 * 1000) {
                            IjkMediaPlayer.setTcpReadTimeOut(BaseAppDataProxy.getInstance().getTcpReadTimeOut());
                        } else {
                            IjkMediaPlayer.setTcpReadTimeOut(0);
                        }
                        IjkMediaPlayer.setIsUploadLog(1);
                    } else {
                        IjkMediaPlayer.setLogLevel(8);
                        IjkMediaPlayer.setTcpReadTimeOut(0);
                        IjkMediaPlayer.setIsUploadLog(0);
                    }
                } catch (Throwable ignore) {
                }
            }
        }
        mCallbackHandler = callBackHandler;
        // Each wrapper owns its own thread; onDestroy quits its looper.
        HandlerThread OpThread = new HandlerThread("VideoManager");
        OpThread.start();
        // WeakHandler routes messages from this looper back into handleMsg through the IHandler
        // interface.
        mOpHandler = new WeakHandler(OpThread.getLooper(), this);
        initMediaPlayer();
    }

    /**
     * Creates a player only when none exists. After OP_RELEASE sets it to null, a later
     * setDataSource, setSurface or setDisplay builds a fresh one with the same listeners and
     * looping flag.
     */
    private void initMediaPlayer() {
        if (null == mMediaPlayer) {
            if (mediaPlayerType == TYPE_PLAYER_IJK) {
                Logger.d(TAG, "SSMediaPlayerWrapper use IJKMediaPlayer");
                mMediaPlayer = new IjkMediaPlayer(LiveChatApplication.getContext());
            } else {
                Logger.d(TAG, "SSMediaPlayerWrapper use System Mediaplayer");
                mMediaPlayer = new AndroidMediaPlayer();
            }

            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setOnBufferingUpdateListener(this);
            mMediaPlayer.setOnSeekCompleteListener(this);
            mMediaPlayer.setOnInfoListener(this);
            mMediaPlayer.setLooping(mLooping);
            mLogStateError = false;
        }
    }


    /**
     * pauseOtherMusic set to false mutes the ijk audio stream, and true unmutes it. With nextNow,
     * preparation starts and nextSeek is stored; playback then begins from the OP_START that
     * onPrepared posts. Example: start(true, 5000, true) requests audio focus, posts
     * OP_PREPARE_ASYNC and stores 5000; OP_START later starts the player, seeks to 5000 and resets
     * the target to -1. Without nextNow, only an OP_START is posted 50 ms later, and it needs a
     * player that is already prepared, started, paused or completed.
     */
    public void start(final boolean nextNow, final long nextSeek, final boolean pauseOtherMusic) {
        hasPendingPauseCommand = false;
        if (!pauseOtherMusic) {
            if (mMediaPlayer != null) {
                setQuietPlay(true);
            }
        } else {
            if (mMediaPlayer != null) {
                setQuietPlay(false);
            }
        }
        if (nextNow) {
            if (pauseOtherMusic) {
                pauseOtherMusicPlayer();
            }
            prepare();
            // The op thread reads this only when OP_START runs.
            mFirstSeekToPosition = nextSeek;
        } else {
            // 延时播放
            execAction(new Runnable() {
                @Override
                public void run() {
                    mOpHandler.sendEmptyMessageDelayed(OP_START, 50);
                }
            });
        }
    }

    /**
     * Requests lasting audio focus on the music stream with no focus listener, which asks other
     * music players to stop; the result of the request is not checked.
     */
    private void pauseOtherMusicPlayer() {
        if (LiveChatApplication.getContext() != null) {
            AudioManager am = (AudioManager) LiveChatApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
            am.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        }
    }


    /**
     * Removes any queued OP_START first, so a delayed start cannot override this pause. The
     * pending flag makes isPaused true at once and tells onPrepared to pause if preparation is
     * still running.
     */
    public void pause() {
        mOpHandler.removeMessages(OP_START);
        hasPendingPauseCommand = true;
        mOpHandler.sendEmptyMessage(OP_PAUSE);
    }

    public void reset() {
        execAction(new Runnable() {
            @Override
            public void run() {
                if (mOpHandler != null) {
                    mOpHandler.sendEmptyMessage(OP_RESET);
                }
            }
        });
    }

    /**
     * Marks the state STAT_END at once, drops queued actions and every queued operation message,
     * logs any collected read-byte samples and unmutes ijk audio, and then posts OP_RELEASE. Until
     * handleMsg processes that message, mIsReleasing makes execAction queue new commands.
     */
    public void release() {
        mCurrentState = STAT_END;
        if (mMediaPlayer != null) {
            clearPendingActions();
            setQuietPlay(false);
            if (mOpHandler != null) {
                try {
                    removeTcpReadBytesMsg("release");
                    mOpHandler.removeCallbacksAndMessages(null);
                    mIsReleasing = true;
                    mOpHandler.sendEmptyMessage(OP_RELEASE);
                } catch (Throwable e) {
                    // nothing
                }
            }
        }
    }

    /**
     * Releases only when the flag check passes and no release is in progress or already done.
     */
    public void onRelease() {
        if (VideoFixOnlineQuestionFlage.isOpenDuplicatePlay()
                && !mIsReleasing && mCurrentState != STAT_END) {
            release();
        }
    }


    public void prepare() {
        execAction(new Runnable() {
            @Override
            public void run() {
                if (mOpHandler != null) {
                    mOpHandler.sendEmptyMessage(OP_PREPARE_ASYNC);
                }
            }
        });
    }

    public void stop() {
        execAction(new Runnable() {
            @Override
            public void run() {
                if (mOpHandler != null) {
                    mOpHandler.sendEmptyMessage(OP_STOP);
                }
            }
        });
    }

    /**
     * The state is checked here and checked again in handleMsg, because it may change before the
     * message runs; in any other state the call is dropped. The position travels boxed as a Long
     * in msg.obj.
     */
    public void seekTo(final long sec_m) {
        if (mCurrentState == STAT_PAUSED || mCurrentState == STAT_STARTED
                || mCurrentState == STAT_PLAYBACK_COMPLETE) {
            execAction(new Runnable() {
                @Override
                public void run() {
                    if (mOpHandler != null) {
                        mOpHandler.obtainMessage(OP_SEEKTO, sec_m).sendToTarget();
                    }
                }
            });
        }

    }

    /**
     * If no player exists, one is created on the calling thread; the surface is then attached on
     * the op thread, which also sets a screen-bright wake mode.
     */
    public void setSurface(final Surface surface) {
        execAction(new Runnable() {
            @Override
            public void run() {
                initMediaPlayer();
                if (mOpHandler != null) {
                    mOpHandler.obtainMessage(OP_SET_SURFACE, surface).sendToTarget();
                }
            }
        });
    }

    /**
     * The holder variant also keeps the screen on while playing.
     */
    public void setDisplay(final SurfaceHolder holder) {
        execAction(new Runnable() {
            @Override
            public void run() {
                initMediaPlayer();
                if (mOpHandler != null) {
                    mOpHandler.obtainMessage(OP_SET_DISPLAY, holder).sendToTarget();
                }
            }
        });
    }

    /**
     * The result arrives on the callback handler as OP_REQUEST_DURATION with a Long obj; it is 0
     * unless the player is started or paused.
     */
    public void requestDuration() {
        if (mOpHandler != null) {
            mOpHandler.obtainMessage(OP_REQUEST_DURATION).sendToTarget();
        }
    }

    public void requestCurPosition() {
        if (mOpHandler != null) {
            mOpHandler.obtainMessage(OP_REQUEST_CUR_POSITION).sendToTarget();
        }
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    /**
     * handleMsg accepts this only in STAT_IDLE or STAT_END; it then moves to STAT_INITIALIZED, so
     * prepare may follow.
     */
    public void setDataSource(final String path) {
        execAction(new Runnable() {
            @Override
            public void run() {
                initMediaPlayer();
                if (mOpHandler != null) {
                    mOpHandler.obtainMessage(OP_SET_DATASOURCE, path).sendToTarget();
                }
            }
        });
    }

    /**
     * True when the player is started or a start is queued, unless a pause has been requested and
     * not yet carried out.
     */
    public boolean isPlaying() {
        return (mCurrentState == STAT_STARTED || mOpHandler.hasMessages(OP_START)) && !hasPendingPauseCommand;
    }

    public boolean isStarted() {
        return isPrepared() || isPlaying()|| isPaused();
    }

    /**
     * Mirror of isPlaying: true when paused or a pause is requested, unless a start is still
     * queued.
     */
    public boolean isPaused() {
        return (mCurrentState == STAT_PAUSED || hasPendingPauseCommand) && !mOpHandler.hasMessages(OP_START);
    }

    public boolean isPrepared() {
        return mCurrentState == STAT_PREPARED;
    }

    /**
     * Runs each operation on the op thread. A disallowed state sets wrongState, and a player
     * exception sets a numeric code that is logged and sent as CALLBACK_ON_MP_EXCEPTION. A wrong
     * state forces STAT_ERROR, which blocks every state-checked operation until OP_RESET returns
     * to STAT_IDLE or OP_RELEASE ends the player.
     */
    @Override
    public void handleMsg(Message msg) {
        boolean wrongState = false;
        int what = msg.what;
        // A release posted after the player is gone still produces CALLBACK_ON_RELEASED, so a
        // caller waiting for it gets an answer.
        if (mMediaPlayer == null && what == OP_RELEASE) {
            callBackOp(CALLBACK_ON_RELEASED, null);
        }

        Integer exception = null;
        if (mMediaPlayer != null) {
            switch (msg.what) {
                case OP_START:
                    if (mCurrentState == STAT_PREPARED || mCurrentState == STAT_STARTED || mCurrentState == STAT_PAUSED || mCurrentState == STAT_PLAYBACK_COMPLETE) {
                        try {
                            mMediaPlayer.start();
                            mCurrentState = STAT_STARTED;
                            // Seeks only on the first start after start(true, ...), because the
                            // target is reset to -1 afterwards.
                            if (mFirstSeekToPosition > 0) {
                                mMediaPlayer.seekTo(mFirstSeekToPosition);
                                mFirstSeekToPosition = -1;
                            }
                            // Begins a new read-byte record and schedules the 10-second sampling.
                            doGetTcpReadBytes(true);
                        } catch (Exception e) {
                            exception = 1004;
                        }
                    } else {
                        wrongState = true;

                    }
                    break;
                case OP_PAUSE:
                    if (mCurrentState == STAT_STARTED || mCurrentState == STAT_PAUSED || mCurrentState == STAT_PLAYBACK_COMPLETE) {
                        try {
                            mMediaPlayer.pause();
                            mCurrentState = STAT_PAUSED;
                            hasPendingPauseCommand = false;
                        } catch (Exception e) {
                            exception = 1005;
                        }
                    } else {
                        wrongState = true;
                    }
                    break;
                case OP_STOP:
                    if (mCurrentState == STAT_PREPARED || mCurrentState == STAT_STARTED || mCurrentState == STAT_STOPPED
                            || mCurrentState == STAT_PAUSED || mCurrentState == STAT_PLAYBACK_COMPLETE) {
                        try {
                            mMediaPlayer.stop();
                            mCurrentState = STAT_STOPPED;
                        } catch (Exception e) {
                            exception = 1008;
                        }
                    } else {
                        wrongState = true;
                    }
                    break;
                case OP_SEEKTO:
                    if (mCurrentState == STAT_STARTED || mCurrentState == STAT_PAUSED || mCurrentState == STAT_PLAYBACK_COMPLETE) {
                        try {
                            mMediaPlayer.seekTo((Long) msg.obj);
                        } catch (Exception e) {
                            exception = 1007;
                        }
                    } else {
                        wrongState = true;
                    }
                    break;
                case OP_RESET:
                    try {
                        mMediaPlayer.reset();
                        mCurrentState = STAT_IDLE;
                    } catch (Exception e) {
                        exception = 1006;
                    }
                    break;
                case OP_PREPARE_ASYNC:
                    // Preparation is allowed from STAT_INITIALIZED or STAT_STOPPED, because a
                    // stopped player must be prepared again before it can start.
                    if (mCurrentState == STAT_INITIALIZED | mCurrentState == STAT_STOPPED) {
                        try {
                            // The system player is prepared synchronously on this thread and
                            // reaches STAT_PREPARED here. The ijk player prepares asynchronously
                            // and reaches STAT_PREPARED in onPrepared, which then posts OP_START.
                            if (mMediaPlayer instanceof AndroidMediaPlayer) {
                                // 系统播放器同步prepare
                                ((AndroidMediaPlayer) mMediaPlayer).getInternalMediaPlayer().prepare();
                                mCurrentState = STAT_PREPARED;
                            } else {
                                mMediaPlayer.prepareAsync();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            exception = 1003;
                        }
                    } else {
                        wrongState = true;

                    }
                    break;
                // Runs in any state. The callback, the STAT_END state and the null player follow
                // even if release throws, and CALLBACK_ON_RELEASED also restores any saved volume
                // through callBackOp.
                case OP_RELEASE:
                    try {
                        mMediaPlayer.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                        exception = 1009;
                    }
                    mIsReleasing = false;
                    callBackOp(CALLBACK_ON_RELEASED, null);
                    mCurrentState = STAT_END;
                    mMediaPlayer = null;
                    break;

                case OP_SET_DATASOURCE:
                    if (mCurrentState == STAT_IDLE || mCurrentState == STAT_END) {
                        try {
                            String url = (String) msg.obj;
                            boolean avoid = false;
                            // For an http URL, when IP use is enabled and fewer than 3 errors are
                            // recorded, every occurrence of the host text is replaced by one
                            // randomly chosen resolved address. The original host is sent in a
                            // Host header with a leading space. If any step yields nothing, avoid
                            // stays false and the plain URL is used.
                            if (TTUtils.isHttpUrl(url)) {
                                if (BaseAppDataProxy.getInstance().isVideoUseIpUrl() && mHttpDNSIpError < 3) {
                                    Uri uri = Uri.parse(url);
                                    // Loopback URLs keep their host.
                                    if (uri != null && !"127.0.0.1".equals(uri.getHost())) {
                                        List<InetAddress> urlIPList = resolveInetAddresses(uri.getHost());
                                        if (urlIPList != null && urlIPList.size() != 0) {
                                            int size = urlIPList.size();
                                            InetAddress address = urlIPList.get(new Random().nextInt(size));
                                            if (address != null) {
                                                String ipAddress = address.getHostAddress();
                                                if (!TextUtils.isEmpty(ipAddress)) {
                                                    String newUrl = url.replace(uri.getHost(), ipAddress);
                                                    Uri newUri = Uri.parse(newUrl);
                                                    if (newUri != null) {
                                                        Map<String, String> header = new HashMap<>();
                                                        header.put("Host", " " + uri.getHost());
                                                        mMediaPlayer.setDataSource(LiveChatApplication.getContext(), newUri, header);
                                                        avoid = true;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                if (!avoid) {
                                    mMediaPlayer.setDataSource(url);
                                }
                            } else {
                                // Other paths, such as content or file URIs, are parsed and passed
                                // through the overload that takes a context.
                                Uri uri = Uri.parse(url);
                                mMediaPlayer.setDataSource(LiveChatApplication.getContext(), uri);
                            }
                            mCurrentState = STAT_INITIALIZED;
                        } catch (Exception e) {
                            e.printStackTrace();
                            exception = 1001;
                        }
                    } else {
                        wrongState = true;
                    }
                    break;
                // Replies with 0 when the player is neither started nor paused, so the caller
                // always receives an answer.
                case OP_REQUEST_DURATION:
                    long duration = 0;
                    if (mCurrentState == STAT_STARTED || mCurrentState == STAT_PAUSED) {
                        try {
                            duration = mMediaPlayer.getDuration();
                        } catch (Exception e) {
                            exception = 1010;
                        }
                    }
                    callBackOp(OP_REQUEST_DURATION, duration);
                    break;
                case OP_REQUEST_CUR_POSITION:
                    long cur_position = 0;
                    if (mCurrentState == STAT_STARTED || mCurrentState == STAT_PAUSED) {
                        try {
                            cur_position = mMediaPlayer.getCurrentPosition();
                        } catch (Exception e) {
                            exception = 1011;
                        }
                    }
                    callBackOp(OP_REQUEST_CUR_POSITION, cur_position);
                    break;
                case OP_SET_DISPLAY:
                    try {
                        SurfaceHolder holder = (SurfaceHolder) msg.obj;
                        mMediaPlayer.setDisplay(holder);
                        mMediaPlayer.setScreenOnWhilePlaying(true);
                    } catch (Exception e) {
                        exception = 1002;
                        Logger.e(TAG, e.getMessage());
                    }
                    break;
                case OP_SET_SURFACE:
                    try {
                        Surface surface = (Surface) msg.obj;
                        mMediaPlayer.setSurface(surface);
                        mMediaPlayer.setWakeMode(LiveChatApplication.getContext(), PowerManager.SCREEN_BRIGHT_WAKE_LOCK);
                    } catch (Exception e) {
                        exception = 1002;
                        Logger.e(TAG, e.getMessage());
                    }
                    break;
                // Sampling tick: appends one delta and schedules the next tick.
                case OP_GET_READ_BYTES:
                    doGetTcpReadBytes(false);
                    break;
            }
        }
        if (exception != null) {
            Logger.e(TAG, "MediaPlayer exception: " + exception + " at state: " + what);
            callBackOp(CALLBACK_ON_MP_EXCEPTION, exception);
        }
        // Only the first state error per player is reported; later ones are logged and leave the
        // state at STAT_ERROR.
        if (wrongState) {
            Logger.e(TAG, "Cause error at state " + what + " currentState: " + mCurrentState);
            mCurrentState = STAT_ERROR;
            if (!mLogStateError) {
                callBackOp(CALLBACK_ON_STATE_ERROR, what);
                mLogStateError = true;
            }
        }
    }


    /**
     * The looper quits only after messages already due, such as a pending OP_RELEASE, have been
     * handled.
     */
    public void onDestroy() {
        if (null != mOpHandler && null != mOpHandler.getLooper()) {
            try {
                mOpHandler.getLooper().quitSafely();
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Every handleMsg result goes out through here; a released notice first restores the volume
     * that setVolume saved.
     */
    private void callBackOp(int what, Object object) {
        if (what == CALLBACK_ON_RELEASED) {
            resetVolume();
        }
        if (null != mCallbackHandler) {
            mCallbackHandler.obtainMessage(what, object).sendToTarget();
        }
    }


    /**
     * Events from a player other than the current one, such as one already replaced, are ignored.
     */
    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        if (mMediaPlayer == mp && mCallbackHandler != null) {
            mCallbackHandler.obtainMessage(CALLBACK_ON_BUFFERING_UPDATE, percent)
                    .sendToTarget();
        }
    }

    /**
     * Called from onError and also public. ijk failures count only while the static type is ijk,
     * while the IP error count grows for either player.
     */
    public static void increaseNewPlayerFailTime() {
        if (mediaPlayerType == TYPE_PLAYER_IJK) {
            newPlayerFailTime++;
        }
        mHttpDNSIpError++;
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        // With looping on, completion keeps the state at STAT_STARTED, so start, pause and seek
        // stay allowed. The completion that follows an error keeps the failure counts.
        boolean afterError = mCurrentState == STAT_ERROR;
        mCurrentState = mLooping ? STAT_STARTED : STAT_PLAYBACK_COMPLETE;
        if (mediaPlayerType == TYPE_PLAYER_IJK && !afterError) {
            newPlayerFailTime = 0;// 播放完成，重置失败计数
        }
        if (!afterError) {
            mHttpDNSIpError = 0;
        }
        if (null != mCallbackHandler) {
            mCallbackHandler.obtainMessage(CALLBACK_ON_COMPLETE).sendToTarget();
        }
        // Stops sampling and logs the collected deltas tagged "completion".
        removeTcpReadBytesMsg("completion");
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        mCurrentState = STAT_ERROR;
        increaseNewPlayerFailTime();
        if (null != mCallbackHandler) {
            mCallbackHandler.obtainMessage(CALLBACK_ON_ERROR, what, extra)
                    .sendToTarget();
        }
        return false;
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        // Same current-player filter as onBufferingUpdate.
        if (mMediaPlayer == mp && mCallbackHandler != null) {
            mCallbackHandler.obtainMessage(CALLBACK_ON_INFO, what, extra)
                    .sendToTarget();
        }
        return false;
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        mCurrentState = STAT_PREPARED;
        if (mediaPlayerType == TYPE_PLAYER_IJK) {
            newPlayerFailTime = 0;// 准备完成，重置失败计数
        }
        if (hasPendingPauseCommand) {
            mOpHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        mMediaPlayer.pause();
                        mCurrentState = STAT_PAUSED;
                        hasPendingPauseCommand = false;
                    } catch (Exception e) {
                        // do nothing
                    }
                }
            });
        } else {
            mOpHandler.sendMessage(mOpHandler.obtainMessage(OP_START, -1, -1));
        }
        if (null != mCallbackHandler) {
            mCallbackHandler.sendEmptyMessage(CALLBACK_ON_PREPARE);
        }
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        if (null != mCallbackHandler) {
            mCallbackHandler.sendEmptyMessage(CALLBACK_ON_SEEK_COMPLETE);
        }
    }

    /**
     * Creates the queue on first use.
     */
    private void enqueueAction(Runnable action) {
        if (mPendingActions == null) {
            mPendingActions = new ArrayList<Runnable>();
        }
        mPendingActions.add(action);
    }

    /**
     * Runs a copy of the queue, so actions may call back into execAction during the loop, and then
     * clears it. mExecutingActions blocks nested runs, and the actions run on the calling thread.
     */
    public void execPendingActions() {
        if (!mExecutingActions && mPendingActions != null && !mPendingActions.isEmpty()) {
            mExecutingActions = true;
            ArrayList<Runnable> temp = new ArrayList<Runnable>(mPendingActions);
            for (Runnable runnable : temp) {
                runnable.run();
            }
            mPendingActions.clear();
            mExecutingActions = false;
        }
    }

    private void clearPendingActions() {
        if (mPendingActions != null && !mPendingActions.isEmpty()) {
            mPendingActions.clear();
        }
    }

    /**
     * Runs the action at once on the calling thread unless a release is in flight, in which case
     * it waits in mPendingActions; a null action is ignored.
     */
    public void execAction(Runnable action) {
        if (action == null) {
            return;
        }

        if (!mIsReleasing) {
            action.run();
        } else {
            enqueueAction(action);
        }
    }

    /**
     * percent is passed straight to the music stream as a volume index, in the range 0 to
     * getMaxVolume(). With needSaved, the volume in effect just before the call is saved when it
     * differs; for example, with the current volume at 5, setVolume(10, true) saves 5 for
     * resetVolume.
     */
    public void setVolume(int percent, boolean needSaved) {
        if (needSaved) {
            int currentVolume = getCurrentVolume();
            if (currentVolume != percent) {
                mIsVolumeChanged = true;
                mLastVolume = currentVolume;
            }
        }
        AudioManager audioManager = (AudioManager) LiveChatApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, percent, 0);
    }

    public int getCurrentVolume() {
        AudioManager audioManager = (AudioManager) LiveChatApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public int getMaxVolume() {
        AudioManager audioManager = (AudioManager) LiveChatApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Restores the saved volume once per saved change, and does not save again while doing so.
     */
    public void resetVolume() {
        if (mIsVolumeChanged) {
            setVolume(mLastVolume, false);
            mIsVolumeChanged = false;
        }
    }

    /**
     * Only the ijk player can be muted this way; with the system player the call does nothing. The
     * value passed is 0, and the key chooses whether audio is closed or opened.
     */
    public void setQuietPlay(boolean quietPlay) {
        if (mMediaPlayer instanceof IjkMediaPlayer) {
            if (quietPlay) {
                ((IjkMediaPlayer) mMediaPlayer).setPropertyLong(IJK_CLOSE_AUDIO_STREAM, 0);
            } else {
                ((IjkMediaPlayer) mMediaPlayer).setPropertyLong(IJK_OPEN_AUDIO_STREAM, 0);
            }
        }
    }

    /**
     * Static and shared by all instances. Once more than 100 entries are waiting unread, ijk log
     * upload is switched off, but the new entry is still stored.
     */
    public static void onIjkLog(String str) {
        Logger.e("SSMediaPlayerWrapper", "onIjkLog : " + str);
        if (!TextUtils.isEmpty(str)) {
            synchronized (mLogLock) {
                if (mLogList.size() > 100) { //如果ijk日志没有消费掉就同时关闭日志
                    try {
                        IjkMediaPlayer.setIsUploadLog(0);
                    } catch (Throwable ignore) {
                    }
                }
                if (null != mLogList) {
                    mLogList.add(str);
                }
            }
        }
    }

    /**
     * Drains the shared list into a JSON array and returns null when nothing is stored.
     */
    public static JSONArray getLogList() {
        JSONArray logJsonArray = null;
        if (mLogList.size() > 0) {
            synchronized (mLogLock) {
                logJsonArray = new JSONArray(mLogList);
                mLogList.clear();
            }
        }
        return logJsonArray;
    }

    /**
     * Active only for the ijk player with log feedback enabled. start=true resets the record;
     * start=false appends the bytes read since the previous sample. Example: totals of 300 and
     * then 800 at two ticks give "300_500_". Either way the next tick is scheduled 10 seconds out,
     * replacing any earlier one.
     */
    private void doGetTcpReadBytes(boolean start) {
        if (BaseAppDataProxy.getInstance().isEnableFeedBackWithVideoLog() && mMediaPlayer instanceof IjkMediaPlayer) {
            synchronized (readBytesLock) {
                if (start) {
                    readBytesBuilder = new StringBuilder();
                    mLastReadBytes = 0;
                } else {
                    if (null != readBytesBuilder) {
                        IjkMediaPlayer ijkMediaPlayer = (IjkMediaPlayer) this.mMediaPlayer;
                        long bytes = ijkMediaPlayer.getTcpReadBytes();
                        readBytesBuilder.append(bytes - mLastReadBytes + "_");
                        mLastReadBytes = bytes;
                    }
                }
            }
            mOpHandler.removeMessages(OP_GET_READ_BYTES);
            mOpHandler.sendEmptyMessageDelayed(OP_GET_READ_BYTES, 10 * 1000);
        }
    }

    /**
     * Cancels the sampling tick and, if a record exists, logs it through onIjkLog with postion and
     * a space in front, then drops the record so it is logged only once.
     */
    private void removeTcpReadBytesMsg(String postion) {
        if (null != mOpHandler) {
            mOpHandler.removeMessages(OP_GET_READ_BYTES);
        }
        synchronized (readBytesLock) {
            if (null != readBytesBuilder) {
                onIjkLog(postion + " " + readBytesBuilder.toString());
                readBytesBuilder = null;
            }
        }
    }


    private List<InetAddress> resolveInetAddresses(String host){
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        return null;
    }
}
