/*
 * Uploads stored stats files in batches, one request at a time, until none are left or the run has
 * gone on too long. setFiles starts a run and uploadNext sends one batch. Each response or failure
 * callback then calls uploadNext again, so the batches form a chain that ends with
 * listener.onUploadFinished. Subclasses choose the batch with filterFiles, build the request body
 * with buildRequest and judge the response with isSuccess. Each request and each result is also
 * recorded as a performance event on the engine.
 */
package com.elravo.sdk.stats.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.sdk.business.engine.AdEngineBase;
import com.elravo.sdk.common.net.request.AsyncRequest;
import com.elravo.sdk.common.net.request.HttpCallback;
import com.elravo.sdk.common.net.request.HttpError;
import com.elravo.sdk.common.net.request.HttpRequest;
import com.elravo.sdk.common.net.request.HttpResponse;
import com.elravo.sdk.util.FileUtils;
import com.elravo.sdk.util.LogUtil;
import com.elravo.sdk.util.StringUtils;
import com.elravo.sdk.util.TaskScheduler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseStatsUploader implements HttpCallback {

    private static final String UPLOAD_FILE_COUNT_KEY = "upload_file_count";

    // 经过筛选之后，最终要用来上报的file
    @NonNull
    public List<File> uploadingFiles = new ArrayList<>();
    @NonNull
    public AdEngineBase context;
    @NonNull
    public StatsConfig config;
    /**
     * Holds the candidate files still left in this run. uploadNext removes each batch as soon as
     * it is sent, whether or not the upload later succeeds, so a failed batch is not retried in
     * the same run.
     */
    @NonNull
    private List<File> files;
    /**
     * uploadNext calls onUploadFinished on this once the run ends, so it must be assigned before
     * the first uploadNext call.
     */
    @NonNull
    public StatsUploadManager.Callback2 listener;

    // 接收到上传命令的时间
    private long startTime;

    public BaseStatsUploader(@NonNull AdEngineBase context, @NonNull StatsConfig config) {
        this.context = context;
        this.config = config;
    }

    @NonNull
    public final String getType() {
        return config.directory;
    }

    public final void setFiles(@NonNull List<File> files) {
        this.files = files;
        // This timestamp is the reference for the retention cutoff checked in uploadNext; calling
        // setFiles again restarts that clock.
        startTime = System.currentTimeMillis();
    }

    private void setListener(@NonNull StatsUploadManager.Callback2 callback) {
        this.listener = callback;
    }

    /**
     * 上传下一批数据，成功或失败都上报结果后继续，不重试
     */
    public final void uploadNext() {
        // 异常case
        if (files.size() <= 0 || (startTime > 0 && System.currentTimeMillis() - startTime > 1000 * 60 * config.retentionMinutes)) {
            // Ends the run when no files are left or when more than retentionMinutes minutes have
            // passed since setFiles. For example, with retentionMinutes = 5 the cutoff is
            // 1000*60*5 = 300000 ms.
            listener.onUploadFinished();
            return;
        }

        // 筛选当前要上报的文件
        uploadingFiles.clear();
        // clear() empties the previous batch's list before the field is pointed at the new batch
        // that filterFiles returns.
        uploadingFiles = filterFiles(files);

        // case2:没有需要上传的文件
        if (uploadingFiles.size() <= 0) {
            listener.onUploadFinished();
            return;
        }

        // case3:待上传
        final List<String> uploadContents = new ArrayList<>();
        // A file whose read gives empty content is left out of the body. It still belongs to the
        // batch, so it is removed from files and deleted on success like the others.
        for (File file : uploadingFiles) {
            String content = FileUtils.readFile(file);
            if (StringUtils.isNotEmpty(content)) {
                uploadContents.add(content);
            }
        }
        // startUpload only schedules background work and returns at once. The batch is taken out
        // of files right away, so the next uploadNext, which runs from a callback, sees only the
        // files that are left.
        startUpload(uploadContents);
        for (File file : uploadingFiles) {
            files.remove(file);
        }
    }

    /**
     * On a background task, builds the request and records the batch size. It then stores that
     * size in the request extras so reportUploadResult can read it back, and enqueues the request
     * with this object as the callback. It always returns true.
     */
    private boolean startUpload(@NonNull final List<String> uploadContents) {
        TaskScheduler.executeAsync(new Runnable() {
            @Override
            public void run() {
                HttpRequest httpRequest = buildRequest(uploadContents);
                // Returning here sends no request, so no callback arrives; uploadNext is scheduled
                // here instead to go on with the next batch.
                if (httpRequest == null) {
                    LogUtil.logI("Upload request is invalidate, upload cancel");
                    TaskScheduler.execute(4, new Runnable() {
                        @Override
                        public void run() {
                            uploadNext();
                        }
                    });
                    return;
                }
                // The count reported here is the number of non-empty contents, which can be lower
                // than the number of files in the batch.
                reportUploadCount(uploadContents.size());
                Map<String, Object> bodyExtra = httpRequest.extras;
                bodyExtra.put(UPLOAD_FILE_COUNT_KEY, uploadContents.size());
                AsyncRequest asyncRequest = new AsyncRequest();
                asyncRequest.request = httpRequest;
                asyncRequest.enqueue(BaseStatsUploader.this);
            }
        });
        return true;
    }

    @Nullable
    public abstract HttpRequest buildRequest(@NonNull List<String> contents);

    public abstract boolean isSuccess(@NonNull HttpResponse httpResponse);

    public abstract List<File> filterFiles(@NonNull List<File> files);

    public abstract String getName();

    @Override
    public final void onResponse(final HttpResponse httpResponse) {
        // Continues the chain through TaskScheduler.execute with the same first argument as the
        // other continuation paths. The batch files are deleted only when the subclass's isSuccess
        // accepts the response; the result is reported and the next batch starts either way.
        TaskScheduler.execute(4, new Runnable() {
            @Override
            public void run() {
                boolean result = isSuccess(httpResponse);
                if (result) {
                    for (File uploadingFile : uploadingFiles) {
                        FileUtils.deletePath(uploadingFile.getPath());
                    }
                }
                reportUploadResult(httpResponse.code, httpResponse.request);
                uploadNext();
            }
        });
    }

    @Override
    public final void onFailure(final HttpRequest httpRequest, HttpError httpError) {
        TaskScheduler.execute(4, new Runnable() {
            @Override
            public void run() {
                // Result code -1 marks a request that got no response, and the batch files stay on
                // disk for a later run.
                reportUploadResult(-1, httpRequest);
                // 上传失败的也要往下接着传
                uploadNext();
            }
        });
    }

    private void reportUploadCount(int count) {
        Map<String, String> statsData =  new HashMap<>();
        statsData.put("_stf_count", String.valueOf(count));
        statsData.put("_stf_type", config.directory);
        context.getWaPerfStats().addEvent("performance", "stats_upload", statsData);
    }

    /**
     * Reads the batch size back from the request extras. It reports -1 when extras is null or the
     * value is missing or is not an Integer.
     */
    private void reportUploadResult(int result, HttpRequest request) {
        int uploadCount = -1;
        Map<String, Object> bodyExtra = request.extras;
        if (bodyExtra != null) {
            Object objCount = bodyExtra.get(UPLOAD_FILE_COUNT_KEY);
            if (objCount instanceof Integer) {
                uploadCount = (Integer) objCount;
            }
        }
        Map<String, String> statsData =  new HashMap<>();
        statsData.put("_ret_code", String.valueOf(result));
        statsData.put("_stf_count", String.valueOf(uploadCount));
        statsData.put("_stf_type", config.directory);
        context.getWaPerfStats().addEvent("performance", "stats_upload_ret", statsData);
    }
}
