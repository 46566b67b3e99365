// Stand-in for the AliPlayer SDK's player: nothing is fetched, decoded or drawn. After
// prepare/start it reports state, prepared, rendering start and position info through the
// listeners on the main looper; the position advances with the main looper clock while
// playing. A vid + STS source carries no measurable duration here, so the duration is 0
// (unknown) and completion is reported only for a known duration, when the position reaches it.
package com.aliyun.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.nativeclass.CacheConfig;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.aliyun.player.source.VidSts;

public class AliPlayer implements IPlayer {
    private static final long INFO_INTERVAL_MS = 500;

    // States passed to OnStateChangedListener.
    private static final int STATE_IDLE = 0;
    private static final int STATE_INITIALIZED = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_STARTED = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_STOPPED = 5;
    private static final int STATE_COMPLETION = 6;
    private static final int STATE_ERROR = 7;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            onTick();
        }
    };

    private VidSts source;
    private PlayerConfig config = new PlayerConfig();
    private CacheConfig cacheConfig;
    private boolean hardwareDecoder;
    private SurfaceHolder display;

    private int state = STATE_IDLE;
    private boolean preparing;
    private boolean startRequested;
    private boolean renderingReported;
    private boolean released;
    private long durationMs;
    // Position at the last start, pause or seek, and the uptime playing resumed from it.
    private long basePositionMs;
    private long playStartedAt;

    private OnPreparedListener preparedListener;
    private OnRenderingStartListener renderingStartListener;
    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;
    private OnVideoSizeChangedListener videoSizeChangedListener;
    private OnInfoListener infoListener;
    private OnLoadingStatusListener loadingStatusListener;
    private OnSeekCompleteListener seekCompleteListener;
    private OnSubtitleDisplayListener subtitleDisplayListener;
    private OnTrackChangedListener trackChangedListener;
    private OnStateChangedListener stateChangedListener;
    private OnSnapShotListener snapShotListener;

    AliPlayer(Context context) {
        this.context = context;
    }

    public void setDataSource(VidSts vidSts) {
        if (released) {
            return;
        }
        source = vidSts;
        basePositionMs = 0;
        setState(STATE_INITIALIZED);
    }

    public void enableHardwareDecoder(boolean enable) {
        // The flag is only stored. No decoding happens, so unlike the real player, it never
        // changes how video is decoded.
        hardwareDecoder = enable;
    }

    public PlayerConfig getConfig() {
        return config;
    }

    public void setConfig(PlayerConfig playerConfig) {
        if (playerConfig != null) {
            config = playerConfig;
        }
    }

    public void setCacheConfig(CacheConfig cacheConfig) {
        // The cache settings are only held and never read. Nothing is downloaded, so nothing is
        // cached, unlike the real player.
        this.cacheConfig = cacheConfig;
    }

    public void setDisplay(SurfaceHolder holder) {
        // The holder is only kept, and nothing is ever drawn on its surface. The real player
        // renders the video frames into it.
        display = holder;
    }

    // Nothing is drawn, so there is nothing to redraw.
    public void redraw() {
    }

    public void prepare() {
        if (released || preparing) {
            return;
        }
        handler.removeCallbacks(tick);
        // Only a missing source or an empty vid fails here. The access key, secret and token of
        // the VidSts are never checked. The real player has them checked by the VOD service during
        // prepare, and reports any rejection through OnErrorListener.
        if (source == null || TextUtils.isEmpty(source.getVid())) {
            setState(STATE_ERROR);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (errorListener != null) {
                        errorListener.onError(new ErrorInfo("no data source"));
                    }
                }
            });
            return;
        }
        preparing = true;
        renderingReported = false;
        basePositionMs = 0;
        durationMs = 0;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (loadingStatusListener != null) {
                    loadingStatusListener.onLoadingBegin();
                }
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                finishPrepare();
            }
        });
    }

    private void finishPrepare() {
        if (released || !preparing) {
            return;
        }
        preparing = false;
        setState(STATE_PREPARED);
        if (loadingStatusListener != null) {
            loadingStatusListener.onLoadingEnd();
        }
        if (preparedListener != null) {
            preparedListener.onPrepared();
        }
        if (startRequested) {
            beginPlaying();
        }
    }

    public void start() {
        if (released) {
            return;
        }
        startRequested = true;
        if (!preparing && (state == STATE_PREPARED || state == STATE_PAUSED || state == STATE_COMPLETION)) {
            beginPlaying();
        }
    }

    private void beginPlaying() {
        if (state == STATE_STARTED) {
            return;
        }
        if (durationMs > 0 && basePositionMs >= durationMs) {
            basePositionMs = 0;
        }
        playStartedAt = SystemClock.uptimeMillis();
        setState(STATE_STARTED);
        if (!renderingReported) {
            renderingReported = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (renderingStartListener != null && state == STATE_STARTED) {
                        renderingStartListener.onRenderingStart();
                    }
                }
            });
        }
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    public void pause() {
        if (released) {
            return;
        }
        startRequested = false;
        if (state == STATE_STARTED) {
            basePositionMs = currentPosition();
            handler.removeCallbacks(tick);
            setState(STATE_PAUSED);
        }
    }

    public void seekTo(long positionMs) {
        if (released) {
            return;
        }
        long target = Math.max(0, positionMs);
        if (durationMs > 0) {
            target = Math.min(target, durationMs);
        }
        basePositionMs = target;
        if (state == STATE_STARTED) {
            playStartedAt = SystemClock.uptimeMillis();
            handler.removeCallbacks(tick);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (seekCompleteListener != null) {
                    seekCompleteListener.onSeekComplete();
                }
            }
        });
        if (state == STATE_STARTED) {
            handler.post(tick);
        }
    }

    public void stop() {
        if (released) {
            return;
        }
        startRequested = false;
        preparing = false;
        handler.removeCallbacks(tick);
        if (state != STATE_IDLE && state != STATE_STOPPED) {
            basePositionMs = currentPosition();
            setState(STATE_STOPPED);
        }
    }

    public void release() {
        if (released) {
            return;
        }
        stop();
        released = true;
        handler.removeCallbacksAndMessages(null);
        display = null;
        preparedListener = null;
        renderingStartListener = null;
        completionListener = null;
        errorListener = null;
        videoSizeChangedListener = null;
        infoListener = null;
        loadingStatusListener = null;
        seekCompleteListener = null;
        subtitleDisplayListener = null;
        trackChangedListener = null;
        stateChangedListener = null;
        snapShotListener = null;
    }

    private long currentPosition() {
        long pos = basePositionMs;
        if (state == STATE_STARTED) {
            pos += SystemClock.uptimeMillis() - playStartedAt;
        }
        return durationMs > 0 ? Math.min(pos, durationMs) : pos;
    }

    // Runs on the main looper while playing: reports the position and completes at the duration.
    private void onTick() {
        if (released || state != STATE_STARTED) {
            return;
        }
        long pos = currentPosition();
        if (infoListener != null) {
            infoListener.onInfo(new InfoBean(InfoCode.CurrentPosition, pos));
            // Nothing is held ahead of the play head.
            infoListener.onInfo(new InfoBean(InfoCode.BufferedPosition, pos));
        }
        if (state != STATE_STARTED) {
            return;
        }
        if (durationMs > 0 && pos >= durationMs) {
            basePositionMs = durationMs;
            startRequested = false;
            setState(STATE_COMPLETION);
            if (completionListener != null) {
                completionListener.onCompletion();
            }
            return;
        }
        long delay = INFO_INTERVAL_MS;
        if (durationMs > 0) {
            delay = Math.min(delay, durationMs - pos);
        }
        handler.postDelayed(tick, delay);
    }

    private void setState(final int newState) {
        state = newState;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (stateChangedListener != null) {
                    stateChangedListener.onStateChanged(newState);
                }
            }
        });
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        preparedListener = l;
    }

    public void setOnRenderingStartListener(OnRenderingStartListener l) {
        renderingStartListener = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        completionListener = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        errorListener = l;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {
        // This listener is stored but never called in this stub. The real player reports the
        // video's width and height through it once it knows them.
        videoSizeChangedListener = l;
    }

    public void setOnInfoListener(OnInfoListener l) {
        infoListener = l;
    }

    public void setOnLoadingStatusListener(OnLoadingStatusListener l) {
        loadingStatusListener = l;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
        seekCompleteListener = l;
    }

    public void setOnSubtitleDisplayListener(OnSubtitleDisplayListener l) {
        subtitleDisplayListener = l;
    }

    public void setOnTrackChangedListener(OnTrackChangedListener l) {
        trackChangedListener = l;
    }

    public void setOnStateChangedListener(OnStateChangedListener l) {
        stateChangedListener = l;
    }

    public void setOnSnapShotListener(OnSnapShotListener l) {
        snapShotListener = l;
    }
}
