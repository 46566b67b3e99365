/*
 * Runs one HTTP file download by splitting it into segments, each fetched by a DownloadWorker on
 * TaskExecutor. start() validates the URL and target file, then startInner() loads segment records
 * into SegmentManager and fills up to maxWorkerCount worker slots. Workers report back through the
 * WorkerListener callbacks. These move the shared SegmentManager counters: committedLength when
 * bytes are accepted for writing, and wroteLength when the writer reports them written. They also
 * fix segment ranges from response headers and decide per-worker retries. When the last active
 * segment ends, handleTaskFinished picks success, a delayed task-level retry, or failure, and
 * listener notifications are posted to the main-thread Handler.
 */
package app.download.task;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.core.Logger2;
import app.core.RequestConfig;
import app.core.SdkInitializer;
import app.download.buffer.BufferChunk;
import app.download.buffer.BufferPool;
import app.download.segment.Segment;
import app.download.segment.SegmentManager;
import app.download.segment.DefaultSegmentRecordReader;
import app.download.util.HttpUtils;
import app.download.util.NetworkUtils;
import app.download.util.TaskExecutor;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 下载任务，负责文件下载任务，线程任务创建向管理
 */
public final class DownloadTask implements DownloadWorker.WorkerListener,SpeedMonitor.SpeedCallback{
    /**
     * Created fresh in startInner. startNewWorkers and onDataReceived read it, so neither may run
     * before startInner has assigned it.
     */
    public SpeedMonitor speedCalculator;
    /**
     * Gets task events, mostly through runnables posted to mainHandler.
     * onInterceptDownloadWorkerRetry is the exception: onRetry calls it directly, on the thread
     * that reports the failure.
     */
    public TaskListener listener;
    /**
     * 请求配置
     */
    public RequestConfig request;
    /**
     * 目标文件
     */
    public File targetFile;
    /**
     * 下载任务ID
     */
    public int taskId;
    /**
     * 下载任务状态
     */
    public DownloadState state;
    /**
     * 下载线程列表
     */
    public List<DownloadWorker> workers;
    /**
     * 任务的错误码
     */
    public int errorCode;
    /**
     * 下载Response HttpHeader
     */
    public HashMap<String,String> responseHeaders;

    /**
     * Holds the state shared by all workers: contentLength, segmentType, committedLength (bytes
     * accepted in onDataReceived) and wroteLength (bytes reported written in onProgress).
     * Completion is judged by comparing wroteLength with contentLength.
     */
    public SegmentManager segmentManager;
    /**
     * true:文件下载出错，可以重试; false:不能重试
     */
    public boolean retryEnabled;
    /**
     * 最大重试次数
     */
    public int maxRetryCount;
    /**
     * 下载Worker工厂
     */
    public WorkerFactory workerFactory;

    /**
     * Task-level retry counter, taken from the request or created in prepareRequest.
     * onDataReceived sets its retryCount back to zero when an idle segment starts receiving again,
     * so the limit counts consecutive failed rounds rather than all failures.
     */
    public RetryPolicy retryPolicy;
    /**
     * Goes up once per worker in createAndStartWorker and down once per worker in onIoComplete,
     * and reaching zero triggers the finish or pause decision. It differs from workers.size(),
     * which drops as soon as removeWorker or stopWorkers runs, before the worker's I/O completes.
     */
    public int activeSegmentCount;
    /**
     * Stays -1 until a valid response carries a usable Content-Range. It then holds 0 or 1, the
     * difference between the Content-Range span and Content-Length, and new workers get it with -1
     * passed as 0.
     */
    public int rangeEndOffset;
    /**
     * Copied from request.maxWorkerCount in the constructor after non-positive values are replaced
     * by 3. It caps the loop in startNewWorkers.
     */
    public int maxWorkerCount;
    /**
     * 主线程Handler
     */
    public Handler mainHandler;
    /**
     * 强制分段重新下载
     */
    public boolean forcePartial;
    /**
     * A single reusable Runnable, posted on every speed update; it reads the speed when it runs,
     * not when it is posted.
     */
    public SpeedNotifier speedNotifier;

    /**
     * 重试
     */
    public Runnable retryRunnable;
    /**
     * Sets defaults, then gets the segment strategy from SdkInitializer's shared factory by
     * request.strategyType, so SdkInitializer.instance must exist before any task is built. A
     * non-positive request.maxWorkerCount is written back into the request as 3, so later readers
     * of the request also see 3.
     */
    public DownloadTask(RequestConfig request,TaskListener listener){
        this.workers = new ArrayList<>(5);
        this.errorCode = 0;
        this.responseHeaders = new HashMap<>();
        this.segmentManager = new SegmentManager();
        this.state = DownloadState.PENDING;
        this.retryEnabled = true;
        this.maxRetryCount = 3;
        this.workerFactory = new WorkerFactory();
        this.activeSegmentCount = 0;
        this.maxWorkerCount = 3;
        this.forcePartial = false;
        this.speedNotifier = new SpeedNotifier();
        this.rangeEndOffset = -1;
        this.listener = listener;
        this.request = request;
        segmentManager.strategy = SdkInitializer.instance.getSharedStrategyFactory().createStrategy(request.strategyType);
        if(request.maxWorkerCount <= 0){
            request.maxWorkerCount = 3;
        }
        maxWorkerCount = request.maxWorkerCount;
    }
    public final class SpeedNotifier implements Runnable{

