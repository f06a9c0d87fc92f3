// Stand-in for com.xw.repo:xedittext's XEditText, which is not served: an EditText that groups
// what is typed by a pattern (setPattern({4, 4, 4}) shows "123412341234" as "1234 1234 1234"),
// with a marker drawable on the right. getNonSeparatorText gives the text without the separators.
package com.xw.repo.xedittext;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;

public class XEditText extends AppCompatEditText {

    private String separator = " ";
    private int[] pattern;
    /** The separator positions in the shown text, worked out from the pattern. */
    private int[] separatorIndexes;
    private boolean formatting;

    public XEditText(Context context) {
        this(context, null);
    }

    public XEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public XEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                format(s);
            }
        });
    }

    /**
     * @param pattern the length of each group, e.g. {4, 4, 4}
     */
    public void setPattern(int[] pattern) {
        this.pattern = pattern;
        separatorIndexes = new int[pattern.length];
        int index = 0;
        for (int i = 0; i < pattern.length; i++) {
            index += pattern[i];
            separatorIndexes[i] = index + i;
        }
        format(getText());
    }

    public void setSeparator(String separator) {
        this.separator = separator == null ? "" : separator;
        format(getText());
    }

    /**
     * Sets the drawable at the right end of the field; null removes it.
     */
    public void setRightMarkerDrawable(Drawable drawable) {
        Drawable[] drawables = getCompoundDrawables();
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        setCompoundDrawables(drawables[0], drawables[1], drawable, drawables[3]);
    }

    /**
     * The text without the separators.
     */
    public String getNonSeparatorText() {
        Editable text = getText();
        if (text == null) {
            return "";
        }
        return separator.isEmpty() ? text.toString() : text.toString().replace(separator, "");
    }

    private void format(Editable s) {
        if (formatting || s == null || pattern == null || separator.isEmpty()) {
            return;
        }
        String plain = s.toString().replace(separator, "");
        StringBuilder grouped = new StringBuilder(plain.length() + pattern.length);
        int group = 0;
        for (int i = 0; i < plain.length(); i++) {
            if (group < separatorIndexes.length && grouped.length() == separatorIndexes[group]) {
                grouped.append(separator);
                group++;
            }
            grouped.append(plain.charAt(i));
        }
        if (grouped.toString().equals(s.toString())) {
            return;
        }
        formatting = true;
        // The filters of the field would refuse the separators: the grouped text replaces the old
        // one with them lifted for the moment.
        InputFilter[] filters = s.getFilters();
        s.setFilters(new InputFilter[0]);
        s.replace(0, s.length(), grouped);
        s.setFilters(filters);
        formatting = false;
        setSelection(s.length());
    }
}
