// Stand-in for the ADSuyi SDK's click listener that drops repeated clicks within a short interval.
package cn.zalretro.adsuyi.ad.listener;

import android.os.SystemClock;
import android.view.View;

public abstract class ADSuyiSingleClickListener implements View.OnClickListener {
    private static final long MIN_INTERVAL_MILLIS = 500;
    private long lastClick;
    private boolean clicked;

    public abstract void onSingleClick(View v);

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (clicked && now - lastClick < MIN_INTERVAL_MILLIS) {
            return;
        }
        clicked = true;
        lastClick = now;
        onSingleClick(v);
    }
}
