/*
 * Contract for a speed meter fed with received byte counts and read as average and current speed.
 */
package app.download.task;

public interface SpeedMonitor {
    int getAverageSpeed();
    int getCurrentSpeed();
    void onBytesReceived(int bytes);
    void reset();
    void setCallback(SpeedCallback speedCallback);
    public interface SpeedCallback {
        void onSpeedUpdated();
    }
}
