package com.zebra.android.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zebra.android.R;
import com.zebra.android.bo.User;
import com.zebra.android.bo.UserBackgroundInfo;
import com.zebra.android.bo.UserIconInfo;
import com.zebra.android.ui.base.DialogActivityBase;
import com.zebra.android.util.ImageLoaderHelper;
import com.zebra.android.view.ImageTextItemView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.account.EventPoster;
import app.account.SessionManager;
import app.account.SessionManager2;
import app.api.AuthApi;
import app.http.RequestResult;
import common.ScreenUtils;
import session.Session;

/**
 * 个人资料: the signed-in user edits their own profile. Each change is sent on its own (the
 * avatar and the background as uploads, the phone number through RegisterBindActivity, the rest
 * as one field each), then written into the session's user; the screens that show the user hear
 * of it through a UserEvent.
 */
public class PersonalInfoSetActivity extends DialogActivityBase implements View.OnClickListener {

    /** The server's field names for updateUserInfo. */
    static final String FIELD_NAME = "userName";
    static final String FIELD_GENDER = "gender";
    static final String FIELD_AREA = "area";
    static final String FIELD_ME_DATA = "meData";

    private static final String GENDER_MALE = "male";
    private static final String GENDER_FEMALE = "female";

    private static final int REQUEST_ICON = 1;
    private static final int REQUEST_BACKGROUND = 2;
    private static final int REQUEST_PHONE = 3;

