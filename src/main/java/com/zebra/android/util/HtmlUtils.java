package com.zebra.android.util;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Telling HTML text from plain text, and keeping typed text free of markup.
 */
public final class HtmlUtils {

    /** An opening, closing or self-closing tag such as "<p>", "</b>" or "<br/>". */
    private static final Pattern TAG_PATTERN = Pattern.compile("</?[a-zA-Z][a-zA-Z0-9]*(\\s[^<>]*)?/?>");

    private HtmlUtils() {
    }

    /**
     * Whether the text holds at least one HTML tag: "<p>Hi</p>" does, "1 < 2" does not. False for
     * null.
     */
    public static boolean isHtml(String text) {
        return text != null && TAG_PATTERN.matcher(text).find();
    }

    /**
     * Drops the characters that start or end a tag, '<' and '>', so typed text never becomes
     * markup when it is shown as HTML.
     */
    public static class CharacterFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder kept = null;
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (c == '<' || c == '>') {
                    if (kept == null) {
                        kept = new StringBuilder(source.subSequence(start, i));
                    }
                } else if (kept != null) {
                    kept.append(c);
                }
            }
            // null keeps the typed text as it is.
            return kept;
        }
    }
}
