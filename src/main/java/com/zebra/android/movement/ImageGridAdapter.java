/*
 * Feeds a grid of introduction images followed by a single add-button cell. getCount reports one
 * slot more than the image list, and getItem returns the adapter itself for that last slot.
 * getView shows either the photo or the add image in that slot. Every cell is the same square,
 * sized once in the constructor from the screen width, the padding and COLUMN_COUNT.
 */
package com.zebra.android.movement;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zebra.android.R;
import com.zebra.android.bo.ActivityObjectIntroduceImage;
import com.zebra.android.util.ImageLoaderHelper;
import common.ScreenUtils;

import java.util.List;

/**
 * 活动简介图片网格适配器，带添加按钮
 */
class ImageGridAdapter extends BaseAdapter {
	public static final int COLUMN_COUNT = 5;
	
    private final int spacingDp = 3;
    private Activity activity;
    private final List<ActivityObjectIntroduceImage> images;
    private final FrameLayout.LayoutParams itemParams;

    public ImageGridAdapter(Activity activity, List<ActivityObjectIntroduceImage> images, int paddingPx) {
        this.activity = activity;
        this.images = images;
        // The cell side is (screen width − padding) / 5 − 3dp in pixels, using integer division.
        // Example: a 1080px screen, 60px padding and density 3 give 1020 / 5 = 204, minus 9 =
        // 195px.
        int widthPx = (ScreenUtils.getScreenWidth(activity) - paddingPx) / COLUMN_COUNT - ScreenUtils.dpToPx(activity, spacingDp);
        itemParams = new FrameLayout.LayoutParams(widthPx, widthPx);
    }

    @Override
    public int getCount() {
        // An empty image list still yields one cell, the add button, at position 0.
        return images.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position < images.size() ? images.get(position) : this;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.item_intro_img, null);
        }
        ImageView ivImage = (ImageView) convertView.findViewById(R.id.iv);
        ImageView ivAdd = (ImageView) convertView.findViewById(R.id.iv_add);
        // Both image views get the params on every bind, because a recycled view may last have
        // shown the other kind of cell.
        ivImage.setLayoutParams(itemParams);
        ivAdd.setLayoutParams(itemParams);
        if (position == images.size()) {
            // 添加按钮
            convertView.setTag(R.id.iv, null);
            ivImage.setVisibility(View.GONE);
            ivAdd.setVisibility(View.VISIBLE);
        } else {
            ivImage.setVisibility(View.VISIBLE);
            ivAdd.setVisibility(View.GONE);
            // load image
            ActivityObjectIntroduceImage intoImage = (ActivityObjectIntroduceImage) getItem(position);
            convertView.setTag(R.id.iv, String.valueOf(position)); // 标记位置
            ImageLoaderHelper.displayPlainImageChecked(activity, ivImage, intoImage.getImgUrl());
        }

        return convertView;

    }
}
