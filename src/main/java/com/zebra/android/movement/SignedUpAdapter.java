package com.zebra.android.movement;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.account.SessionManager2;
import session.Session;

import com.zebra.android.R;
import com.zebra.android.bo.MovementSignUpUser;
import com.zebra.android.util.ImageLoaderHelper;

import java.util.List;

/**
 * Rows of the users signed up for a movement: portrait, name, ticket type and count. The
 * publisher also sees each user's phone and whether the ticket was checked; a user sees those of
 * their own row only.
 */
public class SignedUpAdapter extends BaseAdapter {

    private final Activity activity;
    private final Session session;
    private final List<MovementSignUpUser> users;
    private final boolean showDetail;

    /**
     * The list is kept, not copied: changes to it show after notifyDataSetChanged.
     *
     * @param showDetail true for the publisher's view, with every user's phone and check status
     */
    public SignedUpAdapter(Activity activity, Session session, List<MovementSignUpUser> users, boolean showDetail) {
        this.activity = activity;
        this.session = session;
        this.users = users;
        this.showDetail = showDetail;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.item_signed_up_user, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MovementSignUpUser user = users.get(position);
        ImageLoaderHelper.displayAvatar(activity, holder.portraitView, user.getIconUrl());
        holder.nameView.setText(user.getUserName());
        holder.ticketView.setText(TextUtils.isEmpty(user.getTicketType()) ? "" : user.getTicketType());
        holder.countView.setText("x" + user.getSignUpNumber());

        boolean own = user.getUserId() != null && user.getUserId().equals(SessionManager2.getUserId(session));
        if (showDetail || own) {
            holder.phoneView.setVisibility(TextUtils.isEmpty(user.getTelNumber()) ? View.GONE : View.VISIBLE);
            holder.phoneView.setText(user.getTelNumber());
            holder.statusView.setVisibility(View.VISIBLE);
            // 0 not checked yet, 1 checked, 2 invalid
            if (user.getCodeStatus() == 1) {
                holder.statusView.setText(R.string.ticket_status_checked);
            } else if (user.getCodeStatus() == 2) {
                holder.statusView.setText(R.string.ticket_status_invalid);
            } else {
                holder.statusView.setText(R.string.ticket_status_unchecked);
            }
        } else {
            holder.phoneView.setVisibility(View.GONE);
            holder.statusView.setVisibility(View.GONE);
        }
        return convertView;
    }

    private static class ViewHolder {
        private final ImageView portraitView;
        private final TextView nameView;
        private final TextView ticketView;
        private final TextView countView;
        private final TextView phoneView;
        private final TextView statusView;

        ViewHolder(View view) {
            portraitView = (ImageView) view.findViewById(R.id.iv_portrait);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            ticketView = (TextView) view.findViewById(R.id.tv_ticket_name);
            countView = (TextView) view.findViewById(R.id.tv_count);
            phoneView = (TextView) view.findViewById(R.id.tv_phone);
            statusView = (TextView) view.findViewById(R.id.tv_status);
        }
    }
}
