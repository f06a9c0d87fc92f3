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
import com.zebra.android.bo.AlbumPhoto;
import com.zebra.android.ui.base.ActivityBase;
import com.zebra.android.util.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import alert.ConfirmDialog;
import app.account.SessionManager;
import app.account.SessionManager2;
import app.api.AlbumPhotoApi;
import app.api.RequestHelper;
import app.dialog.DialogBuilder;
import app.http.RequestResult;
import app.http.ResultCallback2;

/**
 * Pages through pictures (addresses or local paths) over the whole screen, starting at the given
 * one, with "n/total" above them; a tap closes it. Started for a result with an album's photos,
 * it may offer deleting the photo shown (the album owner's any, others' their own): the photos
 * left come back as "constant_data".
 */
public class PhotoBrowseActivity extends ActivityBase {

    public static final String EXTRA_PICTURES = "constant_listdata";
    public static final String EXTRA_POSITION = "constant_position";

    public static final String EXTRA_PHOTOS = "constant_data";
    private static final String EXTRA_ALBUM_ID = "constant_id";
    private static final String EXTRA_OWNER_ID = "cloudconstant_userid";
    private static final String EXTRA_DELETABLE = "contant_flag";

    /**
     * Browses an album's photos from the one at position.
     *
     * @param ownerId   the album owner's user id
     * @param deletable whether deleting may be offered at all
     */
    public static void startForResult(Activity activity, List<AlbumPhoto> photos, int position, String albumId,
                                      String ownerId, boolean deletable, int requestCode) {
        Intent intent = new Intent(activity, PhotoBrowseActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_PHOTOS, new ArrayList<AlbumPhoto>(photos));
        intent.putExtra(EXTRA_POSITION, position);
        intent.putExtra(EXTRA_ALBUM_ID, albumId);
        intent.putExtra(EXTRA_OWNER_ID, ownerId);
        intent.putExtra(EXTRA_DELETABLE, deletable);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void launch(Activity activity, List<String> pictures, int position) {
        Intent intent = new Intent(activity, PhotoBrowseActivity.class);
        intent.putStringArrayListExtra(EXTRA_PICTURES, new ArrayList<String>(pictures));
        intent.putExtra(EXTRA_POSITION, position);
        activity.startActivity(intent);
    }

    private final List<String> pictures = new ArrayList<String>();
    private TextView indexText;
    private final ArrayList<AlbumPhoto> photos = new ArrayList<AlbumPhoto>();
    private ViewPager pager;
    private View deleteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_browse);
        List<String> list = getIntent().getStringArrayListExtra(EXTRA_PICTURES);
        if (list != null) {
            pictures.addAll(list);
        }
        List<AlbumPhoto> albumPhotos = getIntent().getParcelableArrayListExtra(EXTRA_PHOTOS);
        if (albumPhotos != null) {
            for (AlbumPhoto photo : albumPhotos) {
                photos.add(photo);
                pictures.add(photo.getPhotoUrl() != null && photo.getPhotoUrl().length() > 0
                        ? photo.getPhotoUrl() : photo.getPhotoUrlSmall());
            }
        }
        indexText = (TextView) findViewById(R.id.tv_index);
        deleteButton = findViewById(R.id.bt_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete(pager.getCurrentItem());
            }
        });
        pager = (ViewPager) findViewById(R.id.viewpager);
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

            @Override
            public int getItemPosition(Object object) {
                // Pages are made anew after a delete.
                return POSITION_NONE;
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
        deleteButton.setVisibility(canDelete(position) ? View.VISIBLE : View.GONE);
    }

    private boolean canDelete(int position) {
        if (!getIntent().getBooleanExtra(EXTRA_DELETABLE, false) || position >= photos.size()) {
            return false;
        }
        String userId = SessionManager2.getUserId(SessionManager.getSession(this));
        return userId != null && (userId.equals(getIntent().getStringExtra(EXTRA_OWNER_ID))
                || userId.equals(photos.get(position).getUserId()));
    }

    private void confirmDelete(final int position) {
        DialogBuilder builder = new DialogBuilder(this);
        builder.setTitle("");
        builder.setText(getString(R.string.album_delete_photo));
        builder.show();
        builder.getDialog().setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(ConfirmDialog dialog) {
                dialog.dismiss();
                delete(photos.get(position));
            }
        });
    }

    private void delete(final AlbumPhoto photo) {
        AlbumPhotoApi.deleteAlbumPhotos(this, SessionManager2.getUserId(SessionManager.getSession(this)),
                getIntent().getStringExtra(EXTRA_ALBUM_ID), Collections.singletonList(photo), null,
                new ResultCallback2() {
                    @Override
                    public void onResult(RequestResult result) {
                        if (isFinishing()) {
                            return;
                        }
                        if (result != null && result.isSuccess()) {
                            int index = photos.indexOf(photo);
                            photos.remove(index);
                            pictures.remove(index);
                            Intent data = new Intent();
                            data.putParcelableArrayListExtra(EXTRA_PHOTOS, photos);
                            setResult(RESULT_OK, data);
                            if (photos.isEmpty()) {
                                finish();
                                return;
                            }
                            pager.getAdapter().notifyDataSetChanged();
                            showIndex(pager.getCurrentItem());
                        } else {
                            RequestHelper.showResultError(PhotoBrowseActivity.this, result);
                        }
                    }
                });
    }
}
