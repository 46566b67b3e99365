/*
 * Shows one reward video in a full-screen dialog with a black background that cannot be canceled.
 * show builds a FrameLayout with a FeedVideoView in the centre and a close label at the top end,
 * starts playback, reports the show and tells the listener. The completed flag, set when the video
 * reaches its end, decides whether close goes straight through or first pauses and asks in a
 * dialog. pause, resume and close act on the view and dialog stored by show, so they do nothing
 * before show, and close acts once because it clears the dialog.
 */
package com.elravo.adn.huichuan.view.rewardvideo;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elravo.adn.huichuan.api.RequestOptions;
import com.elravo.adn.huichuan.data.AdData;
import com.elravo.adn.huichuan.feedback.FeedbackInfo;
import com.elravo.adn.huichuan.feedback.FeedbackReporter;
import com.elravo.adn.huichuan.utils.ThreadUtils2;
import com.elravo.adn.huichuan.view.AdDescriber;
import com.elravo.adn.huichuan.view.feed.FeedAd;
import com.elravo.adn.huichuan.view.feed.FeedVideoView;
import com.elravo.adn.huichuan.view.rewardvideo.dialog.RewardVideoDialogs;
import com.elravo.adn.huichuan.view.ui.dialog.CustomDialog;

/**
 * One reward video ad: its video over the whole screen; the reward is earned by watching to the
 * end, and closing earlier asks first.
 */
public final class RewardVideoAd {

    /**
     * On the main thread.
     */
    public interface InteractionListener {
        void onAdShow();

        void onAdClick();

        /**
         * The video played to its end: the reward is earned.
         */
        void onVideoComplete();

        void onAdClose();
    }

    public final RequestOptions slot;
    public final AdData data;
    /**
     * May be null; every call to it is guarded.
     */
    private InteractionListener listener;
    /**
     * The click handler reads this field when the click happens, so it can also be set after show.
     */
    private RewardVideoDownloadListener downloadListener;
    /**
     * Set by show and cleared by close; null makes close return at once.
     */
    private CustomDialog dialog;
    private FeedVideoView videoView;
    /**
     * Becomes true when the video ends and is never reset.
     */
    private boolean completed;

    public RewardVideoAd(RequestOptions slot, AdData data) {
        this.slot = slot;
        this.data = data;
    }

    public void setInteractionListener(InteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Hears the app download a click on a download ad starts.
     */
    public void setDownloadListener(RewardVideoDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public void show(final Activity activity) {
        FrameLayout root = new FrameLayout(activity);
        videoView = new FeedVideoView(activity);
        videoView.setAdData(data, data.videoUrl, data.imageUrl);
        videoView.setSize(ThreadUtils2.getScreenWidth(activity), 0);
        // Only completion matters here; the other playback events are ignored.
        videoView.setVideoAdListener(new FeedAd.VideoAdListener() {
            @Override
            public void onVideoError(int errorCode, int statusCode) {
            }

            @Override
            public void onVideoAdStartPlay() {
            }

            @Override
            public void onVideoAdComplete() {
                // Set before the listener runs, so any later tap on close skips the ask dialog.
                completed = true;
                if (listener != null) {
                    listener.onVideoComplete();
                }
            }

            @Override
            public void onVideoAdContinuePlay() {
            }

            @Override
            public void onVideoAdPaused() {
            }

            @Override
            public void onVideoLoad() {
            }
        });
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the click and opens the download or landing page first; the listener
                // hears the click after that.
                AdDescriber.describe(activity, data, downloadListener);
                if (listener != null) {
                    listener.onAdClick();
                }
            }
        });
        root.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView closeView = new TextView(activity);
        closeView.setText("关闭");
        closeView.setTextColor(Color.WHITE);
        closeView.setPadding(24, 12, 24, 12);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once the video has ended the reward is earned, so close closes without asking.
                if (completed) {
                    close();
                    return;
                }
                // Paused first so the video does not play on behind the ask dialog.
                pause();
                RewardVideoDialogs.showCloseDialog(activity, new RewardVideoDialogs.CloseDialogListener() {
                    @Override
                    public void onCancel() {
                        close();
                    }

                    @Override
                    public void onContinueVideo() {
                        resume();
                    }
                });
            }
        });
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        closeParams.setMargins(0, 48, 48, 0);
        root.addView(closeView, closeParams);

        CustomDialog.Builder builder = new CustomDialog.Builder(activity).setView(root);
        builder.background = new ColorDrawable(Color.BLACK);
        builder.width = WindowManager.LayoutParams.MATCH_PARENT;
        builder.height = WindowManager.LayoutParams.MATCH_PARENT;
        builder.cancelable = false;
        dialog = builder.build();
        // Playback starts here whatever the network, unlike the feed view, which starts only
        // through tryLoadOnWifi.
        videoView.loadAndPlay();

        FeedbackInfo.Builder info = new FeedbackInfo.Builder();
        info.data = data;
        // Marks the report as a show with source 1, the same values the splash show sends.
        info.scene = 2;
        info.source = 1;
        FeedbackReporter.report(info.build());
        if (listener != null) {
            listener.onAdShow();
        }
    }

    public void pause() {
        if (videoView != null) {
            // Does nothing before show, because videoView is still null then.
            FeedVideoView.pause(videoView);
        }
    }

    public void resume() {
        if (videoView != null) {
            FeedVideoView.resume(videoView);
        }
    }

    /**
     * Stops the video and takes the ad off the screen.
     */
    public void close() {
        // Guards a second close, so the dismissal and onAdClose happen only once.
        if (dialog == null) {
            return;
        }
        dialog.dismiss();
        // Cleared before the listener runs, so a close called from inside onAdClose returns at
        // once.
        dialog = null;
        FeedVideoView.destroy(videoView);
        if (listener != null) {
            listener.onAdClose();
        }
    }
}
