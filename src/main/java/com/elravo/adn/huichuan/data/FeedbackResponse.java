/*
 * Mutable record of a video ad's playback that player events update and FeedbackReporter copies
 * into query parameters. Each on-method sets state to a fixed word, and only onStart and onPause
 * also raise a counter.
 */
package com.elravo.adn.huichuan.data;

/**
 * Playback of a video ad as its feedback reports carry it: the last state, position and duration
 * (ms), the starts and pauses so far, and the player's last error.
 */
public final class FeedbackResponse {

    public String state = "idle";
    public long position;
    public long duration;
    public int playCount;
    public int pauseCount;
    public int errorWhat;
    public int errorExtra;

    public void updatePosition(long position, long duration) {
        this.position = position;
        this.duration = duration;
    }

    public void onStart() {
        state = "playing";
        // Counts every start, so a replay adds one, while onResume changes only the state.
        playCount++;
    }

    public void onPause() {
        state = "paused";
        pauseCount++;
    }

    public void onResume() {
        state = "playing";
    }

    public void onComplete() {
        state = "completed";
    }

    public void onStop() {
        state = "stopped";
    }

    public void onError(int what, int extra) {
        state = "error";
        // FeedbackReporter sends what and extra only for a nonzero errorWhat, so an error with
        // what 0 reports state error without them.
        errorWhat = what;
        errorExtra = extra;
    }
}
