// Stand-in for com.1gravity:android-rteditor's RTManager (not served): keeps the editors of one
// screen and their rich-text mode across a recreation (the EditText itself keeps its styled text).
// Only the members that the app calls.
package com.onegravity.rteditor;

import android.os.Bundle;

import com.onegravity.rteditor.api.RTApi;

import java.util.LinkedHashMap;
import java.util.Map;

public class RTManager {

    private static final String KEY_RICH_TEXT = "RTManager.richText.";

    private final RTApi api;
    private final Bundle savedState;
    private final Map<Integer, RTEditText> editors = new LinkedHashMap<Integer, RTEditText>();

    public RTManager(RTApi api, Bundle savedInstanceState) {
        this.api = api;
        this.savedState = savedInstanceState;
    }

    /**
     * Takes the editor in; a saved state from before a recreation gives back its mode.
     */
    public void registerEditor(RTEditText editor, boolean useRichTextEditing) {
        editors.put(editor.getId(), editor);
        String key = KEY_RICH_TEXT + editor.getId();
        boolean richText = useRichTextEditing;
        if (savedState != null && savedState.containsKey(key)) {
            richText = savedState.getBoolean(key);
        }
        editor.setRichTextMode(richText);
    }

    public void onSaveInstanceState(Bundle outState) {
        for (Map.Entry<Integer, RTEditText> entry : editors.entrySet()) {
            outState.putBoolean(KEY_RICH_TEXT + entry.getKey(), entry.getValue().usesRTFormatting());
        }
    }

    /**
     * Lets the editors go when the screen closes.
     */
    public void onDestroy(boolean isSaved) {
        editors.clear();
    }
}
