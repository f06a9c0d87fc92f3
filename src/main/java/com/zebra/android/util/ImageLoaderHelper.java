package com.zebra.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zebra.android.R;

import imageloader.DisplayOptions;
import imageloader.ImageLoader;
import imageloader.ImageLoaderConfig;
import imageassist.ImageScaleType;
import imageassist.ImageSize;
import imageassist.QueueOrder;
import imagedisplay.CircleDisplayer;
import imagedisplay.RoundedDisplayer;
import imageaware.ImageViewWrapper;
import imagelistener.ImageLoadListener;
import screen.ScreenUtils;

import java.io.File;
import java.util.Random;

public class ImageLoaderHelper {

    private static final DisplayOptions portraitOptions;
    private static final DisplayOptions portraitRoundOptions;
    private static final DisplayOptions portraitBorderOptions;
    private static final DisplayOptions portraitSmallRoundOptions;
    private static final DisplayOptions portraitRound360Options;
    private static final DisplayOptions iconCircleOptions;
    private static final DisplayOptions coverOptions;
    private static final DisplayOptions loadingOptions;
    private static final DisplayOptions activityLoadingOptions;
    private static final DisplayOptions smallLoadingOptions;


    private static final DisplayOptions transparentOptions;
    private static final DisplayOptions plainOptions;
    private static final DisplayOptions noCacheOptions;
    private static final DisplayOptions memoryCacheOptions;

    private static final ImageSize thumbnailSize;

    private static final DisplayOptions fadeInListOptions;

    private static final DisplayOptions rgb565NoCacheOptions;
    private static final DisplayOptions profileBackgroundOptions;
    private static final DisplayOptions bitmapOnlyOptions;

    private static final DisplayOptions movementOptions1;
    private static final DisplayOptions movementOptions2;
    private static final DisplayOptions movementOptions3;
    private static final DisplayOptions movementOptions4;
    private static final DisplayOptions movementOptions5;

    private static volatile ImageSize cachedThumbnailSize;

