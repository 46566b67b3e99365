/*
 * Plays a feed ad's video muted inside a frame that stacks a player view, cover image, loading
 * indicator, progress bar and start button. Callers supply data with setAdData and setSize, then
 * call tryLoadOnWifi, which loads the cover and either starts loading at once or waits for a tap
 * on the start button. loadAndPlay registers player callbacks that route to the static handlers
 * for prepared, error and completion; each handler moves playState, updates the shared
 * statsTracker, sends a feedback report and notifies the VideoAdListener. Pause and resume come
 * from visibility changes and from a headless fragment on the host Activity, while a Timer drives
 * progress-bar updates through onMessage.
 */
package com.elravo.adn.huichuan.view.feed;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.elravo.adn.huichuan.api.AdConfig;
import com.elravo.adn.huichuan.constant.AdErrorCode;
import com.elravo.adn.huichuan.data.AdData;
import com.elravo.adn.huichuan.data.FeedbackResponse;
import com.elravo.adn.huichuan.feedback.FeedbackInfo;
import com.elravo.adn.huichuan.feedback.FeedbackReporter;
import com.elravo.adn.huichuan.utils.DeviceType;
import com.elravo.adn.huichuan.utils.WeakHandler;
import com.elravo.adn.huichuan.utils.log.AdLog;
import com.elravo.adn.huichuan.view.feed.life.LifecycleFragment;
import com.elravo.adn.huichuan.view.feed.life.LifecycleListener;
import com.elravo.adn.huichuan.view.ui.widget.HCLoadingView;
import com.elravo.adn.huichuan.view.ui.widget.HCNetImageView;
import com.elravo.adn.huichuan.view.ui.widget.HCProgressView;
import com.elravo.sdk.ui.VideoSize;
import com.elravo.sdk.util.ResourceUtils;
import com.shuqi.controller.player.view.VideoView;

import media.player.core.api.PlayerEngine;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Custom video view widget for feed (in-stream) ads.
 * Handles video playback, progress display, lifecycle management, and feedback reporting.
 */
public final class FeedVideoView extends FrameLayout implements WeakHandler.MessageListener {
    /**
     * Used as the debug log tag; the lifecycle fragment is looked up under the same literal, so
     * all instances in one Activity share a single fragment.
     */
    public static final String TAG = "HCFeedVideoView";

    /**
     * Passed to VideoSize as the aspect ratio whenever setSize is called.
     */
    private static final double ASPECT_RATIO = 16.0 / 9.0;

    // Player state constants
    private static final int STATE_IDLE = 0;
    /**
     * State moves from IDLE to PLAYING on prepare, PLAYING and PAUSED toggle through
     * pauseIfPlaying and resumeIfPaused, and completion or stopPlayback set COMPLETED; only PAUSED
     * can be resumed, so COMPLETED and ERROR need a fresh loadAndPlay.
     */
    private static final int STATE_PLAYING = 1;
    private static final int STATE_PAUSED = 2;
    private static final int STATE_COMPLETED = 3;
    private static final int STATE_ERROR = 4;

    /**
     * Stays null until setSize runs, and onMeasure dereferences it, so setSize must be called
     * before the first layout pass.
     */
    private VideoSize size;
    private VideoView videoView;
    public HCNetImageView coverImage;
    private HCProgressView progressView;
    private HCLoadingView loadingView;
    public ImageView startButton;
    /**
     * Attached to every feedback report sent from this view.
     */
    private AdData adData;

    public Context context;

    public String videoUrl;
    public String coverUrl;

    /**
     * Cached by getDuration once the player returns a positive value; zero until then.
     */
    private long duration;