        @Override
        public final void run() {
            // Runs on the main thread and drops the update unless the task is RECEIVING, so no
            // speed is reported while pending, retrying, paused or finished.
            if(state == DownloadState.RECEIVING){
                listener.onDownloadTaskSpeedChanged(DownloadTask.this,speedCalculator.getCurrentSpeed());
            }
        }
    }

    @Override
    public final void onProgress(DownloadWorker worker, int deltaBytesWrote) {
        // Counts bytes the writer has finished, separately from committedLength, which grew
        // earlier when the data was accepted. The segment's writePos moves with it, and the record
        // is saved without forcing; only pause and failure pass true.
        segmentManager.wroteLength += deltaBytesWrote;
        worker.segment.writePos += deltaBytesWrote;
        updateSegmentManager(false);
    }

    @Override
    public final void onRedirect(DownloadWorker worker, String redirectUrl) {
        // The redirect target is stored in request.redirectUrl. Workers created later log it as
        // their redirect URL.
        request.redirectUrl = redirectUrl;
        // The listener hears of the redirect only through this runnable on the main thread.
        mainHandler.post(new RedirectNotifier(this,redirectUrl));
    }

    public final void updateSegmentManager(boolean forceFlush){
       // forceFlush is true on pause and final failure and false on ordinary progress. Callers use
       // it to mark which saves must not be skipped.
       segmentManager.saveRecord(forceFlush);
    }
    /**
     * 下载速度更新时，在主线程通知速度变化
     */
    @Override
    public final void onSpeedUpdated() {
        // Speed callbacks arrive on a worker or calculator thread. Posting moves the listener call
        // onto the main looper.
        mainHandler.post(speedNotifier);
    }
    /**
     * 下载接收的数据，并且写入到指定文件中
     * @param worker DownloadWorker
     * @param receivedLen 本次接收的长度
     * @param bufferChunk 数据
     */
    @SuppressWarnings("unchecked")
    @Override
    public final void onDataReceived(final DownloadWorker worker, int receivedLen, BufferChunk bufferChunk) {
        // Steps, in order: handle the segment's first data, wake an idle segment, clip data that
        // runs past the segment end, advance the counters, queue the write, then undo retry state
        // if the segment had been idle. An early return recycles the chunk, because the writer
        // never takes it.
        final Segment segment = worker.segment;
        //写入文件前进行数据长度校正
        int needWriteLen = receivedLen;
        // A readPos of zero means no byte of this segment has been accepted yet. This is when
        // overlap with other segments is settled.
        boolean firstRead = segment.readPos == 0;
        boolean beforeIsIdle = segment.state != Segment.SegmentState.RECEIVING;
        if(firstRead){
            //首次接收数据时调整分段范围
            List<Segment> adjustedSegments = new ArrayList<>(1);
            // adjustRecvSegment may shrink other segments and list them in adjustedSegments. Their
            // running workers, found by identity, are told the new expected length. A false result
            // means the range is already covered by another segment: this worker is dropped and
            // its slot refilled.
            boolean canUse = segmentManager.adjustRecvSegment(worker.segment,adjustedSegments);

            if(canUse){
                for(Segment adjustedSegment : adjustedSegments){
                    Logger2.logWarnText("adjust segment to: "+adjustedSegment);
                    DownloadWorker downloadWorker = findWorker(adjustedSegment);
                    if(downloadWorker != null){
                        downloadWorker.setExpectedRecvLength(adjustedSegment.getLength());
                    }
                }
            }else{
                //父分段接收的数据已超过本分段，需要放弃本次Segment的数据
                BufferPool.recycle(bufferChunk);
                removeWorker(worker,true);
                return;
            }
        }
        // An idle segment that gets data goes to RECEIVING. Its worker's retry budget is raised to
        // request.workerRetryCount, or 10 when that is negative (a new worker gets 3). Free slots
        // are filled at once, since the connection is shown to work.
        if(beforeIsIdle){
            //空闲线程 收到数据，可以启动新的worker来填充数据
            segment.state = Segment.SegmentState.RECEIVING;

            //重试次数恢复
            worker.maxRetryCount = resolveWorkerRetryCount(10);
            startNewWorkers();
        }

        //分段有结束位置且数据超出分段长度时，超长的数据需要丢弃
        if(segment.end <= 0||segment.readPos + receivedLen <= segment.getLength()){
            needWriteLen = receivedLen;
        }else{
            needWriteLen = (int) ((segment.end - segment.start - segment.readPos) + 1);
        }

        if(receivedLen != needWriteLen){
            logTask("onWorkerRecvData", "calcNeedWriteLen recv:" + receivedLen +
                    " write:" + needWriteLen + " mSegment:" + segment);
        }
        // Zero or fewer bytes to write means the segment was already full. The worker is removed,
        // a replacement may start, and the chunk goes back to the pool.
        if(needWriteLen <= 0){
            removeWorker(worker,true);
            BufferPool.recycle(bufferChunk);
            return;
        }

        // 更新分段读取位置及已提交长度
        segment.readPos += needWriteLen;
        // readPos and committedLength move before the write is queued, so they can run ahead of
        // writePos and wroteLength until onProgress catches up.
        segmentManager.committedLength += needWriteLen;

        // Limits the chunk to the accepted bytes, so the writer never writes past the segment end.
        bufferChunk.limit = needWriteLen;
        //提交写入消息
        worker.writer.write(bufferChunk);
        // Speed counts every received byte, including any dropped by the clipping above.
        speedCalculator.onBytesReceived(receivedLen);
        // A segment coming back from idle clears the task-level retry count. A task in RETRYING
        // moves back to RECEIVING and tells the listener it has resumed.
        if(beforeIsIdle){
            //worker 重新进入活动状态，需要重置如下
            if(retryPolicy != null && retryPolicy.retryCount != 0){
                retryPolicy.retryCount = 0;
            }
            if(state == DownloadState.RETRYING){
                transferToState(DownloadState.RECEIVING);
                // 告知外层任务恢复下载
                mainHandler.post(new TaskResumeNotifier(this));
            }
        }
    }
    /**
     * A negative request.workerRetryCount selects the caller's default, and zero or above is used
     * as given. Example: -1 with default 3 gives 3; 0 gives no retries.
     */
    public final int resolveWorkerRetryCount(int defaultCount){
        int workerRetryCount;
        if(request.workerRetryCount >= 0){
            workerRetryCount = request.workerRetryCount;
        }else{
            workerRetryCount = defaultCount;
        }
        return workerRetryCount;
    }
    /**
     * Worker报告I/O出错时，记录错误并停止全部线程。
     * @param worker 下载线程
     */
    @Override
    public final void onError(final DownloadWorker worker, int errorCode, String error) {
        // Forces the error code over any earlier one, then cancels and drops every worker.
        // activeSegmentCount is left for onIoComplete to bring down.
        logTask("onWorkerIoErr",String.valueOf(worker));
        setErrorInfo(errorCode,error,true);
        stopWorkers();
    }
    /**
     * Worker 的I/O处理完成，更新分段状态并判定任务是否结束
     * @param worker DownloadWorker
     */
    @Override
    public final void onIoComplete(DownloadWorker worker) {
        // Only a segment still RECEIVING gets a final state. With unknown total length the
        // worker's own error code decides it; otherwise the segment's completeness does.
        --activeSegmentCount;
        Segment segment = worker.segment;
        logTask("onWorkerIoComplete", worker + " activeSegmentCount:" + activeSegmentCount +
                " segmentState:" + segment.state);
        if(segment.state == Segment.SegmentState.RECEIVING){
            //总长度未知时，以worker的错误码判定分段结果
            if(segmentManager.contentLength < 0){
                segment.state = worker.errorCode == 0 ? Segment.SegmentState.SUCCESS : Segment.SegmentState.FAILED;
            }else{
                segment.state = segment.isComplete() ? Segment.SegmentState.SUCCESS : Segment.SegmentState.FAILED;
            }
        }
        long contentLength = segmentManager.contentLength;
        // Once every byte is written the task succeeds without checking segment states (false is
        // passed), and the remaining workers are stopped.
        if(contentLength > 0 && segmentManager.wroteLength == contentLength){
            logTask("onWorkerIoComplete", "all segment wrote complete, cur worker:" + worker);
            handleTaskFinished(false);
            stopWorkers();
            return;
        }
        // When the last active segment ends, a pending pause wins over judging the result.
        if(activeSegmentCount == 0){
            logTask("onWorkerIoComplete", "no workers, handleTaskFinished task state:" + state);
            if(state == DownloadState.TO_PAUSE){
                switchToPause();
                return;
            }
            handleTaskFinished(true);
        }
    }
    /**
     * Worker 报告失败，执行worker合适的重试
     * @param worker DownloadWorker
     * @param errorCode 错误码
     * @param error 错误信息
     */
    @Override
    public final void onRetry(DownloadWorker worker, int errorCode, String error) {
        // Retries the worker itself after a delay when allowed. Otherwise it may change the
        // segment type, asks SegmentManager whether the failure counts, records the error and
        // removes the worker without a replacement.
        Logger2.logInfoText("onWorkerConErr: worker:" + worker + " " + errorCode + " " + error);
        // Keeps this worker's headers only if no response headers were saved yet.
        if(responseHeaders.size() == 0){
            saveResponseHeaders(worker.responseHeaders);
        }
        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(SdkInitializer.appContext);
        Logger2.logWarnText("handleWorkerFailed: net connected:" + isNetworkAvailable);
        boolean shouldRetry = false;
        // With no network the whole retry block is skipped and the worker goes straight to failure
        // handling.
        if(isNetworkAvailable){
            //先由回调决定是否拦截重试
            boolean intercepted = listener.onInterceptDownloadWorkerRetry(this,worker,errorCode);
            shouldRetry = true;
            if(intercepted){
                logTask("doWorkerRetry", "intercepted by task callback");
                shouldRetry = false;
            }else if(worker.retryCount >= worker.maxRetryCount){
                //重试次数已经到达
                shouldRetry = false;
                logTask("doWorkerRetry", "reached max times");
            }else{
                // Retry is refused for codes 700 to 799 (the task's own retry logic treats this
                // range as file I/O errors). It is also refused when segmentType is neither 0 nor
                // 1 and data was already accepted, since the download could then not continue from
                // an offset.
                boolean anyDataReceived = segmentManager.committedLength > 0;
                boolean supportPartial = segmentManager.segmentType == 1
                        || segmentManager.segmentType == 0 ;
                boolean isIoError = errorCode >= 700 && errorCode <= 799;
                logTask("doWorkerRetry", "anyDataReceived:" + anyDataReceived +
                                            " supportPartial:" + supportPartial+
                                            " isIoError:" + (isIoError));
                if(isIoError||(!supportPartial&&anyDataReceived)) {
                    shouldRetry = false;
                }else{
                    // Steps by the worker's retryCount, which this method reads but never changes.
                    // At 1, a single worker with no data at offset 0 drops its Range header. At 2
                    // it switches to the original URL. Any other count turns the Range header back
                    // on.
                    if(worker.retryCount == 1){
                        if(!anyDataReceived
                                && 0 == worker.segment.getCurrentOffset()
                                && workers.size() == 1){
                            logTask("doWorkerRetry",
                                    "change to no range header mode:" + worker);
                            //无数据且只有单个worker时，第一次失败改为不带Range header的模式
                            worker.segment.valid = false;
                        }
                    }else if(worker.retryCount == 2){
                        logTask("doWorkerRetry", "use original url:" + worker);
                        //使用原始链接进行重试
                        worker.useOriginalUrl = true;
                    }else{
                        //其余情况恢复Range header模式
                        worker.segment.valid = true;
                    }
                    //延迟1000ms后重试
                    TaskExecutor.getInstance().postDelayed(new WorkerRetry(this,worker),1000L);
                }
            }
            if(shouldRetry){
                return;
            }
        }
        //在线程无效的情况下，进行分片切换
        if(worker.segment.readPos == 0 && isNetworkAvailable){
            //第一次下载就失败了
            changeSegmentType(false);
        }
        Segment segment = worker.segment;
        // Only failures that handleFailedSegment reports as counting set the error code, and never
        // over an earlier one.
        boolean ret = segmentManager.handleFailedSegment(segment);
        if(ret){
            setErrorInfo(errorCode,error,false);
        }
        else {
            Logger2.logDebugText("Ignore worker failed : " + errorCode + " segment:" + segment);
        }
        // No replacement worker is started here, so a failed slot stays empty until another event
        // calls startNewWorkers.
        removeWorker(worker,false);
        Logger2.logInfoText("HandleWorkerFailed: worker:" + worker + " left worker count:" + workers.size());
    }



