// Stand-in for the feed player's engine type: the listener interfaces the app sets; the
// engine passed to them is the stand-in video view's clock-driven player.
package media.player.core.api;

public interface PlayerEngine {

    interface OnPreparedListener {
        void onPrepared(PlayerEngine player);
    }

    interface OnErrorListener {
        boolean onError(PlayerEngine player, int what, int extra);
    }

    interface OnCompletionListener {
        void onCompletion(PlayerEngine player);
    }
}