    /**
     * When false, startProgressTimer returns at once, so no timer runs and the progress bar is
     * never shown.
     */
    private boolean showProgress;
    /**
     * Both timer and task are nulled on cancel and rebuilt on the next start, because a cancelled
     * Timer or TimerTask cannot be scheduled again.
     */
    private Timer progressTimer;
    private TimerTask progressTask;
    /**
     * Messages sent here by the timer task are handed to onMessage, which updates the progress
     * bar.
     */
    private WeakHandler progressHandler = new WeakHandler(this);

    private FeedAd.VideoAdListener videoAdListener;

    private int playState = STATE_IDLE;

    // Auto-play behavior flags
    public boolean playRequested;
    /**
     * Main-looper handler used to hide the loading view and cover 400 ms after playback starts.
     */
    private Handler handler;
    /**
     * When true, tryLoadOnWifi starts loading without checking for Wi-Fi.
     */
    public boolean autoPlayWhenNotWifi;

    /**
     * Accumulates position and play events; reportState passes it as the response, so each report
     * carries the values gathered up to that event.
     */
    private final FeedbackResponse statsTracker = new FeedbackResponse();

    /**
     * Only sets up child views; setSize and setAdData are still required before layout and
     * loading.
     */
    public FeedVideoView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Acts only in PLAYING, so repeated calls are no-ops; the timer is cancelled and the position
     * snapshotted before the pause report and the onVideoAdPaused callback.
     */
    private void pauseIfPlaying() {
        if (AdConfig.debug) {
            new StringBuilder("【HC】【FeedVideo】onPause, mPlayState : ").append(playState);
            AdLog.debug(TAG);
        }
        if (playState == STATE_PLAYING) {
            videoView.pause();
            playState = STATE_PAUSED;
            cancelProgressTimer();
            statsTracker.updatePosition(videoView.getCurrentPosition(), this.duration);
            statsTracker.onPause();
            reportState(6);
            FeedAd.VideoAdListener listener = this.videoAdListener;
            if (listener != null) {
                listener.onVideoAdPaused();
            }
        }
    }

    /**
     * Static accessors and forwarders used by the anonymous listeners and the lifecycle callbacks
     * to reach this instance.
     */
    public static ImageView getStartButton(FeedVideoView feedVideoView) {
        return feedVideoView.startButton;
    }

    /**
     * Clearing the flag before a tap-started load makes the later prepared report use scene 5
     * instead of 4; the return value is a constant false.
     */
    public static boolean resetPlayRequested(FeedVideoView feedVideoView) {
        feedVideoView.playRequested = false;
        return false;
    }

    public static void startPlayFromClick(FeedVideoView feedVideoView) {
        feedVideoView.loadAndPlay();
    }

