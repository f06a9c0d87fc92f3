package com.zebra.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zebra.android.R;

/**
 * The vertical index beside an alphabetical list: "#" and the letters A to Z, one under the other.
 * Touching or dragging over a letter tells the listener, which scrolls its list to the first row of
 * that letter ("#" stands for the top of the list).
 */
public class LetterBarView extends View {

    public interface OnLetterSelectListener {
        void onLetterSelect(String letter);
    }

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String[] letters;
    private OnLetterSelectListener listener;
    private int selected = -1;

    public LetterBarView(Context context) {
        this(context, null);
    }

    public LetterBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 12);
        setOrder(true);
    }

    /**
     * @param hashFirst true (the default) puts "#" above A; false puts it below Z
     */
    public void setOrder(boolean hashFirst) {
        letters = new String[LETTERS.length + 1];
        System.arraycopy(LETTERS, 0, letters, hashFirst ? 1 : 0, LETTERS.length);
        letters[hashFirst ? 0 : LETTERS.length] = "#";
        invalidate();
    }

    public void setOnLetterSelectListener(OnLetterSelectListener listener) {
        this.listener = listener;
    }

    /**
     * The letter at a height in this view, or null outside it.
     */
    public String letterAt(float y) {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (height <= 0) {
            return null;
        }
        int index = (int) ((y - getPaddingTop()) * letters.length / height);
        return index >= 0 && index < letters.length ? letters[index] : null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float cell = (float) height / letters.length;
        float x = getWidth() / 2f;
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(getResources().getColor(i == selected ? R.color.text_color_green : R.color.text_color_deep_gery));
            float y = getPaddingTop() + cell * i + cell / 2 - (fm.ascent + fm.descent) / 2;
            canvas.drawText(letters[i], x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                String letter = letterAt(event.getY());
                int index = letter == null ? -1 : indexOf(letter);
                if (index != selected) {
                    selected = index;
                    invalidate();
                    if (letter != null && listener != null) {
                        listener.onLetterSelect(letter);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                selected = -1;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private int indexOf(String letter) {
        for (int i = 0; i < letters.length; i++) {
            if (letters[i].equals(letter)) {
                return i;
            }
        }
        return -1;
    }
}
