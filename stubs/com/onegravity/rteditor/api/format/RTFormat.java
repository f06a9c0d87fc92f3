// Stand-in for com.1gravity:android-rteditor's RTFormat (not served): the forms in which an
// editor hands out its text, plain or HTML. Only the members that the app calls.
package com.onegravity.rteditor.api.format;

public final class RTFormat {

    /** The text with its size and colour as HTML (see RTEditText.getText(RTFormat)). */
    public static final RTFormat HTML = new RTFormat("html");

    /** The text alone. */
    public static final RTFormat PLAIN_TEXT = new RTFormat("plain");

    private final String name;

    private RTFormat(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
