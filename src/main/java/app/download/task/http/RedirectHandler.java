/*
 * Decides what a response status means for redirects and reports the outcome to a
 * RedirectListener. It returns false only for statuses outside 300 to 399, so a true result means
 * a listener method has been called.
 */
package app.download.task.http;

import android.text.TextUtils;

import app.core.Logger2;
import app.download.util.HttpUtils;

import java.net.URI;

/** Resolves redirect targets, detects loops and allows at most five redirects. */
public final class RedirectHandler {
    public int redirectCount = 0;

    public final boolean handleRedirect(int statusCode, String currentUrl, String location,
                                        RedirectListener listener) {
        if (statusCode < 300 || statusCode >= 400) {
            return false;
        }
        if (TextUtils.isEmpty(location)) {
            listener.onRedirectUrlError("");
            return true;
        }
        String newUrl = HttpUtils.encodeSpaces(location);
        Logger2.logDebugText("[RedirectHandler] newUrl:" + newUrl);
        if (!HttpUtils.isValidHttpUrl(newUrl)) {
            try {
                URI base = URI.create(currentUrl);
                URI newUri = base.resolve(newUrl);
                newUrl = newUri.toString();
            } catch (Exception e) {
                listener.onRedirectUrlError(newUrl);
                Logger2.logInfoText("[RedirectHandler] createUrl error:" + e.getMessage());
                return true;
            }
        }
        // A target equal to the current URL would fetch the same page again, so it is reported as
        // a loop.
        if (currentUrl.equals(newUrl)) {
            listener.onRedirectLoop();
            return true;
        }
        // The count is kept across calls on this instance. After five successful redirects it is
        // 5, so the sixth is refused.
        if (redirectCount >= 5) {
            listener.onRedirectMax();
            return true;
        }
        // Raised before the listener is called, because BaseConnection's onRedirect runs execute
        // again before this call returns.
        redirectCount++;
        listener.onRedirect(newUrl);
        Logger2.logErrorText("[RedirectHandler] cur redirect count:" + redirectCount);
        return true;
    }

    /** Redirect result callbacks. */
    public interface RedirectListener {
        void onRedirectMax();

        void onRedirectLoop();

        void onRedirect(String url);

        void onRedirectUrlError(String url);
    }
}
