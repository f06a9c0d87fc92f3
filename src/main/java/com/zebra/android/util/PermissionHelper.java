package com.zebra.android.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import com.zebra.android.R;
import app.dialog.DialogBuilder;
import alert.ConfirmDialog;

public class PermissionHelper {
    public static final int REQUEST_CODE_STORAGE = 124;
    public static final int REQUEST_CODE_CAMERA = 126;
    private static final int REQUEST_CODE_PERMISSIONS = 123;

    /**
     * Only the location permission decides whether to ask. When it is granted, phone state and
     * storage are not requested here.
     */
    public static void requestStartupPermissions(Activity activity) {
        if (Build.VERSION.SDK_INT >= 23) {
            final String[] permissions = new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            if (activity.checkSelfPermission(permissions[0]) != (PackageManager.PERMISSION_GRANTED)) {
                activity.requestPermissions(permissions, REQUEST_CODE_PERMISSIONS);
            }
        }
    }

    /**
     * Returns true only when access is already available. A request made here is answered later
     * through onRequestPermissionsResult with REQUEST_CODE_CAMERA, so this call returns false.
     */
    public static boolean checkCameraPermission(Activity activity) {
        boolean hasCameraPermission = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // When a rationale should be shown, only the explanatory dialog appears and no
                // request is made.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
                    activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
                } else {
                    DialogBuilder builder = new DialogBuilder(activity);
                    builder.setText(activity.getString(R.string.allow_to_accessalbum));
                    builder.getDialog().setCancelable(false);
                    builder.setTitle("");
                    builder.hideTitle();
                    builder.getDialog().setConfirmListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm(ConfirmDialog d) {
                            d.dismiss();
                        }
                    });
                    builder.show();
                }
            } else {
                hasCameraPermission = true;
            }
        } else if (!isCameraAvailable()) {
            DialogBuilder builder = new DialogBuilder(activity);
            builder.setText(activity.getString(R.string.allow_to_accessalbum));
            builder.getDialog().setCancelable(false);
            builder.setTitle("");
            builder.hideTitle();
            builder.getDialog().setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm(ConfirmDialog d) {
                    d.dismiss();
                }
            });
            builder.show();
        } else {
            hasCameraPermission = true;
        }
        return hasCameraPermission;
    }

    /**
     * Any exception while opening or configuring counts as unavailable, including a camera held
     * elsewhere. Release has its own try so a failing release does not change the result.
     */
    public static boolean isCameraAvailable() {
        Camera camera = null;
        boolean available = true;
        try {
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            camera.setParameters(parameters);
        } catch (Exception e) {
            available = false;
        }
        if (camera != null) {
            try {
                camera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return available;
    }
}
