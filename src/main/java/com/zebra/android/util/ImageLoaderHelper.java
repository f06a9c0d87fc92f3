package com.zebra.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zebra.android.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import common.ScreenUtils;

import java.io.File;
import java.util.Random;

/**
 * Holds only static members. The presets are built once in the static block and every caller
 * shares the same option objects.
 */
public class ImageLoaderHelper {

    /**
     * This circle-cropped avatar preset has no empty-uri image, so the avatar methods that use it
     * substitute a fixed drawable url themselves when the url is empty.
     */
    private static final DisplayImageOptions portraitOptions;
    private static final DisplayImageOptions portraitRoundOptions;
    private static final DisplayImageOptions portraitBorderOptions;
    private static final DisplayImageOptions portraitSmallRoundOptions;
    /**
     * Built with the same drawables and RoundedBitmapDisplayer(360) as portraitRoundOptions, so
     * the two give the same result.
     */
    private static final DisplayImageOptions portraitRound360Options;
    private static final DisplayImageOptions iconCircleOptions;
    private static final DisplayImageOptions coverOptions;
    private static final DisplayImageOptions loadingOptions;
    private static final DisplayImageOptions activityLoadingOptions;
    private static final DisplayImageOptions smallLoadingOptions;


    private static final DisplayImageOptions transparentOptions;
    private static final DisplayImageOptions plainOptions;
    private static final DisplayImageOptions noCacheOptions;
    private static final DisplayImageOptions memoryCacheOptions;

    /**
     * A fixed 100x100 target size that displayNoCacheImage passes in place of the size the loader
     * would derive from the view.
     */
    private static final ImageSize thumbnailSize;

    private static final DisplayImageOptions fadeInListOptions;

    private static final DisplayImageOptions rgb565NoCacheOptions;
    private static final DisplayImageOptions profileBackgroundOptions;
    private static final DisplayImageOptions bitmapOnlyOptions;

    private static final DisplayImageOptions movementOptions1;
    private static final DisplayImageOptions movementOptions2;
    private static final DisplayImageOptions movementOptions3;
    private static final DisplayImageOptions movementOptions4;
    private static final DisplayImageOptions movementOptions5;

    /**
     * A lazily computed target size for displayCustomSizeImage. It is volatile so that a value
     * written by one thread is seen by others.
     */
    private static volatile ImageSize cachedThumbnailSize;

