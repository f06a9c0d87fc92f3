package common;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filters for the text that users type into comments, ticket fields and articles.
 */
public final class TextInputFilters {

    private TextInputFilters() {
    }

    /**
     * Drops emoji as they are typed or pasted: characters outside the Basic Multilingual Plane,
     * the symbol and dingbat blocks (U+2600 to U+27BF), variation selectors and the zero-width
     * joiner, which the server cannot store. Other text passes unchanged.
     */
    public static class CommentInputFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder kept = null;
            int i = start;
            while (i < end) {
                int codePoint = Character.codePointAt(source, i);
                int length = Character.charCount(codePoint);
                if (isEmoji(codePoint)) {
                    if (kept == null) {
                        kept = new StringBuilder(source.subSequence(start, i));
                    }
                } else if (kept != null) {
                    kept.append(source, i, i + length);
                }
                i += length;
            }
            // null keeps the typed text as it is.
            return kept;
        }

        static boolean isEmoji(int codePoint) {
            return codePoint > 0xFFFF
                    || (codePoint >= 0x2600 && codePoint <= 0x27BF)
                    || (codePoint >= 0xFE00 && codePoint <= 0xFE0F)
                    || codePoint == 0x200D;
        }
    }
}