    /**
     * Without force the first error code wins. Example: 707 is set on a zero code, then a
     * non-forced 606 is ignored, while a forced code (onError) replaces either.
     */
    public final void setErrorInfo(int errorCode,String error,boolean force){
        logTask("setErrorInfo", "code:" + errorCode + " msg:" + error + " force:" + force);
        if(force || this.errorCode == 0){
            this.errorCode = errorCode;
        }
    }
    /**
     * Cancels and drops the worker but leaves activeSegmentCount alone; that count falls only in
     * onIoComplete.
     */
    public final void removeWorker(final DownloadWorker worker,boolean startNewWorker){
        Logger2.reset();
        logTask("rmeoveWorker", "worker:" + worker + " startNew:" + startNewWorker);
        worker.cancel();
        workers.remove(worker);
        if(startNewWorker){
            //移除线程后，进行新线程创建工作。
            startNewWorkers();
        }
    }
    /**
     * Worker 完成后移除，并按需启动新的线程。
     * @param worker 已经完成下载（有可能是失败的，可能是成功的）
     */
    @Override
    public final void onFinished(DownloadWorker worker) {
        // Frees the slot and refills it. For segmentType 3, the worker's segment end is cut back
        // to the last byte read, and contentLength shrinks by the same amount. Example: start 0,
        // end 999, readPos 600 gives oversize 999 - 599 = 400, end 599, contentLength minus 400.
        logTask("onWorkerFinished","worker:" + worker + " task state:" + state);
        removeWorker(worker,true);
        if(segmentManager.segmentType == 3){
            Segment segment = worker.segment;
            long end = segment.end;
            long oversize = end - (segment.start + segment.readPos - 1);
            if(oversize > 0){
                //调整分片范围
                segment.end = end - oversize;
            }else{
                oversize = 0;
            }

            if(oversize > 0){
                //调整当前段获取的内容长度
                segmentManager.contentLength -= oversize;
            }
        }

        for(DownloadWorker unfinishedWorker: workers){
            logTask("onWorkerFinished", "unfinished worker:" + unfinishedWorker.segment);
        }
    }
    /**
     * 服务器响应，主要是用于获取响应头
     * @param worker DownloadWorker
     * @param statusCode 状态码200，206
     * @param responseContentLength Response 头中Content-Length
     * @param contentRangeLen Response 头中Content-Range的长度
     * @param responseHeaders Response Header
     */
    @Override
    public final void onResponse(DownloadWorker worker, int statusCode,
                           long responseContentLength, long contentRangeLen,
                           HashMap<String,String> responseHeaders) {

        logTask("onWorkerHttpResp", "state:" + state +
                              " worker:" + worker +
                              " statusCode:" + statusCode +
                              " contentLength:" + responseContentLength +
                              " contentRangeLen:" + contentRangeLen);
        //尚未接收数据时，确定内容长度与分段类型
        if(segmentManager.committedLength == 0){
            // Before any data is accepted, the Content-Range length is used if it is non-negative,
            // otherwise Content-Length. Type 3 marks an unknown length and 0 a known one. Type 1
            // needs a 206 whose Content-Range length equals Content-Length, no chunked encoding,
            // and a range from 0 to total - 1, e.g. "bytes 0-999/1000".
            long contentLength = contentRangeLen>=0?contentRangeLen:responseContentLength;
            segmentManager.contentLength = contentLength;
            int type = 3;
            if(contentLength > 0){
                type = 0;
            }
            if(type == 0
                    && statusCode == HttpURLConnection.HTTP_PARTIAL
                    && contentRangeLen == responseContentLength){
                //如果服务器返回了Content-Range，说明服务器可能支持分片，则判定下是否分片
                String transferEncoding = HttpUtils.getHeaderValueIgnoreCase("Transfer-Encoding",responseHeaders);
                boolean chunked = "chunked".equals(transferEncoding);
                String contentRangeHeader = HttpUtils.getHeaderValueIgnoreCase("Content-Range",responseHeaders);
                HttpUtils.ContentRange contentRange = HttpUtils.parseContentRange(contentRangeHeader);
                if(!chunked && contentRange != null && contentRange.start == 0L && contentRange.end == contentRange.total - 1){
                    //Content-Range覆盖整个资源
                    type = 1;
                }
            }
            segmentManager.setSegmentType(type);

            Segment segment = worker.segment;
            // An open-ended first segment gets its end from the length. Example: contentLength
            // 1000 gives end 999.
            if(contentLength > 0 && segment.start == 0L
                    && segment.end <= 0){
                //确认首片段的结束位置
                long end = contentLength - 1;
                logTask("handleFirstResp", "range end confirmed:" + end + " for:" + segment);
                segment.end = end;
            }
            saveResponseHeaders(responseHeaders);
        }else{
            // Later responses only refine state. A positive Content-Range length sets type 1;
            // otherwise only type 0 falls to 3. A still-unknown contentLength takes the
            // Content-Range length.
            boolean partial = contentRangeLen > 0L;
            changeSegmentType(partial);



            if(segmentManager.contentLength <= 0 && contentRangeLen > 0){
                //更新下载文件总大小
                segmentManager.contentLength = contentRangeLen;
                logTask("checkContentLenUpdated", "update to :" + contentRangeLen + " statusCode:" + statusCode);
            }
        }
        //服务器Content-Range的end值比本地预期的小时，进行校正
        if(worker.segment.valid && responseContentLength > 0){
            String contentRangeHeader = HttpUtils.getHeaderValueIgnoreCase("Content-Range",responseHeaders);
            HttpUtils.ContentRange contentRange = HttpUtils.parseContentRange(contentRangeHeader);
            if(contentRange != null && contentRange.end != -1 && contentRange.start != -1){
                Segment segment = worker.segment;
                if(segment.end > contentRange.end){
                    Logger2.logWarnText(String.format(Locale.ENGLISH,
                        "onWorkerHttpResp: adjust seg end due to resp end not match: from %d to %d",
                            segment.end,contentRange.end));
                    segment.end = contentRange.end;
                }
                if(rangeEndOffset == -1){
                    //记录Range长度与响应长度的差值（0或1）
                    long diff = (contentRange.end - contentRange.start + 1) - responseContentLength;
                    if(diff == 0||diff == 1){
                        rangeEndOffset = (int) diff;
                    }
                }
                if(rangeEndOffset > 0 && segment.end == contentRange.end){
                    segment.end -= rangeEndOffset;
                }
            }
        }
        // Every response is reported. Only the first one seen in STARTED moves the task to
        // RECEIVING and posts the started event, because the transition fails once the state has
        // moved on.
        mainHandler.post(new TaskResponseNotifier(this,statusCode,responseHeaders));
        if(state == DownloadState.STARTED) {
            transferToState(DownloadState.RECEIVING);
            mainHandler.post(new TaskStartedNotifier(this));
        }

    }

