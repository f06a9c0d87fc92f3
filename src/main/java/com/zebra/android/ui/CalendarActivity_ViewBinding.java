/*
 * Connects CalendarActivity's annotated fields and handlers to its layout for ButterKnife. The
 * constructor finds each view by id, stores it in the activity field, registers page-change
 * listeners on the two calendar pagers, and sets a debounced click listener on the arrow button
 * that calls onClick. It keeps the views and listeners so unbind can detach exactly those
 * listeners and clear every field.
 */
package com.zebra.android.ui;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;

import com.zebra.android.R;
import com.zebra.android.view.TopTitleView;
import com.zebra.android.view.ncalendar.calendar.MonthCalendar;
import com.zebra.android.view.ncalendar.calendar.WeekCalendar;

public class CalendarActivity_ViewBinding implements Unbinder {
  private CalendarActivity target;

  private View weekCalendarView;

  private ViewPager.OnPageChangeListener weekPageChangeListener;

  private View monthCalendarView;

  private ViewPager.OnPageChangeListener monthPageChangeListener;

  private View arrowButtonView;

  @UiThread
  public CalendarActivity_ViewBinding(CalendarActivity target) {
    // With no root view given, lookups run against the window's decor view, so the activity's
    // content must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CalendarActivity_ViewBinding(final CalendarActivity target, View source) {
    this.target = target;

    View view;
    target.mTopTitleView = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'mTopTitleView'", TopTitleView.class);
    // A missing view makes this lookup fail at once with a message naming the field and method.
    view = Utils.findRequiredView(source, R.id.calendar_week, "field 'mWeekCalendar' and method 'OnWeekPageChange'");
    target.mWeekCalendar = Utils.castView(view, R.id.calendar_week, "field 'mWeekCalendar'", WeekCalendar.class);
    weekCalendarView = view;
    // Only onPageSelected is forwarded, so OnWeekPageChange runs once per settled page and not
    // while a page is scrolling.
    weekPageChangeListener = new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageSelected(int position) {
        target.OnWeekPageChange(position);
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }
    };
    ((ViewPager) view).addOnPageChangeListener(weekPageChangeListener);
    view = Utils.findRequiredView(source, R.id.calendar_month, "field 'mMonthCalendar' and method 'OnMonthPageChange'");
    target.mMonthCalendar = Utils.castView(view, R.id.calendar_month, "field 'mMonthCalendar'", MonthCalendar.class);
    monthCalendarView = view;
    monthPageChangeListener = new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageSelected(int position) {
        target.OnMonthPageChange(position);
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }
    };
    ((ViewPager) view).addOnPageChangeListener(monthPageChangeListener);
    target.tvMonthDate = Utils.findRequiredViewAsType(source, R.id.tv_month, "field 'tvMonthDate'", TextView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_arrow, "field 'btnArrow' and method 'onClick'");
    target.btnArrow = Utils.castView(view, R.id.btn_arrow, "field 'btnArrow'", ImageButton.class);
    arrowButtonView = view;
    // Debouncing drops rapid repeat taps, so onClick does not toggle the calendars twice from one
    // double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CalendarActivity target = this.target;
    // Clearing target first makes a second unbind throw instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopTitleView = null;
    target.mWeekCalendar = null;
    target.mMonthCalendar = null;
    target.tvMonthDate = null;
    target.tvDate = null;
    target.btnArrow = null;

    ((ViewPager) weekCalendarView).removeOnPageChangeListener(weekPageChangeListener);
    weekPageChangeListener = null;
    weekCalendarView = null;
    ((ViewPager) monthCalendarView).removeOnPageChangeListener(monthPageChangeListener);
    monthPageChangeListener = null;
    monthCalendarView = null;
    arrowButtonView.setOnClickListener(null);
    arrowButtonView = null;
  }
}
