package com.zebra.android.ui.photo;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.zebra.android.R;
import com.zebra.android.ui.base.ActivityBase;
import com.zebra.android.util.ImageLoaderHelper;
import com.zebra.android.view.TopTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's pictures, newest first, to pick one from, or up to a count of them. A picked
 * file's path comes back as "constant_picture" (a String; a list of Strings when several may be
 * picked), with the caller's "constant_key" passed through.
 */
public class PhotoAlbumActivity extends ActivityBase implements TopTitleView.TopTitleClickListener,
        View.OnClickListener {

    public static final String EXTRA_PICTURE = "constant_picture";
    public static final String EXTRA_KEY = "constant_key";

    private static final String EXTRA_MAX_COUNT = "constant_max";

    /** "contant_type" of a picker started for an article's pictures (ArticlePicturePickupActivity). */
    public static final int CONSTANT_TYPE_ARTICLE = 1;

    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, PhotoAlbumActivity.class), requestCode);
    }

    /**
     * Picks one picture; key comes back with it.
     */
    public static void startPicker(Activity activity, String key, int requestCode) {
        Intent intent = new Intent(activity, PhotoAlbumActivity.class);
        intent.putExtra(EXTRA_KEY, key);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Picks up to maxCount pictures: taps select and unselect them, the title bar's right button
     * returns them in the order they were picked.
     */
    public static void startForResult(Activity activity, int maxCount, int requestCode) {
        Intent intent = new Intent(activity, PhotoAlbumActivity.class);
        intent.putExtra(EXTRA_MAX_COUNT, maxCount);
        activity.startActivityForResult(intent, requestCode);
    }

    private final List<String> paths = new ArrayList<String>();
    private final ArrayList<String> picked = new ArrayList<String>();
    private int maxCount;
    private TopTitleView titleView;
    private PictureAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData(savedInstanceState);
        setContentView(R.layout.activity_photo_album);
        titleView = (TopTitleView) findViewById(R.id.title_bar);
        titleView.setTopTitleViewClickListener(this);
        maxCount = getIntent().getIntExtra(EXTRA_MAX_COUNT, 0);
        updateTitle();
        loadPictures();
        GridView grid = (GridView) findViewById(R.id.gridview);
        adapter = new PictureAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = paths.get(position);
                if (maxCount <= 0) {
                    Intent data = new Intent();
                    data.putExtra(EXTRA_PICTURE, path);
                    data.putExtra(EXTRA_KEY, getIntent().getStringExtra(EXTRA_KEY));
                    setResult(RESULT_OK, data);
                    finish();
                } else if (picked.remove(path) || picked.size() < maxCount && picked.add(path)) {
                    updateTitle();
                    adapter.notifyDataSetChanged();
                }
            }
        });
        findViewById(R.id.empty_layout).setVisibility(paths.isEmpty() ? View.VISIBLE : View.GONE);
        // Rows that a subclass puts above the pictures (shortcuts to other albums, say).
        ListView header = (ListView) findViewById(R.id.listview);
        initListHeader(savedInstanceState, header);
        if (header.getHeaderViewsCount() > 0) {
            header.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1));
            header.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Subclass hook, before the views are made: read the intent.
     */
    protected void initData(Bundle savedInstanceState) {
    }

    /**
     * Subclass hook: add header views to the list above the pictures; without any it stays hidden.
     */
    protected void initListHeader(Bundle savedInstanceState, ListView listView) {
    }

    /**
     * Clicks on the subclass's header views.
     */
    @Override
    public void onClick(View v) {
    }

    private void loadPictures() {
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] { MediaStore.Images.Media.DATA }, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
        } catch (SecurityException e) {
            // Without the storage permission the album stays empty.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void updateTitle() {
        if (maxCount > 0) {
            titleView.setRightButtonText(getString(R.string.photo_pick_done, picked.size(), maxCount));
        } else {
            titleView.hideRightButton();
        }
    }

    @Override
    public void onTitleBarClick(TopTitleView titleBar, View view, int index) {
        if (index == 0) {
            finish();
        } else if (index == 1 && !picked.isEmpty()) {
            Intent data = new Intent();
            data.putStringArrayListExtra(EXTRA_PICTURE, picked);
            data.putExtra(EXTRA_KEY, getIntent().getStringExtra(EXTRA_KEY));
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private class PictureAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(PhotoAlbumActivity.this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                int size = parent.getWidth() > 0 ? parent.getWidth() / 3 : ViewGroup.LayoutParams.WRAP_CONTENT;
                imageView.setLayoutParams(new android.widget.AbsListView.LayoutParams(size, size));
            }
            String path = paths.get(position);
            ImageLoaderHelper.displayPlainImageChecked(PhotoAlbumActivity.this, imageView, "file://" + path);
            // A picked picture shows dimmed.
            imageView.setAlpha(picked.contains(path) ? 0.4f : 1f);
            return imageView;
        }
    }
}
