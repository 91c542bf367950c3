/*
 * Holds the styling for a rounded view: fill, stroke and text colors, one shared or four
 * per-corner radii, and the flags for square sizing and half-height radius, all read once from the
 * RoundTextView styleable attributes. Each setter stores its value and calls updateBackground.
 * That method rebuilds the GradientDrawables and installs them on the view, either inside a
 * RippleDrawable or in a StateListDrawable keyed on the pressed state. The normal and pressed
 * drawables and the radii array are reused, so each rebuild overwrites them in place. A press
 * color left unset reads as Integer.MAX_VALUE, and every branch treats that as no press color and
 * falls back to the normal one.
 */
package com.dallavan.baselib.view.round;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dallavan.baselib.R;

/**
 * 圆角控件属性处理类
 */
public class RoundViewDelegate {
    private View view;
    private Context context;
    //------------ 常规背景色   -------------
    private int backgroundColor;
    private int backgroundPressColor;
    //------------ 圆角  常规边框  -------------
    /**
     * 圆角半径
     */
    private int cornerRadius;
    /**
     * 边框宽度
     */
    private int strokeWidth;
    /**
     * 常规边框颜色
     */
    private int strokeColor;
    /**
     * 点击时边框颜色
     */
    private int strokePressColor;
    /**
     * 点击时文字颜色
     */
    private int textPressColor;
    /**
     * 是否是半圆角 -- 当此值为true时，圆角半径取控件高度的一半
     */
    private boolean isRadiusHalfHeight;
    /**
     * 是否宽高相等 -- 当此值为true时，宽高取长宽中大的一边
     */
    private boolean isWidthHeightEqual;
    //------------ 分别设置左上、右上、左下、右下  圆角大小  -------------
    private int cornerRadiusTL;
    private int cornerRadiusTR;
    private int cornerRadiusBL;
    private int cornerRadiusBR;
    /**
     * 是否开启波纹效果
     */
    private boolean isRippleEnable;
    /**
     * 定义一个圆角背景
     */
    private GradientDrawable normalDrawable = new GradientDrawable();
    private GradientDrawable pressedDrawable = new GradientDrawable();

    /**
     * Radii in the x/y pair order GradientDrawable.setCornerRadii expects: top-left, top-right,
     * bottom-right, bottom-left. The array is reused on every rebuild.
     */
    private float[] cornerRadii = new float[8];

    public RoundViewDelegate(View view, Context context, AttributeSet attrs) {
        this.view = view;
        this.context = context;
        loadAttributes(context, attrs);
    }

