package com.zebra.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zebra.android.R;

/**
 * A message in a dialog over whatever is on screen, shown from places without an activity of
 * their own (the core service, the session code). Closing the dialog closes the activity.
 */
public class DialogActivity extends Activity {

    static final String EXTRA_MESSAGE = "dialog_message";

    /**
     * Tells the user that the account was signed in elsewhere and this device was signed out.
     */
    public static void show(Context context) {
        show(context, context.getString(R.string.login_elsewhere));
    }

    public static void show(Context context, String message) {
        Intent intent = new Intent(context, DialogActivity.class);
        intent.putExtra(EXTRA_MESSAGE, message);
        // Callers may be a service or the application.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Tells the user that the inviter's code was bound to the account.
     */
    public static void showInviteSuccess(Context context) {
        show(context, context.getString(R.string.invite_bind_success));
    }

    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String message = getIntent().getStringExtra(EXTRA_MESSAGE);
        if (TextUtils.isEmpty(message)) {
            finish();
            return;
        }
        dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setPositiveButton(R.string.button_ok, null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                finish();
            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
