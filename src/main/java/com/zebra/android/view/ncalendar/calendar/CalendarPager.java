package com.zebra.android.view.ncalendar.calendar;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.zebra.android.bo.CalendarInfo;
import com.zebra.android.view.ncalendar.view.CalendarView;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A pager of calendar pages (months or weeks), the page of today in the middle of many. One day
 * is selected (today at first); the selection, each day's count of movements (days with one or
 * more are marked) and today are drawn by every page. Selecting a day moves to its page and tells
 * the subclass's listener; the first selection is reported once the listener is set.
 */
public abstract class CalendarPager extends ViewPager {

    static final int PAGE_COUNT = 10000;
    static final int CENTER = PAGE_COUNT / 2;

    private final SparseArray<CalendarView> pages = new SparseArray<CalendarView>();
    private final Map<LocalDate, Integer> marks = new HashMap<LocalDate, Integer>();
    private LocalDate selectedDate = LocalDate.now();
    private boolean defaultSelect = true;

    public CalendarPager(Context context) {
        this(context, null);
    }

    public CalendarPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGE_COUNT;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                CalendarView page = createPage(getContext(), firstDayOfPage(position));
                pages.put(position, page);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
                pages.remove(position);
            }
        });
        setCurrentItem(CENTER, false);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With default selection on, a new page selects the same day of its own range.
                if (defaultSelect) {
                    LocalDate first = firstDayOfPage(position);
                    selectDate(sameDayIn(first), true);
                }
            }
        });
    }

    /** The first day of the page at that position. */
    protected abstract LocalDate firstDayOfPage(int position);

    /** The position of the page that holds the day. */
    protected abstract int pageOf(LocalDate date);

    protected abstract CalendarView createPage(Context context, LocalDate firstDay);

    /** The day of the page starting at first that stands where the selected day stands in its own. */
    protected abstract LocalDate sameDayIn(LocalDate first);

    protected abstract void notifyListener(DateTime day);

    /**
     * @param defaultSelect true: turning the page selects a day of the new page (and reports it);
     *                      false: turning only shows another page
     */
    public void setDefaultSelect(boolean defaultSelect) {
        this.defaultSelect = defaultSelect;
    }

    public void toToday() {
        selectDate(LocalDate.now(), true);
    }

    /**
     * @param date a day as yyyy-MM-dd
     */
    public void setDate(String date) {
        selectDate(LocalDate.parse(date), true);
    }

    /**
     * Marks the days that have movements. A date is read as yyyy-MM-dd (longer strings by their
     * first ten characters), yyyyMMdd, or milliseconds; unreadable ones are skipped.
     */
    public void setCalendarInfoForColorText(List<CalendarInfo> infos) {
        marks.clear();
        for (CalendarInfo info : infos != null ? infos : Collections.<CalendarInfo>emptyList()) {
            LocalDate day = parseDay(info.getDate());
            if (day != null) {
                marks.put(day, info.getSum());
            }
        }
        invalidatePages();
    }

    public LocalDate getSelectedDate() {
        return selectedDate;
    }

    /** The count of movements on that day (0 when not marked). */
    public int getMark(LocalDate day) {
        Integer sum = marks.get(day);
        return sum != null ? sum : 0;
    }

    /** A tap on a day of a page. */
    public void onDayClick(LocalDate day) {
        selectDate(day, true);
    }

    protected CalendarView getPage(int position) {
        return pages.get(position);
    }

    /** Reports the selected day once the screen has set its listener. */
    protected void reportSelectionLater() {
        post(new Runnable() {
            @Override
            public void run() {
                notifyListener(selectedDate.toDateTimeAtStartOfDay());
            }
        });
    }

    private void selectDate(LocalDate day, boolean notify) {
        selectedDate = day;
        int page = pageOf(day);
        if (page != getCurrentItem()) {
            // Moving the page must not select again.
            boolean wasDefault = defaultSelect;
            defaultSelect = false;
            setCurrentItem(page, false);
            defaultSelect = wasDefault;
        }
        invalidatePages();
        if (notify) {
            notifyListener(day.toDateTimeAtStartOfDay());
        }
    }

    private void invalidatePages() {
        for (int i = 0; i < pages.size(); i++) {
            pages.valueAt(i).invalidate();
        }
    }

    private static LocalDate parseDay(String date) {
        if (date == null || date.trim().isEmpty()) {
            return null;
        }
        String text = date.trim();
        try {
            if (text.matches("\\d{9,}")) {
                return new LocalDate(Long.parseLong(text));
            }
            if (text.matches("\\d{8}")) {
                return new LocalDate(Integer.parseInt(text.substring(0, 4)),
                        Integer.parseInt(text.substring(4, 6)), Integer.parseInt(text.substring(6, 8)));
            }
            return LocalDate.parse(text.length() > 10 ? text.substring(0, 10) : text);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
