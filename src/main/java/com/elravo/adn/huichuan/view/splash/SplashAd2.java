/*
 * Shows one splash picture. show replaces the container's children with a white FrameLayout
 * holding an image and a skip label, starts the image download, reports the show and posts a
 * one-second tick on a main-looper handler. Each tick lowers secondsLeft and updates the label,
 * and onAdTimeOver is called when the count reaches zero; skip and destroy remove the pending
 * tick. show touches views directly, so it must run on the main thread.
 */
package com.elravo.adn.huichuan.view.splash;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elravo.adn.huichuan.data.AdData;
import com.elravo.adn.huichuan.feedback.FeedbackInfo;
import com.elravo.adn.huichuan.feedback.FeedbackReporter;
import com.elravo.adn.huichuan.utils.ThreadUtils2;
import com.elravo.adn.huichuan.utils.http.HttpCallback;
import com.elravo.adn.huichuan.utils.http.HttpClient;
import com.elravo.adn.huichuan.view.AdDescriber;

/**
 * One splash ad: its picture over the container with a skip button that counts the seconds down.
 */
public final class SplashAd2 {

    private static final long DEFAULT_DISPLAY_TIME_MS = 5000;

    /**
     * On the main thread.
     */
    public interface InteractionListener {
        void onAdShow();

        void onAdClicked();

        void onAdSkip();

        void onAdTimeOver();
    }

    public final AdData data;
    private final Context context;
    private final long displayTimeMs;
    /**
     * Bound to the main looper, so tick updates the label on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InteractionListener listener;
    /**
     * Set in show, and tick reads it, so tick must not run before show.
     */
    private TextView skipView;
    /**
     * Whole seconds left, rounded up from displayTimeMs.
     */
    private long secondsLeft;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Lowers the count first: the label already shows the full count, so the first tick
            // after one second shows one less.
            secondsLeft--;
            // For example, with 3 s the label reads 3, then 2, then 1, and the third tick reaches
            // 0 and ends the ad without posting again.
            if (secondsLeft > 0) {
                skipView.setText("跳过 " + secondsLeft);
                handler.postDelayed(this, 1000);
            } else if (listener != null) {
                listener.onAdTimeOver();
            }
        }
    };

    /**
     * @param displayTimeMs how long the ad stays; 5 s when not positive
     */
    public SplashAd2(Context context, long displayTimeMs, AdData data) {
        this.context = context;
        this.displayTimeMs = displayTimeMs > 0 ? displayTimeMs : DEFAULT_DISPLAY_TIME_MS;
        this.data = data;
    }

    public void setInteractionListener(InteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Puts the ad into the container, reports the show and starts the countdown.
     */
    public void show(ViewGroup container) {
        // The container's context builds the views, while clicks use the context given to the
        // constructor.
        Context viewContext = container.getContext();
        FrameLayout root = new FrameLayout(viewContext);
        root.setBackgroundColor(Color.WHITE);
        final HCSplashImageView imageView = new HCSplashImageView(viewContext);
        root.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // Rounds up: 2500 ms gives 3, 5000 gives 5 and 1 gives 1.
        secondsLeft = (displayTimeMs + 999) / 1000;
        skipView = new TextView(viewContext);
        skipView.setText("跳过 " + secondsLeft);
        skipView.setTextColor(Color.WHITE);
        skipView.setBackgroundColor(0x80000000);
        skipView.setPadding(24, 12, 24, 12);
        FrameLayout.LayoutParams skipParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        skipParams.setMargins(0, 48, 48, 0);
        root.addView(skipView, skipParams);
        // Whatever the app had in the container is removed first.
        container.removeAllViews();
        container.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the constructor's context for the browser or the download confirm, and
                // passes no download listener.
                AdDescriber.describe(context, data, null);
                if (listener != null) {
                    listener.onAdClicked();
                }
            }
        });
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the tick keeps onAdTimeOver from following onAdSkip; the views stay in
                // the container.
                handler.removeCallbacks(tick);
                if (listener != null) {
                    listener.onAdSkip();
                }
            }
        });
        // The request runs on a worker thread. Errors fall to the base HttpCallback, which does
        // nothing without a FeedbackCallback, so the picture just stays empty.
        HttpClient.get(data.imageUrl, new HttpCallback() {
            @Override
            public void onBodyReceived(byte[] body) {
                // Decoding runs on the HTTP worker, and only setting the bitmap moves to the main
                // thread.
                final Bitmap bitmap = ThreadUtils2.decodeBitmap(body);
                if (bitmap != null) {
                    ThreadUtils2.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setOriginBitmap(bitmap);
                        }
                    });
                }
            }
        });

        FeedbackInfo.Builder builder = new FeedbackInfo.Builder();
        builder.data = data;
        builder.scene = 2;
        builder.source = 1;
        FeedbackReporter.report(builder.build());
        // The show is reported and announced before the picture has loaded.
        if (listener != null) {
            listener.onAdShow();
        }
        // Posted last, after the views and click handlers are in place.
        handler.postDelayed(tick, 1000);
    }

    /**
     * Stops the countdown.
     */
    public void destroy() {
        // Only the countdown stops; the views, the image request and the listener are left as they
        // are.
        handler.removeCallbacks(tick);
    }
}
