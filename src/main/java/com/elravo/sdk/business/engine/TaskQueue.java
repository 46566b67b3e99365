/*
 * Keeps one FIFO of waiting tasks per slot id and ad type, and AdEngine uses it to choose which
 * task of a slot runs, which waits and which is rejected as a repeat.
 */
package com.elravo.sdk.business.engine;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public final class TaskQueue {

    private Map<String, Queue<AdTask>> queues;

    public TaskQueue() {
        queues = new HashMap<>();
    }

    private static String slotKeyOf(AdTask task) {
        // Example: slotId "home" with adType 2 gives "home-2".
        return task.slotId + "-" + task.adType;
    }

    private boolean isNotHead(@NonNull AdTask task) {
        return peekHead(task) != task;
    }

    public final synchronized void enqueue(@NonNull AdTask task) {
        String key = slotKeyOf(task);
        Queue<AdTask> queue = queues.get(key);
        if (queue == null) {
            queue = new LinkedBlockingQueue<>();
            queues.put(key, queue);
        }
        // AdTask does not override equals, so contains and remove match by reference, and a
        // re-loaded head is not added twice. A task with preload set still creates the queue for
        // its key but is not added.
        if (!queue.contains(task)) {
            //预加载请求不加入队列。
            if (!task.preload) {
                queue.offer(task);
            }
        }
    }

    public final synchronized boolean hasDuplicate(AdTask task) {
        String key = slotKeyOf(task);
        int loadType = task.loadType;
        Queue<AdTask> queue = queues.get(key);
        if (queue != null) {
            for (AdTask temp : queue) {
                // Only other tasks count, matched on load type within the key.
                if (task != temp && temp.loadType == loadType) {
                    return true;
                }
            }
        }
        return false;
    }

    @Nullable
    public final AdTask peekHead(@NonNull AdTask task) {
        String key = slotKeyOf(task);
        Queue<AdTask> queue = queues.get(key);
        if (queue != null) {
            // Null for an unknown key or an empty queue.
            return queue.peek();
        }
        return null;
    }

    public final synchronized void remove(AdTask task) {
        String key = slotKeyOf(task);
        Queue<AdTask> queue = queues.get(key);
        if (queue != null) {
            queue.remove(task);
        }
    }
}
