/*
 * Shows one caller-supplied view in a dialog without a title bar. Builder holds the settings in
 * public fields; build() creates the dialog, sets the content and cancel behavior, then styles the
 * window (background, gravity, size, dim) and shows it. The window settings are applied after
 * setContentView.
 */
package com.elravo.adn.huichuan.view.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * A dialog without a title that shows one view, set up through its Builder.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
        // The title feature has to be requested before any content is set; build() sets the
        // content only after this constructor has run.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * The fields are the dialog's settings; build() makes the dialog and shows it.
     */
    public static final class Builder {
        private final Context context;
        private View view;
        public Drawable background;
        /**
         * Gravity places the window on screen: CENTER by default, BOTTOM for example to pin it to
         * the lower edge.
         */
        public int gravity = Gravity.CENTER;
        public boolean cancelable = true;
        public boolean canceledOnTouchOutside = true;
        /**
         * False clears the window's dim flag, so the screen behind the dialog is not darkened.
         */
        public boolean dimBehind = true;
        /**
         * Window size; WindowManager.LayoutParams.WRAP_CONTENT or MATCH_PARENT or pixels.
         */
        public int width = WindowManager.LayoutParams.WRAP_CONTENT;
        public int height = WindowManager.LayoutParams.WRAP_CONTENT;
        public DialogInterface.OnCancelListener onCancelListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public CustomDialog build() {
            CustomDialog dialog = new CustomDialog(context);
            dialog.setContentView(view);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setOnCancelListener(onCancelListener);
            Window window = dialog.getWindow();
            // getWindow() can return null, in which case all window styling is skipped and the
            // dialog is still shown.
            if (window != null) {
                if (background != null) {
                    window.setBackgroundDrawable(background);
                }
                window.setGravity(gravity);
                // The size is applied after the content is set, so it overrides the wrap size
                // taken from the view.
                window.setLayout(width, height);
                if (!dimBehind) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                }
            }
            dialog.show();
            return dialog;
        }
    }
}