    /**
     * Returns early without a video URL, leaving the start button unwired; a tap hides the button,
     * clears playRequested and loads the video.
     */
    private void setupPlayButton() {
        if (TextUtils.isEmpty(videoUrl)) return;
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getStartButton(FeedVideoView.this).setVisibility(GONE);
                resetPlayRequested(FeedVideoView.this);
                startPlayFromClick(FeedVideoView.this);
            }
        });
        // Example: on cellular with autoPlayWhenNotWifi false, only the start button is shown and
        // nothing loads until it is tapped.
        if (autoPlayWhenNotWifi || DeviceType.isWifi()) {
            playRequested = true;
            loadAndPlay();
        } else {
            startButton.setVisibility(VISIBLE);
        }
    }

    public static void resume(FeedVideoView feedVideoView) {
        feedVideoView.resumeIfPaused();
    }

    /**
     * Calls start on the player, caches the duration before snapshotting the position, reports,
     * starts the progress timer and notifies the listener; the cover and loading view stay visible
     * for 400 ms after start.
     */
    private void onPlayStarted() {
        if (AdConfig.debug) {
            AdLog.debug(TAG);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getLoadingView(FeedVideoView.this).setVisibility(GONE);
                getCoverImage(FeedVideoView.this).setVisibility(GONE);
            }
        }, 400L);
        videoView.start();
        playState = STATE_PLAYING;
        getDuration();
        statsTracker.updatePosition(videoView.getCurrentPosition(), this.duration);
        statsTracker.onStart();
        // Scene 4 marks a start that followed automatic loading (playRequested true), scene 5 one
        // that followed a tap.
        reportState(playRequested ? 4 : 5);
        startProgressTimer();
        FeedAd.VideoAdListener listener = this.videoAdListener;
        if (listener != null) {
            listener.onVideoAdStartPlay();
        }
    }

    public static HCLoadingView getLoadingView(FeedVideoView feedVideoView) {
        return feedVideoView.loadingView;
    }

    /**
     * Returns the cached value when positive, otherwise asks the player; example: the player
     * reports 15000, which is cached, and later calls skip the player. A zero or negative result
     * is not cached, so the next call asks again, and a null player leaves 0.
     */
    private long getDuration() {
        if (this.duration > 0) {
            return this.duration;
        }
        if (this.videoView != null) {
            this.duration = this.videoView.getDuration();
        }
        return this.duration;
    }

    public static void pause(FeedVideoView feedVideoView) {
        feedVideoView.pauseIfPlaying();
    }

    public static HCNetImageView getCoverImage(FeedVideoView feedVideoView) {
        return feedVideoView.coverImage;
    }

    /**
     * Called when a video is ready to play.
     *
     * @param feedVideoView the FeedVideoView instance
     */
    public static void onVideoPrepared(FeedVideoView feedVideoView) {
        // Runs from the player's prepared callback set in loadAndPlay and performs the same start
        // sequence as onPlayStarted: start, state PLAYING, duration cache, stats snapshot, report,
        // progress timer, listener.
        if (AdConfig.debug) {
            AdLog.debug(TAG);
        }
        feedVideoView.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getLoadingView(feedVideoView).setVisibility(GONE);
                getCoverImage(feedVideoView).setVisibility(GONE);
            }
        }, 400L);
        feedVideoView.videoView.start();
        feedVideoView.playState = STATE_PLAYING;
        feedVideoView.getDuration();
        feedVideoView.statsTracker.updatePosition(feedVideoView.videoView.getCurrentPosition(), feedVideoView.duration);
        feedVideoView.statsTracker.onStart();
        feedVideoView.reportState(feedVideoView.playRequested ? 4 : 5);
        feedVideoView.startProgressTimer();
        FeedAd.VideoAdListener listener = feedVideoView.videoAdListener;
        if (listener != null) {
            listener.onVideoAdStartPlay();
        }
    }

    public static VideoView getVideoView(FeedVideoView feedVideoView) {
        return feedVideoView.videoView;
    }

    public static WeakHandler getProgressHandler(FeedVideoView feedVideoView) {
        return feedVideoView.progressHandler;
    }

    /**
     * Lifecycle onDestroy ends here, stopping and releasing the player.
     */
    public static void destroy(FeedVideoView feedVideoView) {
        feedVideoView.stopPlayback();
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Walks up the parent chain until a view whose context is an Activity is found; the walk
        // stops when the parent is not a View, such as at the window root, leaving activity null.
        Activity activity = null;
        View current = this;
        while (true) {
            Context ctx = current.getContext();
            if (ctx != null && (ctx instanceof Activity)) {
                activity = (Activity) ctx;
                break;
            }
            if (!(current.getParent() instanceof View)) {
                break;
            }
            current = (View) current.getParent();
            if (current == null) {
                break;
            }
        }
        if (activity != null) {
            FragmentManager fm = activity.getFragmentManager();
            LifecycleFragment fragment = (LifecycleFragment) fm.findFragmentByTag("HCFeedVideoView");
            // No fragment is created while the Activity is finishing, so in that case no lifecycle
            // listener is set; commitAllowingStateLoss avoids an exception when the Activity state
            // has already been saved.
            if (fragment == null && !activity.isFinishing()) {
                fragment = new LifecycleFragment();
                fm.beginTransaction().add(fragment, "HCFeedVideoView").commitAllowingStateLoss();
            }
            if (fragment != null) {
                // The fragment holds one listener field, so each view that attaches replaces the
                // listener of any view attached before it.
                fragment.lifecycleListener = new LifecycleListener() {
                    @Override
                    public void onDestroy() {
                        destroy(FeedVideoView.this);
                    }

                    @Override
                    public void onPause() {
                        pause(FeedVideoView.this);
                    }

                    @Override
                    public void onResume() {
                        resume(FeedVideoView.this);
                    }
                };
            }
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops and releases the player and sets COMPLETED; reattaching does not reload, so
        // playback resumes only after another loadAndPlay or tryLoadOnWifi.
        stopPlayback();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // VideoSize derives the final width and height from the incoming specs; children are then
        // measured exactly to that size so the player, cover and overlays match it.
        this.size.measure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(View.MeasureSpec.makeMeasureSpec(this.size.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(this.size.height, View.MeasureSpec.EXACTLY));
        setMeasuredDimension(this.size.width, this.size.height);
    }

    @Override
    public final void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Only handles views whose context is an Activity, and ignores changes reported for the
        // window's decor view.
        if (!(this.context instanceof Activity)) {
            return;
        }
        if (changedView == ((Activity) this.context).getWindow().getDecorView()) {
            return;
        }
        // Visibility is mirrored to the player and its first child, then playback is resumed when
        // visible or paused otherwise; resumeIfPaused later checks the player's own visibility.
        this.videoView.setVisibility(visibility);
        if (this.videoView.getChildCount() > 0 && this.videoView.getChildAt(0) != null) {
            this.videoView.getChildAt(0).setVisibility(visibility);
        }
        if (visibility == VISIBLE) {
            resumeIfPaused();
        } else {
            pauseIfPlaying();
        }
    }

    /**
     * Sets whether the video should auto-play when on a non-WiFi network.
     */
    public final void setAutoPlayWhenNotWifi(boolean enable) {
        // Read only inside tryLoadOnWifi, so it must be set before that call.
        this.autoPlayWhenNotWifi = enable;
    }

    /**
     * Sets whether the progress bar should be displayed during playback.
     */
    public final void setShowProgress(boolean show) {
        // Read at each timer start, so a change takes effect on the next start or resume.
        this.showProgress = show;
    }

    /**
     * Sets the listener for video ad lifecycle and state callbacks.
     */
    public final void setVideoAdListener(FeedAd.VideoAdListener listener) {
        this.videoAdListener = listener;
    }

    /**
     * Main entry after setAdData: loads the cover if a URL is set, then wires the start button and
     * either loads at once or shows the button, like setupPlayButton.
     */
    public final void tryLoadOnWifi() {
        if (AdConfig.debug) {
            new StringBuilder("【HC】【FeedVideo】show video and try to load video when wifi, mVideoUrl : ").append(this.videoUrl);
            AdLog.debug(TAG);
        }
        if (!TextUtils.isEmpty(this.coverUrl)) {
            this.coverImage.loadUrl(this.coverUrl);
        }
        if (!TextUtils.isEmpty(this.videoUrl)) {
            this.startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getStartButton(FeedVideoView.this).setVisibility(GONE);
                    resetPlayRequested(FeedVideoView.this);
                    startPlayFromClick(FeedVideoView.this);
                }
            });
            if (this.autoPlayWhenNotWifi || DeviceType.isWifi()) {
                this.playRequested = true;
                loadAndPlay();
            } else {
                this.startButton.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Skips loading when no cover URL is set, leaving the cover view as it is.
     */
    private void loadCover() {
        if (TextUtils.isEmpty(this.coverUrl)) {
            return;
        }
        this.coverImage.loadUrl(this.coverUrl);
    }

    /**
     * Marks COMPLETED, snapshots the position, reports scene 7, shows the cover, pins the progress
     * bar at 100, stops the timer and notifies the listener.
     */
    private void onPlayCompleted() {
        if (AdConfig.debug) {
            AdLog.debug(TAG);
        }
        this.playState = STATE_COMPLETED;
        this.statsTracker.updatePosition(this.videoView.getCurrentPosition(), this.duration);
        this.statsTracker.onComplete();
        reportState(7);
        this.coverImage.setVisibility(VISIBLE);
        this.progressView.setProgress(100);
        cancelProgressTimer();
        FeedAd.VideoAdListener listener = this.videoAdListener;
        if (listener != null) {
            listener.onVideoAdComplete();
        }
        // The start button is shown again; tapping it calls loadAndPlay, which reloads the video
        // from its URL.
        this.startButton.setVisibility(VISIBLE);
    }

    /**
     * Called when video playback completes.
     */
    public static void onVideoCompleted(FeedVideoView feedVideoView) {
        // Runs from the player's completion callback set in loadAndPlay and performs the same
        // steps as onPlayCompleted.
        if (AdConfig.debug) {
            AdLog.debug(TAG);
        }
        feedVideoView.playState = STATE_COMPLETED;
        feedVideoView.statsTracker.updatePosition(feedVideoView.videoView.getCurrentPosition(), feedVideoView.duration);
        feedVideoView.statsTracker.onComplete();
        feedVideoView.reportState(7);
        feedVideoView.coverImage.setVisibility(VISIBLE);
        feedVideoView.progressView.setProgress(100);
        feedVideoView.cancelProgressTimer();
        FeedAd.VideoAdListener listener = feedVideoView.videoAdListener;
        if (listener != null) {
            listener.onVideoAdComplete();
        }
        feedVideoView.startButton.setVisibility(VISIBLE);
    }

    /**
     * View and layout IDs are looked up by name at runtime, so the inflated layout must contain
     * views with these names and matching types.
     */
    private void initViews(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "adn_feed_video_layout"), this);
        setBackgroundColor(Color.BLACK);
        this.videoView = findViewById(ResourceUtils.getViewId(context, "video_view"));
        this.coverImage = findViewById(ResourceUtils.getViewId(context, "cover"));
        this.progressView = findViewById(ResourceUtils.getViewId(context, "progress"));
        this.loadingView = findViewById(ResourceUtils.getViewId(context, "loading"));
        this.startButton = findViewById(ResourceUtils.getViewId(context, "start_btn"));
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Resumes only from PAUSED and only while the player view is visible; example: after a
     * visibility change to GONE the player view is hidden, so a lifecycle onResume does nothing
     * until the view becomes visible again.
     */
    private void resumeIfPaused() {
        if (AdConfig.debug) {
            new StringBuilder("【HC】【FeedVideo】onResume, mPlayState : ").append(playState);
            AdLog.debug(TAG);
        }
        if (playState == STATE_PAUSED && videoView.getVisibility() == VISIBLE) {
            playState = STATE_PLAYING;
            videoView.start();
            statsTracker.onResume();
            startProgressTimer();
            FeedAd.VideoAdListener listener = this.videoAdListener;
            if (listener != null) {
                listener.onVideoAdContinuePlay();
            }
        }
    }

    /**
     * Sends two reports: one with the play-error template and scene 3, then scene 8 carrying the
     * stats after the error is recorded; the cover is shown again and the loading view hidden.
     */
    private void onPlayError(int what, int extra) {
        if (AdConfig.debug) {
            new StringBuilder("【HC】【FeedVideo】onVideoError, what : ").append(what).append(", extra : ").append(extra);
            AdLog.debug(TAG);
        }
        this.playState = STATE_ERROR;
        AdErrorCode error = AdErrorCode.AD_PLAY_ERROR;
        FeedbackInfo.Builder builder = new FeedbackInfo.Builder();
        builder.data = this.adData;
        builder.template = error;
        builder.scene = 3;
        FeedbackReporter.report(builder.build());
        this.statsTracker.onError(what, extra);
        this.statsTracker.updatePosition(this.videoView.getCurrentPosition(), this.duration);
        reportState(8);
        this.coverImage.setVisibility(VISIBLE);
        this.loadingView.setVisibility(GONE);
        cancelProgressTimer();
        FeedAd.VideoAdListener listener = this.videoAdListener;
        if (listener != null) {
            listener.onVideoError(what, extra);
        }
    }

    /**
     * Called when a video playback error occurs.
     */
    public static void handleVideoError(FeedVideoView feedVideoView, int what, int extra) {
        // Runs from the player's error callback set in loadAndPlay and performs the same steps as
        // onPlayError, passing both player codes on to the listener.
        if (AdConfig.debug) {
            new StringBuilder("【HC】【FeedVideo】onVideoError, what : ").append(what).append(", extra : ").append(extra);
            AdLog.debug(TAG);
        }
        feedVideoView.playState = STATE_ERROR;
        AdErrorCode error = AdErrorCode.AD_PLAY_ERROR;
        FeedbackInfo.Builder builder = new FeedbackInfo.Builder();
        builder.data = feedVideoView.adData;
        builder.template = error;
        builder.scene = 3;
        FeedbackReporter.report(builder.build());
        feedVideoView.statsTracker.onError(what, extra);
        feedVideoView.statsTracker.updatePosition(feedVideoView.videoView.getCurrentPosition(), feedVideoView.duration);
        feedVideoView.reportState(8);
        feedVideoView.coverImage.setVisibility(VISIBLE);
        feedVideoView.loadingView.setVisibility(GONE);
        feedVideoView.cancelProgressTimer();
        FeedAd.VideoAdListener listener = feedVideoView.videoAdListener;
        if (listener != null) {
            listener.onVideoError(what, extra);
        }
    }

    /**
     * Marks COMPLETED so later resume requests do nothing, cancels the timer, stops and releases
     * the player, and reports scene 8.
     */
    private void stopPlayback() {
        if (AdConfig.debug) {
            AdLog.debug(TAG);
        }
        cancelProgressTimer();
        this.playState = STATE_COMPLETED;
        this.videoView.stop();
        this.videoView.release(true);
        this.statsTracker.updatePosition(this.videoView.getCurrentPosition(), this.duration);
        this.statsTracker.onStop();
        reportState(8);
    }

    /**
     * Shows the progress bar and schedules the task after 300 ms, repeating every 500 ms; example:
     * starting at t=0 gives ticks near 300, 800 and 1300 ms.
     */
    private void startProgressTimer() {
        if (!showProgress) {
            return;
        }
        progressView.show();
        if (progressTimer == null) {
            progressTimer = new Timer();
        }
        if (progressTask == null) {
            progressTask = new TimerTask() {
                @Override
                public void run() {
                    // The task runs on the Timer's own thread; it only checks the player and sends
                    // a message, and skips ticks while the player is not playing.
                    if (FeedVideoView.getVideoView(FeedVideoView.this) == null) {
                        return;
                    }
                    if (!FeedVideoView.getVideoView(FeedVideoView.this).isPlaying()) {
                        return;
                    }
                    getProgressHandler(FeedVideoView.this).sendEmptyMessage(0);
                }
            };
        }
        progressTimer.schedule(progressTask, 300L, 500L);
    }

    /**
     * Safe to call repeatedly; both references are nulled so startProgressTimer builds fresh ones.
     */
    private void cancelProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
    }

    /**
     * Sets the ad data and media URLs for this video view.
     */
    public final void setAdData(AdData data, String videoUrl, String coverUrl) {
        // Must be called before tryLoadOnWifi or loadAndPlay, which read both URLs; data is kept
        // for every later feedback report.
        this.adData = data;
        this.videoUrl = videoUrl;
        this.coverUrl = coverUrl;
    }

    /**
     * Sets the size of the video view.
     */
    public final void setSize(int width, int height) {
        // Replaces any earlier size; onMeasure reads it on the next layout pass.
        this.size = new VideoSize(width, height, ASPECT_RATIO);
    }

    /**
     * Loads the video and starts playback.
     */
    public final void loadAndPlay() {
        // Does not check the URL itself; tryLoadOnWifi and setupPlayButton check it before calling
        // here.
        if (AdConfig.debug) {
            new StringBuilder("【HC】【FeedVideo】start to load video to play, mVideoUrl : ").append(videoUrl);
            AdLog.debug(TAG);
        }
        videoView.setVideoURI(Uri.parse(videoUrl));
        // Playback is always muted here, and the loading indicator stays up until the prepared
        // handler hides it.
        videoView.setMute(true);
        loadingView.show();
        videoView.setOnPreparedListener(new PlayerEngine.OnPreparedListener() {
            @Override
            public void onPrepared(PlayerEngine player) {
                onVideoPrepared(FeedVideoView.this);
            }
        });
        videoView.setOnErrorListener(new PlayerEngine.OnErrorListener() {
            @Override
            public boolean onError(PlayerEngine player, int error, int extra) {
                handleVideoError(FeedVideoView.this, error, extra);
                return false;
            }
        });
        videoView.setOnCompletionListener(new PlayerEngine.OnCompletionListener() {
            @Override
            public void onCompletion(PlayerEngine player) {
                onVideoCompleted(FeedVideoView.this);
            }
        });
        // onVideoLoad fires right after the callbacks are registered, before the player reports
        // prepared.
        FeedAd.VideoAdListener listener = this.videoAdListener;
        if (listener != null) {
            listener.onVideoLoad();
        }
    }

    /**
     * Finds or creates the shared headless fragment and points its lifecycle callbacks at this
     * view, the same steps onAttachedToWindow runs once an Activity is found.
     */
    private void bindLifecycle(Activity activity) {
        FragmentManager fm = activity.getFragmentManager();
        LifecycleFragment fragment = (LifecycleFragment) fm.findFragmentByTag("HCFeedVideoView");
        if (fragment == null && !activity.isFinishing()) {
            fragment = new LifecycleFragment();
            fm.beginTransaction().add(fragment, "HCFeedVideoView").commitAllowingStateLoss();
        }
        if (fragment != null) {
            fragment.lifecycleListener = new LifecycleListener() {
                @Override
                public void onDestroy() {
                    destroy(FeedVideoView.this);
                }

                @Override
                public void onPause() {
                    pause(FeedVideoView.this);
                }

                @Override
                public void onResume() {
                    resume(FeedVideoView.this);
                }
            };
        }
    }

    @Override
    public final void onMessage(Message msg) {
        int currentPosition = (int) videoView.getCurrentPosition();
        int duration = (int) getDuration();
        if (duration > 0) {
            long progress = (progressView.getMax() * currentPosition) / duration;
            progressView.setProgress((int) progress);
        }
    }

    /**
     * Both constructors taking attributes also only call initViews.
     */
    private FeedVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private FeedVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Each report combines the current stats, the ad data and a scene code chosen by the caller.
     */
    private void reportState(int state) {
        FeedbackInfo.Builder builder = new FeedbackInfo.Builder();
        builder.response = this.statsTracker;
        builder.data = this.adData;
        builder.scene = state;
        FeedbackReporter.report(builder.build());
    }

    /**
     * Builds the same report as the error handlers: the given template with scene 3 and no stats.
     */
    private void reportError(AdErrorCode error) {
        FeedbackInfo.Builder builder = new FeedbackInfo.Builder();
        builder.data = this.adData;
        builder.template = error;
        builder.scene = 3;
        FeedbackReporter.report(builder.build());
    }
}
