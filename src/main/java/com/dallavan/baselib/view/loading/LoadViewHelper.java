/*
 * Every show method ends in showState, which first calls install to place a state panel beside the
 * content and then fills that single panel's icon, progress bar, message and button for the
 * requested state. install runs once from the constructor and again on each showState until it
 * succeeds, since a target with no parent cannot be wrapped yet. content and stateView are
 * assigned together only after a successful install, and showContent checks both for null. A bound
 * refresh layout suppresses the loading panel while it spins, and finishLoading stops it.
 */
package com.dallavan.baselib.view.loading;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallavan.baselib.R;

/**
 * 在内容 View 的位置显示加载中、空数据、加载失败的状态 View。
 * 内容 View 被放进一个 FrameLayout（父布局是 RelativeLayout 时状态 View 以相同规则盖在上面），
 * 显示状态时内容 View 隐藏，showContent() 恢复。内容 View 在 SwipeRefreshLayout 里时，整个 SwipeRefreshLayout 作为内容。
 */
public class LoadViewHelper {
    /**
     * This is the view passed in. content may instead end up as its SwipeRefreshLayout parent.
     */
    private final View target;
    private View content;
    /**
     * Only showLoading and finishLoading read this field.
     */
    private SwipeRefreshLayout refreshLayout;

    /**
     * The panel is built once by buildStateView, which also assigns iconView, progressBar,
     * messageView and buttonView as its children.
     */
    private LinearLayout stateView;
    private ImageView iconView;
    private ProgressBar progressBar;
    private TextView messageView;
    private TextView buttonView;

    public LoadViewHelper(View target) {
        this.target = target;
        install();
    }

    public void bindRefreshLayout(SwipeRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
    }

    public void showLoading() {
        showLoading(getString(R.string.base_loading));
    }

    public void showLoading(String tip) {
        // 下拉刷新时已有刷新指示，不再遮住内容
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            return;
        }
        // An icon of 0 hides the image, and null button text hides the button.
        showState(true, 0, tip, null, null);
    }

    public void showContent() {
        if (stateView != null) {
            stateView.setVisibility(View.GONE);
        }
        if (content != null) {
            content.setVisibility(View.VISIBLE);
        }
    }

    public void showEmpty() {
        showEmpty(getString(R.string.base_no_data), 0);
    }

    public void showEmpty(String msg) {
        showEmpty(msg, 0);
    }

    public void showEmpty(String msg, @DrawableRes int icon) {
        showState(false, icon, msg, null, null);
    }

    public void showEmpty(SwipeRefreshLayout.OnRefreshListener retry) {
        showEmpty(getString(R.string.base_no_data), retry);
    }

    public void showEmpty(String msg, SwipeRefreshLayout.OnRefreshListener retry) {
        showEmpty(msg, 0, retry);
    }

    public void showEmpty(@DrawableRes int icon, SwipeRefreshLayout.OnRefreshListener retry) {
        showEmpty(getString(R.string.base_no_data), icon, retry);
    }

    private void showEmpty(String msg, @DrawableRes int icon, SwipeRefreshLayout.OnRefreshListener retry) {
        // The refresh callback is adapted to a click listener. A null retry leaves both the panel
        // and the button without a click action.
        showState(false, icon, msg, null, retry == null ? null : v -> retry.onRefresh());
    }

    public void showError() {
        showState(false, 0, getString(R.string.base_load_failed), null, null);
    }

    public void showError(View.OnClickListener retry) {
        showError(getString(R.string.base_load_failed), getString(R.string.base_click_retry), retry);
    }

    public void showError(String msg, String button, View.OnClickListener retry) {
        showState(false, 0, msg, button, retry);
    }

    /**
     * 结束下拉刷新
     */
    public void finishLoading() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    private void showState(boolean loading, @DrawableRes int icon, String msg, String button, View.OnClickListener click) {
        // If the target still has no parent, nothing is shown and this call is dropped.
        if (!install()) {
            return;
        }
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        iconView.setVisibility(icon != 0 ? View.VISIBLE : View.GONE);
        if (icon != 0) {
            iconView.setImageResource(icon);
        }
        messageView.setText(msg);
        buttonView.setVisibility(button != null ? View.VISIBLE : View.GONE);
        buttonView.setText(button);
        // Setting a null listener also clears a retry action left from an earlier state.
        buttonView.setOnClickListener(click);
        stateView.setOnClickListener(click);
        // 挡住下面的内容，没有重试时点击也不穿透
        stateView.setClickable(true);
        stateView.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the content measured and laid out, so the wrapper and any RelativeLayout
        // siblings anchored to it keep their positions.
        content.setVisibility(View.INVISIBLE);
    }

    /**
     * 把状态 View 放到内容 View 的位置；内容 View 还没有父布局时返回 false，下次显示状态时再试
     */
    private boolean install() {
        if (stateView != null) {
            return true;
        }
        View view = target;
        ViewParent parent = view.getParent();
        // A SwipeRefreshLayout parent becomes the view to cover, so its pull indicator is hidden
        // along with the content.
        if (parent instanceof SwipeRefreshLayout) {
            view = (View) parent;
            parent = view.getParent();
        }
        if (!(parent instanceof ViewGroup)) {
            return false;
        }
        ViewGroup group = (ViewGroup) parent;
        Context context = view.getContext();
        LinearLayout state = buildStateView(context);
        // Example: content at index 2. In the RelativeLayout case the panel goes in at index 3 and
        // is drawn above it; otherwise a FrameLayout takes index 2 with the content's own params.
        int index = group.indexOfChild(view);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Copying the content's RelativeLayout rules gives the panel the same bounds as the
        // content.
        if (group instanceof RelativeLayout && params instanceof RelativeLayout.LayoutParams) {
            // 其他子 View 可能以内容 View 为锚点，不移动它
            group.addView(state, index + 1, new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) params));
        } else {
            FrameLayout wrapper = new FrameLayout(context);
            // The content is removed first because a view can have only one parent. The wrapper
            // then takes its slot and its layout params.
            group.removeViewAt(index);
            group.addView(wrapper, index, params);
            wrapper.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The panel is added second so it draws above the content.
            wrapper.addView(state, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        content = view;
        stateView = state;
        return true;
    }

    private LinearLayout buildStateView(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // The panel stays hidden until showState.
        layout.setVisibility(View.GONE);
        int padding = dp(context, 16);
        layout.setPadding(padding, padding, padding, padding);

        iconView = new ImageView(context);
        layout.addView(iconView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        progressBar = new ProgressBar(context);
        layout.addView(progressBar, new LinearLayout.LayoutParams(dp(context, 36), dp(context, 36)));

        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        messageView.setTextColor(ContextCompat.getColor(context, R.color.text_tips));
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        messageParams.topMargin = dp(context, 12);
        layout.addView(messageView, messageParams);

        buttonView = new TextView(context);
        buttonView.setGravity(Gravity.CENTER);
        buttonView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        buttonView.setTextColor(ContextCompat.getColor(context, R.color.main));
        buttonView.setPadding(padding, dp(context, 6), padding, dp(context, 6));
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.topMargin = dp(context, 12);
        layout.addView(buttonView, buttonParams);
        return layout;
    }

    private String getString(int resId) {
        return target.getContext().getString(resId);
    }

    private static int dp(Context context, float value) {
        // Converts dp to pixels with the display density and truncates the result. For example, 16
        // dp at density 2 gives 32.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
