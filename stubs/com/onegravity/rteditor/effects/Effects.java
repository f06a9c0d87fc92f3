// Stand-in for com.1gravity:android-rteditor's Effects (not served): the effects that the app's
// editor applies, the font colour and the font size. Only the members that the app calls.
package com.onegravity.rteditor.effects;

import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;

public final class Effects {

    private Effects() {
    }

    /** The text colour, an ARGB int. */
    public static final Effect<Integer> FONTCOLOR = new Effect<Integer>() {
        @Override
        public CharacterStyle newSpan(Integer value) {
            return new ForegroundColorSpan(value);
        }

        @Override
        public Class<? extends CharacterStyle> getSpanClass() {
            return ForegroundColorSpan.class;
        }

        @Override
        public CharacterStyle copySpan(CharacterStyle span) {
            return new ForegroundColorSpan(((ForegroundColorSpan) span).getForegroundColor());
        }
    };

    /** The text size in pixels. */
    public static final Effect<Integer> FONTSIZE = new Effect<Integer>() {
        @Override
        public CharacterStyle newSpan(Integer value) {
            return new AbsoluteSizeSpan(value);
        }

        @Override
        public Class<? extends CharacterStyle> getSpanClass() {
            return AbsoluteSizeSpan.class;
        }

        @Override
        public CharacterStyle copySpan(CharacterStyle span) {
            AbsoluteSizeSpan size = (AbsoluteSizeSpan) span;
            return new AbsoluteSizeSpan(size.getSize(), size.getDip());
        }
    };
}
