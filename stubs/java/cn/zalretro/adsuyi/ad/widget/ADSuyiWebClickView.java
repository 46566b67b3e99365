// Stand-in for the ADSuyi SDK's web ad with a click layer: an ADSuyiWebView placeholder, a
// transparent view on top that takes the clicks, and the platform's ad mark.
package cn.zalretro.adsuyi.ad.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

import cn.zalretro.adsuyi.util.ADSuyiViewUtil;

public class ADSuyiWebClickView extends RelativeLayout {
    private final int targetIconRes;
    private ADSuyiWebView webView;
    private View clickView;
    private boolean targetAdded;

    /** webClickable: true lets the web content take clicks itself, false puts a click layer over it. */
    public ADSuyiWebClickView(Context context, int targetIconRes, boolean webClickable) {
        super(context);
        this.targetIconRes = targetIconRes;
        webView = new ADSuyiWebView(context);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (webClickable) {
            clickView = webView;
        } else {
            clickView = new View(context);
            clickView.setBackgroundColor(Color.TRANSPARENT);
            addView(clickView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public View getClickView() {
        return clickView;
    }

    public ADSuyiWebView getAdSuyiWebView() {
        return webView;
    }

    /** Adds the platform's ad mark once, above the click layer. */
    public void addTargetView() {
        if (!targetAdded && webView != null) {
            targetAdded = true;
            ADSuyiViewUtil.addDefaultAdTargetView(targetIconRes, this);
        }
    }

    public void release() {
        if (webView != null) {
            webView.destroyWebView(true);
            webView = null;
        }
        if (clickView != null) {
            clickView.setOnClickListener(null);
            clickView = null;
        }
        removeAllViews();
    }
}
