/*
 * Builds one feedback URL from a FeedbackInfo and passes it to FeedbackHandler, which sends it
 * with retries. The info's URL gets event and source parameters, then an error parameter and the
 * playback parameters when those parts are present, and absent parts simply leave their parameters
 * out. Nothing is reported without an info, its data or a nonempty feedback URL.
 */
package com.elravo.adn.huichuan.feedback;

import android.net.Uri;
import android.text.TextUtils;

import com.elravo.adn.huichuan.data.FeedbackResponse;

/**
 * Reports an ad event to the ad's feedback URL: the event (the info's scene: 1 click, 2 show,
 * 3 play error, 4 to 8 video start, start after a tap, pause, complete, stop), its source, the
 * error template and the playback state, each as a query parameter.
 */
public final class FeedbackReporter {

    /**
     * Extra attempts when the info sets none.
     */
    private static final int DEFAULT_RETRY = 2;

    private FeedbackReporter() {
    }

    public static void report(FeedbackInfo info) {
        if (info == null || info.data == null || TextUtils.isEmpty(info.data.feedbackUrl)) {
            return;
        }
        // Uri.Builder encodes each value and keeps any query the feedback URL already had, adding
        // the new parameters after it.
        Uri.Builder builder = Uri.parse(info.data.feedbackUrl).buildUpon()
                .appendQueryParameter("event", String.valueOf(info.scene))
                .appendQueryParameter("source", String.valueOf(info.source));
        if (info.template != null) {
            builder.appendQueryParameter("error", String.valueOf(info.template.code));
        }
        FeedbackResponse playback = info.response;
        if (playback != null) {
            builder.appendQueryParameter("state", playback.state)
                    .appendQueryParameter("position", String.valueOf(playback.position))
                    .appendQueryParameter("duration", String.valueOf(playback.duration))
                    .appendQueryParameter("plays", String.valueOf(playback.playCount))
                    .appendQueryParameter("pauses", String.valueOf(playback.pauseCount));
            // A zero errorWhat counts as no player error; for example, what 100 and extra 5 add
            // what=100&extra=5 after the playback values.
            if (playback.errorWhat != 0) {
                builder.appendQueryParameter("what", String.valueOf(playback.errorWhat))
                        .appendQueryParameter("extra", String.valueOf(playback.errorExtra));
            }
        }
        // A negative maxRetry means unset and gives 2, while 0 is kept as it is.
        int retry = info.maxRetry >= 0 ? info.maxRetry : DEFAULT_RETRY;
        String url = builder.build().toString();
        FeedbackHandler.requestFeedbackWithRetry(new FeedbackHandler(retry, url), url, false);
    }
}