    /**
     * 加载属性参数
     *
     * @param context
     * @param attrs
     */
    private void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.RoundTextView);
        backgroundColor = t.getColor(R.styleable.RoundTextView_rv_backgroundColor, Color.TRANSPARENT);
        // Integer.MAX_VALUE is the default here and for the other press colors, so an absent
        // attribute can be recognised later and replaced by the normal color.
        backgroundPressColor = t.getColor(R.styleable.RoundTextView_rv_backgroundPressColor, Integer.MAX_VALUE);
        cornerRadius = t.getDimensionPixelSize(R.styleable.RoundTextView_rv_cornerRadius, 0);
        strokeWidth = t.getDimensionPixelSize(R.styleable.RoundTextView_rv_strokeWidth, 0);
        strokeColor = t.getColor(R.styleable.RoundTextView_rv_strokeColor, Color.TRANSPARENT);
        strokePressColor = t.getColor(R.styleable.RoundTextView_rv_strokePressColor, Integer.MAX_VALUE);
        textPressColor = t.getColor(R.styleable.RoundTextView_rv_textPressColor, Integer.MAX_VALUE);
        isRadiusHalfHeight = t.getBoolean(R.styleable.RoundTextView_rv_isRadiusHalfHeight, false);
        isWidthHeightEqual = t.getBoolean(R.styleable.RoundTextView_rv_isWidthHeightEqual, false);
        cornerRadiusTL = t.getDimensionPixelSize(R.styleable.RoundTextView_rv_cornerRadius_TL, 0);
        cornerRadiusTR = t.getDimensionPixelSize(R.styleable.RoundTextView_rv_cornerRadius_TR, 0);
        cornerRadiusBL = t.getDimensionPixelSize(R.styleable.RoundTextView_rv_cornerRadius_BL, 0);
        cornerRadiusBR = t.getDimensionPixelSize(R.styleable.RoundTextView_rv_cornerRadius_BR, 0);
        // Ripple is on unless the attribute turns it off.
        isRippleEnable = t.getBoolean(R.styleable.RoundTextView_rv_isRippleEnable, true);
        // The TypedArray is returned here, so no attribute may be read from t after this line.
        t.recycle();
    }

    //------------ Getter or Setter Begin ------------
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        updateBackground();
    }

    public void setCornerRadius(int cornerRadius) {
        // Takes dp: the value is scaled by dpToPx, so 8 at density 2.0 is stored as 16 px.
        this.cornerRadius = dpToPx(cornerRadius);
        updateBackground();
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = dpToPx(strokeWidth);
        updateBackground();
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        updateBackground();
    }

    public void setCornerRadiusBL(int cornerRadiusBL) {
        this.cornerRadiusBL = cornerRadiusBL;
        updateBackground();
    }

    public void setCornerRadiusBR(int cornerRadiusBr) {
        this.cornerRadiusBR = cornerRadiusBr;
        updateBackground();
    }

    public boolean isRadiusHalfHeight() {
        return isRadiusHalfHeight;
    }

    public boolean isWidthHeightEqual() {
        return isWidthHeightEqual;
    }
    //------------ Getter or Setter End  ------------

    /**
     * dpi转换px
     *
     * @param dp 目标值
     * @return 结果值
     */
    protected int dpToPx(float dp) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28.0, so 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 配置颜色填充
     *
     * @param gd          GradientDrawable
     * @param color       填充色
     * @param strokeColor 边框颜色
     */
    private void applyDrawable(GradientDrawable gd, int color, int strokeColor) {
        gd.setColor(color);
        //判断是否设置了 分别设置了四个圆角
        if (cornerRadiusTL > 0 || cornerRadiusTR > 0 || cornerRadiusBR > 0 || cornerRadiusBL > 0) {
            cornerRadii[0] = cornerRadiusTL;
            cornerRadii[1] = cornerRadiusTL;

            cornerRadii[2] = cornerRadiusTR;
            cornerRadii[3] = cornerRadiusTR;

            cornerRadii[4] = cornerRadiusBR;
            cornerRadii[5] = cornerRadiusBR;

            cornerRadii[6] = cornerRadiusBL;
            cornerRadii[7] = cornerRadiusBL;
            gd.setCornerRadii(cornerRadii);
        } else {
            gd.setCornerRadius(cornerRadius);
        }
        // Stroke width and color are set on every call because the same drawable is reused between
        // rebuilds.
        gd.setStroke(strokeWidth, strokeColor);
    }

    /**
     * 更新背景颜色
     */
    public void updateBackground() {
        // The state list is only filled and installed in the non-ripple branch.
        StateListDrawable sd = new StateListDrawable();

        // RippleDrawable exists only from Lollipop on. Older devices, or a ripple turned off by
        // the attribute, use the pressed-state list instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isRippleEnable) {
            applyDrawable(normalDrawable, backgroundColor, strokeColor);
            // With no press color, both colors equal backgroundColor, so the ripple is drawn in
            // the fill color.
            ColorStateList colorStateList = createColorStateList(backgroundColor,
                    backgroundPressColor == Integer.MAX_VALUE ? backgroundColor : backgroundPressColor);
            // With a null mask, the ripple is masked by the rounded normal drawable given as its
            // content.
            RippleDrawable rippleDrawable = new RippleDrawable(colorStateList, normalDrawable, null);
            view.setBackground(rippleDrawable);
        } else {
            //正常状态 - 背景色填充
            applyDrawable(normalDrawable, backgroundColor, strokeColor);
            // The normal drawable is bound to the not-pressed state, and at the end to any state
            // left, so a press with no press colors keeps it.
            sd.addState(new int[]{-android.R.attr.state_pressed}, normalDrawable);
            //按下状态 - 背景色填充
            if (backgroundPressColor != Integer.MAX_VALUE || strokePressColor != Integer.MAX_VALUE) {
                int color = (backgroundPressColor == Integer.MAX_VALUE ? backgroundColor : backgroundPressColor);
                int strokeColor = (strokePressColor == Integer.MAX_VALUE ? this.strokeColor : strokePressColor);
                applyDrawable(pressedDrawable, color, strokeColor);
                sd.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
            }
            // The empty state set matches every state, so it must come last or it would shadow the
            // pressed entry.
            sd.addState(new int[]{}, normalDrawable);
            view.setBackground(sd);
        }

        // 设置了按下文字颜色时，为文本设置按下状态的颜色
        if (view instanceof TextView && textPressColor != Integer.MAX_VALUE) {
            TextView textView = (TextView) view;
            //默认的文本色彩的状态
            ColorStateList textColors = textView.getTextColors();
            // Not-pressed keeps the text's current default color and pressed uses textPressColor.
            // This list replaces whatever color list the text had before.
            ColorStateList csl = new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_pressed},
                            new int[]{android.R.attr.state_pressed},
                    },
                    new int[]{
                            textColors.getDefaultColor(),
                            textPressColor,
                    }
            );
            textView.setTextColor(csl);
        }
    }

    /**
     * 适配 5.0版本RippleDrawable
     *
     * @param normalColor  正常色值
     * @param pressedColor 按下色值
     * @return ColorStateList
     */
    private ColorStateList createColorStateList(int normalColor, int pressedColor) {
        // The first matching state wins. So pressed, focused and activated take pressedColor, and
        // the empty set, placed last, gives normalColor in every other state.
        int[] colors = new int[]{pressedColor, pressedColor, pressedColor, normalColor};
        int[][] states = new int[4][];
        states[0] = new int[]{android.R.attr.state_pressed};
        states[1] = new int[]{android.R.attr.state_focused};
        states[2] = new int[]{android.R.attr.state_activated};
        states[3] = new int[]{};
        ColorStateList colorList = new ColorStateList(states, colors);
        return colorList;
    }
}
