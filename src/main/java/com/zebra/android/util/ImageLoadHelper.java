package com.zebra.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zebra.android.R;

/**
 * Static wrappers around the shared instance from ImageLoader.getInstance(), using three option sets built once.
 */
public class ImageLoadHelper {

    private static final DisplayImageOptions loadingOptions;
    private static final DisplayImageOptions defaultOptions;
    private static final DisplayImageOptions thumbnailOptions;
    private static ImageSize maxImageSize;

    static {
        loadingOptions = createOptionsBuilder()
                .showImageOnFail(R.drawable.default_loading)
                .showImageOnLoading(R.drawable.default_loading)
                .build();

        defaultOptions = createOptionsBuilder().build();

        thumbnailOptions = createOptionsBuilder()
                .showImageOnLoading(R.drawable.chat_thumbnail_default)
                .showImageForEmptyUri(R.drawable.chat_thumbnail_default)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageOnFail(R.drawable.chat_thumbnail_default)
                .build();

        // Used only by displayImageWithListener.
        maxImageSize = new ImageSize(512, 512);
    }

    private static DisplayImageOptions.Builder createOptionsBuilder() {
        return new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true)
                .considerExifParams(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT);
    }

    private static void initImageLoader(Context appContext) {
        final ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(appContext)
                .threadPoolSize(4)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Runs initImageLoader whenever isInited() is false, so the public methods need no separate setup
     * call.
     */
    private static ImageLoader getImageLoader(Context appContext) {
        if (!ImageLoader.getInstance().isInited()) {
            initImageLoader(appContext);
        }
        return ImageLoader.getInstance();
    }

    public static void clearCache(Context appContext) {
        getImageLoader(appContext).clearMemoryCache();
    }

    public static void displayImage(Context appContext, ImageView imageView, String imageUri) {
        if (!TextUtils.isEmpty(imageUri)) {
            String uri = imageUri;
            if (uri != null && !uri.startsWith("http://") && !uri.startsWith("https://")) {
                uri = "file://" + uri;
            }
            getImageLoader(appContext).displayImage(uri, imageView, defaultOptions);
        }
    }

    public static void displayThumbnail(Context appContext, String imageUri, ImageView imageView,
                                        ImageLoadingListener loadListener) {
        if (!TextUtils.isEmpty(imageUri)) {
            String uri = imageUri;
            if (uri != null && !uri.startsWith("http://") && !uri.startsWith("https://")) {
                uri = "file://" + uri;
            }
            getImageLoader(appContext)
                    .displayImage(uri, imageView, loadingOptions, loadListener);
        }
    }

    public static void displayImageOrDrawable(Context appContext, String imageUri, ImageView imageView, int drawableId) {
        if (TextUtils.isEmpty(imageUri)) {
            String uri = "drawable://" + drawableId;
            getImageLoader(appContext).displayImage(uri, imageView, loadingOptions);
        } else {
            String uri = imageUri;
            if (uri != null && !uri.startsWith("http://") && !uri.startsWith("https://")) {
                uri = "file://" + uri;
            }
            getImageLoader(appContext).displayImage(uri, imageView, loadingOptions);
        }

    }

    public static void displayDrawable(Context appContext, ImageView imageView, int drawableId) {
        // Ids of 0 or less are ignored.
        if (drawableId > 0) {
            String uri = "drawable://" + drawableId;
            getImageLoader(appContext).displayImage(uri, imageView, loadingOptions);
        }
    }

    public static void displayImageWithListener(Context appContext, ImageView imageView, String imageUrl, ImageLoadingListener imageLoadListener) {
        final ImageViewAware imageWrapper = new ImageViewAware(imageView);
        getImageLoader(appContext).displayImage(imageUrl, imageWrapper, thumbnailOptions, maxImageSize, imageLoadListener, null);
    }
}
