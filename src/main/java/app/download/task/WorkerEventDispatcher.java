/*
 * Wraps a WorkerListener so worker events reach it on the main thread: data and progress travel as
 * Handler messages 1 and 2 with the size or value in arg1, the rest as posted runnables. Both
 * share one queue, so events arrive in the order sent, and the canceled checks run at delivery
 * time. The worker field must be set before any event is delivered, since those checks read it.
 */
package app.download.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.download.buffer.BufferChunk;
import app.download.buffer.BufferPool;

import java.util.HashMap;

/**
 * Moves worker callbacks onto the main looper. Most events are dropped once the worker is
 * canceled, but onError and onIoComplete are always delivered.
 */
public final class WorkerEventDispatcher implements DownloadWorker.WorkerListener {
    public final DownloadWorker.WorkerListener listener;
    /**
     * Read by every canceled check and passed for data and progress in place of the worker that
     * raised the event.
     */
    public DownloadWorker worker;
    public final Handler handler;

    public WorkerEventDispatcher(DownloadWorker.WorkerListener listener) {
        super();
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public final void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        if (!worker.canceled) {
                            listener.onDataReceived(worker, msg.arg1, (BufferChunk) msg.obj);
                        } else {
                            // A chunk from a canceled worker goes back to the BufferPool, since no
                            // listener receives it.
                            BufferPool.recycle((BufferChunk) msg.obj);
                        }
                        break;
                    case 2:
                        // Progress is delivered even after cancel.
                        listener.onProgress(worker, msg.arg1);
                        break;
                }
            }
        };
        this.listener = listener;
    }

    @Override
    public final void onDataReceived(DownloadWorker worker, int size, BufferChunk chunk) {
        // The chunk rides as the message object until it is delivered or recycled.
        this.handler.sendMessage(this.handler.obtainMessage(1, size, 0, chunk));
    }

    @Override
    public final void onFinished(DownloadWorker worker) {
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                // The flag is read when the runnable runs, so a cancel made after the event was
                // queued still drops it.
                if (WorkerEventDispatcher.this.worker.canceled) {
                    return;
                }
                WorkerEventDispatcher.this.listener.onFinished(worker);
            }
        });
    }

    @Override
    public final void onError(DownloadWorker worker, int code, String msg) {
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                WorkerEventDispatcher.this.listener.onError(worker, code, msg);
            }
        });
    }

    @Override
    public final void onIoComplete(DownloadWorker worker) {
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                WorkerEventDispatcher.this.listener.onIoComplete(worker);
            }
        });
    }

    @Override
    public final void onRetry(DownloadWorker worker, int code, String msg) {
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                if (WorkerEventDispatcher.this.worker.canceled) {
                    return;
                }
                listener.onRetry(worker, code, msg);
            }
        });
    }

    @Override
    public final void onProgress(DownloadWorker worker, int newValue) {
        // The worker argument is not stored in the message; the handler uses the worker field
        // instead.
        this.handler.sendMessage(this.handler.obtainMessage(2, newValue, 0));
    }

    @Override
    public final void onResponse(DownloadWorker worker, int code, long contentLength, long recvLength, HashMap<String, String> headers) {
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                if (WorkerEventDispatcher.this.worker.canceled) {
                    return;
                }
                listener.onResponse(worker, code, contentLength, recvLength, headers);
            }
        });
    }

    @Override
    public final void onRedirect(DownloadWorker worker, String url) {
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                if (WorkerEventDispatcher.this.worker.canceled) {
                    return;
                }
                listener.onRedirect(worker, url);
            }
        });
    }
}
