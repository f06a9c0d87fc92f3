// Stand-in for com.github.jjobes:slidedatetimepicker's SlideDateTimePicker, which is not served:
// a plain dialog with a date picker and a time picker. The app calls it under the library's
// obfuscated names: the Builder a_2 with a (setListener, setInitialDate, build), b
// (setIndicatorColor, setMinDate), c (setMaxDate); the picker's a (show). OK hands the chosen
// date and time to the listener's a, cancel calls its b.
package com.github.jjobes.slidedatetimepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class c_2 {

    public static class a_2 {
        private final Context context;
        private b_2 listener;
        private Date initialDate;
        private Date minDate;
        private Date maxDate;
        private int indicatorColor;

        public a_2(Context context) {
            this.context = context;
        }

        public a_2 a(b_2 listener) {
            this.listener = listener;
            return this;
        }

        public a_2 a(Date initialDate) {
            this.initialDate = initialDate;
            return this;
        }

        public a_2 b(int indicatorColor) {
            this.indicatorColor = indicatorColor;
            return this;
        }

        public a_2 b(Date minDate) {
            this.minDate = minDate;
            return this;
        }

        public a_2 c(Date maxDate) {
            this.maxDate = maxDate;
            return this;
        }

        public c_2 a() {
            return new c_2(this);
        }
    }

    private final a_2 builder;

    private c_2(a_2 builder) {
        this.builder = builder;
    }

    /**
     * Shows the dialog, starting at the initial date (now when none) and bounded by the min and
     * max dates that were given.
     */
    public void a() {
        Context context = builder.context;
        Calendar calendar = Calendar.getInstance();
        if (builder.initialDate != null) {
            calendar.setTime(builder.initialDate);
        }
        final DatePicker datePicker = new DatePicker(context);
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), null);
        if (builder.minDate != null) {
            datePicker.setMinDate(builder.minDate.getTime());
        }
        if (builder.maxDate != null) {
            datePicker.setMaxDate(builder.maxDate.getTime());
        }
        final TimePicker timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(calendar.get(Calendar.MINUTE));
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(datePicker);
        content.addView(timePicker);
        new AlertDialog.Builder(context)
                .setView(content)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (builder.listener != null) {
                            Calendar chosen = Calendar.getInstance();
                            chosen.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                    timePicker.getHour(), timePicker.getMinute(), 0);
                            chosen.set(Calendar.MILLISECOND, 0);
                            builder.listener.a(chosen.getTime());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (builder.listener != null) {
                            builder.listener.b();
                        }
                    }
                })
                .show();
    }
}
