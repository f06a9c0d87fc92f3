package com.zebra.android.ui.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zebra.android.R;
import com.zebra.android.ui.base.ActivityBase;
import com.zebra.android.util.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through pictures (addresses or local paths) over the whole screen, starting at the given
 * one, with "n/total" above them; a tap closes it.
 */
public class PhotoBrowseActivity extends ActivityBase {

    public static final String EXTRA_PICTURES = "constant_listdata";
    public static final String EXTRA_POSITION = "constant_position";

    public static void launch(Activity activity, List<String> pictures, int position) {
        Intent intent = new Intent(activity, PhotoBrowseActivity.class);
        intent.putStringArrayListExtra(EXTRA_PICTURES, new ArrayList<String>(pictures));
        intent.putExtra(EXTRA_POSITION, position);
        activity.startActivity(intent);
    }

    private final List<String> pictures = new ArrayList<String>();
    private TextView indexText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_browse);
        List<String> list = getIntent().getStringArrayListExtra(EXTRA_PICTURES);
        if (list != null) {
            pictures.addAll(list);
        }
        indexText = (TextView) findViewById(R.id.tv_index);
        ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pictures.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(PhotoBrowseActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                ImageLoaderHelper.displayLoadingImage(PhotoBrowseActivity.this, imageView, pictures.get(position),
                        R.drawable.default_loading);
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        int position = getIntent().getIntExtra(EXTRA_POSITION, 0);
        if (position < 0 || position >= pictures.size()) {
            position = 0;
        }
        pager.setCurrentItem(position, false);
        showIndex(position);
    }

    private void showIndex(int position) {
        indexText.setText(pictures.isEmpty() ? "" : (position + 1) + "/" + pictures.size());
    }
}
