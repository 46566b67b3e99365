// Stand-in for the ADSuyi SDK's ad web view: keeps the HTML it is given and shows a plain "AD"
// placeholder instead of rendering it; nothing is downloaded.
package cn.zalretro.adsuyi.ad.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.zalretro.adsuyi.util.ADSuyiViewUtil;

public class ADSuyiWebView extends FrameLayout {
    private String html;

    public ADSuyiWebView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0x60, 0x7d, 0x8b));
        TextView label = new TextView(context);
        label.setText("AD");
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** A page showing one image that fills the width, with corners rounded by cornerRadius px. */
    public static String getImageHtml(String imageUrl, int cornerRadius) {
        return "<html><head><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"></head>"
                + "<body style=\"margin:0;padding:0\"><img src=\"" + escape(imageUrl == null ? "" : imageUrl)
                + "\" style=\"width:100%;height:100%;object-fit:cover;border-radius:" + Math.max(0, cornerRadius)
                + "px\"/></body></html>";
    }

    /** Kept only: the placeholder stands in for the rendered page. */
    public void loadHtml(String html) {
        this.html = html;
    }

    public void destroyWebView(boolean removeFromParent) {
        html = null;
        removeAllViews();
        if (removeFromParent) {
            ADSuyiViewUtil.removeSelfFromParent(this);
        }
    }

    private static String escape(String s) {
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&':
                    out.append("&amp;");
                    break;
                case '"':
                    out.append("&quot;");
                    break;
                case '<':
                    out.append("&lt;");
                    break;
                case '>':
                    out.append("&gt;");
                    break;
                default:
                    out.append(c);
            }
        }
        return out.toString();
    }
}
