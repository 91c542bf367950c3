/*
 * Builds a confirmation dialog with a message and up to two buttons from a fixed layout. The
 * Builder setters only store values. create() inflates the layout, fills it, and wires each stored
 * listener to its button, passing the dialog and the matching DialogInterface button constant. A
 * button with no listener is hidden along with the divider, and the remaining button gets a
 * rounded bottom corner on the side left empty.
 */
package com.dallavan.baselib.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallavan.baselib.R;
import com.dallavan.baselib.util.DimenUtil;
import com.dallavan.baselib.view.round.RoundTextView;

/**
 * 对话框构造
 */
public class ConfirmDialog extends Dialog implements DialogInterface {

    /**
     * Private, so instances come only from Builder.create() and always use the CustomDialog style.
     */
    private ConfirmDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    public static class Builder {

        private Context context;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        private View contentView;

        /**
         * Defaults to true, so the dialog can be cancelled unless setCancelable(false) is called
         * before create().
         */
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Call after all setters. Each call inflates a fresh layout and returns a new dialog, so
         * later setter changes do not affect dialogs already created.
         */
        public ConfirmDialog create() {
            final ConfirmDialog dialog = new ConfirmDialog(context);
            contentView = View.inflate(context, R.layout.base_dialog_custom, null);
            // The width is fixed at the dp_300 dimension, and the height wraps the message and
            // buttons.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DimenUtil.getDimen(R.dimen.dp_300), ViewGroup.LayoutParams.WRAP_CONTENT);/*控制窗口大小*/

            dialog.setContentView(contentView, params);

            TextView tv_content = contentView.findViewById(R.id.tv_content);
            RoundTextView tv_negative = contentView.findViewById(R.id.tv_negative);
            View iv_divider = contentView.findViewById(R.id.iv_divider);
            RoundTextView tv_positive = contentView.findViewById(R.id.tv_positive);

            final Bitmap bitmap = Bitmap.createBitmap(DimenUtil.getDimen(R.dimen.dp_60), DimenUtil.getDimen(R.dimen.dp_60), Bitmap.Config.ARGB_8888);
            final int color = ContextCompat.getColor(context, R.color.white);
            bitmap.eraseColor(color);

            tv_content.setText(message);
            tv_positive.setText(positiveText);

            // Visibility depends only on the listener, so a negative text set with a null listener
            // still hides the button.
            if (negativeListener != null) {
                //设置负按钮，并更改按钮文字
                tv_negative.setText(negativeText);
                tv_negative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // This only forwards the click and nothing here dismisses the dialog, so
                        // the listener must call dismiss() itself if the dialog should close.
                        negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            } else {
                // With no negative button, the positive one spans the bottom and takes the
                // bottom-left corner radius. If both listeners are null, both buttons and the
                // divider are hidden, leaving only the message.
                tv_negative.setVisibility(View.GONE);
                iv_divider.setVisibility(View.GONE);
                tv_positive.getDelegate().setCornerRadiusBL(DimenUtil.getDimen(R.dimen.dp_10));
            }

            if (positiveListener != null) {
                //设置正按钮，并更改按钮文字
                tv_positive.setText(positiveText);
                tv_positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            } else {
                tv_positive.setVisibility(View.GONE);
                iv_divider.setVisibility(View.GONE);

                tv_negative.getDelegate().setCornerRadiusBR(DimenUtil.getDimen(R.dimen.dp_6));

            }

            // Dialog uses this flag for back-key and outside-touch cancellation.
            dialog.setCancelable(cancelable);

            return dialog;
        }
    }
}
