package com.zebra.android.service;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;

import com.zebra.android.R;

import java.io.File;

import app.http.OkHttpUtils;
import app.http.ProgressListener;

/**
 * Downloads a new version's APK (the update dialog starts it), shows the progress in a
 * notification and opens the installer when the file is complete. SettingActivity asks whether it
 * is running before it checks for a version again.
 */
public class DownloadService extends IntentService {

    public static final String EXTRA_URL = "extra_url";
    public static final String EXTRA_NAME = "extra_name";
    /** The APK's name in the download folder; a new download replaces it. */
    static final String APK_NAME = "zebra-update.apk";

    private static final String CHANNEL_ID = "download";
    private static final int NOTIFICATION_ID = 0x646c;

    private NotificationManager notificationManager;

    public DownloadService() {
        super("DownloadService");
    }

    public static void start(Context context, String url, String versionName) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_NAME, versionName);
        context.startService(intent);
    }

    /**
     * Where the APK goes: the app's external download folder, or its own files when there is no
     * external storage.
     */
    static File apkFile(Context context) {
        File dir = context.getExternalFilesDir("download");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "download");
        }
        dir.mkdirs();
        return new File(dir, APK_NAME);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.download_channel), NotificationManager.IMPORTANCE_LOW));
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent != null ? intent.getStringExtra(EXTRA_URL) : null;
        if (url == null) {
            return;
        }
        final String title = getString(R.string.download_title, intent.getStringExtra(EXTRA_NAME));
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setProgress(100, 0, true);
        notificationManager.notify(NOTIFICATION_ID, builder.build());

        File file = apkFile(this);
        int size = 0;
        try {
            size = OkHttpUtils.downloadFile(url, null, null, file.getAbsolutePath(), new ProgressListener() {
                private int shown = -1;

                @Override
                public void onProgress(long sent, long total) {
                    int percent = total > 0 ? (int) (sent * 100 / total) : 0;
                    // One update per percent keeps the notification manager from being flooded.
                    if (percent != shown) {
                        shown = percent;
                        builder.setProgress(100, percent, false);
                        notificationManager.notify(NOTIFICATION_ID, builder.build());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (size > 0) {
            notificationManager.cancel(NOTIFICATION_ID);
            install(file);
        } else {
            builder.setOngoing(false)
                    .setProgress(0, 0, false)
                    .setContentText(getString(R.string.download_failed));
            notificationManager.notify(NOTIFICATION_ID, builder.build());
        }
    }

    private void install(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
