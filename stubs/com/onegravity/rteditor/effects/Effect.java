// Stand-in for com.1gravity:android-rteditor's Effect (not served): one kind of character style
// that an editor applies to its selection, made from a value.
package com.onegravity.rteditor.effects;

import android.text.style.CharacterStyle;

public abstract class Effect<V> {

    Effect() {
    }

    /** The span that shows the value. */
    public abstract CharacterStyle newSpan(V value);

    /** The kind of span that this effect sets, so that a new value replaces the old one. */
    public abstract Class<? extends CharacterStyle> getSpanClass();

    /** A new span with the same value as the given one of this effect's kind. */
    public abstract CharacterStyle copySpan(CharacterStyle span);
}
