package com.zebra.android.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a banner, one for each page, the current page's dot filled.
 */
public class XCircleIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private int current;
    private float radius;
    private float spacing;

    public XCircleIndicator(Context context) {
        this(context, null);
    }

    public XCircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 3 * density;
        spacing = 8 * density;
    }

    /**
     * @param count   the number of pages
     * @param current the page whose dot is filled
     */
    public void setCount(int count, int current) {
        this.count = count;
        this.current = current;
        requestLayout();
        invalidate();
    }

    public void setCurrentPage(int current) {
        this.current = current;
        invalidate();
    }

    public int getCount() {
        return count;
    }

    public int getCurrentPage() {
        return current;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (count * radius * 2 + Math.max(0, count - 1) * spacing)
                + getPaddingLeft() + getPaddingRight();
        int height = (int) (radius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count <= 0) {
            return;
        }
        float total = count * radius * 2 + (count - 1) * spacing;
        float x = (getWidth() - total) / 2 + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setStyle(i == current ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(i == current ? Color.WHITE : Color.LTGRAY);
            canvas.drawCircle(x, y, radius, paint);
            x += radius * 2 + spacing;
        }
    }
}
