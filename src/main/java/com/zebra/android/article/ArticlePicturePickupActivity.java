/*
 * Photo picker for articles that adds the movement's album and the circle album as shortcuts in a
 * list header above the base album screen. The launching intent carries the movement info, the
 * circle album, an optional key and, for startPickingCover, a cover flag; initData reads them all.
 * initListHeader shows a shortcut only for an album that has photos. Tapping a shortcut opens that
 * album with the same key and cover flag, and its OK result goes back to this screen's caller with
 * the key attached.
 */
package com.zebra.android.article;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zebra.android.R;
import com.zebra.android.bo.AlbumPhoto;
import com.zebra.android.bo.MovementAlbumList;
import com.zebra.android.bo.MovementInfo;
import com.zebra.android.circle.CircleAlbumActivity;
import com.zebra.android.movement.MovementAlbumActivity;
import com.zebra.android.ui.photo.PhotoAlbumActivity;
import com.zebra.android.util.ImageLoaderHelper;

import session.Session;

import app.account.SessionManager;

public class ArticlePicturePickupActivity extends PhotoAlbumActivity {

    private static final int REQUEST_MOVEMENT_ALBUM = 10004;
    private static final int REQUEST_CIRCLE_ALBUM = 10005;
    private static final String EXTRA_MOVEMENT_INFO = "EXTRA_ARTICLE_MOVEMENTINFO";
    private static final String EXTRA_CIRCLE_ALBUM = "EXTRA_ARTICLE_CIRCLEALBUM";

    public static void startPicking(Activity activity, MovementInfo info, MovementAlbumList circleAlbum, String key, int requestCode) {
        Intent intent = new Intent(activity, ArticlePicturePickupActivity.class);
        // Both launchers set the article picking type; startPickingCover differs only in also
        // setting SET_COVER to true.
        intent.putExtra("contant_type", CONSTANT_TYPE_ARTICLE);
        intent.putExtra(EXTRA_MOVEMENT_INFO, info);
        intent.putExtra(EXTRA_CIRCLE_ALBUM, circleAlbum);
        if (!TextUtils.isEmpty(key)) {
            // The key is stored only when non-empty, and onActivityResult puts it back on the
            // album's result.
            intent.putExtra("constant_key", key);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startPickingCover(Activity activity, MovementInfo info, MovementAlbumList circleAlbum, String key, int requestCode) {
        Intent intent = new Intent(activity, ArticlePicturePickupActivity.class);
        intent.putExtra("contant_type", CONSTANT_TYPE_ARTICLE);
        intent.putExtra("SET_COVER", true);
        intent.putExtra(EXTRA_MOVEMENT_INFO, info);
        intent.putExtra(EXTRA_CIRCLE_ALBUM, circleAlbum);
        if (!TextUtils.isEmpty(key)) {
            intent.putExtra("constant_key", key);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    private Session session;
    private MovementInfo movementInfo;
    private MovementAlbumList circleAlbum;
    private String key;
    private boolean coverMode = false;

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        session = SessionManager.getSession(this);
        movementInfo = getIntent().getParcelableExtra(EXTRA_MOVEMENT_INFO);
        circleAlbum = getIntent().getParcelableExtra(EXTRA_CIRCLE_ALBUM);
        key = getIntent().getStringExtra("constant_key");
        // Defaults to false when the flag is absent, as it is with startPicking.
        coverMode = getIntent().getBooleanExtra("SET_COVER", coverMode);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void initListHeader(Bundle savedInstanceState, ListView listView) {

        // An album counts as missing when it is null or has no photos. The circle album may be
        // null, but movementInfo and its movement must not be.
        boolean noCircleAlbum = circleAlbum == null || circleAlbum.getPhotos() == null || circleAlbum.getPhotos().isEmpty();
        boolean noMovementAlbum = movementInfo.getMovement().getAlbumPhotos() == null || movementInfo.getMovement().getAlbumPhotos().isEmpty();

        // The header is added, not selectable, only when at least one album has photos. view1 is
        // the movement album and view2 the circle album; each is hidden when its album is empty
        // and otherwise shows that album's first photo.
        if (!noCircleAlbum || !noMovementAlbum) {
            View headerView = View.inflate(this, R.layout.item_article_movementpick, null);
            listView.addHeaderView(headerView, null, false);
            View view1 = headerView.findViewById(R.id.view1);
            view1.setOnClickListener(this);
            View view2 = headerView.findViewById(R.id.view2);
            view2.setOnClickListener(this);

            if (noCircleAlbum) {
                view2.setVisibility(View.GONE);
            } else {
                ImageLoaderHelper.displayPlainImageChecked(this, (ImageView) view2.findViewById(R.id.image), ((AlbumPhoto) circleAlbum.getPhotos().get(0)).getPhotoUrl());
            }

            ((TextView) view1.findViewById(R.id.count)).setVisibility(View.GONE);
            ((TextView) view2.findViewById(R.id.count)).setVisibility(View.GONE);

            ((TextView) view1.findViewById(R.id.title)).setText(R.string.article_movement_album);
            if (noMovementAlbum) {
                view1.setVisibility(View.GONE);
            } else {
                ImageLoaderHelper.displayPlainImageChecked(this, (ImageView) view1.findViewById(R.id.image), ((AlbumPhoto) movementInfo.getMovement().getAlbumPhotos().get(0)).getPhotoUrl());
            }

            ((TextView) view2.findViewById(R.id.title)).setText(R.string.article_circle_album);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from either album are passed through to the caller with the key re-added. A
        // cancelled album leaves this screen open, and other requests go to the base class.
        if (requestCode == REQUEST_MOVEMENT_ALBUM || requestCode == REQUEST_CIRCLE_ALBUM) {
            if (resultCode == RESULT_OK) {
                if (!TextUtils.isEmpty(key)) {
                    data.putExtra("constant_key", key);
                }
                setResult(RESULT_OK, data);
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view1:
                // The movement album opens with the movement id, publisher id, album id, key and
                // cover flag.
                MovementAlbumActivity.startWithKey(this, movementInfo.getMovement().getId(), movementInfo.getMovement().getPublisherUserId(), movementInfo.getMovement().getAlbumId(), key, coverMode, REQUEST_MOVEMENT_ALBUM);
                break;
            case R.id.view2:
                // The circle album opens only when the movement info has circle info; otherwise
                // the tap does nothing.
                if (movementInfo.getCircleInfo() != null) {
                    CircleAlbumActivity.startWithKey(this, movementInfo.getCircleInfo(), key, coverMode, REQUEST_CIRCLE_ALBUM);
                }
                break;
            default:
                break;
        }
    }

}
