/*
 * Builds a two-button message dialog in code and shows it. DialogBuilder collects the message, the
 * button texts and listeners and the style fields, then show() lays out a vertical LinearLayout of
 * a centered message above a row of two equal buttons. It passes that view and the window settings
 * to CustomDialog.Builder, whose build() shows the dialog. Only then are the click handlers
 * attached, because they need the dialog to dismiss it and to pass it to the caller's listener.
 */
package com.elravo.adn.huichuan.view.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message with a negative and a positive button, shown as a CustomDialog.
 */
public final class AdDialog {

    private AdDialog() {
    }

    /**
     * Text sizes are in sp; a button's listener hears after the dialog is dismissed.
     */
    public static final class DialogBuilder {
        private final Context context;
        private String message;
        private String negativeText;
        private String positiveText;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnClickListener positiveListener;
        /**
         * Both cancel flags are copied onto CustomDialog.Builder, which applies them to the dialog
         * it builds.
         */
        public boolean cancelable = true;
        public boolean canceledOnTouchOutside = true;
        /**
         * Null leaves the dialog window's default background, because CustomDialog.Builder sets
         * only a non-null drawable.
         */
        public Drawable background;
        /**
         * Colors are ARGB ints; the leading ff makes them opaque.
         */
        public int messageTextColor = 0xff333333;
        public int messageTextSize = 16;
        public int negativeTextColor = 0xff999999;
        public int negativeTextSize = 16;
        public int positiveTextColor = 0xff333333;
        public int positiveTextSize = 16;

        public DialogBuilder(Context context) {
            this.context = context;
        }

        public DialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public DialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public DialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        /**
         * The dialog is already showing when it is returned, since CustomDialog.Builder.build()
         * calls show().
         */
        public CustomDialog show() {
            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            // 16dp converted to pixels, for example 32 px at density 2.0; it pads all four sides
            // of the content and the top and bottom of the message.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                    context.getResources().getDisplayMetrics());
            content.setPadding(padding, padding, padding, padding);
            TextView messageView = new TextView(context);
            messageView.setText(message);
            messageView.setTextColor(messageTextColor);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, messageTextSize);
            messageView.setGravity(Gravity.CENTER);
            messageView.setPadding(0, padding, 0, padding);
            content.addView(messageView);
            LinearLayout buttons = new LinearLayout(context);
            // Added after the message, so the button row sits below it; a new LinearLayout is
            // horizontal by default.
            content.addView(buttons);
            // The negative button is added to the row first, so it comes before the positive one.
            // Both buttons are added whether or not their text was set.
            Button negative = button(buttons, negativeText, negativeTextColor, negativeTextSize);
            Button positive = button(buttons, positiveText, positiveTextColor, positiveTextSize);

            CustomDialog.Builder builder = new CustomDialog.Builder(context).setView(content);
            builder.background = background;
            builder.cancelable = cancelable;
            builder.canceledOnTouchOutside = canceledOnTouchOutside;
            // The dialog must exist before listen() runs, because each click handler holds it to
            // dismiss it.
            final CustomDialog dialog = builder.build();
            listen(negative, dialog, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            listen(positive, dialog, positiveListener, DialogInterface.BUTTON_POSITIVE);
            return dialog;
        }

        private Button button(LinearLayout parent, String text, int color, int size) {
            Button button = new Button(context);
            button.setText(text);
            button.setTextColor(color);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            button.setBackgroundColor(Color.TRANSPARENT);
            // A width of 0 with weight 1 makes the two buttons share the row's width equally.
            parent.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            return button;
        }

        /**
         * On click the dialog is dismissed first, then the listener gets the dialog and `which`; a
         * null listener only dismisses.
         */
        private static void listen(Button button, final CustomDialog dialog,
                                   final DialogInterface.OnClickListener listener, final int which) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                }
            });
        }
    }
}
