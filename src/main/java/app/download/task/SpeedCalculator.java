/*
 * Measures throughput from byte counts given to onBytesReceived. averageSpeed is all bytes since
 * the first call over elapsed seconds; currentSpeed, refreshed once 1000 ms have passed since the
 * last sample, is the higher rate of two sliding windows over recent samples. A runnable posted
 * through TaskExecutor zeroes currentSpeed after 3000 ms without data. Nothing is counted until
 * setCallback supplies a listener.
 */
package app.download.task;

import android.os.SystemClock;

import app.download.util.TaskExecutor;

public final class SpeedCalculator implements SpeedMonitor {
    public SpeedCallback listener;
    public long startTime;
    public long totalBytes;
    public int averageSpeed;
    public int currentSpeed;
    public long lastSampleTime;
    public long bytesSinceSample;
    public long idleDeadline = 0;
    public Runnable idleTask = new Runnable() {
        @Override
        public final void run() {
            // Data that arrived since the post moved the deadline on, so the task reposts itself
            // for the new time instead of firing.
            if (SystemClock.uptimeMillis() >= idleDeadline) {
                reset();
                listener.onSpeedUpdated();
            } else {
                TaskExecutor.getInstance().postAtTime(idleTask, idleDeadline);
            }
        }
    };
    public RingBuffer history = new RingBuffer();
    public RateWindow longWindow = new RateWindow();
    public RateWindow shortWindow = new RateWindow();

    public SpeedCalculator() {
    }

    @Override
    public final void setCallback(SpeedCallback callback) {
        this.listener = callback;
    }

    @Override
    public final int getAverageSpeed() {
        return averageSpeed;
    }

    @Override
    public final void reset() {
        // Only currentSpeed and the idle timer are cleared; totals, windows and lastSampleTime
        // stay, so the first sample after a pause spans the whole gap.
        currentSpeed = 0;
        TaskExecutor.getInstance().removeCallbacks(idleTask);
        idleDeadline = 0;
    }

    @Override
    public final int getCurrentSpeed() {
        return currentSpeed;
    }

    @Override
    public final void onBytesReceived(int bytes) {
        if (listener == null) {
            return;
        }
        totalBytes += bytes;
        bytesSinceSample += bytes;

        // The first call only starts the clock; its bytes count toward the totals but no rate is
        // computed.
        if (lastSampleTime == 0) {
            startTime = lastSampleTime = SystemClock.uptimeMillis();
            return;
        }

        long now = SystemClock.uptimeMillis();
        long elapsed = now - lastSampleTime;
        // The runnable is posted once per idle period; later calls just push the deadline 3000 ms
        // forward.
        if (idleDeadline == 0) {
            idleDeadline = SystemClock.uptimeMillis() + 3000;
            TaskExecutor.getInstance().postAtTime(idleTask, idleDeadline);
        } else {
            idleDeadline = SystemClock.uptimeMillis() + 3000;
        }

        long duration = now - startTime;
        if (duration > 0) {
            // E.g. 600000 bytes over 3000 ms gives 200000 bytes per second.
            averageSpeed = (int) (totalBytes / (duration / 1000.0f));
        }

        // Under 1000 ms the bytes wait in bytesSinceSample for the next sample.
        if (elapsed < 1000) {
            return;
        }

        long recentElapsed = elapsed;
        long recentBytes = bytesSinceSample;
        RingBuffer buffer = history;
        buffer.times[buffer.head] = recentElapsed;
        buffer.bytes[buffer.head] = recentBytes;
        buffer.head = (buffer.head + 1) % buffer.capacity;
        if (buffer.count < buffer.capacity) {
            buffer.count++;
        }
        longWindow.addSample(recentElapsed, recentBytes);
        shortWindow.addSample(recentElapsed, bytesSinceSample);

        lastSampleTime = now;
        bytesSinceSample = 0;

        // Removing the seventh-newest sample keeps the long window on the last six samples, and
        // the same step with 3 keeps the short window on the last two; e.g. two 1000 ms samples of
        // 50000 and 70000 bytes give a short rate of 60000.
        int oldLongIndex = history.getRecentIndex(7);
        if (oldLongIndex >= 0) {
            longWindow.addSample(-history.times[oldLongIndex], -history.bytes[oldLongIndex]);
        }

        int oldShortIndex = history.getRecentIndex(3);
        if (oldShortIndex >= 0) {
            shortWindow.addSample(-history.times[oldShortIndex], -history.bytes[oldShortIndex]);
        }

        currentSpeed = (int) Math.max(longWindow.getRate(), shortWindow.getRate());
        listener.onSpeedUpdated();
    }

    /**
     * Eight slots of elapsed time and bytes per sample; head is the next slot to write, so the
     * newest sample sits just before it.
     */
    public static final class RingBuffer {
        public final long[] bytes;
        public final int capacity;
        public int count;
        public int head;
        public final long[] times;

        public RingBuffer() {
            this.count = 0;
            this.head = 0;
            this.capacity = 8;
            this.times = new long[this.capacity];
            this.bytes = new long[this.capacity];
        }

        /**
         * Returns the slot written offset steps before head, or -1 while fewer than offset
         * samples have been stored.
         */
        public final int getRecentIndex(int offset) {
            if (offset > this.count) {
                return -1;
            }
            return ((this.head + this.capacity) - offset) % this.capacity;
        }
    }

    public static final class RateWindow {
        public long bytes;
        public long millis;

        public RateWindow() {
            this.bytes = 0;
            this.millis = 0;
        }

        public final long getRate() {
            // Bytes per second over the summed time, or 0 when no time is held.
            return this.millis > 0 ? (long) (this.bytes / (((float) this.millis) / 1000.0f)) : 0;
        }

        public final void addSample(long ms, long byteDelta) {
            this.bytes += byteDelta;
            this.millis += ms;
        }
    }
}
