package com.zebra.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zebra.android.R;

/**
 * Static wrappers around the shared instance from cs.d_2.a(), using three option sets built once.
 */
public class ImageLoadHelper {

    private static final cs.c_2 loadingOptions;
    private static final cs.c_2 defaultOptions;
    private static final cs.c_2 thumbnailOptions;
    private static ct.e_2 maxImageSize;

    static {
        loadingOptions = createOptionsBuilder()
                .d(R.drawable.default_loading)
                .b(R.drawable.default_loading)
                .d();

        defaultOptions = createOptionsBuilder().d();

        thumbnailOptions = createOptionsBuilder()
                .b(R.drawable.chat_thumbnail_default)
                .c(R.drawable.chat_thumbnail_default)
                .a(Bitmap.Config.RGB_565)
                .a(ct.d_2.IN_SAMPLE_INT)
                .d(R.drawable.chat_thumbnail_default)
                .d();

        // Used only by displayImageWithListener.
        maxImageSize = new ct.e_2(512, 512);
    }

    private static cs.c_2.a_2 createOptionsBuilder() {
        return new cs.c_2.a_2()
                .a(ct.d_2.EXACTLY)
                .b(true)
                .e(true)
                .d(true)
                .a(false)
                .a(Bitmap.Config.RGB_565)
                .a(ct.d_2.IN_SAMPLE_INT);
    }

    private static void initImageLoader(Context appContext) {
        final cs.e_2 config = new cs.e_2.a_2(appContext)
                .b(4)
                .a(ct.g_2.LIFO)
                .c();
        cs.d_2.a().a(config);
    }

    /**
     * Runs initImageLoader whenever b() is false, so the public methods need no separate setup
     * call.
     */
    private static cs.d_2 getImageLoader(Context appContext) {
        if (!cs.d_2.a().b()) {
            initImageLoader(appContext);
        }
        return cs.d_2.a();
    }

    public static void clearCache(Context appContext) {
        getImageLoader(appContext).d();
    }

    public static void displayImage(Context appContext, ImageView imageView, String imageUri) {
        if (!TextUtils.isEmpty(imageUri)) {
            String uri = imageUri;
            if (uri != null && !uri.startsWith("http://") && !uri.startsWith("https://")) {
                uri = "file://" + uri;
            }
            getImageLoader(appContext).a(uri, imageView, defaultOptions);
        }
    }

    public static void displayThumbnail(Context appContext, String imageUri, ImageView imageView,
                                        cz.a_2 loadListener) {
        if (!TextUtils.isEmpty(imageUri)) {
            String uri = imageUri;
            if (uri != null && !uri.startsWith("http://") && !uri.startsWith("https://")) {
                uri = "file://" + uri;
            }
            getImageLoader(appContext)
                    .a(uri, imageView, loadingOptions, loadListener);
        }
    }

    public static void displayImageOrDrawable(Context appContext, String imageUri, ImageView imageView, int drawableId) {
        if (TextUtils.isEmpty(imageUri)) {
            String uri = "drawable://" + drawableId;
            getImageLoader(appContext).a(uri, imageView, loadingOptions);
        } else {
            String uri = imageUri;
            if (uri != null && !uri.startsWith("http://") && !uri.startsWith("https://")) {
                uri = "file://" + uri;
            }
            getImageLoader(appContext).a(uri, imageView, loadingOptions);
        }

    }

    public static void displayDrawable(Context appContext, ImageView imageView, int drawableId) {
        // Ids of 0 or less are ignored.
        if (drawableId > 0) {
            String uri = "drawable://" + drawableId;
            getImageLoader(appContext).a(uri, imageView, loadingOptions);
        }
    }

    public static void displayImageWithListener(Context appContext, ImageView imageView, String imageUrl, cz.a_2 imageLoadListener) {
        final cy.b_2 imageWrapper = new cy.b_2(imageView);
        getImageLoader(appContext).a(imageUrl, imageWrapper, thumbnailOptions, maxImageSize, imageLoadListener, null);
    }
}
