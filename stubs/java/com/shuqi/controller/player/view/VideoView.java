// Stand-in for the feed ad video view: a FrameLayout holding a SurfaceView that nothing is
// drawn on. setVideoURI prepares on the main looper (the duration is read from local media
// where possible, else 0 = unknown; a missing local file is an error); while playing the
// position advances with the main looper clock and completion is reported when it reaches a
// known duration. pause/start/stop/release change that state.
package com.shuqi.controller.player.view;

import android.content.ContentResolver;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.File;

import media.player.core.api.PlayerEngine;

public class VideoView extends FrameLayout {
    private static final int IDLE = 0;
    private static final int PREPARING = 1;
    private static final int PREPARED = 2;
    private static final int PLAYING = 3;
    private static final int PAUSED = 4;
    private static final int COMPLETED = 5;
    private static final int STOPPED = 6;
    private static final int ERROR = 7;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Engine engine = new Engine();
    private final Runnable completionCheck = new Runnable() {
        @Override
        public void run() {
            checkCompletion();
        }
    };

    private PlayerEngine.OnPreparedListener preparedListener;
    private PlayerEngine.OnErrorListener errorListener;
    private PlayerEngine.OnCompletionListener completionListener;

    private Uri uri;
    private boolean mute;
    private int state = IDLE;
    private boolean startRequested;
    private long durationMs;
    // Position at the last start or pause, and the uptime playing resumed from it.
    private long basePositionMs;
    private long playStartedAt;

    // The handle passed to the listeners.
    private static final class Engine implements PlayerEngine {
    }

    public VideoView(Context context) {
        super(context);
        init(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The rendering surface is the first child.
        addView(new SurfaceView(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnPreparedListener(PlayerEngine.OnPreparedListener l) {
        preparedListener = l;
    }

    public void setOnErrorListener(PlayerEngine.OnErrorListener l) {
        errorListener = l;
    }

    public void setOnCompletionListener(PlayerEngine.OnCompletionListener l) {
        completionListener = l;
    }

    public void setMute(boolean mute) {
        // The flag is only stored and nothing reads it, since this stub plays no sound; a real
        // player would silence the audio track.
        this.mute = mute;
    }

    // Opens the media; prepared or error is reported on the main looper.
    public void setVideoURI(Uri uri) {
        handler.removeCallbacksAndMessages(null);
        this.uri = uri;
        state = PREPARING;
        startRequested = false;
        basePositionMs = 0;
        durationMs = 0;
        handler.post(new Runnable() {
            @Override
            public void run() {
                finishPrepare();
            }
        });
    }

    private void finishPrepare() {
        if (state != PREPARING) {
            return;
        }
        if (!isReadable(uri)) {
            state = ERROR;
            if (errorListener != null) {
                errorListener.onError(engine, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            }
            return;
        }
        durationMs = readDuration(uri);
        state = PREPARED;
        if (preparedListener != null) {
            preparedListener.onPrepared(engine);
        }
        if (startRequested) {
            start();
        }
    }

    public void start() {
        startRequested = true;
        if (state == PREPARED || state == PAUSED || state == COMPLETED) {
            if (durationMs > 0 && basePositionMs >= durationMs) {
                basePositionMs = 0;
            }
            playStartedAt = SystemClock.uptimeMillis();
            state = PLAYING;
            scheduleCompletion();
        }
    }

    public void pause() {
        startRequested = false;
        if (state == PLAYING) {
            basePositionMs = getCurrentPosition();
            state = PAUSED;
            handler.removeCallbacks(completionCheck);
        }
    }

    public void stop() {
        startRequested = false;
        handler.removeCallbacksAndMessages(null);
        if (state != IDLE && state != STOPPED) {
            basePositionMs = getCurrentPosition();
            state = STOPPED;
        }
    }

    // Frees the player; no start is pending afterwards either way. The position stays readable.
    public void release(boolean clearTargetState) {
        stop();
        state = IDLE;
        uri = null;
    }

    public boolean isPlaying() {
        return state == PLAYING;
    }

    public long getCurrentPosition() {
        long pos = basePositionMs;
        if (state == PLAYING) {
            pos += SystemClock.uptimeMillis() - playStartedAt;
        }
        return durationMs > 0 ? Math.min(pos, durationMs) : pos;
    }

    public long getDuration() {
        return durationMs;
    }

    private void scheduleCompletion() {
        handler.removeCallbacks(completionCheck);
        if (durationMs > 0) {
            handler.postDelayed(completionCheck, Math.max(0, durationMs - getCurrentPosition()));
        }
    }

    private void checkCompletion() {
        if (state != PLAYING) {
            return;
        }
        if (getCurrentPosition() < durationMs) {
            scheduleCompletion();
            return;
        }
        basePositionMs = durationMs;
        state = COMPLETED;
        startRequested = false;
        if (completionListener != null) {
            completionListener.onCompletion(engine);
        }
    }

    // A local file must exist; other sources cannot be checked here and are taken as readable.
    private static boolean isReadable(Uri uri) {
        if (uri == null) {
            return false;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            String path = uri.getPath();
            return path != null && new File(path).isFile();
        }
        return true;
    }

    // Duration in ms of local media, or 0 when it cannot be read (remote or unknown media).
    private long readDuration(Uri uri) {
        String scheme = uri.getScheme();
        boolean local = scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)
                || ContentResolver.SCHEME_CONTENT.equals(scheme)
                || ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme);
        // Remote media gets no duration here, so getDuration stays 0 and completion is never
        // reported, because scheduleCompletion posts nothing when durationMs is 0. A real player
        // reads the duration from the stream while preparing.
        if (!local) {
            return 0;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(getContext(), uri);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value == null ? 0 : Math.max(0, Long.parseLong(value.trim()));
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
