/*
 * Lists introduction images one per row at full screen width, each row's height fitted to its
 * loaded bitmap. setImages copies the given list into a private list and refreshes. getView blanks
 * the image view and starts a load through ImageLoaderHelper with one shared listener. When a load
 * completes, the listener calls sizeImageView, which sets the view's size from the bitmap's aspect
 * ratio, capped at the screen height.
 */
package com.zebra.android.movement;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.zebra.android.R;
import com.zebra.android.bo.ActivityObjectIntroduceImage;
import com.zebra.android.util.ImageLoaderHelper;
import common.ScreenUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public final class IntroImageAdapter extends BaseAdapter {

    /**
     * Only completion resizes the view. On start, failure or cancel the view keeps whatever size
     * it had.
     */
    private final ImageLoadingListener imageListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            // Do nothing
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // Do nothing
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            sizeImageView(view, loadedImage);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            // Do nothing
        }

    };

    private Activity activity;
    private int screenWidth;
    private int maxHeight;
    private ListView listView;

    /**
     * The adapter owns this list. setImages copies the caller's element references into it, so
     * later changes to the caller's list do not reach the adapter.
     */
    private final List<ActivityObjectIntroduceImage> images = new ArrayList<ActivityObjectIntroduceImage>();

    public IntroImageAdapter(Activity activity) {
        this.activity = activity;
        screenWidth = ScreenUtils.getScreenWidth(activity);
        maxHeight = ScreenUtils.getScreenHeight(activity);
    }

    /**
     * Null or empty input leaves the adapter empty. notifyDataSetChanged runs either way, so the
     * list is redrawn in both cases.
     */
    public void setImages(List<ActivityObjectIntroduceImage> images) {
        this.images.clear();
        if (images != null && !images.isEmpty()) {
            this.images.addAll(images);
        }
        notifyDataSetChanged();
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.item_movement_image, null);
        }
        ActivityObjectIntroduceImage introImage = (ActivityObjectIntroduceImage) getItem(position);
        ImageView iv = (ImageView) convertView.findViewById(R.id.iv);
        // The image is reset to transparent first, so a recycled row does not show the previous
        // row's bitmap while the new one loads.
        iv.setImageResource(R.color.transparent);
        String imgUrl = ImageLoaderHelper.appendSizeSuffix(introImage.getImgUrl(), false);
        ImageLoaderHelper.displayMovementAt(activity, iv, imgUrl, position, imageListener);
        return convertView;
    }

    private void sizeImageView(View view, Bitmap image) {
        int w = screenWidth;
        // The height follows the bitmap's aspect ratio at full screen width, in integer
        // arithmetic. Example: an 800×600 bitmap on a 1080px-wide screen gives 600 × 1080 / 800 =
        // 810. Above the screen height, h is clamped and the ratio is no longer kept.
        int h = image.getHeight() * w / image.getWidth();
        if (h > maxHeight) {
            h = maxHeight;
        }
        view.setLayoutParams(new FrameLayout.LayoutParams(w, h));
    }
}
