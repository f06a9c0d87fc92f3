package com.zebra.android.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.zebra.android.R;
import com.zebra.android.bo.AlbumPhoto;
import com.zebra.android.bo.CircleInfo;
import com.zebra.android.bo.MovementAlbumList;
import com.zebra.android.ui.base.ActivityBase;
import com.zebra.android.util.ImageLoaderHelper;
import com.zebra.android.view.TopTitleView;

import app.api.ActivityApi;
import app.api.RequestHelper;
import app.http.RequestResult;
import executor.BackgroundExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * A circle's album, to pick one photo from (the circle's album is kept under the circle's id). The
 * picked AlbumPhoto comes back as "constant_data" and its address as "constant_picture", with the
 * caller's "constant_key" passed through and "SET_COVER" telling whether it was picked as a cover.
 */
public class CircleAlbumActivity extends ActivityBase implements TopTitleView.TopTitleClickListener {

    private static final String EXTRA_CIRCLE = "cloudconstant_data";
    private static final String EXTRA_KEY = "constant_key";
    private static final String EXTRA_COVER = "SET_COVER";
    private static final int PAGE_SIZE = 60;

    private final List<AlbumPhoto> photos = new ArrayList<AlbumPhoto>();
    private CircleInfo circle;
    private PhotoAdapter adapter;
    private View emptyView;

    public static void startWithKey(Activity activity, CircleInfo circle, String key, boolean coverMode, int requestCode) {
        Intent intent = new Intent(activity, CircleAlbumActivity.class);
        intent.putExtra(EXTRA_CIRCLE, circle);
        if (!TextUtils.isEmpty(key)) {
            intent.putExtra(EXTRA_KEY, key);
        }
        intent.putExtra(EXTRA_COVER, coverMode);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_album);
        circle = getIntent().getParcelableExtra(EXTRA_CIRCLE);
        TopTitleView titleBar = (TopTitleView) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.article_circle_album);
        titleBar.hideRightButton();
        titleBar.setTopTitleViewClickListener(this);
        emptyView = findViewById(R.id.empty_layout);
        GridView grid = (GridView) findViewById(R.id.gridview);
        adapter = new PhotoAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pick(photos.get(position));
            }
        });
        if (savedInstanceState != null) {
            List<AlbumPhoto> saved = savedInstanceState.getParcelableArrayList("state_listdata");
            if (saved != null) {
                photos.addAll(saved);
            }
            emptyView.setVisibility(photos.isEmpty() ? View.VISIBLE : View.GONE);
        }
        if (photos.isEmpty() && circle != null) {
            new LoadTask(circle.getId()).executeOnExecutor(BackgroundExecutor.getExecutor());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("state_listdata", (ArrayList<AlbumPhoto>) photos);
    }

    private void pick(AlbumPhoto photo) {
        Intent data = new Intent();
        data.putExtra("constant_data", photo);
        data.putExtra("constant_picture", photo.getPhotoUrl());
        String key = getIntent().getStringExtra(EXTRA_KEY);
        if (!TextUtils.isEmpty(key)) {
            data.putExtra(EXTRA_KEY, key);
        }
        data.putExtra(EXTRA_COVER, getIntent().getBooleanExtra(EXTRA_COVER, false));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onTitleBarClick(TopTitleView titleBar, View view, int index) {
        if (index == 0) {
            finish();
        }
    }

    private class LoadTask extends AsyncTask<Void, Void, RequestResult> {

        private final String albumId;

        LoadTask(String albumId) {
            this.albumId = albumId;
        }

        @Override
        protected RequestResult doInBackground(Void... params) {
            return ActivityApi.getAlbumPhotoList(CircleAlbumActivity.this, albumId, 1, PAGE_SIZE);
        }

        @Override
        protected void onPostExecute(RequestResult result) {
            if (isFinishing()) {
                return;
            }
            if (result != null && result.isSuccess() && result.getData() instanceof MovementAlbumList) {
                List<AlbumPhoto> list = ((MovementAlbumList) result.getData()).getPhotos();
                photos.clear();
                if (list != null) {
                    photos.addAll(list);
                }
                adapter.notifyDataSetChanged();
            } else {
                RequestHelper.showResultError(CircleAlbumActivity.this, result);
            }
            emptyView.setVisibility(photos.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    private class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(CircleAlbumActivity.this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                int size = parent.getWidth() > 0 ? parent.getWidth() / 3 : ViewGroup.LayoutParams.WRAP_CONTENT;
                imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            }
            AlbumPhoto photo = photos.get(position);
            String url = !TextUtils.isEmpty(photo.getPhotoUrlSmall()) ? photo.getPhotoUrlSmall() : photo.getPhotoUrl();
            ImageLoaderHelper.displayPlainImageChecked(CircleAlbumActivity.this, imageView, url);
            return imageView;
        }
    }
}
