/*
 * A white title bar, at least 48dp tall, built in code as a FrameLayout that holds a centred title
 * TextView and a back TextView at the start edge. The title comes from android:text in the layout
 * or from setTitle at runtime. Clicking the back text finishes the hosting Activity, and
 * setBtnBackVisible can hide it.
 */
package com.talvifen.library.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talvifen.doorapp.R;
import com.talvifen.library.util.ViewUtil;

/**
 * 标题栏：左侧返回按钮（关闭所在Activity，默认显示），中间标题。
 */
public class CommonTitleBar extends FrameLayout {
    private final TextView btnBack;
    private final TextView tvTitle;

    public CommonTitleBar(Context context) {
        this(context, null);
    }

    public CommonTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
        setMinimumHeight(ViewUtil.dp2px(context, 48));
        tvTitle = new TextView(context);
        tvTitle.setTextColor(Color.parseColor("#333333"));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        addView(tvTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // 布局中可用android:text给出标题
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        // getText returns null when the layout gives no android:text, which leaves the title empty
        // until setTitle is called.
        tvTitle.setText(a.getText(0));
        // The TypedArray must be recycled after reading so it is returned to the framework's pool.
        a.recycle();
        btnBack = new TextView(context);
        btnBack.setText(R.string.lib_back);
        btnBack.setTextColor(Color.parseColor("#333333"));
        btnBack.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        btnBack.setGravity(Gravity.CENTER);
        int padding = ViewUtil.dp2px(context, 12);
        btnBack.setPadding(padding, 0, padding, 0);
        btnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the view's context is not an Activity (for example a wrapped context), a
                // click does nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
        // The back text is added after the title, so where the two overlap it draws on top and
        // gets touches first. MATCH_PARENT height makes the whole bar height clickable, with 12dp
        // of padding on each side.
        addView(btnBack, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START | Gravity.CENTER_VERTICAL));
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setBtnBackVisible(boolean visible) {
        // GONE rather than INVISIBLE means it takes no space, and the title stays centred by its
        // own gravity.
        btnBack.setVisibility(visible ? VISIBLE : GONE);
    }
}
