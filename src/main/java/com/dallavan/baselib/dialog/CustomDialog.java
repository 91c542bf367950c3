/*
 * Builds and shows a dialog with the CustomDialog theme around an inflated layout. The Builder
 * holds one dialog at a time: init replaces it, and setCancelable, setContentView and show create
 * one through ensure if none exists yet.
 */
package com.dallavan.baselib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.widget.TextView;

import com.dallavan.baselib.R;

/**
 * 自定义布局对话框（CustomDialog 主题）
 */
public class CustomDialog extends Dialog {

    private CustomDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    /**
     * 用法：new Builder(ctx).init().setContentView(layout).setText(..).setOnClickListener(..).show()
     */
    public static class Builder {

        private final Context context;
        private CustomDialog dialog;
        private View contentView;

        public Builder(Context context) {
            this.context = context;
        }

        /** 新建对话框，之后的设置都作用于它 */
        public Builder init() {
            dialog = new CustomDialog(context);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            ensure().setCancelable(cancelable);
            return this;
        }

        public Builder setContentView(@LayoutRes int layoutId) {
            // Keeps the inflated view so setText and setOnClickListener can find children. Both
            // throw a NullPointerException if called before this, and setText also throws a
            // ClassCastException unless the id names a TextView.
            contentView = View.inflate(context, layoutId, null);
            ensure().setContentView(contentView);
            return this;
        }

        public Builder setText(@IdRes int viewId, CharSequence text) {
            ((TextView) contentView.findViewById(viewId)).setText(text);
            return this;
        }

        public Builder setOnClickListener(@IdRes int viewId, View.OnClickListener listener) {
            contentView.findViewById(viewId).setOnClickListener(listener);
            return this;
        }

        public Dialog show() {
            ensure().show();
            // Returns the same dialog the Builder keeps, so either the caller or dismiss() can
            // close it later.
            return dialog;
        }

        public void dismiss() {
            // Does nothing when no dialog was built or it is already hidden, so repeated calls
            // have no effect.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        private CustomDialog ensure() {
            if (dialog == null) {
                init();
            }
            return dialog;
        }
    }
}
