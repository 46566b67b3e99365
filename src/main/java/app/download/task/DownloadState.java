/*
 * Download lifecycle states plus a table of allowed moves; canTransition checks a move against
 * that table and logs each refused move as an error.
 */
package app.download.task;

import app.core.Logger2;

import java.util.HashMap;

public enum DownloadState {
    PENDING, STARTED, RECEIVING, SUCCESS, RETRYING, FAILED, TO_PAUSE, PAUSE;
    /**
     * Keyed by the target state: each value lists the states that the key may be entered from.
     */
    public static final HashMap<DownloadState, DownloadState[]> TRANSITIONS = new HashMap<>();

    public static boolean isActiveState(DownloadState state) {
        return state == STARTED || state == RECEIVING || state == RETRYING;
    }

    static {
        // An empty array lets PENDING be entered from any state, SUCCESS and FAILED included.
        TRANSITIONS.put(PENDING, new DownloadState[0]);
        TRANSITIONS.put(STARTED, new DownloadState[]{PENDING});
        TRANSITIONS.put(RECEIVING, new DownloadState[]{STARTED, RETRYING});
        TRANSITIONS.put(SUCCESS, new DownloadState[]{RECEIVING});
        TRANSITIONS.put(RETRYING, new DownloadState[]{STARTED, RECEIVING, RETRYING});
        TRANSITIONS.put(FAILED, new DownloadState[]{PENDING, STARTED, RECEIVING, RETRYING});
        TRANSITIONS.put(TO_PAUSE, new DownloadState[]{PENDING, STARTED, RECEIVING, RETRYING});
        TRANSITIONS.put(PAUSE, new DownloadState[]{TO_PAUSE, PENDING, STARTED, RECEIVING, RETRYING});
    }

    public static boolean canTransition(DownloadState from, DownloadState to) {
        // Every constant has an entry; e.g. RECEIVING to SUCCESS passes, while STARTED to SUCCESS
        // is refused and logged.
        DownloadState[] needs = TRANSITIONS.get(to);
        if (needs.length == 0) return true;
        for (DownloadState need : needs) {
            if (need == from) return true;
        }
        Logger2.logErrorText("can not transfer state from:" + from + " to:" + to);
        return false;
    }

    public static boolean isInProgress(DownloadState state) {
        return state == STARTED || state == RECEIVING || state == RETRYING;
    }
}
