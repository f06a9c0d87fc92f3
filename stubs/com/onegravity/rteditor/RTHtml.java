// Part of the stand-in for com.1gravity:android-rteditor (not served): turns an editor's styled
// text into HTML and back. Sizes go out as CSS pixels, that is scaled pixels on the device, and
// colours as #RRGGBB: "<span style=\"font-size:16px;color:#FF0000;\">Hi</span><br/>".
package com.onegravity.rteditor;

import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.onegravity.rteditor.utils.Helper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class RTHtml {

    private static final Pattern TAG = Pattern.compile("<(/?)([a-zA-Z][a-zA-Z0-9]*)([^>]*)>");
    private static final Pattern FONT_SIZE = Pattern.compile("font-size\\s*:\\s*(\\d+(?:\\.\\d+)?)\\s*(px|sp|pt)?");
    private static final Pattern STYLE_COLOR = Pattern.compile("(?:^|[;\\s\"])color\\s*:\\s*(#[0-9a-fA-F]{6})");
    private static final Pattern ATTR_COLOR = Pattern.compile("color\\s*=\\s*\"?(#[0-9a-fA-F]{6})");
    private static final Pattern ENTITY = Pattern.compile("&(#\\d+|#x[0-9a-fA-F]+|amp|lt|gt|quot|apos|nbsp);");

    private RTHtml() {
    }

    static String toHtml(Spanned text) {
        TreeSet<Integer> cuts = new TreeSet<Integer>();
        cuts.add(0);
        cuts.add(text.length());
        for (Object span : text.getSpans(0, text.length(), Object.class)) {
            if (span instanceof AbsoluteSizeSpan || span instanceof ForegroundColorSpan) {
                cuts.add(text.getSpanStart(span));
                cuts.add(text.getSpanEnd(span));
            }
        }
        StringBuilder out = new StringBuilder();
        Integer start = cuts.first();
        for (Integer end : cuts.tailSet(start, false)) {
            if (end > start) {
                appendSegment(out, text, start, end);
            }
            start = end;
        }
        return out.toString();
    }

    private static void appendSegment(StringBuilder out, Spanned text, int start, int end) {
        AbsoluteSizeSpan size = null;
        ForegroundColorSpan color = null;
        // The span set last wins, as it does on screen.
        for (Object span : text.getSpans(start, end, Object.class)) {
            if (text.getSpanStart(span) > start || text.getSpanEnd(span) < end) {
                continue;
            }
            if (span instanceof AbsoluteSizeSpan) {
                size = (AbsoluteSizeSpan) span;
            } else if (span instanceof ForegroundColorSpan) {
                color = (ForegroundColorSpan) span;
            }
        }
        String body = escape(text.subSequence(start, end).toString());
        if (size == null && color == null) {
            out.append(body);
            return;
        }
        out.append("<span style=\"");
        if (size != null) {
            int sp = size.getDip() ? size.getSize() : Helper.convertPxToSp(size.getSize());
            out.append("font-size:").append(sp).append("px;");
        }
        if (color != null) {
            out.append(String.format("color:#%06X;", 0xFFFFFF & color.getForegroundColor()));
        }
        out.append("\">").append(body).append("</span>");
    }

    private static String escape(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    out.append("&amp;");
                    break;
                case '<':
                    out.append("&lt;");
                    break;
                case '>':
                    out.append("&gt;");
                    break;
                case '"':
                    out.append("&quot;");
                    break;
                case '\n':
                    out.append("<br/>");
                    break;
                default:
                    out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Reads span and font tags for size and colour, br and p for line breaks; other tags are
     * dropped and their text kept.
     */
    static SpannableStringBuilder fromHtml(String html) {
        SpannableStringBuilder out = new SpannableStringBuilder();
        Deque<Object[]> open = new ArrayDeque<Object[]>();
        // Styles are set once the text is whole: a span that ends where text is added later would
        // take that text in.
        List<Object[]> styles = new ArrayList<Object[]>();
        Matcher tag = TAG.matcher(html);
        int pos = 0;
        while (tag.find()) {
            out.append(unescape(html.substring(pos, tag.start())));
            pos = tag.end();
            boolean closing = tag.group(1).length() > 0;
            String name = tag.group(2).toLowerCase();
            String attrs = tag.group(3);
            if (name.equals("br")) {
                out.append('\n');
            } else if ((name.equals("p") || name.equals("div")) && closing) {
                out.append('\n');
            } else if (name.equals("span") || name.equals("font")) {
                if (!closing) {
                    open.push(new Object[] { name, out.length(), attrs });
                } else if (!open.isEmpty()) {
                    Object[] started = open.pop();
                    styles.add(new Object[] { started[1], out.length(), started[2] });
                }
            }
        }
        out.append(unescape(html.substring(pos)));
        for (Object[] style : styles) {
            applyStyle(out, (Integer) style[0], (Integer) style[1], (String) style[2]);
        }
        // The last paragraph's closing tag leaves a line break that ends nothing.
        String end = html.trim().toLowerCase();
        if ((end.endsWith("</p>") || end.endsWith("</div>")) && out.length() > 0 && out.charAt(out.length() - 1) == '\n') {
            out.delete(out.length() - 1, out.length());
        }
        return out;
    }

    private static void applyStyle(SpannableStringBuilder out, int start, int end, String attrs) {
        if (end <= start) {
            return;
        }
        Matcher size = FONT_SIZE.matcher(attrs);
        if (size.find()) {
            int sp = Math.round(Float.parseFloat(size.group(1)));
            out.setSpan(new AbsoluteSizeSpan(Helper.convertSpToPx(sp)), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        Matcher color = STYLE_COLOR.matcher(attrs);
        if (!color.find()) {
            color = ATTR_COLOR.matcher(attrs);
            if (!color.find()) {
                color = null;
            }
        }
        if (color != null) {
            int rgb = Integer.parseInt(color.group(1).substring(1), 16);
            out.setSpan(new ForegroundColorSpan(0xFF000000 | rgb), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
    }

    private static String unescape(String text) {
        Matcher m = ENTITY.matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String e = m.group(1);
            String r;
            if (e.equals("amp")) {
                r = "&";
            } else if (e.equals("lt")) {
                r = "<";
            } else if (e.equals("gt")) {
                r = ">";
            } else if (e.equals("quot")) {
                r = "\"";
            } else if (e.equals("apos")) {
                r = "'";
            } else if (e.equals("nbsp")) {
                r = " ";
            } else if (e.startsWith("#x")) {
                r = new String(Character.toChars(Integer.parseInt(e.substring(2), 16)));
            } else {
                r = new String(Character.toChars(Integer.parseInt(e.substring(1))));
            }
            m.appendReplacement(out, Matcher.quoteReplacement(r));
        }
        m.appendTail(out);
        return out.toString();
    }
}
