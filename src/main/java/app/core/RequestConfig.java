/*
 * A plain mutable settings object for one download task. The constructor sets the URL and target,
 * and the caller fills in the other fields before the task reads them. Fields that are zero,
 * negative or null fall back to the defaults stated on each field.
 */
package app.core;

import app.download.segment.SegmentRecordFile;
import app.download.task.FileNameGenerator;
import app.download.task.RetryPolicy;
import app.download.task.http.ConnectionMode;

import java.util.HashMap;

/**
 * What one download task fetches and where it writes it, with its retry and connection settings.
 */
public final class RequestConfig {

    /**
     * What to do when the target file already exists; null keeps the file and resumes into it.
     */
    public enum ReuseStrategy {
        STOP_CREATE,
        RECREATE,
        RENAME
    }

    /**
     * The URL to download.
     */
    public String url;
    /**
     * The original URL, used instead of {@link #url} on retries that ask for it.
     */
    public String originalUrl;
    /**
     * The last redirect target.
     */
    public String redirectUrl;
    /**
     * Directory and name of the target file.
     */
    public String path;
    public String fileName;
    /**
     * Type of the segment strategy (1 flex, 2 no-flex; others the default).
     */
    public int strategyType;
    /**
     * Largest number of workers; 3 when not positive.
     */
    public int maxWorkerCount;
    /**
     * Retries of one worker; -1 leaves the task's defaults.
     */
    public int workerRetryCount = -1;
    /**
     * Connect and read timeouts in milliseconds; the connection's defaults when not positive.
     */
    public int connectTimeout;
    public int readTimeout;
    /**
     * Expected content length; the server's length when not positive.
     */
    public long expectedLength;
    /**
     * Starts as a single connection.
     */
    public int mode = ConnectionMode.SINGLE;
    public byte[] payload;
    public HashMap<String, String> headers;
    public ReuseStrategy reuseMode;
    public FileNameGenerator fileNameGenerator;
    public RetryPolicy retryPolicy;
    public SegmentRecordFile.SegmentRecordReader recordReader;

    /**
     * The URL, directory and file name are set here. Every other field keeps its declared default
     * until it is assigned.
     */
    public RequestConfig(String url, String path, String fileName) {
        this.url = url;
        this.path = path;
        this.fileName = fileName;
    }
}
