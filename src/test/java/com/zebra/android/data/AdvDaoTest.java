package com.zebra.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zebra.android.bo.AdvInfo;
import com.zebra.android.util.ApiConfig;
import com.zebra.android.util.FileUriHelper;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stub.backend.BackendRule;

@RunWith(RobolectricTestRunner.class)
public class AdvDaoTest {

    private static final String START_PIC = "/Application/Activity/getStartPicUrl.do";

    @Rule
    public BackendRule backend = new BackendRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void syncStoresTheAdAndItsImageAndGivesBackTheCurrentOne() throws Exception {
        String picUrl = System.getProperty(ApiConfig.SERVER_PROPERTY) + "/pics/adv9";
        backend.serve("/pics/adv9", "picture-bytes");
        backend.serve(START_PIC, "{\"result\":\"success\",\"picId\":9,\"cityId\":66,\"type\":1,"
                + "\"picUrl\":\"" + picUrl + "\",\"updateTime\":100,\"duration\":3,"
                + "\"startTime\":1000,\"endTime\":4102444800000}");

        AdvInfo synced = AdvDao.syncAdvInfo(context, 66);

        assertEquals(9, synced.getPicId());
        assertEquals(66, new JSONObject(backend.server().lastRequest(START_PIC).body).getInt("cityId"));
        // SplashActivity looks the ad up by the synced picture id and shows its stored image.
        AdvInfo stored = AdvDao.findByPicId(context, synced.getPicId());
        assertNotNull(stored);
        assertEquals(picUrl, stored.getPicUrl());
        assertEquals(4102444800000L, stored.getEndTime());
        assertTrue(FileUriHelper.exists(stored.getExtraInfo()));
        assertEquals("adv_66.jpg", new File(stored.getExtraInfo()).getName());
        assertEquals("picture-bytes", new String(Files.readAllBytes(new File(stored.getExtraInfo()).toPath()),
                StandardCharsets.UTF_8));
    }

    @Test
    public void aFailedRequestStoresNothing() throws Exception {
        backend.serve(START_PIC, "{\"result\":\"fail\",\"errno\":-1,\"message\":\"no ad\"}");

        assertNull(AdvDao.syncAdvInfo(context, 66));
        assertNull(AdvDao.findByCityId(context, 66));
    }
}
