/*
 * Builds the close-confirmation dialog for a reward video. showCloseDialog wraps a CloseDialogView
 * in a CustomDialog that is transparent, centered, cancelable and not dimmed. Button taps dismiss
 * the dialog and then notify the caller's CloseDialogListener. Cancelling by back press or an
 * outside touch, and tapping the area around the panel, all count as continuing the video.
 */
package com.elravo.adn.huichuan.view.rewardvideo.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.elravo.adn.huichuan.view.ui.dialog.CustomDialog;
import com.elravo.sdk.util.ResourceUtils;

public final class RewardVideoDialogs {
    public static void showCloseDialog(Context context, final CloseDialogListener listener) {
        final CloseDialogView rewardVideoCloseView = new CloseDialogView(context);
        CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(context).setView(rewardVideoCloseView);
        dialogBuilder.background = new ColorDrawable(Color.TRANSPARENT);
        dialogBuilder.gravity = Gravity.CENTER;
        dialogBuilder.cancelable = true;
        dialogBuilder.canceledOnTouchOutside = true;
        dialogBuilder.dimBehind = false;
        // A back press or outside touch maps to onContinueVideo, not onCancel.
        dialogBuilder.onCancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onContinueVideo();
                }
            }
        };
        final CustomDialog dialog = dialogBuilder.build();

        // This is set after build() so the inner listener can dismiss the dialog it belongs to.
        rewardVideoCloseView.setOnRewardVideoCloseListener(new CloseDialogListener() {
            @Override
            public void onCancel() {
                // The dialog is dismissed before the caller is told, so the caller sees it already
                // closed.
                dialog.dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }

            @Override
            public void onContinueVideo() {
                dialog.dismiss();
                if (listener != null) {
                    listener.onContinueVideo();
                }
            }
        });
    }

    public static final class CloseDialogView extends RelativeLayout implements View.OnClickListener {
        private CloseDialogListener closeListener;

        public CloseDialogView(Context context) {
            super(context, null);

            // The layout and view ids are looked up by name at runtime and inflated into this
            // view.
            LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "adn_dialog_rewardvideo_close"), this);
            findViewById(ResourceUtils.getViewId(context, "dialog_rewardvideo_btn_continue")).setOnClickListener(this);
            findViewById(ResourceUtils.getViewId(context, "dialog_rewardvideo_btn_close")).setOnClickListener(this);
            // A null listener still makes the main panel clickable, so taps inside it are consumed
            // and do not reach this outer view, where a tap means continue.
            findViewById(ResourceUtils.getViewId(context, "dialog_rewardvideo_close_main")).setOnClickListener(null);
            // Taps on the outer area outside the panel reach this view's own handler.
            setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Ids are resolved again on each click and compared with the clicked view's id.
            if (id == ResourceUtils.getViewId(getContext(), "dialog_rewardvideo_btn_continue")) {
                if (closeListener != null) {
                    closeListener.onContinueVideo();
                }
            } else if (id == ResourceUtils.getViewId(getContext(), "dialog_rewardvideo_btn_close")) {
                if (closeListener != null) {
                    closeListener.onCancel();
                }
            } else if (v == this) {
                if (closeListener != null) {
                    closeListener.onContinueVideo();
                }
            }
        }

        public void setOnRewardVideoCloseListener(CloseDialogListener closeListener) {
            this.closeListener = closeListener;
        }
    }


    public interface CloseDialogListener {
        void onCancel();

        void onContinueVideo();
    }
}
