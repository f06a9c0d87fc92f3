// Stand-in for com.zcw:togglebutton-library's ToggleButton (an on/off switch view), which is not
// served. The app calls isToggleOn, toggleOn, toggleOff and setOnToggleChanged with the listener
// OnToggleChanged (called as onToggle). A click toggles it, unless the app sets its own click
// listener, as with the library.
package com.zcw.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ToggleButton extends View {

    public interface OnToggleChanged {
        void onToggle(View view, boolean on);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean on;
    private OnToggleChanged listener;

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (on) {
                    toggleOff();
                } else {
                    toggleOn();
                }
            }
        });
    }

    public boolean isToggleOn() {
        return on;
    }

    public void toggleOn() {
        set(true);
    }

    public void toggleOff() {
        set(false);
    }

    public void setOnToggleChanged(OnToggleChanged listener) {
        this.listener = listener;
    }

    private void set(boolean value) {
        on = value;
        invalidate();
        if (listener != null) {
            listener.onToggle(this, value);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float r = h / 2;
        rect.set(0, 0, w, h);
        paint.setColor(on ? 0xFF2E9E5B : 0xFFDDDDDD);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(on ? w - r : r, r, r - 2, paint);
    }
}
