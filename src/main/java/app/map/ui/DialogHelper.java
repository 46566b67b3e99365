/*
 * Inflates a layout into a full-screen Dialog and returns its root view, so callers can find and
 * wire their own child views; dismiss closes that same dialog.
 */
package app.map.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.welbero.measurement_speed.R;

public class DialogHelper {
    public Context context;
    public Dialog dialog;
    /**
     * Read only inside showDialog, so setCloseOnTap must be called before showDialog to have any
     * effect.
     */
    public boolean closeOnTap = false;

    public DialogHelper(Context context) {
        this.context = context;
    }

    public View showDialog(int viewId, int styleId, int gravity, int stringId, boolean isTextSet) {
        View container = LayoutInflater.from(context).inflate(viewId, null, false);

        dialog = new Dialog(context, styleId);
        dialog.setContentView(container);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(false);
        final Window window = dialog.getWindow();
        WindowManager.LayoutParams attr = window.getAttributes();
        // The style id is also used as the window animation style.
        window.setWindowAnimations(styleId);
        attr.gravity = gravity;
        attr.width = WindowManager.LayoutParams.MATCH_PARENT;
        attr.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(attr);
        dialog.show();

        if (isTextSet) {
            // When isTextSet is true the layout must contain tv_show_message; likewise, closeOnTap
            // needs the layout to contain an x_icon view.
            TextView messageView = container.findViewById(R.id.tv_show_message);
            messageView.setText(stringId);
        }

        if (closeOnTap) {
            View exitView = container.findViewById(R.id.x_icon);
            exitView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        return container;
    }

    public void dismiss() {
        // Works only after showDialog has created the dialog, because dialog is null until then.
        dialog.dismiss();
    }

    public void setCloseOnTap(boolean closeOnTap) {
        this.closeOnTap = closeOnTap;
    }
}
