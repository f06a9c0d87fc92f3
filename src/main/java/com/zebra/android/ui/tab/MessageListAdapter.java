package com.zebra.android.ui.tab;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zebra.android.R;
import com.zebra.android.data.SessionTable.SessionColumns;
import com.zebra.android.data.user.CircleNoticeStore;
import com.zebra.android.data.user.DynamicNoticeStore;
import com.zebra.android.data.user.VerifyNoticeStore;
import com.zebra.android.util.ImageLoaderHelper;
import com.zebra.android.xmpp.ExpressionResources;
import com.zebra.android.xmpp.XMPPMessageWapper;

import org.json.JSONException;
import org.json.JSONObject;

import session.Session;

/**
 * The rows of the conversation list (IMFragment), from UnreadCountStore's cursor: the contact's or
 * group's name (or the kind of notice), the last message, its time and the unread count.
 */
public class MessageListAdapter extends CursorAdapter {

    private final Session session;

    public MessageListAdapter(Context context, Session session, Cursor cursor) {
        super(context, cursor, 0);
        this.session = session;
    }

    private static final class ViewHolder {
        ImageView avatar;
        TextView name;
        TextView message;
        TextView time;
        TextView unread;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_message_list, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.avatar = (ImageView) view.findViewById(R.id.iv_avatar);
        holder.name = (TextView) view.findViewById(R.id.tv_name);
        holder.message = (TextView) view.findViewById(R.id.tv_message);
        holder.time = (TextView) view.findViewById(R.id.tv_time);
        holder.unread = (TextView) view.findViewById(R.id.tv_unread);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        int checkMsgType = cursor.getInt(cursor.getColumnIndex(SessionColumns.CHECK_MSG_TYPE));
        String messageType = cursor.getString(cursor.getColumnIndex(SessionColumns.MESSAGE_TYPE));
        String groupId = cursor.getString(cursor.getColumnIndex(SessionColumns.GROUP_ID));
        String lastMessage = cursor.getString(cursor.getColumnIndex(SessionColumns.LAST_MESSAGE));

        String name;
        if (checkMsgType == CircleNoticeStore.CHECK_MSG_TYPE) {
            name = context.getString(R.string.im_circle_notice);
        } else if (checkMsgType == DynamicNoticeStore.CHECK_MSG_TYPE) {
            name = context.getString(R.string.im_dynamic_notice);
        } else if (checkMsgType == VerifyNoticeStore.CHECK_MSG_TYPE) {
            name = context.getString(R.string.im_verify_notice);
        } else if (XMPPMessageWapper.TYPE_ACTIVITY.equals(messageType)) {
            name = context.getString(R.string.activity_message);
        } else if (!TextUtils.isEmpty(groupId)) {
            name = cursor.getString(cursor.getColumnIndex(SessionColumns.GROUP_NAME));
        } else {
            name = cursor.getString(cursor.getColumnIndex(SessionColumns.ROSTER_NAME));
            if (TextUtils.isEmpty(name)) {
                name = cursor.getString(cursor.getColumnIndex(SessionColumns.ROSTER_NUMBER));
            }
        }
        holder.name.setText(name);

        String text = displayText(context, lastMessage);
        if (XMPPMessageWapper.TYPE_ACTIVITY.equals(messageType)) {
            text = movementTheme(text);
        }
        holder.message.setText(ExpressionResources.hasExpressions(text)
                ? ExpressionResources.toSpannable(context, text) : text);

        long time = cursor.getLong(cursor.getColumnIndex(SessionColumns.TIME_STAMP));
        holder.time.setText(time > 0 ? DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS) : "");

        int unread = cursor.getInt(cursor.getColumnIndex(SessionColumns.UNREAD_COUNT));
        holder.unread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        holder.unread.setText(unread > 99 ? "99+" : String.valueOf(unread));

        ImageLoaderHelper.displayAvatar(context, holder.avatar, null);
    }

    /** A movement notice's body is the movement as JSON; a body that is no JSON stays. */
    private static String movementTheme(String body) {
        try {
            return new JSONObject(body).optString("theme");
        } catch (JSONException e) {
            return body;
        }
    }

    /** The last message as the list shows it: verification codes in words. */
    private static String displayText(Context context, String lastMessage) {
        if (lastMessage == null) {
            return "";
        } else if (lastMessage.startsWith("#Request#")) {
            return context.getString(R.string.chat_notice_request, lastMessage.substring("#Request#".length()));
        } else if (lastMessage.startsWith("#Accept#")) {
            return context.getString(R.string.chat_notice_accepted);
        } else if (lastMessage.startsWith("#Deny#")) {
            return context.getString(R.string.chat_notice_denied);
        } else if (lastMessage.startsWith("#NotifyCircle#") || lastMessage.startsWith("#Circle")) {
            int end = lastMessage.indexOf('#', 1);
            String rest = end >= 0 ? lastMessage.substring(end + 1) : lastMessage;
            return rest.startsWith("#") ? rest.substring(rest.indexOf('#', 1) + 1) : rest;
        }
        return lastMessage;
    }
}
