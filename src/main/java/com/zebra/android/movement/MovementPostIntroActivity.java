package com.zebra.android.movement;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.zebra.android.R;
import com.zebra.android.bo.ActivityObjectIntroduceImage;
import com.zebra.android.ui.base.ActivityBase;
import com.zebra.android.ui.photo.PhotoPreviewActivity;
import com.zebra.android.ui.photo.SelectPictureActivity;
import com.zebra.android.util.ImageLoaderHelper;
import com.zebra.android.view.TopTitleView;

import java.util.ArrayList;

/**
 * Edits the introduction of the movement being posted: its text ("cloudconstant_CONTENT") and up
 * to nine pictures ("cloudconstant_data"). A picture is added through SelectPictureActivity (its
 * local path, uploaded after posting) and removed with its cross; removing a posted picture
 * records its id. Save returns the text, the pictures and the removed ids ("EXTRA_DEL_PHOTO").
 */
public class MovementPostIntroActivity extends ActivityBase implements TopTitleView.TopTitleClickListener,
        AdapterView.OnItemClickListener {

    public static final String EXTRA_CONTENT = "cloudconstant_CONTENT";
    public static final String EXTRA_IMAGES = "cloudconstant_data";
    public static final String EXTRA_DEL_PHOTO = "EXTRA_DEL_PHOTO";

    private static final int MAX_PHOTOS = 9;
    private static final int MAX_LENGTH = 2000;
    private static final int REQUEST_PICTURE = 1;

    private static final String STATE_IMAGES = "state_images";
    private static final String STATE_DELETED = "state_deleted";

    private EditText introInput;
    private ArrayList<ActivityObjectIntroduceImage> images;
    private ArrayList<String> deletedIds;
    private PhotoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movement_post_intro);
        ((TopTitleView) findView(R.id.title_bar)).setTopTitleViewClickListener(this);
        introInput = (EditText) findView(R.id.et_intro);
        introInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_LENGTH) });
        if (savedInstanceState != null) {
            images = savedInstanceState.getParcelableArrayList(STATE_IMAGES);
            deletedIds = savedInstanceState.getStringArrayList(STATE_DELETED);
        } else {
            images = getIntent().getParcelableArrayListExtra(EXTRA_IMAGES);
            String content = getIntent().getStringExtra(EXTRA_CONTENT);
            if (!TextUtils.isEmpty(content)) {
                introInput.setText(content);
            }
        }
        if (images == null) {
            images = new ArrayList<ActivityObjectIntroduceImage>();
        }
        if (deletedIds == null) {
            deletedIds = new ArrayList<String>();
        }
        GridView grid = (GridView) findView(R.id.gv_photos);
        adapter = new PhotoAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(STATE_IMAGES, images);
        outState.putStringArrayList(STATE_DELETED, deletedIds);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < images.size()) {
            PhotoPreviewActivity.launch(this, images.get(position).getImgUrl());
        } else {
            SelectPictureActivity.startForResult(this, REQUEST_PICTURE);
        }
    }

    /**
     * Drops the picture; a posted one (with an id) is recorded for deletion on the server.
     */
    void removePhoto(int position) {
        ActivityObjectIntroduceImage image = images.remove(position);
        if (!TextUtils.isEmpty(image.getImgId())) {
            deletedIds.add(image.getImgId());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICTURE && resultCode == Activity.RESULT_OK && data != null) {
            String picture = data.getStringExtra("constant_picture");
            if (!TextUtils.isEmpty(picture) && images.size() < MAX_PHOTOS) {
                images.add(new ActivityObjectIntroduceImage(picture));
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onTitleBarClick(TopTitleView titleBar, View view, int index) {
        if (index == 0) {
            finish();
        } else if (index == 1) {
            Intent data = new Intent();
            data.putExtra(EXTRA_CONTENT, introInput.getText().toString().trim());
            data.putParcelableArrayListExtra(EXTRA_IMAGES, images);
            data.putStringArrayListExtra(EXTRA_DEL_PHOTO, deletedIds);
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    /**
     * The pictures, then an "add" cell while there is room for more.
     */
    private class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.size() < MAX_PHOTOS ? images.size() + 1 : images.size();
        }

        @Override
        public Object getItem(int position) {
            return position < images.size() ? images.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : View.inflate(MovementPostIntroActivity.this, R.layout.item_post_intro_photo, null);
            ImageView photo = (ImageView) view.findViewById(R.id.iv_photo);
            View delete = view.findViewById(R.id.tv_delete);
            if (position < images.size()) {
                ImageLoaderHelper.displayLoadingImage(MovementPostIntroActivity.this, photo,
                        images.get(position).getImgUrl(), R.drawable.default_loading_small);
                delete.setVisibility(View.VISIBLE);
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removePhoto(position);
                    }
                });
            } else {
                photo.setImageResource(R.drawable.ic_add_photo);
                delete.setVisibility(View.GONE);
            }
            return view;
        }
    }
}
