package com.zebra.android.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.zebra.android.bo.ActivityObject;
import com.zebra.android.bo.ActivityObjectIntroduceImage;
import com.zebra.android.bo.Movement;
import com.zebra.android.data.DataMigration;

import app.account.SessionManager;
import app.account.SessionManager2;
import app.api.ActivityApi;
import app.http.RequestResult;
import app.util.StringHelper;

import java.util.ArrayList;

/**
 * Uploads the local pictures of a movement that was just posted or changed: the cover ("EXTRA_HOME")
 * with uploadActivityCover, numbered 1, and the introduction pictures ("cloudconstant_listdata")
 * with uploadActivityImage, numbered from 2; pictures that are already addresses are skipped. The
 * movement ("cloudconstant_data") was kept as a local movement marked POSTING meanwhile: when every
 * upload succeeds that local copy is dropped, else it is marked FAILED to be sent again; either way
 * posting is free again (DataMigration.isPosting). Then ACTION_UPLOADED goes out through the
 * LocalBroadcastManager with the movement and whether it succeeded ("cloudconstant_type").
 */
public class UploadMovementService extends IntentService {

    public static final String ACTION_UPLOADED = "com.zebra.core.upload.movement";
    public static final String EXTRA_MOVEMENT = "cloudconstant_data";
    public static final String EXTRA_HOME = "EXTRA_HOME";
    public static final String EXTRA_IMAGES = "cloudconstant_listdata";
    public static final String EXTRA_SUCCESS = "cloudconstant_type";

    public UploadMovementService() {
        super("UploadMovementService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Movement movement = intent.getParcelableExtra(EXTRA_MOVEMENT);
        if (movement == null) {
            return;
        }
        String activityId = movement.getActivityId();
        boolean success = true;
        String home = intent.getStringExtra(EXTRA_HOME);
        if (!TextUtils.isEmpty(home) && !StringHelper.isRemotePath(home)) {
            success = isUploaded(ActivityApi.uploadActivityCover(this, home, activityId, 1));
        }
        ArrayList<ActivityObjectIntroduceImage> images = intent.getParcelableArrayListExtra(EXTRA_IMAGES);
        if (images != null) {
            for (int i = 0; i < images.size() && success; i++) {
                String path = images.get(i).getImgUrl();
                if (!TextUtils.isEmpty(path) && !StringHelper.isRemotePath(path)) {
                    success = isUploaded(ActivityApi.uploadActivityImage(this, path, activityId, i + 2));
                }
            }
        }

        String userId = SessionManager2.getUserId(SessionManager.getSession(this));
        if (success) {
            DataMigration.deleteLocal(this, userId, activityId);
        } else {
            movement.setPostStatus(ActivityObject.PostStatus.FAILED);
            DataMigration.updateLocalMovement(this, userId, activityId, movement);
        }

        Intent uploaded = new Intent(ACTION_UPLOADED);
        uploaded.putExtra(EXTRA_MOVEMENT, movement);
        uploaded.putExtra(EXTRA_SUCCESS, success);
        LocalBroadcastManager.getInstance(this).sendBroadcast(uploaded);
    }

    private static boolean isUploaded(RequestResult result) {
        return result != null && result.isSuccess();
    }
}
