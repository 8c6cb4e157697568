/*
 * Image view that clips its drawing to the largest circle that fits inside the padded content
 * area.
 */
package com.talvifen.doorapp.view.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片（头像）：按内容区域的内切圆裁剪后绘制。
 */
public class CircleImageView extends ImageView {

    /**
     * Reused across draws and reset each time, so onDraw allocates nothing.
     */
    private final Path mPath = new Path();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        mPath.reset();
        // For a 100x80 view with padding 10 on every side: content 80x60, center (50,40), radius
        // 30.
        mPath.addCircle(getPaddingLeft() + width / 2, getPaddingTop() + height / 2, Math.min(width, height) / 2, Path.Direction.CW);
        // save/restore keeps the clip from affecting anything the canvas draws after this view's
        // content.
        canvas.save();
        canvas.clipPath(mPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
