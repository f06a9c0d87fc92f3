package update;

import android.app.Activity;
import android.text.TextUtils;

import com.zebra.android.R;
import com.zebra.android.bo.UpdateInfo;
import com.zebra.android.service.DownloadService;

import alert.ConfirmDialog;
import app.dialog.DialogBuilder;
import common.ScreenUtils;

/**
 * Offers the newer version that a version check found: its name and what it brings, with
 * "Update" (DownloadService fetches and opens the APK) and "Later". When the check found no
 * version newer than the running one, it only says so, unless it was asked to stay silent.
 */
public class UpdateDialog {

    private final Activity activity;
    private final UpdateInfo info;
    private final boolean silent;

    /**
     * @param silent true for checks the user did not ask for: then nothing is shown when this is
     *               the newest version
     */
    public UpdateDialog(Activity activity, UpdateInfo info, boolean silent) {
        this.activity = activity;
        this.info = info;
        this.silent = silent;
    }

    /**
     * Whether the info names a version newer than the running one that can be downloaded.
     */
    public boolean isNewer() {
        return info != null && !TextUtils.isEmpty(info.getUrl())
                && info.getVersionCode() > ScreenUtils.getVersionCode(activity);
    }

    public void display() {
        if (activity.isFinishing()) {
            return;
        }
        if (!isNewer()) {
            if (!silent) {
                ScreenUtils.showToast(activity, R.string.newest_version);
            }
            return;
        }
        DialogBuilder builder = new DialogBuilder(activity);
        String name = info.getVersionName() != null ? info.getVersionName() : "";
        builder.setTitle(activity.getString(R.string.update_title, name));
        builder.setText(!TextUtils.isEmpty(info.getDescription()) ? info.getDescription()
                : activity.getString(R.string.update_default_description));
        // The dialog's confirm button is labelled by setMessage, its cancel button by
        // setConfirmText.
        builder.setMessage(activity.getString(R.string.update_now));
        builder.setConfirmText(activity.getString(R.string.update_later));
        if (info.isForce()) {
            builder.makeNotCancelable();
        }
        builder.getDialog().setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(ConfirmDialog dialog) {
                dialog.dismiss();
                DownloadService.start(activity, info.getUrl(), name);
                ScreenUtils.showToast(activity, R.string.download_started);
            }
        });
        builder.show();
    }
}