    /**
     * Copies into the task's own map, so later changes to the worker's map do not reach it. A null
     * or empty argument just clears the saved headers.
     */
    public final void saveResponseHeaders(HashMap<String,String> responseHeaders){
        this.responseHeaders.clear();
        if(responseHeaders!= null && responseHeaders.size() > 0){
            this.responseHeaders.putAll(responseHeaders);
        }

    }

    /**
     * Lines look like "[Task][tag][taskId]msg", and an empty or null msg leaves only the prefix.
     */
    public final void logTask(String tag,String msg){
        StringBuilder builder = new StringBuilder();
        builder.append("[Task]");
        builder.append("[");
        builder.append(tag);
        builder.append("]");
        builder.append("[");
        builder.append(taskId);
        builder.append("]");
        if(!TextUtils.isEmpty(msg)){
            builder.append(msg);
        }
        Logger2.logDebugText(builder.toString());
    }
    /**
     * 下载任务的状态转换
     */
    public final boolean transferToState(DownloadState newState){
        // DownloadState.canTransition decides. A refused change leaves the state as it was, and
        // callers use the result so that each success or failure notice is posted once.
        boolean canTransfer = DownloadState.canTransition(state, newState);
        if(canTransfer){
            logTask("transferToState", "from :" + state + " to:" + newState);
            state = newState;
            return true;
        }else{
            logTask("transferToState", "failed from:" + state + " to:" + newState);
            return false;
        }
    }
    /**
     * true always sets type 1. false sets type 3 only from type 0 and otherwise does nothing. Each
     * change posts SegmentTypeNotifier with the new type.
     */
    public final void changeSegmentType(boolean partial){
        boolean changed = false;
        if(segmentManager.segmentType == 0 || partial){
            changed = true;
            segmentManager.setSegmentType(partial?1:3);
        }
        if(changed){
            Logger2.logDebugText("SegmentTypeChanged, partital: " + partial);
            mainHandler.post(new SegmentTypeNotifier(this,segmentManager.segmentType));
        }
    }
    /**
     * Matches by reference, not by equals, and returns null for an empty list or no match.
     */
    public final DownloadWorker findWorker(Segment segment) {
        DownloadWorker retVal = null;
        if (workers != null && workers.size() != 0) {
            for (DownloadWorker worker : workers) {
                if (worker.segment == segment) {
                    retVal = worker;
                    break;
                }
            }
        }
        return retVal;
    }
    /**
     * 启动下载任务
     * @return true:启动下载任务成功，false:启动下载任务失败
     */
    public final boolean start(){
        // The move to STARTED must be allowed first. prepareRequest must run before
        // checkTargetFile, because checkTargetFile posts on mainHandler and deletes the file at
        // request.recordReader's path, and prepareRequest sets up both.
        logTask("start", "");

        if(!transferToState(DownloadState.STARTED)){
            return false;
        }

        if (!prepareRequest() || !checkTargetFile()) {
            transferToState(DownloadState.FAILED);
            return false;
        }

        startInner();
        return true;
    }
    /**
     * 返回false代表任务不能启动
     * @return true 表示启动任务；false 任务不能启动
     */
    public final boolean prepareRequest() {
        // Sets code 803 without force. handleTaskFinished lists 803 as a code it never retries.
        if (!HttpUtils.isValidHttpUrl(request.url)) {

            setErrorInfo(803, "invalid url:" + request.url, false);
            return false;
        }


        // A caller-supplied record reader is kept. The default one reads the record path derived
        // from request.path and request.fileName.
        if (request.recordReader == null) {
            request.recordReader = new DefaultSegmentRecordReader(SegmentManager.configPath(request.path, request.fileName));
        }

        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }

