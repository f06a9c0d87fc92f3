// Stand-in for the slide date-time picker library (com.github.jjobes:slidedatetimepicker is not
// served): a dialog with a date picker over a 24-hour time picker, built with the library's
// Builder. OK hands the chosen moment (kept within the minimum and maximum dates) to the listener,
// Cancel tells it of the cancel.
package com.github.jjobes.slidedatetimepicker;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class SlideDateTimePicker {

    public static final String TAG = "tagSlideDateTimeDialogFragment";

    private final FragmentManager fragmentManager;
    private SlideDateTimeListener listener;
    private Date initialDate;
    private Date minDate;
    private Date maxDate;
    private int indicatorColor;

    public SlideDateTimePicker(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setListener(SlideDateTimeListener listener) {
        this.listener = listener;
    }

    public void setInitialDate(Date initialDate) {
        this.initialDate = initialDate;
    }

    public void setMinDate(Date minDate) {
        this.minDate = minDate;
    }

    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
    }

    public void show() {
        if (listener == null) {
            throw new NullPointerException("Attempting to bind null listener to SlideDateTimePicker");
        }
        DialogFragment old = (DialogFragment) fragmentManager.findFragmentByTag(TAG);
        if (old != null) {
            old.dismissAllowingStateLoss();
        }
        PickerFragment.pendingListener = listener;
        Bundle args = new Bundle();
        args.putLong("initial", (initialDate != null ? initialDate : new Date()).getTime());
        args.putLong("min", minDate != null ? minDate.getTime() : Long.MIN_VALUE);
        args.putLong("max", maxDate != null ? maxDate.getTime() : Long.MAX_VALUE);
        args.putInt("color", indicatorColor);
        PickerFragment fragment = new PickerFragment();
        fragment.setArguments(args);
        fragment.show(fragmentManager, TAG);
    }

    public static class Builder {
        private final SlideDateTimePicker picker;

        public Builder(FragmentManager fragmentManager) {
            picker = new SlideDateTimePicker(fragmentManager);
        }

        public Builder setListener(SlideDateTimeListener listener) {
            picker.setListener(listener);
            return this;
        }

        public Builder setInitialDate(Date initialDate) {
            picker.setInitialDate(initialDate);
            return this;
        }

        public Builder setMinDate(Date minDate) {
            picker.setMinDate(minDate);
            return this;
        }

        public Builder setMaxDate(Date maxDate) {
            picker.setMaxDate(maxDate);
            return this;
        }

        public Builder setIndicatorColor(int indicatorColor) {
            picker.setIndicatorColor(indicatorColor);
            return this;
        }

        public SlideDateTimePicker build() {
            return picker;
        }
    }

    /** The dialog; like the library's, it keeps the listener in a static field across rotations. */
    public static class PickerFragment extends DialogFragment {
        static SlideDateTimeListener pendingListener;

        private DatePicker datePicker;
        private TimePicker timePicker;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Bundle args = getArguments();
            final SlideDateTimeListener listener = pendingListener;
            Calendar initial = Calendar.getInstance();
            initial.setTimeInMillis(args.getLong("initial"));
            datePicker = new DatePicker(getActivity());
            if (args.getLong("min") != Long.MIN_VALUE) {
                datePicker.setMinDate(args.getLong("min"));
            }
            if (args.getLong("max") != Long.MAX_VALUE) {
                datePicker.setMaxDate(args.getLong("max"));
            }
            datePicker.updateDate(initial.get(Calendar.YEAR), initial.get(Calendar.MONTH),
                    initial.get(Calendar.DAY_OF_MONTH));
            timePicker = new TimePicker(getActivity());
            timePicker.setIs24HourView(true);
            timePicker.setCurrentHour(initial.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(initial.get(Calendar.MINUTE));
            LinearLayout content = new LinearLayout(getActivity());
            content.setOrientation(LinearLayout.VERTICAL);
            content.addView(datePicker);
            content.addView(timePicker);
            ScrollView scroll = new ScrollView(getActivity());
            scroll.addView(content);
            final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setView(scroll)
                    .setPositiveButton(android.R.string.ok, (d, which) -> {
                        if (listener != null) {
                            listener.onDateTimeSet(chosen(args));
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, (d, which) -> {
                        if (listener != null) {
                            listener.onDateTimeCancel();
                        }
                    })
                    .create();
            if (args.getInt("color") != 0) {
                dialog.setOnShowListener(d -> {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(args.getInt("color"));
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(args.getInt("color"));
                });
            }
            return dialog;
        }

        private Date chosen(Bundle args) {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                    timePicker.getCurrentHour(), timePicker.getCurrentMinute());
            long time = Math.max(args.getLong("min"), Math.min(args.getLong("max"), c.getTimeInMillis()));
            return new Date(time);
        }
    }
}
