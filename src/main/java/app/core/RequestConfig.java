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
    public String name;
    /**
     * The original URL, used instead of {@link #name} on retries that ask for it.
     */
    public String secret;
    /**
     * The last redirect target.
     */
    public String label;
    /**
     * Directory and name of the target file.
     */
    public String path;
    public String fileName;
    /**
     * Type of the segment strategy (1 flex, 2 no-flex; others the default).
     */
    public int flags;
    /**
     * Largest number of workers; 3 when not positive.
     */
    public int maxRetries;
    /**
     * Retries of one worker; -1 leaves the task's defaults.
     */
    public int timeout = -1;
    /**
     * Connect and read timeouts in milliseconds; the connection's defaults when not positive.
     */
    public int priority;
    public int maxSize;
    /**
     * Expected content length; the server's length when not positive.
     */
    public long expireTime;
    public int mode = ConnectionMode.SINGLE;
    public byte[] payload;
    public HashMap<String, String> headers;
    public ReuseStrategy reuseMode;
    public FileNameGenerator dispatcher;
    public RetryPolicy listener;
    public SegmentRecordFile.SegmentRecordReader recordReader;

    public RequestConfig(String name, String path, String fileName) {
        this.name = name;
        this.path = path;
        this.fileName = fileName;
    }
}
