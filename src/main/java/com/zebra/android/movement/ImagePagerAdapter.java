/*
 * Supplies banner pages for a list of image URLs. setImages and clearImages replace the adapter's
 * own copy of the list and notify the banner. createView then builds one page per URL: it inflates
 * the image item layout, tags the page with its URL and position, gives the image an area two
 * thirds as tall as the screen is wide, and hands a size-suffixed URL to the image loader.
 */
package com.zebra.android.movement;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import banner.BannerAdapterBase;
import com.zebra.android.R;
import com.zebra.android.util.ImageLoaderHelper;
import common.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

class ImagePagerAdapter extends BannerAdapterBase {
	private final List<String> images = new ArrayList<String>();
	private final FrameLayout.LayoutParams imageParams;
	private final View                     rootView;
	private Activity activity;
	private int currentPosition;

	public ImagePagerAdapter(final Activity activity, final View rootView) {
		this.activity = activity;
		this.rootView = rootView;
		int width = ScreenUtils.getScreenWidth(this.activity);
		// One LayoutParams instance is shared by every page; on a 1080-pixel-wide screen each
		// image is 1080 by 720.
		imageParams = new FrameLayout.LayoutParams(width, width * 2 / 3);
	}

	public void setImages(final List<String> imageList) {
		images.clear();
		if (imageList != null && !imageList.isEmpty()) {
			// The contents are copied, so later changes to the caller's list don't reach the pager
			// until setImages runs again.
			images.addAll(imageList);
		}
		notifyDataSetChanged();
	}

	public void clearImages() {
		images.clear();
		notifyDataSetChanged();
	}

	public List<String> getImages() {
		return images;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	public int getImageCount() {
		return images.size();
	}

	public String getImage(final int index) {
		return images.get(index);
	}

	/**
	 * The page last tapped, the one the photo browser opens at.
	 */
	public void setCurrentPosition(final int position) {
		currentPosition = position;
	}

	@Override
	public View createView(final ViewGroup parent, final int position) {
		View view = View.inflate(activity, R.layout.item_movement_image, null);
		String imageUrl = images.get(position);
		view.setTag(imageUrl);
		view.setTag(R.id.selected_view, position);
		ImageView imageView = (ImageView) view.findViewById(R.id.iv);
		imageView.setLayoutParams(imageParams);
		ImageLoaderHelper.displayMovementFallback(activity,imageView, ImageLoaderHelper.appendSizeSuffix(imageUrl, false), position);
		return view;
	}
}