        // The request's policy takes precedence. One is created only when the request has none and
        // retryEnabled is true, with maxRetries set to maxRetryCount (3 by default).
        retryPolicy =request.retryPolicy;
        if(retryPolicy == null && retryEnabled){
            retryPolicy = new RetryPolicy();
            retryPolicy.maxRetries = maxRetryCount;
        }

        return true;
    }
    /**
     * 校验下载目录的文件格式
     *
     * @return true：文件创建成功或者文件已经存在且可继续使用。否则，false
     */
    public final boolean checkTargetFile() {
        // Both name and directory are needed to build the target; an empty one gives error 707.
        if (TextUtils.isEmpty(request.fileName) || TextUtils.isEmpty(request.path)) {
            setErrorInfo(707, "checkFile:" + request.fileName + " dir:" + request.path, false);
            return false;
        }

        // The target is the file request.fileName in the directory request.path.
        targetFile = new File(request.path, request.fileName);
        // An existing directory is refused. STOP_CREATE, RECREATE and RENAME are handled below,
        // and any other mode keeps the existing file and its record as they are.
        if (targetFile.exists()) {
            if (targetFile.isDirectory()) {
                setErrorInfo(707, "checkFile targetFile isDir:" + targetFile.getPath(), false);
                return false;
            }
            RequestConfig.ReuseStrategy reuseMode = request.reuseMode;
            logTask("checkFile", "mode:" + reuseMode);
            if (reuseMode == RequestConfig.ReuseStrategy.STOP_CREATE) {
                mainHandler.post(new TargetExistNotifier(this));
                return false;
            } else if (reuseMode == RequestConfig.ReuseStrategy.RECREATE) {
                //重创建文件
                if (!targetFile.delete()) {
                    setErrorInfo(708, "checkFile recrt del fail:"
                            + targetFile.getPath(), false);
                    return false;
                }
                // The segment record is deleted with the file, so startInner does not resume from
                // stale progress.
                File cfgFile = new File(request.recordReader.getPath());
                if (cfgFile.exists() && !cfgFile.delete()) {
                    setErrorInfo(708, "checkFile recrt del fail:"
                            + cfgFile.getPath(), false);
                    return false;
                }
            } else if (reuseMode == RequestConfig.ReuseStrategy.RENAME) {
                //使用用户定义的命名方式
                FileNameGenerator generator = request.fileNameGenerator;

                if (generator == null) {
                    generator = new DefaultFileNameGenerator();
                }
                String oldFileName = request.fileName;
                // RENAME changes request.fileName, and targetFile and the segment record follow the
                // new name.
                request.fileName = generator.generateName(request.path, oldFileName);
                targetFile = new File(request.path, request.fileName);
                request.recordReader = new DefaultSegmentRecordReader(SegmentManager.configPath(request.path, request.fileName));
            }
        } else {
            //创建文件
            try {
                // The result of mkdirs is ignored; only an IOException fails, with code 703 and
                // targetFile cleared to null.
                targetFile.getParentFile().mkdirs();
                targetFile.createNewFile();
            } catch (IOException e) {
                setErrorInfo(703, "checkFile crt new fail:" + e.getMessage() + " path:" + targetFile.getPath(), false);
                targetFile = null;
                return false;
            }
        }
        return true;
    }
    /**
     * 下载开始任务前的数据初始化
     */
    public final void startInner(){
        logTask("startInner","url:" + request.url +" file:" + request.fileName);
        resetErrorCode();

        // A new calculator per start discards earlier speed samples, and the task becomes its
        // callback.
        speedCalculator = new SpeedCalculator();
        speedCalculator.setCallback(this);

        // Loads saved segments first. Unless the loaded type is 1, forcePartial turns type 1 on,
        // and otherwise the loaded segment info is reset.
        segmentManager.init(request.recordReader, request.path,
                request.fileName);
        if(segmentManager.segmentType != 1){
            if(forcePartial){
                logTask("startInner","set force partial");
                segmentManager.setSegmentType(1);
            } else{
                logTask("startInner", "reset segment info");
                segmentManager.reset();
            }
        }

        startNewWorkers();
    }

    public final void resetErrorCode(){
        errorCode = 0;
    }
    /**
     * 停止任务下的线程
     */
    public final void stopWorkers(){
        // Cancels and clears every worker but leaves activeSegmentCount to onIoComplete.
        Logger2.reset();
        logTask("stopWorkers"," count:" + workers.size());
        for (DownloadWorker worker : workers) {
            worker.cancel();
        }
        workers.clear();
    }
    /**
     * 下载任务暂停
     */
    public final void switchToPause(){
        // Reached from onIoComplete when the last segment ends in TO_PAUSE. The record is saved
        // with force before the listener is told.
        logTask("switchToPause",null);
        transferToState(DownloadState.PAUSE);

        updateSegmentManager(true);
        notifyPause();
    }
    public final void notifyPause(){
        mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                listener.onDownloadTaskPause(DownloadTask.this);
            }
        });
    }
    /**
     * 下载任务结束处理，失败时按重试策略设置下载任务状态为{@link DownloadState#RETRYING}或失败
     * @param hasWorkerFinished true：需要校验分段状态及下载长度； false:直接视为成功
     */
    public final void handleTaskFinished(boolean hasWorkerFinished){
        // false comes from onIoComplete after every byte was written, and is taken as success.
        // true requires every segment to succeed and wroteLength to equal a known contentLength. A
        // mismatch records 606 if nothing was committed, else 607.
        boolean success = true;
        if(hasWorkerFinished){
            success = segmentManager.isAllSegmentSuccess();

            if(success){
                long contentLength = segmentManager.contentLength;
                if(contentLength > 0) {
                    success = segmentManager.wroteLength == contentLength;
                    logTask("handleTaskFinished", "size matched:" + success + " expect:" +
                                segmentManager.contentLength + " current:" + segmentManager.wroteLength);
                    if(!success){
                        int errorCode = segmentManager.committedLength == 0?
                                606:607;
                        String errorMsg = "hanTskFin wlen:" + segmentManager.wroteLength + " clen:" + segmentManager.contentLength;
                        setErrorInfo(errorCode,errorMsg,false);
                    }
                }
            }
        }
        logTask("handleTaskFinished", "Task SUCCESS :" + success);
        if(success){
            // A successful download no longer needs its segment record, so the file behind it is
            // deleted.
            if (segmentManager.recordFile != null) {
                segmentManager.recordFile.delete2();
            }

            speedCalculator.reset();

            if(transferToState(DownloadState.SUCCESS)){
                mainHandler.post(new SuccessNotifier(this));
            }
        }else{
            int codeError = errorCode;
            logTask("handleTaskFailed", "errCode: " + codeError);
            speedCalculator.reset();
            // -1 means no retry. A retry needs retryEnabled and a policy, segmentType 0 or 1 or no
            // committed data, a network, and a code outside the listed ones and 700 to 799. It
            // also needs retryCount below maxRetries; with 3, the fourth failed round in a row
            // fails the task.
            int retryDelay = -1;
            if(retryEnabled && retryPolicy!= null) {

                boolean supportPartial = segmentManager.segmentType == 1
                             ||segmentManager.segmentType == 0 ;
                if(supportPartial || segmentManager.committedLength == 0){
                    boolean networkConnected = NetworkUtils.isNetworkAvailable(SdkInitializer.appContext);
                    Logger2.logDebugText("shouldRetry errorCode:" + codeError + " netWorkConnected:" + networkConnected);
                    //排除不可重试的错误码
                    if(networkConnected && !(codeError == 601
                            ||codeError == 602
                            ||codeError == 612
                            ||codeError == 803)){
                        if(codeError >= 700 && codeError <= 799){
                            Logger2.logDebugText("FILE IO ERROR, NO NEED RETRY");
                        }else if(retryPolicy.retryCount < retryPolicy.maxRetries){
                            retryPolicy.retryCount += 1;
                            retryDelay= retryPolicy.retryDelayMillis;
                            Logger2.logDebugText("RetryHandler retry count:" + retryPolicy.retryCount + " retry, delay:" + retryDelay);
                        }else{
                            Logger2.logDebugText("Retry reached to max count, no need retry");
                        }
                    }
                }

            }
            logTask("handleTaskFailed", "should retry:" + retryDelay);
            // Failure restores the factory's last config, saves the record with force, and posts
            // FailedNotifier only if the move to FAILED is allowed.
            if(retryDelay == -1){
                workerFactory.restoreLastConfig();
                updateSegmentManager(true);
                if(transferToState(DownloadState.FAILED)){
                    mainHandler.post(new FailedNotifier(this));
                }
            }else{
                logTask("doTaskRetry", "currentCount:"
                            + retryPolicy.retryCount
                            + " will retry in " + retryDelay + " mills");
                // The retry runs later on TaskExecutor, and retryRunnable keeps a reference to it.
                // The listener is told at once through TaskRetryNotifier.
                retryRunnable = new RetryTask(this,codeError);
                TaskExecutor.getInstance().postDelayed(retryRunnable,retryDelay);
                mainHandler.post(new TaskRetryNotifier(this));
            }

        }
    }
    /**
     * 创建下载任务下载文件分段的下载线程，并启动
     */
    public final void startNewWorkers(){

        // Only active states may start workers. Each loop step asks for a segment from the current
        // worker count, the cap and the speed; a null segment ends the loop. The count is read
        // again because createAndStartWorker adds to the list.
        if(!DownloadState.isActiveState(state)){
            logTask("startNewWorkers", "state illegal:" + state);
            return;
        }
        int speed = speedCalculator.getCurrentSpeed();
        int workerCount = workers.size();
        int maxCount = maxWorkerCount;
        logTask("startNewWorkers", "maxCount:" + maxCount +
                            " currentCount:" + workerCount +
                            " speed:" + speed +
                            " current segmentType:" + segmentManager.segmentType);
        while (workerCount < maxCount) {
            Segment segment;
            //按照运行状态 创建新的下载任务
            segment = segmentManager.nextSegment(workerCount, maxCount, speed);
            if (segment == null) {
                break;
            }
            createAndStartWorker(segment);
            workerCount = workers.size();
        }
    }
    /**
     * 创建下载线程，并开始
     * @param segment 分段
     */
    public final void createAndStartWorker(Segment segment){
        // The dispatcher is built first because the factory needs it, and the new worker is
        // assigned back to it afterwards.
        final WorkerEventDispatcher eventDispatcher = new WorkerEventDispatcher(this);

        long expectedContentLength;
        // request.expectedLength, when positive, replaces the known content length as the expected
        // length given to the worker.
        if(request.expectedLength > 0){
            expectedContentLength = request.expectedLength;
        }else{
            expectedContentLength = segmentManager.contentLength;
        }
        // New workers get request.workerRetryCount or 3; onDataReceived later raises this when
        // data flows.
        int workerRetryCount = resolveWorkerRetryCount(3);

        final DownloadWorker worker = workerFactory.createWorker(
                                                segment,request,workerRetryCount,
                                                targetFile,
                                                expectedContentLength,
                                                eventDispatcher,
                                                rangeEndOffset<=0?0:rangeEndOffset);
        eventDispatcher.worker = worker;
        workers.add(worker);
        logTask("createAndStartWorker", segment +
                      " url:" + worker.getUrl()+
                      " workerRetryCount:" + workerRetryCount+
                      " redirectUrl:" + request.redirectUrl +
                      " cur worker Size:" + workers.size());

        // The count goes up before the worker starts, so the matching decrement in onIoComplete
        // cannot come first.
        ++activeSegmentCount;
        // 在线程池中启动下载线程
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public final void run() {
                worker.start();
            }
        });

    }


    /**
     * In this class, onDownloadTaskSpeedChanged and onDownloadTaskPause run from runnables posted
     * to mainHandler. onInterceptDownloadWorkerRetry is called directly from onRetry.
     */
    public interface TaskListener{
        void onDownloadTaskStarted(DownloadTask task);
        void onDownloadTaskSpeedChanged(DownloadTask task,int speed);
        /**
         * 下载任务暂停
         * @param task 下载任务
         */
        void onDownloadTaskPause(DownloadTask task);
        /**
         * 下载中途出现错误，但Task没有完全失败，启动重试
         * @param task 下载任务
         */
        void onDownloadTaskRetry(DownloadTask task,int retryType);
        /**
         * 下载失败时回调
         * @param task 下载任务
         */
        void onDownloadTaskFailed(DownloadTask task);

        /**
         * 当前的下载URL重定向的时候，会回调该方法
         * @param task 下载任务
         * @param redirectionUrl 重定向的url
         */
        void onDownloadTaskRedirect(DownloadTask task, String redirectionUrl);
        /**
         * 下载成功时回调
         * @param task 下载任务
         */
        void onDownloadTaskSuccess(DownloadTask task);
        void onDownloadTaskResume(DownloadTask task);
        void onDownloadTaskResponse(DownloadTask task,boolean successful,int statusCode,HashMap<String,String> headers);

        /**
         * The segment types this class sets are 0, 1 and 3.
         */
        void onDownloadTaskUpdateSegmentType(DownloadTask task, int segmentType);

        /**
         * 下载线程重试前回调
         * @param task 下载任务
         * @param worker 失败的下载线程
         * @param responseCode 错误码
         * @return true表示拦截本次重试
         */
        boolean onInterceptDownloadWorkerRetry(DownloadTask task, DownloadWorker worker, int responseCode);
        /**
         * 文件已经存在时候回调
         * @param request request
         */
        void onTargetFileExist(RequestConfig request);
    }
}