    private Session session;
    private User user;
    private ImageView portraitView;
    private ImageTextItemView nameItem;
    private ImageTextItemView genderItem;
    private ImageTextItemView areaItem;
    private ImageTextItemView meDataItem;
    private ImageTextItemView phoneItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info_set);
        session = SessionManager.getSession(this);
        user = SessionManager2.getUser(session);
        if (user == null) {
            finish();
            return;
        }
        portraitView = (ImageView) findViewAndClick(R.id.iv_portrait, this);
        findViewAndClick(R.id.it_background, this);
        nameItem = (ImageTextItemView) findViewAndClick(R.id.it_name, this);
        genderItem = (ImageTextItemView) findViewAndClick(R.id.it_gender, this);
        areaItem = (ImageTextItemView) findViewAndClick(R.id.it_area, this);
        meDataItem = (ImageTextItemView) findViewAndClick(R.id.it_medata, this);
        phoneItem = (ImageTextItemView) findViewAndClick(R.id.it_phone, this);
        showUser();
    }

    private void showUser() {
        ImageLoaderHelper.displayAvatar(this, portraitView, user.getUserIconUrlSmall());
        nameItem.setRightText(user.getUserName());
        genderItem.setRightText(GENDER_FEMALE.equals(user.getGender()) ? getString(R.string.gender_female)
                : GENDER_MALE.equals(user.getGender()) ? getString(R.string.gender_male) : "");
        areaItem.setRightText(user.getArea());
        meDataItem.setRightText(user.getMeData());
        phoneItem.setRightText(TextUtils.isEmpty(user.getTelnumber()) ? ""
                : "+" + user.getAreaCode() + " " + user.getTelnumber());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_portrait) {
            pickImage(REQUEST_ICON);
        } else if (id == R.id.it_background) {
            pickImage(REQUEST_BACKGROUND);
        } else if (id == R.id.it_name) {
            editText(R.string.info_name, FIELD_NAME, user.getUserName());
        } else if (id == R.id.it_gender) {
            chooseGender();
        } else if (id == R.id.it_area) {
            editText(R.string.info_area, FIELD_AREA, user.getArea());
        } else if (id == R.id.it_medata) {
            editText(R.string.info_medata, FIELD_ME_DATA, user.getMeData());
        } else if (id == R.id.it_phone) {
            RegisterBindActivity.startForResult(this, user, REQUEST_PHONE);
        }
    }

    private void pickImage(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, getString(R.string.info_pick_picture)), requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_PHONE) {
            // RegisterBindActivity has written the number into the session's user.
            User updated = SessionManager2.getUser(session);
            if (updated != null) {
                user = updated;
            }
            showUser();
        } else if ((requestCode == REQUEST_ICON || requestCode == REQUEST_BACKGROUND) && data.getData() != null) {
            upload(data.getData(), requestCode == REQUEST_ICON);
        }
    }

    /**
     * Asks for a new text value of a field, then saves it.
     */
    private void editText(int titleRes, final String field, String value) {
        View view = View.inflate(this, R.layout.dialog_edit_text, null);
        final EditText edit = (EditText) view.findViewById(R.id.et_input);
        edit.setText(value);
        edit.setSelection(edit.getText().length());
        new AlertDialog.Builder(this)
                .setTitle(titleRes)
                .setView(view)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = edit.getText().toString().trim();
                        if (FIELD_NAME.equals(field) && TextUtils.isEmpty(text)) {
                            ScreenUtils.showToast(context, R.string.info_name_empty);
                            return;
                        }
                        saveField(field, text);
                    }
                })
                .show();
    }

    private void chooseGender() {
        final String[] values = {GENDER_MALE, GENDER_FEMALE};
        new AlertDialog.Builder(this)
                .setTitle(R.string.info_gender)
                .setItems(new String[] {getString(R.string.gender_male), getString(R.string.gender_female)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                saveField(FIELD_GENDER, values[which]);
                            }
                        })
                .show();
    }

    private void saveField(final String field, final String value) {
        final String userId = user.getUserId();
        showLoading("");
        new AsyncTask<Void, Void, RequestResult>() {
            @Override
            protected RequestResult doInBackground(Void... params) {
                return AuthApi.updateUserInfo(context, userId, field, value);
            }

            @Override
            protected void onPostExecute(RequestResult result) {
                if (isFinishing()) {
                    return;
                }
                dismissLoading();
                if (result != null && result.isSuccess()) {
                    if (FIELD_NAME.equals(field)) {
                        user.setUserName(value);
                    } else if (FIELD_GENDER.equals(field)) {
                        user.setGender(value);
                    } else if (FIELD_AREA.equals(field)) {
                        user.setArea(value);
                    } else if (FIELD_ME_DATA.equals(field)) {
                        user.setMeData(value);
                    }
                    userChanged();
                } else {
                    showError(result);
                }
            }
        }.execute();
    }

    /**
     * Copies the picked picture into the cache (a content address can't be sent as a file), then
     * uploads it.
     */
    private void upload(final Uri uri, final boolean icon) {
        final String userId = user.getUserId();
        showLoading("");
        new AsyncTask<Void, Void, RequestResult>() {
            @Override
            protected RequestResult doInBackground(Void... params) {
                File file = new File(getCacheDir(), icon ? "upload_icon.jpg" : "upload_background.jpg");
                try {
                    copy(uri, file);
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
                RequestResult result = icon ? AuthApi.setUserIcon(context, userId, file)
                        : AuthApi.setUserBackground(context, userId, file);
                file.delete();
                return result;
            }

            @Override
            protected void onPostExecute(RequestResult result) {
                if (isFinishing()) {
                    return;
                }
                dismissLoading();
                if (result != null && result.isSuccess()) {
                    if (result.getData() instanceof UserIconInfo) {
                        UserIconInfo info = (UserIconInfo) result.getData();
                        user.setUserIconUrl(info.getUserIconUrl());
                        user.setUserIconUrlSmall(info.getUserIconUrlSmall());
                    } else if (result.getData() instanceof UserBackgroundInfo) {
                        user.setUserBgUrl(((UserBackgroundInfo) result.getData()).getUserBgUrl());
                    }
                    userChanged();
                } else {
                    showError(result);
                }
            }
        }.execute();
    }

    private void copy(Uri uri, File file) throws IOException {
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("no stream for " + uri);
        }
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    private void userChanged() {
        SessionManager2.updateUser(session, user);
        EventPoster.getInstance().postUser(SessionManager2.getSession(session));
        showUser();
    }

    private void showError(RequestResult result) {
        if (result != null && !TextUtils.isEmpty(result.getText())) {
            ScreenUtils.showToast(this, result.getText());
        } else if (result == null) {
            ScreenUtils.showToast(this, R.string.common_loading_no_service);
        } else {
            ScreenUtils.showToast(this, R.string.operation_fail);
        }
    }
}
