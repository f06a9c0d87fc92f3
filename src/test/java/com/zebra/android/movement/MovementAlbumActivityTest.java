package com.zebra.android.movement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.zebra.android.Await;
import com.zebra.android.R;
import com.zebra.android.bo.AlbumPhoto;
import com.zebra.android.bo.Credential;
import com.zebra.android.ui.crop.CropImageActivity;
import com.zebra.android.ui.photo.PhotoBrowseActivity;
import com.zebra.android.ui.photo.SelectPictureActivity;
import com.zebra.android.view.TopTitleView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import app.account.SessionManager;
import app.account.SessionManager2;
import stub.backend.BackendRule;

@RunWith(RobolectricTestRunner.class)
public class MovementAlbumActivityTest {

    private static final String LIST = "/Application/Activity/getAlbumPhotoList.do";
    private static final String UPLOAD = "/Application/Activity/UploadAlbumPhoto.do";
    private static final String DELETE = "/Application/Activity/delAlbumPhoto.do";

    @Rule
    public BackendRule backend = new BackendRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void logInAndServeTheAlbum() throws Exception {
        SessionManager2.login(app, SessionManager.getSession(app), (Credential) Credential.parser.parse(
                new JSONObject("{\"sessionId\":\"s-1\",\"userId\":\"u-1\",\"userName\":\"Ann\","
                        + "\"areaCode\":\"86\",\"telnumber\":\"13800000000\"}")));
        backend.serve(LIST, "{\"result\":\"success\",\"albumId\":\"a-1\",\"photoTotal\":\"2\",\"pageNo\":1,"
                + "\"photoList\":[{\"photoId\":5,\"userId\":\"u-9\",\"photoUrl\":\"/p5.jpg\",\"photoUrlSmall\":\"/p5s.jpg\"},"
                + "{\"photoId\":6,\"userId\":\"u-9\",\"photoUrl\":\"/p6.jpg\",\"photoUrlSmall\":\"/p6s.jpg\"}]}");
    }

