/*
 * Maps the language code held in the app's language string resource to one of three enum values.
 */
package app.account;

import android.content.Context;

import com.zebra.android.R;

public enum Language {
    CN("CN"),
    TW("CN-TR"),
    EN("EN");

    private final String name;

    Language(String name) {
        this.name = name;
    }

    public static Language fromCode(String code) {
        // Matches exactly against "EN" and then "CN-TR"; any other code, including "CN" or an
        // unknown value, falls back to CN, and a null code throws NullPointerException.
        return code.equals(EN.name) ? EN : code.equals(TW.name) ? TW : CN;
    }

    public static Language fromContext(Context context) {
        return Language.fromCode(context.getString(R.string.language));
    }

    /**
     * Only CN counts, so TW (code "CN-TR") returns false.
     */
    public static boolean isChinese(Context context) {
        Language language = Language.fromContext(context);
        return CN == language;
    }
}
