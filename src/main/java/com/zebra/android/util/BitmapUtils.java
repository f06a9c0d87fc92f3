/*
 * Loads image files into ImageViews at a reduced resolution that fits the view.
 * displayScaledBitmap measures the view with measureViewSize, whose fallback chain ends at the
 * screen size, and passes that [width, height] pair to decodeSampledBitmap. That method reads the
 * file's bounds, picks a whole-number sample rate with calculateInSampleSize and decodes the file
 * a second time at that rate. All of this work runs on the calling thread.
 */
package com.zebra.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import hk.taldazo.common.log.LogUtil;

import java.lang.reflect.Field;

/**
 * 关于bitmap处理的一些公共方法。
 */
public class BitmapUtils {

    /**
     * 按照指定的尺寸压缩图片。
     *
     * @param imagePath  图片路径
     * @param targetSize 指定尺寸。格式为：[宽，高]
     * @return 返回的bitmap
     */
    public static Bitmap decodeSampledBitmap(String imagePath, int[] targetSize) {
        // 首先不加载图片，仅获取图片尺寸。
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight and returns no bitmap, so the file's
        // size is read without allocating any pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);

        options.inSampleSize = calculateInSampleSize(options, targetSize);

        // This must be reset before the second pass; if it were left true, decodeFile would again
        // return no bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imagePath, options);
    }

    /**
     * Example: a 4000x3000 file with a 1080x1920 target gives wRatio round(3.70)=4 and hRatio
     * round(1.56)=2. The smaller value, 2, is chosen, so the decoded image stays about as large as
     * the target on at least one side. If neither source side exceeds the target, the rate stays 1
     * and the file decodes at full size.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int[] targetSize) {
        // 原始尺寸。
        int srcWidth = options.outWidth;
        int srcHeight = options.outHeight;

        // 压缩率。
        int inSampleSize = 1;
        LogUtil.info("", srcWidth + "" + targetSize[0] + "" + srcHeight + "" + targetSize[1] + "");
        if (targetSize[0] < srcWidth || targetSize[1] < srcHeight) {
            int wRatio = Math.round(srcWidth * 1.0f / targetSize[0]);
            int hRatio = Math.round(srcHeight * 1.0f / targetSize[1]);
            inSampleSize = Math.min(wRatio, hRatio);
        }

        return inSampleSize;
    }

    /**
     * 获取要展示控件的实际尺寸。
     *
     * @param imageView      要展示的控件。
     * @param outWidthHeight 返回的控件的尺寸。格式为：[宽，高]。
     */
    public static void measureViewSize(ImageView imageView, int[] outWidthHeight) {
        // Each side falls through four sources in turn and moves on whenever the current value is
        // 0 or negative. The MATCH_PARENT and WRAP_CONTENT layout constants are negative, so they
        // also fall through to the next source.
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        outWidthHeight[0] = imageView.getWidth();
        if (outWidthHeight[0] <= 0) {
            // 如果宽是wrap_parent,尝试从LayoutParams获取
            outWidthHeight[0] = lp.width;
        }
        if (outWidthHeight[0] <= 0) {
            // 如果宽是wrap_parent，尝试获取ImageView设置的maxWidth
            outWidthHeight[0] = getIntFieldValue(imageView, "mMaxWidth");
        }
        if (outWidthHeight[0] <= 0) {
            // 实在获取不到宽,尝试从屏幕宽度获取
            DisplayMetrics displayMetrics = imageView.getContext().getResources().getDisplayMetrics();
            outWidthHeight[0] = displayMetrics.widthPixels;
        }

        outWidthHeight[1] = imageView.getHeight();
        if (outWidthHeight[1] <= 0) {
            // 如果高是wrap_parent,尝试从LayoutParams获取
            outWidthHeight[1] = lp.height;
        }
        if (outWidthHeight[1] <= 0) {
            // 如果高是wrap_parent，尝试获取ImageView设置的maxHeight
            outWidthHeight[1] = getIntFieldValue(imageView, "mMaxHeight");
        }
        if (outWidthHeight[1] <= 0) {
            // 实在获取不到高,尝试从屏幕高度获取
            DisplayMetrics displayMetrics = imageView.getContext().getResources().getDisplayMetrics();
            outWidthHeight[1] = displayMetrics.heightPixels;
        }
    }

    /**
     * 通过反射获取imageView的某个属性值
     */
    private static int getIntFieldValue(Object object, String fieldName) {
        // Returns 0 when the field cannot be found or read, and when its value is 0 or less or
        // Integer.MAX_VALUE. The caller treats all of these as unset and moves on.
        // getDeclaredField looks only at the object's runtime class; a field declared elsewhere
        // throws, which is caught and gives 0.
        int value = 0;
        try {
            Field field = object.getClass().getDeclaredField(fieldName);
            // This lets a field without public access be read.
            field.setAccessible(true);
            int fieldValue = field.getInt(object);
            if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
                value = fieldValue;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 在imageView中正确的显示图片。
     *
     * @param imageView 待显示图片的控件。
     * @param path      图片路径。
     */
    public static void displayScaledBitmap(ImageView imageView, String path) {
        // measureViewSize fills this array in place before it is used as the decode target.
        int[] widthHeight = new int[2];
        measureViewSize(imageView, widthHeight);
        imageView.setImageBitmap(decodeSampledBitmap(path, widthHeight));
    }

}