    public static DisplayOptions.DisplayOptionsBuilder newOptionsBuilder() {
        return new DisplayOptions.DisplayOptionsBuilder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true)
                .considerExifParams(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT);
    }

    private static DisplayOptions.DisplayOptionsBuilder newBaseOptionsBuilder() {
        return new DisplayOptions.DisplayOptionsBuilder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .considerExifParams(true)
                .resetViewBeforeLoading(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT);
    }

    static {
        portraitOptions = newOptionsBuilder()
                .showImageOnLoading(R.drawable.portait_default) // Default loading icon
                .showImageOnFail(R.drawable.portait_default) // Failed loading icon
                .displayer(new CircleDisplayer())
                .build();

        portraitRoundOptions = newOptionsBuilder()
                .showImageOnLoading(R.drawable.portait_default) // Default loading icon
                .showImageOnFail(R.drawable.portait_default) // Failed loading icon
                .showImageForEmptyUri(R.drawable.portait_default) // Empty url loading icon
                .displayer(new RoundedDisplayer(360))
                .build();

        portraitBorderOptions = newOptionsBuilder()
                .showImageOnLoading(R.drawable.portait_default_with_border) // Default loading icon
                .showImageOnFail(R.drawable.portait_default_with_border) // Failed loading icon
                .showImageForEmptyUri(R.drawable.portait_default_with_border) // Empty url loading icon
                .displayer(new RoundedDisplayer(360))
                .build();

        portraitSmallRoundOptions = newOptionsBuilder()
                .showImageOnLoading(R.drawable.portait_default) // Default loading icon
                .showImageOnFail(R.drawable.portait_default) // Failed loading icon
                .showImageForEmptyUri(R.drawable.portait_default) // Empty url loading icon
                .displayer(new RoundedDisplayer(10))
                .build();

        portraitRound360Options = newOptionsBuilder()
                .showImageOnLoading(R.drawable.portait_default) // Default loading icon
                .showImageOnFail(R.drawable.portait_default) // Failed loading icon
                .showImageForEmptyUri(R.drawable.portait_default) // Empty url loading icon
                .displayer(new RoundedDisplayer(360))
                .build();

        iconCircleOptions = newOptionsBuilder()
                .showImageOnLoading(R.drawable.icon_circle_defalut) // Default loading icon
                .showImageOnFail(R.drawable.icon_circle_defalut) // Failed loading icon
                .showImageForEmptyUri(R.drawable.icon_circle_defalut) // Empty url loading icon
                .displayer(new CircleDisplayer())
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

        transparentOptions = newOptionsBuilder()
                .showImageOnLoading(R.color.transparent) // Default loading icon
                .showImageOnFail(R.color.transparent) // Failed loading icon
                .showImageForEmptyUri(R.color.transparent) // Empty url loading icon
                .displayer(new CircleDisplayer())
                .build();

        plainOptions = newOptionsBuilder()
                .build();

        noCacheOptions = newBaseOptionsBuilder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .build();

        memoryCacheOptions = newBaseOptionsBuilder()
                .cacheInMemory(true)
                .build();

        thumbnailSize = new ImageSize(100, 100);

        fadeInListOptions = newOptionsBuilder()
                .showImageOnFail(R.drawable.activity_default_loading) // Failed loading icon
                .showImageForEmptyUri(R.drawable.activity_default_loading) // Empty url loading icon
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageOnLoading(R.drawable.activity_default_loading) // Default loading icon
                .build();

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
        bitmapOnlyOptions = newOptionsBuilder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
    }

    public static final DisplayOptions[] movementOptions = new DisplayOptions[] {
            movementOptions1, movementOptions2, movementOptions3, movementOptions4, movementOptions5
    };

    public static final int[] movementBackgroundIds = new int[] {
            R.drawable.bg_movement_default1, R.drawable.bg_movement_default2, R.drawable.bg_movement_default3,
            R.drawable.bg_movement_default4, R.drawable.bg_movement_default5
    };

    private static void initImageLoader(Context context) {
        ImageLoaderConfig configuration = new ImageLoaderConfig.ImageLoaderConfigBuilder(context)
                .threadPoolSize(4)
                .tasksProcessingOrder(QueueOrder.LIFO)
                .build();
        ImageLoader.getInstance().init(configuration);
    }

    public static ImageLoader getImageLoader(Context context) {
        if (!ImageLoader.getInstance().isInited()) {
            initImageLoader(context);
        }
        return ImageLoader.getInstance();
    }

    public static void stopLoading(Context context) {
        getImageLoader(context).stop();
    }

    public static void displayImage(Context context, ImageView imageView, String url, DisplayOptions options) {
        getImageLoader(context).displayImage(url, imageView, options);
    }

    private static String resolveLocalUri(Context context, String url) {
        Uri uri = FileUriHelper.fromFile(context, new File(url));
        return uri != null ? uri.toString() : null;
    }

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

    public static void displayAvatarDefault(Context context, ImageView imageView, String url) {
        displayAvatarWithListener(context, imageView, url, null);
    }

    public static void displayAvatarWithListener(Context context, ImageView imageView, String url, ImageLoadListener listener) {
        if (TextUtils.isEmpty(url)) {
            getImageLoader(context).displayImage("drawable://2130838626", imageView, portraitRound360Options);
        } else {
            if (url != null && url.startsWith("/")) {
                url = resolveLocalUri(context, url);
            }

            getImageLoader(context).displayImage(url, imageView, portraitRound360Options, listener);
        }
    }

    public static void displayRoundedAvatarResource(Context context, ImageView imageView, int resId) {
        getImageLoader(context).displayImage("drawable://" + resId, imageView, portraitRoundOptions);
    }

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

    public static void displayCoverImage(Context context, ImageView imageView, String url) {
        displayCoverOrFallback(context, imageView, url, 0);
    }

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

    public static boolean displayMovementImageWithListener(Context context, ImageView imageView, String url, ImageLoadListener listener) {
        int index = new Random().nextInt(movementBackgroundIds.length);

        if (url != null && url.startsWith("/")) {
            url = resolveLocalUri(context, url);
        }

        return getImageLoader(context).displayImage(url, imageView, movementOptions[index], listener);
    }

    public static void displayLoadingImageWithListener(Context context, ImageView imageView, String url, ImageLoadListener listener) {
        if (!TextUtils.isEmpty(url)) {
            if (url != null && url.startsWith("/")) {
                url = resolveLocalUri(context, url);
            }

            getImageLoader(context).displayImage(url, imageView, activityLoadingOptions, listener);
        }
    }

    public static boolean displayLoadingImageChecked(Context context, ImageView imageView, String url, ImageLoadListener listener) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (url != null && url.startsWith("/")) {
            url = resolveLocalUri(context, url);
        }
        return getImageLoader(context).displayImage(url, imageView, activityLoadingOptions, listener);
    }

    public static void displayImageRecursive(Context context, ImageView imageView, String url) {
        // Calls itself with the same arguments
        displayImageRecursive(context, imageView, url);
    }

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

    public static void displayLoadingPlaceholder(Context context, ImageView imageView, String url) {
        if (url != null && url.startsWith("/")) {
            url = resolveLocalUri(context, url);
        }

        getImageLoader(context).displayImage(url, imageView, smallLoadingOptions);
    }

    public static boolean displayPlainImageChecked(Context context, ImageView imageView, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (url != null && url.startsWith("/")) {
            url = resolveLocalUri(context, url);
        }
        return getImageLoader(context).displayImage(url, imageView, plainOptions);
    }

    public static void displayPlainImageResource(Context context, ImageView imageView, int resId) {
        if (resId > 0) {
            String url = "drawable://" + resId;
            getImageLoader(context).displayImage(url, imageView, plainOptions);
        }
    }

    public static void displayMemoryCacheImage(Context context, ImageView imageView, String url) {
        if (url != null && url.startsWith("/")) {
            url = resolveLocalUri(context, url);
        }

        getImageLoader(context).displayImage(url, imageView, memoryCacheOptions);
    }

    public static void displayTransparentImage(Context context, ImageView imageView, String url) {
        if (url != null && url.startsWith("/")) {
            url = resolveLocalUri(context, url);
        }

        getImageLoader(context).displayImage(url, imageView, transparentOptions);
    }

    public static void pauseLoading(Context context) {
        getImageLoader(context).pause();
    }

    public static void clearCache(Context context) {
        getImageLoader(context).stop();
    }

    public static void displayNoCacheImage(Context context, ImageView imageView, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (url != null && url.startsWith("/")) {
            url = resolveLocalUri(context, url);
        }
        getImageLoader(context).displayImage(url, new ImageViewWrapper(imageView), activityLoadingOptions, thumbnailSize, null, null);
    }

    public static void displayCustomSizeImage(Context context, ImageView imageView, String url, ImageLoadListener listener) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (url != null && url.startsWith("/")) {
            url = resolveLocalUri(context, url);
        }
        if (cachedThumbnailSize == null) {
            cachedThumbnailSize = new ImageSize(ScreenUtils.dpToPx(context, 200), ScreenUtils.dpToPx(context, 133));
        }
        getImageLoader(context).displayImage(url, new ImageViewWrapper(imageView), activityLoadingOptions, cachedThumbnailSize, listener, null);
    }

    public static void displayDiskCachedImage(Context context, ImageView imageView, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (url != null && url.startsWith("/")) {
            url = resolveLocalUri(context, url);
        }
        getImageLoader(context).displayImage(url, imageView, noCacheOptions);
    }

    public static void displayListImage(Context context, ImageView imageView, String url, ImageLoadListener listener) {
        if (url != null && url.startsWith("/")) {
            url = resolveLocalUri(context, url);
        }
        getImageLoader(context).displayImage(url, new ImageViewWrapper(imageView), fadeInListOptions, listener, null);
    }

    public static void displayRgbResource(Context context, ImageView imageView, int resId) {
        String url = "drawable://" + resId;
        getImageLoader(context).displayImage(url, imageView, rgb565NoCacheOptions);
    }

    public static void displayProfileBackground(Context context, ImageView imageView, String url, ImageLoadListener listener) {
        if (url != null && url.startsWith("/")) {
            url = resolveLocalUri(context, url);
        }
        getImageLoader(context).displayImage(url, new ImageViewWrapper(imageView), profileBackgroundOptions, listener, null);
    }

    public static void displayBitmapOnly(Context context, ImageView imageView, String url, ImageLoadListener listener) {
        if (url != null && url.startsWith("/")) {
            url = resolveLocalUri(context, url);
        }
        getImageLoader(context).displayImage(url, new ImageViewWrapper(imageView), bitmapOnlyOptions, listener, null);
    }

    public static boolean displayMovementAt(Context context, ImageView imageView, String url, int index, ImageLoadListener listener) {
        int effectiveIndex = index;
        if (index >= 0 && index >= movementOptions.length) {
            effectiveIndex = index % movementOptions.length;
        }
        if (url != null && url.startsWith("/")) {
            url = resolveLocalUri(context, url);
        }
        return getImageLoader(context).displayImage(url, imageView, movementOptions[effectiveIndex], listener);
    }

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

    public static String appendSizeSuffix(String url, boolean thumbnail) {
        if (TextUtils.isEmpty(url)
                || url.contains("_small")
                || url.contains("_little")
                || url.contains("_middle")) {
            return url;
        }
        int dotIndex = url.lastIndexOf(".");
        if (dotIndex > 0) {
            String ext = url.substring(dotIndex);
            if (ext.length() < 5) {
                String prefix = url.substring(0, dotIndex);
                return prefix + (thumbnail ? "_little" : "_middle") + ext;
            }
        }
        url = url + (thumbnail ? "_little" : "_middle");
        return url;
    }
}
