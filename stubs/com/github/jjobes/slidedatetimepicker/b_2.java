// Stand-in for com.github.jjobes:slidedatetimepicker's SlideDateTimeListener, which is not
// served. The app calls it under the library's obfuscated names: a (onDateTimeSet), b
// (onDateTimeCancel).
package com.github.jjobes.slidedatetimepicker;

import java.util.Date;

public abstract class b_2 {

    public abstract void a(Date date);

    public void b() {
    }
}
