package com.zebra.android.view.ncalendar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.zebra.android.R;
import com.zebra.android.view.ncalendar.calendar.CalendarPager;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 * One page of a calendar: rows of seven days from Sunday to Saturday. It draws each day's number,
 * greys the days outside its range, fills a circle behind the selected day, colours today and the
 * days with movements (with a dot under the latter), and hands a tapped day to its pager.
 */
public abstract class CalendarView extends View {

    private final CalendarPager pager;
    private final LocalDate firstDay;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector tapDetector;

    protected CalendarView(Context context, CalendarPager pager, LocalDate firstDay) {
        super(context);
        this.pager = pager;
        this.firstDay = firstDay;
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(15 * getResources().getDisplayMetrics().scaledDensity);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                LocalDate day = dayAt(e.getX(), e.getY());
                if (day != null) {
                    CalendarView.this.pager.onDayClick(day);
                }
                return true;
            }
        });
    }

    /** The Sunday that starts the week of the day. */
    public static LocalDate weekStart(LocalDate day) {
        return day.minusDays(day.getDayOfWeek() % 7);
    }

    /** The first day of this page's range (the month's first day, or the week's Sunday). */
    public DateTime getInitialDateTime() {
        return firstDay.toDateTimeAtStartOfDay();
    }

    protected LocalDate getFirstDay() {
        return firstDay;
    }

    /** The day drawn in the first cell. */
    protected abstract LocalDate firstCell();

    protected abstract int rowCount();

    /** Whether the day belongs to this page's range (others are greyed). */
    protected abstract boolean inRange(LocalDate day);

    private LocalDate dayAt(float x, float y) {
        if (getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        int column = (int) (x / (getWidth() / 7f));
        int row = (int) (y / (getHeight() / (float) rowCount()));
        if (column < 0 || column > 6 || row < 0 || row >= rowCount()) {
            return null;
        }
        return firstCell().plusDays(row * 7 + column);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return tapDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellWidth = getWidth() / 7f;
        float cellHeight = getHeight() / (float) rowCount();
        float radius = Math.min(cellWidth, cellHeight) * 0.4f;
        LocalDate today = LocalDate.now();
        LocalDate selected = pager.getSelectedDate();
        int green = ContextCompat.getColor(getContext(), R.color.text_color_green);
        int orange = ContextCompat.getColor(getContext(), R.color.ticket_text_orange);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        for (int i = 0; i < rowCount() * 7; i++) {
            LocalDate day = firstCell().plusDays(i);
            float cx = (i % 7 + 0.5f) * cellWidth;
            float cy = (i / 7 + 0.5f) * cellHeight;
            boolean marked = pager.getMark(day) > 0;
            int color;
            if (day.equals(selected)) {
                circlePaint.setColor(green);
                canvas.drawCircle(cx, cy, radius, circlePaint);
                color = ContextCompat.getColor(getContext(), R.color.white);
            } else if (!inRange(day)) {
                color = ContextCompat.getColor(getContext(), R.color.placeholder_grey);
            } else if (marked) {
                color = orange;
            } else if (day.equals(today)) {
                color = green;
            } else {
                color = ContextCompat.getColor(getContext(), R.color.text_color_black);
            }
            textPaint.setColor(color);
            canvas.drawText(String.valueOf(day.getDayOfMonth()), cx,
                    cy - (metrics.ascent + metrics.descent) / 2, textPaint);
            if (marked && inRange(day)) {
                circlePaint.setColor(day.equals(selected) ? ContextCompat.getColor(getContext(), R.color.white) : orange);
                canvas.drawCircle(cx, cy + radius * 0.65f, radius * 0.1f, circlePaint);
            }
        }
    }
}
