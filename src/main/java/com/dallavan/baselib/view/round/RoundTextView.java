/*
 * A TextView whose background, corner radius and pressed colors come from a RoundViewDelegate
 * built from its XML attributes. Measuring can be forced square. After each layout the view either
 * sets the delegate's corner radius from its height or asks the delegate to rebuild the
 * background, so the delegate's drawables follow the latest size.
 */
package com.dallavan.baselib.view.round;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * 圆角文本框
 */
public class RoundTextView extends AppCompatTextView {

    /**
     * 圆角委托
     */
    private RoundViewDelegate delegate;

    public RoundTextView(Context context) {
        this(context, null);
    }

    public RoundTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The delegate is created here, before any measure or layout, because onMeasure and
        // onLayout read its flags.
        delegate = new RoundViewDelegate(this, context, attrs);
    }

    public RoundViewDelegate getDelegate() {
        return delegate;
    }

    /**
     * Squaring measures the content first, on every pass: content measured as 80x40 is then
     * re-measured as exactly 80x80.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //如果为isWidthHeightEqual=true，让高=宽,取其中大的值
        if (delegate.isWidthHeightEqual()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int max = Math.max(getMeasuredWidth(), getMeasuredHeight());
            int measureSpec = MeasureSpec.makeMeasureSpec(max, MeasureSpec.EXACTLY);
            super.onMeasure(measureSpec, measureSpec);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs on every layout pass. setCornerRadius itself calls updateBackground, so both
        // branches end with a freshly installed background.
        if (delegate.isRadiusHalfHeight()) {
            //如果为isRadiusHalfHeight=true,那么radius为高的一半
            delegate.setCornerRadius(getHeight() / 2);
        } else {
            //更新背景
            delegate.updateBackground();
        }
    }
}
