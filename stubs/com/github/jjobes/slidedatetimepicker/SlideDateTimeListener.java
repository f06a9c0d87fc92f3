// Stand-in for the slide date-time picker library's listener (com.github.jjobes:slidedatetimepicker
// is not served): told of the date and time chosen, or of the cancel.
package com.github.jjobes.slidedatetimepicker;

import java.util.Date;

public abstract class SlideDateTimeListener {

    public abstract void onDateTimeSet(Date date);

    public void onDateTimeCancel() {
    }
}
