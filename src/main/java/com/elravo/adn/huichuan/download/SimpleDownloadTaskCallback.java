/*
 * Acts as a single TaskListener for a task and fans each event out to an ordered list of
 * listeners. The optional constructor argument comes first, followed by those passed to
 * addDownloadTaskCallback in call order. Each void event reaches every listener in that order. The
 * retry-intercept query differs: only the first listener answers. Subclasses, such as the one
 * DownloadFacade builds, override an event, call super to keep the fan-out, then add their own
 * work.
 */
package com.elravo.adn.huichuan.download;

import androidx.annotation.Nullable;

import app.core.RequestConfig;
import app.download.task.DownloadTask;
import app.download.task.DownloadWorker;

import java.util.ArrayList;
import java.util.HashMap;

public class SimpleDownloadTaskCallback implements DownloadTask.TaskListener {

    // 多个task回调
    private ArrayList<DownloadTask.TaskListener> listeners = new ArrayList<>();

    /**
     * Nulls are skipped here and in the constructor, so the list holds only real listeners.
     * Duplicates are kept and would receive each event twice.
     */
    public void addDownloadTaskCallback(DownloadTask.TaskListener callback) {
        if (callback != null) {
            listeners.add(callback);
        }
    }

    /**
     * Starts with an empty list.
     */
    public SimpleDownloadTaskCallback() {
        this(null);
    }

    /**
     * This listener, if given, is always first in delivery order.
     */
    public SimpleDownloadTaskCallback(@Nullable DownloadTask.TaskListener callback) {
        if (callback != null) {
            listeners.add(callback);
        }
    }

    @Override
    public void onDownloadTaskStarted(DownloadTask task) {
        if (listeners.size() > 0) {
            for (DownloadTask.TaskListener listener : listeners) {
                if (listener != null) {
                    listener.onDownloadTaskStarted(task);
                }
            }
        }
    }

    @Override
    public void onDownloadTaskPause(DownloadTask task) {
        if (listeners.size() > 0) {
            for (DownloadTask.TaskListener listener : listeners) {
                if (listener != null) {
                    listener.onDownloadTaskPause(task);
                }
            }
        }
    }

    @Override
    public void onDownloadTaskResume(DownloadTask task) {
        if (listeners.size() > 0) {
            for (DownloadTask.TaskListener listener : listeners) {
                if (listener != null) {
                    listener.onDownloadTaskResume(task);
                }
            }
        }
    }

    @Override
    public void onDownloadTaskRetry(DownloadTask task, int interval) {
        if (listeners.size() > 0) {
            for (DownloadTask.TaskListener listener : listeners) {
                if (listener != null) {
                    listener.onDownloadTaskRetry(task, interval);
                }
            }
        }
    }

    @Override
    public boolean onInterceptDownloadWorkerRetry(DownloadTask task, DownloadWorker worker, int delay) {
        if (listeners.size() > 0) {
            for (DownloadTask.TaskListener listener : listeners) {
                if (listener != null) {
                    return listener.onInterceptDownloadWorkerRetry(task, worker, delay);
                }
            }
        }
        return false;
    }

    @Override
    public void onDownloadTaskFailed(DownloadTask task) {
        if (listeners.size() > 0) {
            for (DownloadTask.TaskListener listener : listeners) {
                if (listener != null) {
                    listener.onDownloadTaskFailed(task);
                }
            }
        }
    }

    @Override
    public void onDownloadTaskSuccess(DownloadTask task) {
        if (listeners.size() > 0) {
            for (DownloadTask.TaskListener listener : listeners) {
                if (listener != null) {
                    listener.onDownloadTaskSuccess(task);
                }
            }
        }
    }

    @Override
    public void onTargetFileExist(RequestConfig config) {
        if (listeners.size() > 0) {
            for (DownloadTask.TaskListener listener : listeners) {
                if (listener != null) {
                    listener.onTargetFileExist(config);
                }
            }
        }
    }

    @Override
    public void onDownloadTaskSpeedChanged(DownloadTask task, int speed) {
        if (listeners.size() > 0) {
            for (DownloadTask.TaskListener listener : listeners) {
                if (listener != null) {
                    listener.onDownloadTaskSpeedChanged(task, speed);
                }
            }
        }
    }

    @Override
    public void onDownloadTaskUpdateSegmentType(DownloadTask task, int type) {
        if (listeners.size() > 0) {
            for (DownloadTask.TaskListener listener : listeners) {
                if (listener != null) {
                    listener.onDownloadTaskUpdateSegmentType(task, type);
                }
            }
        }
    }

    @Override
    public void onDownloadTaskRedirect(DownloadTask task, String url) {
        if (listeners.size() > 0) {
            for (DownloadTask.TaskListener listener : listeners) {
                if (listener != null) {
                    listener.onDownloadTaskRedirect(task, url);
                }
            }
        }
    }

    @Override
    public void onDownloadTaskResponse(DownloadTask task, boolean success, int code, HashMap<String, String> headers) {
        if (listeners.size() > 0) {
            for (DownloadTask.TaskListener listener : listeners) {
                if (listener != null) {
                    listener.onDownloadTaskResponse(task, success, code, headers);
                }
            }
        }
    }
}
