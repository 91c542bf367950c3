/*
 * Builds a compound input row from a title label, an edit field, a clickable right icon and an
 * underline, all inflated from one layout and configured from XML attributes. init() reads the
 * styled attributes once and applies the size, colours, hint, input type and an optional
 * allowed-character filter to the child views. The right icon keeps a default/alternate state in
 * showingDefaultIcon. setOnRightIconChangeListener flips that state and swaps images on each
 * click, while setOnRightIconClickListener installs a plain handler instead. Getters expose the
 * inner EditText and icon for callers that need direct access.
 */
package com.dallavan.baselib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallavan.baselib.R;

/**
 * 带标记的输入控件
 */
public class ExpandEditText extends LinearLayout {

    private TextView title;
    private EditText contentEditText;
    private ImageView rightIcon;
    private View underline;

    /**
     * Drawable resource ids read from XML, where 0 means the attribute was absent. The toggle then
     * leaves the image unchanged for that state.
     */
    private int defaultIconRes;
    private int anotherIconRes;

    // 右侧图标当前是否为默认图标
    private boolean showingDefaultIcon = true;

    public ExpandEditText(Context context) {
        super(context);
    }

    public ExpandEditText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ExpandEditText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Inflating with this as root attaches the layout's children directly to this
        // LinearLayout, so the findViewById calls below search those children.
        View view = LayoutInflater.from(context).inflate(R.layout.base_edittext_expand, this);
        title = (TextView) view.findViewById(R.id.title_expand_et);
        contentEditText = (EditText) view.findViewById(R.id.content_expand_et);
        rightIcon = (ImageView) view.findViewById(R.id.right_icon_expand_et);
        underline = view.findViewById(R.id.underline);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ExpandEditText);
        // Sizes are applied later as raw pixels, so the fallback of 20 means 20 px, not 20 sp.
        float textsize = typedArray.getDimension(R.styleable.ExpandEditText_textsize, 20);
        int textcolor = typedArray.getColor(R.styleable.ExpandEditText_textcolor, 0xff666666);
        int textcolorhint = typedArray.getColor(R.styleable.ExpandEditText_textcolorhint, 0xffcccccc);
        int inputType = typedArray.getInt(R.styleable.ExpandEditText_inputType, 0);

        String titleStr = typedArray.getString(R.styleable.ExpandEditText_title);
        String ruleFilterStr = typedArray.getString(R.styleable.ExpandEditText_ruleFilterStr);
        String hintStr = typedArray.getString(R.styleable.ExpandEditText_hint);

        // getDimension returns a float, and the WRAP_CONTENT fallback survives the int cast, so an
        // unset width or height wraps the drawable.
        int rightIconWidth = (int) typedArray.getDimension(R.styleable.ExpandEditText_rightIconWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        int rightIconHeight = (int) typedArray.getDimension(R.styleable.ExpandEditText_rightIconHeight, ViewGroup.LayoutParams.WRAP_CONTENT);
        defaultIconRes = typedArray.getResourceId(R.styleable.ExpandEditText_rightIconDefaultSrc, 0);
        anotherIconRes = typedArray.getResourceId(R.styleable.ExpandEditText_rightIconAnotherSrc, 0);
        boolean underlineVisibility = typedArray.getBoolean(R.styleable.ExpandEditText_underline, true);
        // INVISIBLE keeps the underline's space in the layout while it is hidden.
        underline.setVisibility(underlineVisibility ? VISIBLE : INVISIBLE);

        // A missing title hides the label but keeps its space, so the content stays aligned with
        // rows that have titles.
        if (titleStr == null) setTitleVisibility(INVISIBLE);

        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        title.setText(titleStr);
        title.setTextColor(textcolor);

        contentEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        contentEditText.setHint(hintStr);
        contentEditText.setHintTextColor(textcolorhint);

        setInputType(inputType);
        if (ruleFilterStr != null) setFilterStr(ruleFilterStr);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(rightIconWidth, rightIconHeight);
        rightIcon.setLayoutParams(layoutParams);
        rightIcon.setImageResource(defaultIconRes);

        // Recycled after all values are read, so the TypedArray must not be used past this point.
        typedArray.recycle();
    }

    /**
     * Codes 0 and 1, and any unknown code, all give visible-password text, which shows the
     * characters. Code 2 masks the input, 3 allows digits only, and 4 opens the phone keypad.
     */
    public void setInputType(int input) {
        switch (input) {
            case 1:
                contentEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                break;
            case 2:
                // 密码
                contentEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                break;
            case 3:
                // 纯数字
                contentEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case 4:
                contentEditText.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            case 0:
            default:
                contentEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                break;
        }
    }

    public void setFilterStr(String ruleFilterStr){
        // setFilters replaces any filters already on the field with this single character filter.
        contentEditText.setFilters(new InputFilter[]{(source, start, end, dest, dstart, dend) -> filterChars(ruleFilterStr, source, start, end, dest, dstart, dend)});
    }

    /**
     * Rejects the whole insertion if any character is outside allowedChars. Returning "" inserts
     * nothing, and returning null keeps the source text. For example, with allowed "0123456789",
     * pasting "12a" inserts nothing, while "12" goes in whole. Deletions pass because their source
     * range is empty.
     */
    private static CharSequence filterChars(String allowedChars, CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        for (int i = start; i < end; i++) {
            if (!allowedChars.contains(source.charAt(i) + "")) return "";
        }
        return null;
    }

    /**
     * Takes pixels, matching how init() applies the XML size, and sets both the title and the
     * field.
     */
    public void setTextSize(int size) {
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        contentEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setOnRightIconChangeListener(OnRightIconChangeListener listener) {
        rightIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each callback is named for the state before the click: leaving the default icon
                // calls onDefaultIcon, and leaving the alternate icon calls onAlternateIcon.
                if (showingDefaultIcon) {
                    if (anotherIconRes != 0) rightIcon.setImageResource(anotherIconRes);
                    listener.onDefaultIcon();
                } else {
                    if (defaultIconRes != 0) rightIcon.setImageResource(defaultIconRes);
                    listener.onAlternateIcon();
                }
                // The flag flips on every click, whether or not an image was swapped.
                showingDefaultIcon = !showingDefaultIcon;
                Editable etext = contentEditText.getText();
                // Moves the cursor to the end of the current text after each toggle.
                Selection.setSelection(etext, etext.length());
            }
        });
    }

    public View getRightIcon() {
        return rightIcon;
    }

    public EditText getEditText() {
        return contentEditText;
    }

    public String getContentText() {
        return contentEditText.getText().toString();
    }

    /**
     * Replaces the icon-toggle handler set by setOnRightIconChangeListener.
     */
    public void setOnRightIconClickListener(OnClickListener listener) {
        // Does not touch showingDefaultIcon, so a later setOnRightIconChangeListener resumes from
        // whatever state the toggle last had.
        rightIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        });
    }

    /**
     * Pass View.VISIBLE, INVISIBLE or GONE. Only GONE removes the title's space.
     */
    public void setTitleVisibility(int visibility) {
        title.setVisibility(visibility);
    }

    public void setRightIconVisibility(int visibility) {
        rightIcon.setVisibility(visibility);
    }

    /**
     * Receives the toggle events from setOnRightIconChangeListener, and exactly one of its methods
     * fires per click.
     */
    public interface OnRightIconChangeListener {
        void onDefaultIcon();
        void onAlternateIcon();
    }

}
