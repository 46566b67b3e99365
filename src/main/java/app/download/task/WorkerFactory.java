/*
 * Creates DownloadWorkers whose URL, Referer and proxy choices follow a current WorkerConfig.
 * adjustConfig changes that config after a failure, saving the previous one under a new id, and
 * restoreConfig puts a saved one back.
 */
package app.download.task;

import android.text.TextUtils;

import app.core.Logger2;
import app.core.RequestConfig;
import app.download.segment.Segment;
import app.download.util.HttpUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

public final class WorkerFactory {
    public WorkerConfig config;
    public int lastId;
    public HashMap<Integer, WorkerConfig> configs;

    public WorkerFactory() {
        super();
        this.configs = new HashMap<>();
        this.config = new WorkerConfig();
    }

    public final DownloadWorker createWorker(Segment segment, RequestConfig request, int maxRetryCount, File file, long expectLength, DownloadWorker.WorkerListener listener, int rangeOffset) {
        String urlToUse = request.url;
        if (this.config.useOriginalUrl && !TextUtils.isEmpty(request.originalUrl)) {
            Logger2.logDebugText("[WorkerCreator] replace link to original:" + request.originalUrl + " from:" + request.url);
            urlToUse = request.originalUrl;
        }
        DownloadWorker worker = new DownloadWorker(urlToUse, segment, request, maxRetryCount, file, expectLength, listener);
        // Set after construction, overriding the false the constructor's updateRedirectUrl may
        // leave, so with this true getUrl returns urlToUse even when a redirect is known.
        worker.useOriginalUrl = this.config.useOriginalUrl;
        worker.useReferer = this.config.useReferer;
        worker.useProxy = this.config.useProxy;
        worker.rangeEndOffset = rangeOffset;
        Logger2.logDebugText(String.format(Locale.ENGLISH, "[ConfigWorker] useOriginUrl: %s, useRefer: %s, useProxy: %s, rangeEndOffset: %d", worker.useOriginalUrl, this.config.useReferer, this.config.useProxy, rangeOffset));
        return worker;
    }

    public final void restoreLastConfig() {
        restoreConfig(this.lastId);
    }

    public final void adjustConfig(int errorCode, int attemptTimes, int eachRetries) {
        // Restoring first means each call starts from the config saved by the call before, not
        // from its modified result: with base C, every adjustment is applied to C, and C is saved
        // again under the new lastId.
        restoreLastConfig();
        WorkerConfig bakCopy = this.config.copy();
        this.lastId++;
        this.configs.put(this.lastId, bakCopy);
        boolean useProxyRelated = false;
        boolean useRefer = false;
        // E.g. eachRetries 9: from attempt 4 on, a client error picks the original URL except on
        // attempts divisible by 3.
        if (HttpUtils.isClientErrorCode(errorCode) && attemptTimes > eachRetries / 3) {
            this.config.useOriginalUrl = attemptTimes % 3 != 0;
        }
        if (errorCode >= 801 && errorCode <= 823) {
            useProxyRelated = true;
        }
        if (useProxyRelated) {
            // Proxy is turned off on attempts 1, 4, 7 and so on, and on for all others.
            this.config.useProxy = attemptTimes % 3 != 1;
        }
        if (errorCode == 606 || HttpUtils.isClientErrorCode(errorCode)) {
            useRefer = true;
        }
        if (useRefer) {
            // Referer is sent on odd attempts and left out on even ones.
            this.config.useReferer = attemptTimes % 2 != 0;
        }
    }

    public final void restoreConfig(int configId) {
        WorkerConfig cfg = this.configs.remove(configId);
        if (cfg != null) {
            this.config = cfg;
        }
    }
}
