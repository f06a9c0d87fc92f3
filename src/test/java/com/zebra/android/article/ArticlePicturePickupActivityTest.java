package com.zebra.android.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.zebra.android.Await;
import com.zebra.android.R;
import com.zebra.android.bo.AlbumPhoto;
import com.zebra.android.bo.CircleInfo;
import com.zebra.android.bo.MovementAlbumList;
import com.zebra.android.bo.MovementInfo;
import com.zebra.android.circle.CircleAlbumActivity;
import com.zebra.android.movement.MovementAlbumActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.backend.BackendRule;

/**
 * Picking an article's pictures with a movement linked: above the device's pictures, the
 * movement's album and its circle's album; a picture picked in either comes back to the editor
 * with the caller's key, the circle's read from getAlbumPhotoList.do under the circle's id.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticlePicturePickupActivityTest {

    private static final String ALBUM = "/Application/Activity/getAlbumPhotoList.do";

    @Rule
    public BackendRule backend = new BackendRule();

    private static ArticlePicturePickupActivity open() throws Exception {
        MovementInfo info = (MovementInfo) MovementInfo.jsonParser.parse(new JSONObject(
                "{\"activityDetailList\":{\"activityId\":\"31\",\"theme\":\"Trail run\",\"publisherUserId\":\"u-2\","
                        + "\"activityPhotoGalleryList\":[{\"photoId\":1,\"photoUrl\":\"http://img/m1.jpg\"}]},"
                        + "\"circleInfo\":{\"circle_id\":\"c9\",\"circle_name\":\"Runners\"}}"));
        MovementAlbumList circleAlbum = (MovementAlbumList) MovementAlbumList.jsonParser.parse(new JSONObject(
                "{\"photoList\":[{\"photoId\":2,\"photoUrl\":\"http://img/c1.jpg\"}]}"));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ArticlePicturePickupActivity.startPicking(caller, info, circleAlbum, "k1", 7);
        return Robolectric.buildActivity(ArticlePicturePickupActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
    }

    @Test
    public void theMovementsAlbumHandsItsPictureBack() throws Exception {
        ArticlePicturePickupActivity picker = open();
        ListView header = (ListView) picker.findViewById(R.id.listview);
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals(1, header.getHeaderViewsCount());

        picker.findViewById(R.id.view1).performClick();
        Intent album = shadowOf(picker).getNextStartedActivity();
        assertEquals(MovementAlbumActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("k1", album.getStringExtra("constant_key"));

        AlbumPhoto photo = new AlbumPhoto();
        photo.setPhotoUrl("http://img/m1.jpg");
        shadowOf(picker).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("constant_data", photo));
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("k1", result.getStringExtra("constant_key"));
        assertEquals("http://img/m1.jpg", ((AlbumPhoto) result.getParcelableExtra("constant_data")).getPhotoUrl());
    }

    @Test
    public void theCirclesAlbumListsItsPicturesAndHandsOneBack() throws Exception {
        backend.serve(ALBUM, "{\"result\":\"success\",\"photoList\":[{\"photoId\":2,\"photoUrl\":\"http://img/c1.jpg\"},"
                + "{\"photoId\":3,\"photoUrl\":\"http://img/c2.jpg\"}]}");
        ArticlePicturePickupActivity picker = open();
        picker.findViewById(R.id.view2).performClick();
        Intent album = shadowOf(picker).getNextStartedActivity();
        assertEquals(CircleAlbumActivity.class.getName(), album.getComponent().getClassName());

        final CircleAlbumActivity circle = Robolectric.buildActivity(CircleAlbumActivity.class, album).setup().get();
        final GridView grid = (GridView) circle.findViewById(R.id.gridview);
        Await.until(() -> grid.getAdapter().getCount() == 2);
        assertEquals("c9", new JSONObject(backend.server().lastRequest(ALBUM).body).getString("albumId"));
        grid.performItemClick(null, 1, 1);
        Intent picked = shadowOf(circle).getResultIntent();
        assertEquals("http://img/c2.jpg", picked.getStringExtra("constant_picture"));
        assertEquals("k1", picked.getStringExtra("constant_key"));

        shadowOf(picker).receiveResult(album, Activity.RESULT_OK, picked);
        assertTrue(picker.isFinishing());
        assertEquals("http://img/c2.jpg", shadowOf(picker).getResultIntent().getStringExtra("constant_picture"));
    }
}
