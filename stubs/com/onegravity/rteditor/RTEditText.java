// Stand-in for com.1gravity:android-rteditor's RTEditText (not served): an EditText whose text
// carries a size and a colour per character, applied to the selection as effects, and that reads
// and writes that text as HTML (RTHtml). Only the members that the app calls.
package com.onegravity.rteditor;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.util.AttributeSet;
import android.widget.EditText;

import com.onegravity.rteditor.api.format.RTFormat;
import com.onegravity.rteditor.effects.Effect;

public class RTEditText extends EditText {

    private boolean richTextEditing;

    public RTEditText(Context context) {
        super(context);
    }

    public RTEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RTEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Switches rich-text editing on or off and shows the content: with it on the content is read
     * as HTML, with it off as plain text.
     */
    public void setRichTextEditing(boolean richTextEditing, String content) {
        this.richTextEditing = richTextEditing;
        if (richTextEditing) {
            setText(RTHtml.fromHtml(content == null ? "" : content));
        } else {
            setText(content);
        }
    }

    void setRichTextMode(boolean richTextEditing) {
        this.richTextEditing = richTextEditing;
    }

    public boolean usesRTFormatting() {
        return richTextEditing;
    }

    /**
     * The text in the given form: HTML keeps each character's size and colour, as
     * {@code <span style="font-size:16px;color:#FF0000;">}.
     */
    public String getText(RTFormat format) {
        Editable text = getText();
        if (format == RTFormat.HTML) {
            return RTHtml.toHtml(text);
        }
        return text.toString();
    }

    /**
     * Applies the effect's value to the selected text, replacing the value that part had. With no
     * selection the value applies to what is typed next at the cursor.
     */
    public <V> void applyEffect(Effect<V> effect, V value) {
        Editable text = getText();
        int start = Math.min(getSelectionStart(), getSelectionEnd());
        int end = Math.max(getSelectionStart(), getSelectionEnd());
        if (start < 0) {
            start = end = text.length();
        }
        for (Object old : text.getSpans(start, end, effect.getSpanClass())) {
            int oldStart = text.getSpanStart(old);
            int oldEnd = text.getSpanEnd(old);
            int flags = text.getSpanFlags(old);
            if (start == end && oldStart != oldEnd) {
                // A span around the cursor is cut there, so typing takes the new value.
                if (oldStart < start && start < oldEnd) {
                    text.removeSpan(old);
                    text.setSpan(old, oldStart, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    text.setSpan(effect.copySpan((CharacterStyle) old), start, oldEnd, flags);
                } else if (oldEnd == start) {
                    text.removeSpan(old);
                    text.setSpan(old, oldStart, oldEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                continue;
            }
            text.removeSpan(old);
            if (oldStart < start) {
                text.setSpan(effect.copySpan((CharacterStyle) old), oldStart, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (oldEnd > end) {
                text.setSpan(effect.copySpan((CharacterStyle) old), end, oldEnd, flags);
            }
        }
        int flags = start == end ? Spanned.SPAN_INCLUSIVE_INCLUSIVE : Spanned.SPAN_EXCLUSIVE_INCLUSIVE;
        text.setSpan(effect.newSpan(value), start, end, flags);
    }
}
