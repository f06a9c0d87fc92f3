package com.zebra.android.user;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zebra.android.R;
import com.zebra.android.bo.ContactUser;
import com.zebra.android.data.user.FriendDao;
import com.zebra.android.util.ImageLoaderHelper;

import session.Session;

/**
 * Rows of stored friends from a FriendDao cursor: picture, the shown name (remark, else name) and
 * the user name under it when a remark hides it.
 */
class SearchResultAdapter extends CursorAdapter {

    private final Activity activity;
    @SuppressWarnings("unused")
    private final Session session;

    public SearchResultAdapter(Activity activity, Session session, Cursor cursor) {
        super(activity, cursor, 0);
        this.activity = activity;
        this.session = session;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return View.inflate(activity, R.layout.item_friend, null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ContactUser contact = FriendDao.toContactUser(cursor);
        ImageView portrait = (ImageView) view.findViewById(R.id.iv_portrait);
        TextView name = (TextView) view.findViewById(R.id.tv_name);
        TextView detail = (TextView) view.findViewById(R.id.tv_detail);
        ImageLoaderHelper.displayAvatar(activity, portrait, contact.getUser().getUserIconUrl());
        name.setText(contact.getDisplayName());
        String userName = contact.getUser().getUserName();
        if (!TextUtils.isEmpty(contact.getUser().getRemark()) && !TextUtils.isEmpty(userName)) {
            detail.setText(userName);
            detail.setVisibility(View.VISIBLE);
        } else {
            detail.setVisibility(View.GONE);
        }
    }
}
