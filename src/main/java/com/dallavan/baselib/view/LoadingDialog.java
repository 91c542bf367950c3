/*
 * Wraps a single lazily built Dialog that shows a spinning indicator with a message. create() must
 * run before show(), which does nothing otherwise, and repeat create() calls reuse the first
 * dialog. The dialog itself is never cancelable. Only the key listener can close it on back, when
 * cancelOnBack is set and the context is an Activity, and it notifies cancelListener first.
 */
package com.dallavan.baselib.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dallavan.baselib.R;
import com.dallavan.baselib.util.DimenUtil;
import com.wang.avi.AVLoadingIndicatorView;
import com.wang.avi.indicators.BallSpinFadeLoaderIndicator;

public class LoadingDialog {


    /**
     * 进度提示框
     */
    private Dialog dialog;
    /**
     * 是否允许按返回键取消
     */
    private boolean cancelOnBack = false;
    private AVLoadingIndicatorView loadingIndicator;
    private TextView messageView;



    /**
     * 设置是否允许按返回键取消对话框
     *
     * @param cancelOnBack 是否允许按返回键取消
     */
    public void setCancelOnBack(boolean cancelOnBack) {
        this.cancelOnBack = cancelOnBack;
    }

    public LoadingDialog create(final Context context) {
        // Guards against rebuilding, so a second create() with a different context keeps the first
        // dialog and its context.
        if (dialog != null) { return this; }

        dialog = new Dialog(context, R.style.CustomDialog);
        dialog.setContentView(R.layout.base_dialog_progress);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            // Returning true consumes the back key after dismissing. Returning false leaves other
            // keys, and back when cancellation is off, to the non-cancelable dialog, which then
            // ignores back.
            if (isShowing() && cancelOnBack && keyCode == KeyEvent.KEYCODE_BACK) {
                if (context instanceof Activity) {
                    if (cancelListener != null) {
                        cancelListener.onCancel();
                    }
                    dialog1.dismiss();
                    return true;
                }
            }
            return false;
        });

        loadingIndicator = dialog.findViewById(R.id.avLoadingIndicatorView);
        loadingIndicator.setMinimumHeight(DimenUtil.getDimen(R.dimen.dp_76));
        loadingIndicator.setMinimumWidth(DimenUtil.getDimen(R.dimen.dp_76));
        loadingIndicator.setIndicator(new BallSpinFadeLoaderIndicator());
        messageView = dialog.findViewById(R.id.tv_msg);

        return this;
    }

    public void show(String message) {
        // If the dialog is already showing, the new message is not applied.
        if (dialog == null || dialog.isShowing()) {
            return;
        }

        // A null or empty message falls back to the default loading text.
        message = TextUtils.isEmpty(message) ? "加载中..." : message;
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(message);
        loadingIndicator.smoothToShow();
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            // Hides the indicator animation after the window is dismissed.
            loadingIndicator.smoothToHide();
        }
    }


    public boolean isShowing() {
        if (dialog != null) {
            return dialog.isShowing();
        } else {
            return false;
        }
    }


    private OnLoadingCancelListener cancelListener;

    public void setOnDialogCancelListener(OnLoadingCancelListener cancelListener) {
        this.cancelListener = cancelListener;
        // A null listener leaves cancelOnBack as it was and does not turn back-cancellation off.
        if (this.cancelListener != null) {
            setCancelOnBack(true);
        }
    }

    public interface OnLoadingCancelListener {
        void onCancel();
    }


}