    /**
     * Each call returns a fresh builder, so presets built from it never share builder state.
     * imageScaleType is set twice, and the later call, IN_SAMPLE_INT, is the one that takes
     * effect.
     */
    public static DisplayImageOptions.Builder newOptionsBuilder() {
        return new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true)
                .considerExifParams(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT);
    }

    /**
     * Same settings as newOptionsBuilder without the two caching flags. Presets built from it get
     * the library's default caching unless they set the flags themselves.
     */
    private static DisplayImageOptions.Builder newBaseOptionsBuilder() {
        return new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .considerExifParams(true)
                .resetViewBeforeLoading(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT);
    }

    static {
        // Each preset starts from its own builder. The same drawable serves as the loading,
        // failure and, where set, empty-uri image, so the view looks the same whichever state it
        // is in.
        portraitOptions = newOptionsBuilder()
                .showImageOnLoading(R.drawable.portait_default) // Default loading icon
                .showImageOnFail(R.drawable.portait_default) // Failed loading icon
                .displayer(new CircleBitmapDisplayer())
                .build();

        // RoundedBitmapDisplayer takes a corner radius in pixels; 360 is large enough to round
        // most avatar-sized views fully.
        portraitRoundOptions = newOptionsBuilder()
                .showImageOnLoading(R.drawable.portait_default) // Default loading icon
                .showImageOnFail(R.drawable.portait_default) // Failed loading icon
                .showImageForEmptyUri(R.drawable.portait_default) // Empty url loading icon
                .displayer(new RoundedBitmapDisplayer(360))
                .build();

        portraitBorderOptions = newOptionsBuilder()
                .showImageOnLoading(R.drawable.portait_default_with_border) // Default loading icon
                .showImageOnFail(R.drawable.portait_default_with_border) // Failed loading icon
                .showImageForEmptyUri(R.drawable.portait_default_with_border) // Empty url loading icon
                .displayer(new RoundedBitmapDisplayer(360))
                .build();

        // A 10-pixel corner radius gives slightly rounded corners rather than a round avatar.
        portraitSmallRoundOptions = newOptionsBuilder()
                .showImageOnLoading(R.drawable.portait_default) // Default loading icon
                .showImageOnFail(R.drawable.portait_default) // Failed loading icon
                .showImageForEmptyUri(R.drawable.portait_default) // Empty url loading icon
                .displayer(new RoundedBitmapDisplayer(10))
                .build();

        portraitRound360Options = newOptionsBuilder()
                .showImageOnLoading(R.drawable.portait_default) // Default loading icon
                .showImageOnFail(R.drawable.portait_default) // Failed loading icon
                .showImageForEmptyUri(R.drawable.portait_default) // Empty url loading icon
                .displayer(new RoundedBitmapDisplayer(360))
                .build();

        // Circle-cropped like portraitOptions but with its own placeholder, and it also covers
        // empty urls.
        iconCircleOptions = newOptionsBuilder()
                .showImageOnLoading(R.drawable.icon_circle_defalut) // Default loading icon
                .showImageOnFail(R.drawable.icon_circle_defalut) // Failed loading icon
                .showImageForEmptyUri(R.drawable.icon_circle_defalut) // Empty url loading icon
                .displayer(new CircleBitmapDisplayer())
                .build();
        coverOptions = newOptionsBuilder()
                .showImageOnLoading(R.drawable.icon_default_cover) // Default loading icon
                .showImageOnFail(R.drawable.icon_default_cover) // Failed loading icon
                .showImageForEmptyUri(R.drawable.icon_default_cover) // Empty url loading icon
                .build();

        loadingOptions = newOptionsBuilder()
                .showImageOnLoading(R.drawable.activity_default_loading) // Default loading icon
                .showImageOnFail(R.drawable.activity_default_loading) // Failed loading icon
                .showImageForEmptyUri(R.drawable.activity_default_loading) // Empty url loading icon
                .build();

        activityLoadingOptions = newOptionsBuilder()
                .showImageOnLoading(R.drawable.activity_default_loading) // Default loading icon
                .showImageOnFail(R.drawable.activity_default_loading) // Failed loading icon
                .showImageForEmptyUri(R.drawable.activity_default_loading) // Empty url loading icon
                .build();

        // Each of the five movement presets has its own background placeholder, in the same order
        // as movementBackgroundIds, so an index picks a matching preset and drawable.
        movementOptions1 = newOptionsBuilder()
                .showImageOnLoading(R.drawable.bg_movement_default1) // Default loading icon
                .showImageOnFail(R.drawable.bg_movement_default1) // Failed loading icon
                .showImageForEmptyUri(R.drawable.bg_movement_default1) // Empty url loading icon
                .build();
        movementOptions2 = newOptionsBuilder()
                .showImageOnLoading(R.drawable.bg_movement_default2) // Default loading icon
                .showImageOnFail(R.drawable.bg_movement_default2) // Failed loading icon
                .showImageForEmptyUri(R.drawable.bg_movement_default2) // Empty url loading icon
                .build();
        movementOptions3 = newOptionsBuilder()
                .showImageOnLoading(R.drawable.bg_movement_default3) // Default loading icon
                .showImageOnFail(R.drawable.bg_movement_default3) // Failed loading icon
                .showImageForEmptyUri(R.drawable.bg_movement_default3) // Empty url loading icon
                .build();
        movementOptions4 = newOptionsBuilder()
                .showImageOnLoading(R.drawable.bg_movement_default4) // Default loading icon
                .showImageOnFail(R.drawable.bg_movement_default4) // Failed loading icon
                .showImageForEmptyUri(R.drawable.bg_movement_default4) // Empty url loading icon
                .build();
        movementOptions5 = newOptionsBuilder()
                .showImageOnLoading(R.drawable.bg_movement_default5) // Default loading icon
                .showImageOnFail(R.drawable.bg_movement_default5) // Failed loading icon
                .showImageForEmptyUri(R.drawable.bg_movement_default5) // Empty url loading icon
                .build();

        smallLoadingOptions = newOptionsBuilder()
                .showImageOnLoading(R.drawable.default_loading_small) // Default loading icon
                .showImageOnFail(R.drawable.default_loading_small) // Failed loading icon
                .build();

        // A color resource serves as the placeholder, so the view appears empty while loading, on
        // failure and for empty urls.
        transparentOptions = newOptionsBuilder()
                .showImageOnLoading(R.color.transparent) // Default loading icon
                .showImageOnFail(R.color.transparent) // Failed loading icon
                .showImageForEmptyUri(R.color.transparent) // Empty url loading icon
                .displayer(new CircleBitmapDisplayer())
                .build();

        // No placeholders are set, and resetViewBeforeLoading is false. The view therefore keeps
        // its current image until the new one arrives or the load fails.
        plainOptions = newOptionsBuilder()
                .build();

        // Both caches are off, so each display with this preset fetches the image from its source
        // again.
        noCacheOptions = newBaseOptionsBuilder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .build();

        // Memory caching is turned on; disk caching is left at the library default from
        // newBaseOptionsBuilder.
        memoryCacheOptions = newBaseOptionsBuilder()
                .cacheInMemory(true)
                .build();

        thumbnailSize = new ImageSize(100, 100);

        // The bitmapConfig and imageScaleType calls repeat values that newOptionsBuilder already
        // sets.
        fadeInListOptions = newOptionsBuilder()
                .showImageOnFail(R.drawable.activity_default_loading) // Failed loading icon
                .showImageForEmptyUri(R.drawable.activity_default_loading) // Empty url loading icon
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageOnLoading(R.drawable.activity_default_loading) // Default loading icon
                .build();

        // No caching flags and no placeholders are set; the two setter calls repeat what
        // newBaseOptionsBuilder already applies.
        rgb565NoCacheOptions = newBaseOptionsBuilder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        profileBackgroundOptions = newOptionsBuilder()
                .showImageOnFail(R.drawable.me_bg) // Failed loading icon
                .showImageForEmptyUri(R.drawable.me_bg) // Empty url loading icon
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageOnLoading(R.drawable.me_bg) // Default loading icon
                .build();
        // The settings equal those of plainOptions: builder defaults with no placeholders.
        bitmapOnlyOptions = newOptionsBuilder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
    }

    /**
     * Static initialisers run in textual order, so the static block above has already assigned
     * movementOptions1 to 5 when this array is built. Moving this declaration above the block
     * would fill the array with nulls.
     */
    public static final DisplayImageOptions[] movementOptions = new DisplayImageOptions[] {
            movementOptions1, movementOptions2, movementOptions3, movementOptions4, movementOptions5
    };

    /**
     * Must keep the same length and order as movementOptions. displayMovementImage draws its
     * random index from this array's length but indexes movementOptions with it.
     */
    public static final int[] movementBackgroundIds = new int[] {
            R.drawable.bg_movement_default1, R.drawable.bg_movement_default2, R.drawable.bg_movement_default3,
            R.drawable.bg_movement_default4, R.drawable.bg_movement_default5
    };

    /**
     * LIFO starts the most recently queued requests first, for example rows just scrolled into
     * view, ahead of older queued ones. Up to four images load at once.
     */
    private static void initImageLoader(Context context) {
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(4)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(configuration);
    }

    /**
     * The context is used only when the singleton is not yet initialised; on later calls it is
     * ignored.
     */
    public static ImageLoader getImageLoader(Context context) {
        if (!ImageLoader.getInstance().isInited()) {
            initImageLoader(context);
        }
        return ImageLoader.getInstance();
    }

    /**
     * With enabled false, drops the url's copies from the memory and disk caches, so that the next
     * display loads it afresh; with true the caches are left alone.
     */
    public static void setCacheEnabled(String url, boolean enabled) {
        ImageLoader loader = ImageLoader.getInstance();
        // Before init there are no caches to clear, so an uninitialised loader and a null url both
        // make this a no-op.
        if (enabled || url == null || !loader.isInited()) {
            return;
        }
        com.nostra13.universalimageloader.utils.MemoryCacheUtils.removeFromCache(url, loader.getMemoryCache());
        com.nostra13.universalimageloader.utils.DiskCacheUtils.removeFromCache(url, loader.getDiskCache());
    }

    /**
     * Stops the loader's running and queued display tasks.
     */
    public static void stopLoading(Context context) {
        getImageLoader(context).stop();
    }

    /**
     * Passes the url untouched; unlike the other url-taking methods, a plain "/" path is not
     * turned into a file URI.
     */
    public static void displayImage(Context context, ImageView imageView, String url, DisplayImageOptions options) {
        getImageLoader(context).displayImage(url, imageView, options);
    }

    /**
     * A null result from FileUriHelper reaches the loader as a null url, which the loader handles
     * as an empty uri under the chosen options.
     */
    private static String resolveLocalUri(Context context, String url) {
        Uri uri = FileUriHelper.fromFile(context, new File(url));
        return uri != null ? uri.toString() : null;
    }

    /**
     * An empty url is replaced by a fixed drawable url, because portraitOptions has no empty-uri
     * image of its own.
     */
    public static void displayAvatar(Context context, ImageView imageView, String url) {
        if (TextUtils.isEmpty(url)) {
            getImageLoader(context).displayImage("drawable://2130838626", imageView, portraitOptions);
        } else {
            if (url != null && url.startsWith("/")) {
                url = resolveLocalUri(context, url);
            }

            getImageLoader(context).displayImage(url, imageView, portraitOptions);
        }
    }

    public static void displayAvatarResource(Context context, ImageView imageView, int resId) {
        getImageLoader(context).displayImage("drawable://" + resId, imageView, portraitOptions);
    }

    /**
     * Uses the 10-pixel rounded preset, and a fixed drawable url for an empty url.
     */
    public static void displayRoundedAvatar(Context context, ImageView imageView, String url) {
        if (TextUtils.isEmpty(url)) {
            getImageLoader(context).displayImage("drawable://2130838626", imageView, portraitSmallRoundOptions);
        } else {
            if (url != null && url.startsWith("/")) {
                url = resolveLocalUri(context, url);
            }

            getImageLoader(context).displayImage(url, imageView, portraitSmallRoundOptions);
        }
    }

    /**
     * Delegates with a null listener, so portraitRound360Options applies.
     */
    public static void displayAvatarDefault(Context context, ImageView imageView, String url) {
        displayAvatarWithListener(context, imageView, url, null);
    }

    /**
     * The listener is passed only in the non-empty branch. For an empty url the fixed drawable is
     * shown and the listener is never called.
     */
    public static void displayAvatarWithListener(Context context, ImageView imageView, String url, ImageLoadingListener listener) {
        if (TextUtils.isEmpty(url)) {
            getImageLoader(context).displayImage("drawable://2130838626", imageView, portraitRound360Options);
        } else {
            if (url != null && url.startsWith("/")) {
                url = resolveLocalUri(context, url);
            }

            getImageLoader(context).displayImage(url, imageView, portraitRound360Options, listener);
        }
    }

    /**
     * Draws the resource with the 360-pixel rounded preset.
     */
    public static void displayRoundedAvatarResource(Context context, ImageView imageView, int resId) {
        getImageLoader(context).displayImage("drawable://" + resId, imageView, portraitRoundOptions);
    }

    /**
     * Uses portraitRoundOptions, whose settings match portraitRound360Options.
     */
    public static void displayRound360Avatar(Context context, ImageView imageView, String url) {
        if (TextUtils.isEmpty(url)) {
            getImageLoader(context).displayImage("drawable://2130838626", imageView, portraitRoundOptions);
        } else {
            if (url != null && url.startsWith("/")) {
                url = resolveLocalUri(context, url);
            }

            getImageLoader(context).displayImage(url, imageView, portraitRoundOptions);
        }
    }

    /**
     * Uses a different fixed drawable url for empty input than the other avatar methods.
     */
    public static void displayBorderedAvatar(Context context, ImageView imageView, String url) {
        if (TextUtils.isEmpty(url)) {
            getImageLoader(context).displayImage("drawable://2130838627", imageView, portraitBorderOptions);
        } else {
            if (url != null && url.startsWith("/")) {
                url = resolveLocalUri(context, url);
            }

            getImageLoader(context).displayImage(url, imageView, portraitBorderOptions);
        }
    }

    /**
     * An empty url shows a fixed drawable url through plainOptions, which has no placeholders of
     * its own.
     */
    public static void displayPlaceholderImage(Context context, ImageView imageView, String url) {
        if (TextUtils.isEmpty(url)) {
            getImageLoader(context).displayImage("drawable://2131624177", imageView, plainOptions);
        } else {
            if (url != null && url.startsWith("/")) {
                url = resolveLocalUri(context, url);
            }

            getImageLoader(context).displayImage(url, imageView, plainOptions);
        }
    }

    /**
     * A fixed drawable url replaces an empty url; otherwise loads through the circle icon preset.
     */
    public static void displayIconCircle(Context context, ImageView imageView, String url) {
        if (TextUtils.isEmpty(url)) {
            getImageLoader(context).displayImage("drawable://2130838268", imageView, iconCircleOptions);
        } else {
            if (url != null && url.startsWith("/")) {
                url = resolveLocalUri(context, url);
            }

            getImageLoader(context).displayImage(url, imageView, iconCircleOptions);
        }
    }

    /**
     * Passes resId 0, so the drawable branch is never taken. An empty url goes to the loader as
     * is, and coverOptions' empty-uri image applies.
     */
    public static void displayCoverImage(Context context, ImageView imageView, String url) {
        displayCoverOrFallback(context, imageView, url, 0);
    }

    /**
     * The drawable branch runs only when the url is empty and resId is positive. In every other
     * case the url, even if empty or null, is handed to the loader.
     */
    public static void displayCoverOrFallback(Context context, ImageView imageView, String url, int resId) {
        if (TextUtils.isEmpty(url) && resId > 0) {
            getImageLoader(context).displayImage("drawable://" + resId, imageView, coverOptions);
        } else {
            if (url != null && url.startsWith("/")) {
                url = resolveLocalUri(context, url);
            }

            getImageLoader(context).displayImage(url, imageView, coverOptions);
        }
    }

    /**
     * Same branching as displayCoverOrFallback, but with the activity loading preset.
     */
    public static void displayLoadingImage(Context context, ImageView imageView, String url, int resId) {
        if (TextUtils.isEmpty(url) && resId > 0) {
            getImageLoader(context).displayImage("drawable://" + resId, imageView, activityLoadingOptions);
        } else {
            if (url != null && url.startsWith("/")) {
                url = resolveLocalUri(context, url);
            }

            getImageLoader(context).displayImage(url, imageView, activityLoadingOptions);
        }
    }

    /**
     * Picks a random index 0 to 4 with a new Random on each call, so placeholders vary between
     * views. When the url is empty and resId is positive, resId is loaded with that randomly
     * chosen preset.
     */
    public static void displayMovementImage(Context context, ImageView imageView, String url, int resId) {
        int index = new Random().nextInt(movementBackgroundIds.length);
        if (TextUtils.isEmpty(url) && resId > 0) {
            getImageLoader(context).displayImage("drawable://" + resId, imageView, movementOptions[index]);
        } else {
            if (url != null && url.startsWith("/")) {
                url = resolveLocalUri(context, url);
            }

            getImageLoader(context).displayImage(url, imageView, movementOptions[index]);
        }
    }

    /**
     * Always returns true. An empty url is not checked and is handed to the loader with the random
     * preset and the listener.
     */
    public static boolean displayMovementImageWithListener(Context context, ImageView imageView, String url, ImageLoadingListener listener) {
        int index = new Random().nextInt(movementBackgroundIds.length);

        if (url != null && url.startsWith("/")) {
            url = resolveLocalUri(context, url);
        }

        getImageLoader(context).displayImage(url, imageView, movementOptions[index], listener);

        return true;
    }

    /**
     * An empty url does nothing: the view is left as it is and the listener is not called.
     */
    public static void displayLoadingImageWithListener(Context context, ImageView imageView, String url, ImageLoadingListener listener) {
        if (!TextUtils.isEmpty(url)) {
            if (url != null && url.startsWith("/")) {
                url = resolveLocalUri(context, url);
            }

            getImageLoader(context).displayImage(url, imageView, activityLoadingOptions, listener);
        }
    }

    /**
     * Returns false only for an empty url. True means the request was handed to the loader, which
     * loads asynchronously, not that the image has loaded.
     */
    public static boolean displayLoadingImageChecked(Context context, ImageView imageView, String url, ImageLoadingListener listener) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (url != null && url.startsWith("/")) {
            url = resolveLocalUri(context, url);
        }
        getImageLoader(context).displayImage(url, imageView, activityLoadingOptions, listener);
        return true;
    }

    /**
     * Delegates with no listener, so an empty url leaves the view unchanged.
     */
    public static void displayImageRecursive(Context context, ImageView imageView, String url) {
        displayLoadingImageWithListener(context, imageView, url, null);
    }

    /**
     * Same logic and preset as displayLoadingImage.
     */
    public static void displayLoadingImageWithFallback(Context context, ImageView imageView, String url, int resId) {
        if (TextUtils.isEmpty(url) && resId > 0) {
            getImageLoader(context).displayImage("drawable://" + resId, imageView, activityLoadingOptions);
        } else {
            if (url != null && url.startsWith("/")) {
                url = resolveLocalUri(context, url);
            }

            getImageLoader(context).displayImage(url, imageView, activityLoadingOptions);
        }
    }

    /**
     * No empty-url check; smallLoadingOptions sets no empty-uri image, so an empty url leaves
     * whatever the loader does for it under those options.
     */
    public static void displayLoadingPlaceholder(Context context, ImageView imageView, String url) {
        if (url != null && url.startsWith("/")) {
            url = resolveLocalUri(context, url);
        }

        getImageLoader(context).displayImage(url, imageView, smallLoadingOptions);
    }

    /**
     * Returns false for an empty url without touching the view; otherwise returns true once the
     * request is queued.
     */
    public static boolean displayPlainImageChecked(Context context, ImageView imageView, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (url != null && url.startsWith("/")) {
            url = resolveLocalUri(context, url);
        }
        getImageLoader(context).displayImage(url, imageView, plainOptions);
        return true;
    }

    /**
     * A resId of 0 or less is ignored and the view is left unchanged.
     */
    public static void displayPlainImageResource(Context context, ImageView imageView, int resId) {
        if (resId > 0) {
            String url = "drawable://" + resId;
            getImageLoader(context).displayImage(url, imageView, plainOptions);
        }
    }

    /**
     * No empty-url check; the url goes to the loader with the memory-cache preset.
     */
    public static void displayMemoryCacheImage(Context context, ImageView imageView, String url) {
        if (url != null && url.startsWith("/")) {
            url = resolveLocalUri(context, url);
        }

        getImageLoader(context).displayImage(url, imageView, memoryCacheOptions);
    }

    /**
     * Loads through the transparent circle preset, so nothing visible shows until the image
     * arrives.
     */
    public static void displayTransparentImage(Context context, ImageView imageView, String url) {
        if (url != null && url.startsWith("/")) {
            url = resolveLocalUri(context, url);
        }

        getImageLoader(context).displayImage(url, imageView, transparentOptions);
    }

    /**
     * pause holds queued tasks until the loader is resumed.
     */
    public static void pauseLoading(Context context) {
        getImageLoader(context).pause();
    }

    /**
     * Only calls stop, exactly as stopLoading does. To drop cached copies of a url,
     * setCacheEnabled with false removes them.
     */
    public static void clearCache(Context context) {
        getImageLoader(context).stop();
    }

    /**
     * An empty url is ignored. The view is wrapped in ImageViewAware so the overload that takes an
     * explicit target size can be used.
     */
    public static void displayNoCacheImage(Context context, ImageView imageView, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (url != null && url.startsWith("/")) {
            url = resolveLocalUri(context, url);
        }
        // thumbnailSize overrides the view-derived size, so decoding is capped at about 100x100.
        // The listener and progress listener are both null.
        getImageLoader(context).displayImage(url, new ImageViewAware(imageView), activityLoadingOptions, thumbnailSize, null, null);
    }

    /**
     * Like displayNoCacheImage, but the target size is 200x133 dp and the listener is forwarded.
     */
    public static void displayCustomSizeImage(Context context, ImageView imageView, String url, ImageLoadingListener listener) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (url != null && url.startsWith("/")) {
            url = resolveLocalUri(context, url);
        }
        // Converted once with the context of the first call, through ScreenUtils.dpToPx, and kept
        // for all later calls whatever their context.
        if (cachedThumbnailSize == null) {
            cachedThumbnailSize = new ImageSize(ScreenUtils.dpToPx(context, 200), ScreenUtils.dpToPx(context, 133));
        }
        getImageLoader(context).displayImage(url, new ImageViewAware(imageView), activityLoadingOptions, cachedThumbnailSize, listener, null);
    }

    /**
     * Uses noCacheOptions, so neither cache is read or written and each call reloads the image
     * from its source.
     */
    public static void displayDiskCachedImage(Context context, ImageView imageView, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (url != null && url.startsWith("/")) {
            url = resolveLocalUri(context, url);
        }
        getImageLoader(context).displayImage(url, imageView, noCacheOptions);
    }

    /**
     * No empty-url check. The five-argument overload forwards the listener and passes a null
     * progress listener.
     */
    public static void displayListImage(Context context, ImageView imageView, String url, ImageLoadingListener listener) {
        if (url != null && url.startsWith("/")) {
            url = resolveLocalUri(context, url);
        }
        getImageLoader(context).displayImage(url, new ImageViewAware(imageView), fadeInListOptions, listener, null);
    }

    /**
     * Loads the resource with the RGB_565 base preset; the id is not checked.
     */
    public static void displayRgbResource(Context context, ImageView imageView, int resId) {
        String url = "drawable://" + resId;
        getImageLoader(context).displayImage(url, imageView, rgb565NoCacheOptions);
    }

    /**
     * The me_bg drawable stands in while loading, on failure and for empty urls.
     */
    public static void displayProfileBackground(Context context, ImageView imageView, String url, ImageLoadingListener listener) {
        if (url != null && url.startsWith("/")) {
            url = resolveLocalUri(context, url);
        }
        getImageLoader(context).displayImage(url, new ImageViewAware(imageView), profileBackgroundOptions, listener, null);
    }

    /**
     * Loads with builder defaults and no placeholders, forwarding the listener.
     */
    public static void displayBitmapOnly(Context context, ImageView imageView, String url, ImageLoadingListener listener) {
        if (url != null && url.startsWith("/")) {
            url = resolveLocalUri(context, url);
        }
        getImageLoader(context).displayImage(url, new ImageViewAware(imageView), bitmapOnlyOptions, listener, null);
    }

    public static boolean displayMovementAt(Context context, ImageView imageView, String url, int index, ImageLoadingListener listener) {
        int effectiveIndex = index;
        // Indexes at or past the end wrap around: 7 gives 7 % 5 = 2, while 0 to 4 are used
        // unchanged.
        if (index >= 0 && index >= movementOptions.length) {
            effectiveIndex = index % movementOptions.length;
        }
        if (url != null && url.startsWith("/")) {
            url = resolveLocalUri(context, url);
        }
        getImageLoader(context).displayImage(url, imageView, movementOptions[effectiveIndex], listener);
        // Always returns true once the request has been queued.
        return true;
    }

    /**
     * Wraps the index as displayMovementAt does. For an empty url it shows the drawable and preset
     * at that same index, so 6 wraps to 1 and both come from position 1.
     */
    public static void displayMovementFallback(Context context, ImageView imageView, String url, int index) {
        int effectiveIndex = index;
        if (index >= 0 && index >= movementOptions.length) {
            effectiveIndex = index % movementOptions.length;
        }
        if (TextUtils.isEmpty(url)) {
            getImageLoader(context).displayImage("drawable://" + movementBackgroundIds[effectiveIndex], imageView, movementOptions[effectiveIndex]);
        } else {
            if (url != null && url.startsWith("/")) {
                url = resolveLocalUri(context, url);
            }
            getImageLoader(context).displayImage(url, imageView, movementOptions[effectiveIndex]);
        }
    }

    /**
     * Examples: "a/b.jpg" becomes "a/b_little.jpg" for a thumbnail and "a/b_middle.jpg" otherwise.
     * "a/b.jpeg" becomes "a/b.jpeg_middle", because ".jpeg" has five characters. An empty or null
     * url is returned as is.
     */
    public static String appendSizeSuffix(String url, boolean thumbnail) {
        // A url that already carries one of the size markers is returned unchanged, so calling
        // this twice does not add a second suffix.
        if (TextUtils.isEmpty(url)
                || url.contains("_small")
                || url.contains("_little")
                || url.contains("_middle")) {
            return url;
        }
        int dotIndex = url.lastIndexOf(".");
        // Only a dot after the first character whose extension, dot included, is under five
        // characters counts as a file extension. A dot in a host name, as in "x.com/abc", yields
        // ".com/abc" and fails the length test.
        if (dotIndex > 0) {
            String ext = url.substring(dotIndex);
            if (ext.length() < 5) {
                String prefix = url.substring(0, dotIndex);
                return prefix + (thumbnail ? "_little" : "_middle") + ext;
            }
        }
        // Without a usable extension the suffix is appended at the very end.
        url = url + (thumbnail ? "_little" : "_middle");
        return url;
    }
}