    /** The album of movement 31 (album a-1), published by u-1, as the app starts it. */
    private MovementAlbumActivity open(boolean pick) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        if (pick) {
            MovementAlbumActivity.startWithKey(from, "31", "u-1", "a-1", "cover", false, 8);
        } else {
            MovementAlbumActivity.startFromActivity(from, "31", "u-1", "a-1", true, 7);
        }
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(MovementAlbumActivity.class, intent).setup().get();
    }

    private static GridView grid(Activity activity) {
        return (GridView) activity.findViewById(R.id.album_photo_grid);
    }

    private static void tap(GridView grid, int position) {
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    private static String title(Activity activity) {
        return ((TopTitleView) activity.findViewById(R.id.title_bar)).getTitleView().getText().toString();
    }

    private static String cellState(GridView grid, int position) {
        TextView state = (TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.tv_upload_state);
        return state.getVisibility() == View.VISIBLE ? state.getText().toString() : "";
    }

    private String pickedPicture() throws Exception {
        File picture = File.createTempFile("picked", ".jpg");
        Files.write(picture.toPath(), new byte[] {1, 2, 3, 4});
        return picture.getAbsolutePath();
    }

    @Test
    public void theAlbumShowsItsPhotosAndUploadsAPickedOne() throws Exception {
        backend.serve(UPLOAD, "{\"result\":\"success\",\"photoId\":9,\"userId\":\"u-1\",\"photoUrl\":\"/p9.jpg\"}");
        final MovementAlbumActivity activity = open(false);
        final GridView grid = grid(activity);

        // The add cell, then the two photos of the album.
        Await.until(() -> grid.getAdapter().getCount() == 3);
        JSONObject asked = new JSONObject(backend.server().lastRequest(LIST).body);
        assertEquals("a-1", asked.getString("albumId"));
        assertEquals(1, asked.getInt("pageNo"));
        assertEquals(5, ((AlbumPhoto) grid.getAdapter().getItem(1)).getPhotoId());

        tap(grid, 0);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectPictureActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("constant_picture", pickedPicture()));

        assertEquals(4, grid.getAdapter().getCount());
        assertEquals(activity.getString(R.string.empty_photo_uploading), title(activity));
        Await.until(() -> activity.getString(R.string.movement_album).equals(title(activity)));
        JSONObject sent = new JSONObject(backend.server().lastRequest(UPLOAD).body);
        assertEquals("u-1", sent.getString("userId"));
        assertEquals("a-1", sent.getString("albumId"));
        assertEquals("31", sent.getString("activityId"));
        assertEquals(2, sent.getInt("uploadType"));
        assertTrue(backend.server().lastRequest(UPLOAD).fileParts.contains("icon"));
        assertTrue(backend.server().lastRequest(UPLOAD).headers.get("content-type").startsWith("multipart/form-data"));
        assertEquals(9, ((AlbumPhoto) grid.getAdapter().getItem(1)).getPhotoId());
        assertEquals("", cellState(grid, 1));

        // Back hands the changed album to the caller.
        activity.findViewById(R.id.bt_left).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<AlbumPhoto> photos = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("constant_data");
        assertEquals(3, photos.size());
    }

    @Test
    public void aFailedUploadSaysSoAndIsRetriedByATap() throws Exception {
        backend.serve(UPLOAD, "{\"result\":\"failed\",\"message\":\"The album is full\"}");
        final MovementAlbumActivity activity = open(false);
        final GridView grid = grid(activity);
        Await.until(() -> grid.getAdapter().getCount() == 3);
        tap(grid, 0);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("constant_picture", pickedPicture()));

        Await.until(() -> activity.getString(R.string.album_upload_failed).equals(cellState(grid, 1)));
        assertEquals("The album is full", ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.movement_album), title(activity));

        backend.serve(UPLOAD, "{\"result\":\"success\",\"photoId\":9,\"userId\":\"u-1\",\"photoUrl\":\"/p9.jpg\"}");
        tap(grid, 1);
        Await.until(() -> ((AlbumPhoto) grid.getAdapter().getItem(1)).getPhotoId() == 9);
        assertEquals("", cellState(grid, 1));
        assertEquals(2, backend.server().getRequests().stream().filter(r -> r.path.equals(UPLOAD)).count());
    }

    @Test
    public void pickModeReturnsTheTappedPhotoWithTheKey() throws Exception {
        final MovementAlbumActivity activity = open(true);
        final GridView grid = grid(activity);

        // No add cell: the album only picks.
        Await.until(() -> grid.getAdapter().getCount() == 2);
        assertEquals(activity.getString(R.string.article_movement_album), title(activity));
        tap(grid, 1);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("cover", result.getStringExtra("constant_key"));
        assertEquals(6, ((AlbumPhoto) result.getParcelableExtra("constant_data")).getPhotoId());
    }

    /** A 2 x 2 BMP whose bytes are all below 0x80, so the stand-in can serve it as text. */
    private static String tinyBitmap() {
        int[] bytes = {'B', 'M', 70, 0, 0, 0, 0, 0, 0, 0, 54, 0, 0, 0,
                40, 0, 0, 0, 2, 0, 0, 0, 2, 0, 0, 0, 1, 0, 24, 0, 0, 0, 0, 0, 16, 0, 0, 0,
                0x13, 0x0B, 0, 0, 0x13, 0x0B, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0x10, 0x20, 0x30, 0x40, 0x50, 0x60, 0, 0, 0x70, 0x60, 0x50, 0x40, 0x30, 0x20, 0, 0};
        StringBuilder text = new StringBuilder();
        for (int b : bytes) {
            text.append((char) b);
        }
        return text.toString();
    }

    @Test
    public void pickModeWithCropReturnsTheCroppedPicture() throws Exception {
        String base = System.getProperty(com.zebra.android.util.ApiConfig.SERVER_PROPERTY);
        backend.serve(LIST, "{\"result\":\"success\",\"albumId\":\"a-1\",\"photoTotal\":\"1\",\"pageNo\":1,"
                + "\"photoList\":[{\"photoId\":5,\"userId\":\"u-9\",\"photoUrl\":\"" + base + "/img/p5.bmp\"}]}");
        backend.serve("/img/p5.bmp", tinyBitmap());
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        MovementAlbumActivity.startWithKey(from, "31", "u-1", "a-1", "cover", true, 8);
        final MovementAlbumActivity activity = Robolectric.buildActivity(MovementAlbumActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        final GridView grid = grid(activity);
        Await.until(() -> grid.getAdapter().getCount() == 1);

        tap(grid, 0);

        // The photo is downloaded first, then cropped.
        Await.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        assertTrue(!activity.isFinishing());
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        cropper.findViewById(R.id.bt_right).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());

        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("cover", result.getStringExtra("constant_key"));
        File cropped = new File(result.getStringExtra("constant_picture"));
        assertTrue(cropped.isFile() && cropped.length() > 0);
    }

    @Test
    public void theOwnerDeletesAPhotoWhileBrowsing() throws Exception {
        backend.serve(DELETE, "{\"result\":\"success\"}");
        final MovementAlbumActivity activity = open(false);
        final GridView grid = grid(activity);
        Await.until(() -> grid.getAdapter().getCount() == 3);

        tap(grid, 2);
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoBrowseActivity.class.getName(), browse.getComponent().getClassName());
        final PhotoBrowseActivity browser = Robolectric.buildActivity(PhotoBrowseActivity.class, browse).setup().get();
        assertEquals("2/2", ((TextView) browser.findViewById(R.id.tv_index)).getText().toString());
        browser.findViewById(R.id.bt_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();

        Await.until(() -> shadowOf(browser).getResultCode() == Activity.RESULT_OK);
        JSONObject sent = new JSONObject(backend.server().lastRequest(DELETE).body);
        assertEquals("6", sent.getString("photoIdList"));
        assertEquals("a-1", sent.getString("albumId"));
        assertEquals("u-1", sent.getString("userId"));
        assertEquals("1/1", ((TextView) browser.findViewById(R.id.tv_index)).getText().toString());

        shadowOf(activity).receiveResult(browse, Activity.RESULT_OK, shadowOf(browser).getResultIntent());
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(5, ((AlbumPhoto) grid.getAdapter().getItem(1)).getPhotoId());
    }

    @Test
    public void editModeDeletesOnlyAfterTheConfirmation() throws Exception {
        backend.serve(DELETE, "{\"result\":\"success\"}");
        final MovementAlbumActivity activity = open(false);
        final GridView grid = grid(activity);
        Await.until(() -> grid.getAdapter().getCount() == 3);

        activity.findViewById(R.id.bt_right).performClick();
        assertEquals(activity.getString(R.string.cancel),
                ((TextView) activity.findViewById(R.id.bt_right)).getText().toString());
        // The add cell goes while editing.
        assertEquals(2, grid.getAdapter().getCount());
        tap(grid, 0);
        assertNull(backend.server().lastRequest(DELETE));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();

        Await.until(() -> grid.getAdapter().getCount() == 1);
        assertEquals("5", new JSONObject(backend.server().lastRequest(DELETE).body).getString("photoIdList"));
        assertEquals(6, ((AlbumPhoto) grid.getAdapter().getItem(0)).getPhotoId());
    }
}
