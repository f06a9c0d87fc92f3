package hk.taldazo.common.data;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * Builds the content URIs that CloudContentProviderBase serves: content://authority/path/...
 * The first segment after the authority names the table (TableDefinition.getProjection); further
 * segments narrow the rows (TableProjection.getUriSelection).
 */
public final class ContentUriBuilder {

    /**
     * Query parameter that limits the number of rows a query returns.
     */
    public static final String PARAM_LIMIT = "limit";

    private ContentUriBuilder() {
    }

    public static Uri build(String authority, String... segments) {
        Uri.Builder builder = new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority(authority);
        for (String segment : segments) {
            builder.appendPath(segment);
        }
        return builder.build();
    }

    /**
     * The same URI, asking the provider for at most limit rows.
     */
    public static Uri limit(Uri uri, int limit) {
        return uri.buildUpon().appendQueryParameter(PARAM_LIMIT, String.valueOf(limit)).build();
    }
}
