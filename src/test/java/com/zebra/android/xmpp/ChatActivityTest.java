package com.zebra.android.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.zebra.android.Await;
import com.zebra.android.R;
import com.zebra.android.bo.Credential;
import com.zebra.android.data.user.UnreadCountStore;
import com.zebra.android.ui.LocationActivity;
import com.zebra.android.ui.photo.PhotoAlbumActivity;

import cc.velroro.im.xmpp.IXMPPMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.account.SessionManager;
import app.account.SessionManager2;
import stub.backend.BackendRule;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    private static final String SEND = "/imserver/notification.do";

    @Rule
    public BackendRule backend = new BackendRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void logIn() throws Exception {
        SessionManager2.login(app, SessionManager.getSession(app), (Credential) Credential.parser.parse(
                new JSONObject("{\"sessionId\":\"s-1\",\"userId\":\"u-1\",\"userName\":\"Ann\"}")));
    }

    private final List<ActivityController<ChatActivity>> opened = new ArrayList<ActivityController<ChatActivity>>();

    /** Opens the chat the way the app does (a profile's or a movement's chat button). */
    private ChatActivity openChat(String userId, String name) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SessionManager.openChat(host, userId, name);
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        opened.add(controller);
        return controller.get();
    }

    @After
    public void closeChats() {
        for (ActivityController<ChatActivity> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    private static ListView list(ChatActivity activity) {
        return (ListView) activity.findViewById(R.id.listview);
    }

    private static XMPPMessageWapper message(ChatActivity activity, int position) {
        return (XMPPMessageWapper) list(activity).getAdapter().getItem(position);
    }

    private static View row(ChatActivity activity, int position) {
        ListView list = list(activity);
        return list.getAdapter().getView(position, null, list);
    }

    private JSONObject sent() throws Exception {
        return new JSONObject(backend.server().lastRequest(SEND).body);
    }

    private int sendCount() {
        int count = 0;
        for (stub.backend.BackendServer.Recorded r : backend.server().getRequests()) {
            if (r.path.equals(SEND)) {
                count++;
            }
        }
        return count;
    }

    private void type(ChatActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.et_messagecontent)).setText(text);
        activity.findViewById(R.id.btn_send).performClick();
    }

    @Test
    public void typedTextReachesTheServerShowsAsSentAndAFailedSendCanBeResent() throws Exception {
        backend.serve(SEND, "{\"code\":500,\"message\":\"down\"}");
        final ChatActivity activity = openChat("u-2", "Bob");
        type(activity, "hello");

        Await.until(() -> list(activity).getAdapter().getCount() == 1
                && message(activity, 0).getSendStatus() == AudioFileHelper.SendStatus.FAILED
                && ShadowToast.getTextOfLatestToast() != null);
        JSONObject body = sent();
        assertEquals("hello", body.getString("message"));
        assertEquals("u-2", body.getString("receiver"));
        assertEquals("u-1", body.getString("sender"));
        assertEquals("Ann", body.getString("senderName"));
        assertEquals("0", body.getString("type"));
        assertEquals("0", body.getString("fileType"));
        assertEquals(app.getString(R.string.operation_fail), ShadowToast.getTextOfLatestToast());
        View failed = row(activity, 0);
        assertEquals(View.VISIBLE, failed.findViewById(R.id.iv_right_fail).getVisibility());
        assertEquals("hello", ((TextView) failed.findViewById(R.id.tv_right_text)).getText().toString());

        // the user taps the failed mark once the server is back
        backend.serve(SEND, "{\"code\":200}");
        failed.findViewById(R.id.iv_right_fail).performClick();
        Await.until(() -> message(activity, 0).getSendStatus() == AudioFileHelper.SendStatus.SENDED);
        assertEquals(2, sendCount());
        assertEquals(1, list(activity).getAdapter().getCount());
        View sent = row(activity, 0);
        assertEquals(View.GONE, sent.findViewById(R.id.iv_right_fail).getVisibility());
        assertEquals(View.GONE, sent.findViewById(R.id.pb_right_sending).getVisibility());

        // the conversation is kept: reopened, it shows the message again
        opened.get(0).pause().stop().destroy();
        opened.clear();
        final ChatActivity again = openChat("u-2", "Bob");
        Await.until(() -> list(again).getAdapter().getCount() == 1);
        assertEquals("hello", message(again, 0).getXmppMessage().getBody());
        assertEquals(AudioFileHelper.SendStatus.SENDED, message(again, 0).getSendStatus());
    }

    @Test
    public void aPictureAndAPlaceGoOutFromTheMoreMenu() throws Exception {
        backend.serve(SEND, "{\"code\":200}");
        final ChatActivity activity = openChat("u-2", "Bob");
        activity.findViewById(R.id.btn_plus).performClick();

        // pictures from the album
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.findViewById(R.id.tv_image).performClick();
        ShadowActivity.IntentForResult album = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PhotoAlbumActivity.class.getName(), album.intent.getComponent().getClassName());
        File picture = new File(app.getCacheDir(), "photo.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        ArrayList<String> picked = new ArrayList<String>();
        picked.add(picture.getAbsolutePath());
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(PhotoAlbumActivity.EXTRA_PICTURE, picked));
        Await.until(() -> list(activity).getAdapter().getCount() == 1
                && message(activity, 0).getSendStatus() == AudioFileHelper.SendStatus.SENDED);
        assertEquals("1", sent().getString("fileType"));
        assertTrue(backend.server().lastRequest(SEND).fileParts.contains("file"));
        assertTrue(backend.server().lastRequest(SEND).headers.get("content-type").startsWith("multipart/form-data"));
        assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.iv_right_image).getVisibility());

        // a place
        activity.findViewById(R.id.tv_send_location).performClick();
        ShadowActivity.IntentForResult location = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LocationActivity.class.getName(), location.intent.getComponent().getClassName());
        PoiInfo poi = new PoiInfo();
        poi.name = "Park";
        poi.address = "1 Road";
        poi.location = new LatLng(22.3, 114.2);
        shadowOf(activity).receiveResult(location.intent, Activity.RESULT_OK, new Intent().putExtra("constant_data", poi));
        Await.until(() -> list(activity).getAdapter().getCount() == 2
                && message(activity, 1).getSendStatus() == AudioFileHelper.SendStatus.SENDED);
        JSONObject body = sent();
        assertEquals("location", body.getString("messageType"));
        assertEquals("Park(1 Road)", body.getString("title"));
        assertEquals("114.2", new JSONObject(body.getString("message")).getString("longitude"));
        assertTrue(((TextView) row(activity, 1).findViewById(R.id.tv_right_text)).getText().toString()
                .contains("Park(1 Road)"));
    }

    private static void touch(View view, long downTime, long eventTime, int action) {
        MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, 10, 10, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aHeldRecordingGoesOutAsVoiceAndAShortOneIsTooShort() throws Exception {
        backend.serve(SEND, "{\"code\":200}");
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        final ChatActivity activity = openChat("u-2", "Bob");
        activity.findViewById(R.id.btn_voice).performClick();
        View talk = activity.findViewById(R.id.btn_yuyin);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_yuyin).getVisibility());

        // held for half a second: too short, nothing is sent
        long down = SystemClock.uptimeMillis();
        touch(talk, down, down, MotionEvent.ACTION_DOWN);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        touch(talk, down, down + 500, MotionEvent.ACTION_UP);
        assertEquals(app.getString(R.string.im_voice_tooshort),
                ((TextView) dialog.findViewById(R.id.tv_text)).getText().toString());
        assertNull(backend.server().lastRequest(SEND));

        // held for two seconds: sent as a voice message of two seconds
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        down = SystemClock.uptimeMillis();
        touch(talk, down, down, MotionEvent.ACTION_DOWN);
        touch(talk, down, down + 2000, MotionEvent.ACTION_UP);
        Await.until(() -> list(activity).getAdapter().getCount() == 1
                && message(activity, 0).getSendStatus() == AudioFileHelper.SendStatus.SENDED);
        JSONObject body = sent();
        assertEquals("2", body.getString("fileType"));
        assertEquals("2", body.getString("duration"));
        assertTrue(backend.server().lastRequest(SEND).fileParts.contains("file"));
        assertEquals(IXMPPMessage.FileType.VOICE, message(activity, 0).getXmppMessage().getFileType());
    }

    @Test
    public void leavingTheChatWhileRecordingSendsNothingWhenTheTimeLimitPasses() throws Exception {
        backend.serve(SEND, "{\"code\":200}");
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        final ChatActivity activity = openChat("u-2", "Bob");
        activity.findViewById(R.id.btn_voice).performClick();
        long down = SystemClock.uptimeMillis();
        touch(activity.findViewById(R.id.btn_yuyin), down, down, MotionEvent.ACTION_DOWN);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // the user leaves the screen mid-recording; the 60 s limit passes
        opened.get(0).pause();
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        Thread.sleep(500);
        assertNull(backend.server().lastRequest(SEND));
        assertEquals(0, list(activity).getAdapter().getCount());
    }

    @Test
    public void aMessageIsForwardedToAnotherChat() throws Exception {
        backend.serve(SEND, "{\"code\":200}");
        // an earlier conversation with Cat, to forward to
        XMPPMessageWapper earlier = new XMPPMessageWapper(IXMPPMessage.Direction.IN, new Date());
        earlier.getXmppMessage().setFromId("u-3");
        earlier.getXmppMessage().setReceiver("u-1");
        earlier.getXmppMessage().setBody("meow");
        UnreadCountStore.saveChatMessage(app, SessionManager.getSession(app), "u-1", null, earlier, 0, "Cat");

        final ChatActivity activity = openChat("u-2", "Bob");
        type(activity, "see you");
        Await.until(() -> list(activity).getAdapter().getCount() == 1
                && message(activity, 0).getSendStatus() == AudioFileHelper.SendStatus.SENDED);

        // long press, "Forward", pick the message, tap forward
        row(activity, 0).findViewById(R.id.tv_right_text).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_three).performClick();
        row(activity, 0).performClick();
        activity.findViewById(R.id.tv_forward).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ForwardActivity.class.getName(), pick.intent.getComponent().getClassName());

        // the user picks Cat's conversation
        ForwardActivity forward = Robolectric.buildActivity(ForwardActivity.class, pick.intent).setup().get();
        ListView chats = (ListView) forward.findViewById(R.id.listview);
        assertEquals(2, chats.getAdapter().getCount());
        int cat = ((TextView) chats.getAdapter().getView(0, null, chats)).getText().toString().equals("Cat") ? 0 : 1;
        assertEquals("Cat", ((TextView) chats.getAdapter().getView(cat, null, chats)).getText().toString());
        chats.performItemClick(null, cat, 0);
        shadowOf(activity).receiveResult(pick.intent, shadowOf(forward).getResultCode(), shadowOf(forward).getResultIntent());

        Await.until(() -> sendCount() == 2 && list(activity).getAdapter().getCount() > 0
                && message(activity, list(activity).getAdapter().getCount() - 1).getSendStatus()
                == AudioFileHelper.SendStatus.SENDED);
        JSONObject body = sent();
        assertEquals("u-3", body.getString("receiver"));
        assertEquals("see you", body.getString("message"));
    }
}
