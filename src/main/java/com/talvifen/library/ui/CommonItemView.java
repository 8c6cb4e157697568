/*
 * Builds a horizontal settings row in code. A weighted title takes the free width, followed by a
 * hint and a hidden arrow, all at 16sp. setItemStyle toggles the arrow. A non-empty groupId adds a
 * top margin when the row is attached, so setGroupId must be called before the row is added to its
 * parent.
 */
package com.talvifen.library.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvifen.library.util.StringUtil;
import com.talvifen.library.util.ViewUtil;

/**
 * 设置项：标题、提示文字，SELECT样式在右侧显示箭头。不同分组之间留出间隔。
 */
public class CommonItemView extends LinearLayout {

    public enum ItemStyle {
        NORMAL, SELECT
    }

    private final TextView tvTitle;
    private final TextView tvHint;
    private final TextView tvArrow;
    /**
     * Null or empty means no group and no extra margin.
     */
    private String groupId;

    public CommonItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        // 16dp side padding and a 50dp minimum height give every row the same base size.
        int padding = ViewUtil.dp2px(context, 16);
        setPadding(padding, 0, padding, 0);
        setMinimumHeight(ViewUtil.dp2px(context, 50));
        tvTitle = addText(context, "#333333", 1);
        tvHint = addText(context, "#999999", 0);
        tvArrow = addText(context, "#999999", 0);
        // The leading space separates the arrow from the hint text.
        tvArrow.setText(" >");
        tvArrow.setVisibility(GONE);
    }

    private TextView addText(Context context, String color, float weight) {
        TextView textView = new TextView(context);
        textView.setTextColor(Color.parseColor(color));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // A positive weight gets width 0 so that the weight alone sizes the view. For example, the
        // title (weight 1) fills whatever the hint and arrow leave, while views with weight 0 wrap
        // their text.
        addView(textView, new LayoutParams(weight > 0 ? 0 : LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, weight));
        return textView;
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public String getTitle() {
        return tvTitle.getText().toString();
    }

    public void setHint(String hint) {
        tvHint.setText(hint);
    }

    public void setItemStyle(ItemStyle style) {
        tvArrow.setVisibility(style == ItemStyle.SELECT ? VISIBLE : GONE);
    }

    /**
     * 设置分组，新分组的第一项上方留出间隔
     */
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // This is applied on attach because the layout params come from the parent. A LinearLayout
        // parent supplies MarginLayoutParams; with other params the margin is skipped. Any row
        // with a non-empty groupId gets the 10dp margin.
        if (!StringUtil.isStringNullOrEmpty(groupId) && getLayoutParams() instanceof MarginLayoutParams) {
            ((MarginLayoutParams) getLayoutParams()).topMargin = ViewUtil.dp2px(getContext(), 10);
        }
    }
}
