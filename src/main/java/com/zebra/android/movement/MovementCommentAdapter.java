/*
 * Fills a ListView with the comments on a movement, one row per comment, and each row holds its
 * own nested ListView of replies. The author shown for a comment is picked in this order: the
 * logged-in user (their name, or the "me" string when the name is empty), then a saved contact,
 * then the name and icon stored on the comment. Rows are not selectable. Instead, the avatar, the
 * reply icon and each reply's text carry the comment or reply as a view tag and share one click
 * listener from the caller, which tells them apart by view id. Reply text is HTML-encoded before
 * it is placed in a format string and parsed with Html.fromHtml.
 */
package com.zebra.android.movement;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zebra.android.R;
import app.account.SessionManager2;
import session.Session;
import com.zebra.android.bo.ContactUser;
import com.zebra.android.bo.MovementComment;
import com.zebra.android.bo.MovementCommentReply;
import com.zebra.android.bo.User;
import com.zebra.android.data.ContactDataHelper;
import com.zebra.android.util.DateTextFormatter;
import com.zebra.android.util.ImageLoaderHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MovementCommentAdapter extends BaseAdapter {
    /**
     * Checked by comment in getView before a new reply adapter is built.
     */
    private final Map<MovementComment, MovementReplyAdapter> replyMap;
    private Activity activity;
    /**
     * Held by reference, not copied; the owner changes this list and then calls
     * notifyDataSetChanged.
     */
    private final List<MovementComment> comments;
    private Session session;
    private View.OnClickListener clickListener;

    public MovementCommentAdapter(Activity mContext, Session session, List<MovementComment> comments, View.OnClickListener listener) {
        this.replyMap = new HashMap<MovementComment, MovementReplyAdapter>();
        this.activity = mContext;
        this.comments = comments;
        this.session = session;
        this.clickListener = listener;

    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returning false for every position means the rows themselves take no clicks; only the child
     * views wired in getView do.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentViewHolder holder;

        // Child views are looked up once per inflated row and kept in a CommentViewHolder stored
        // as the row's tag, so recycled rows reuse it.
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.item_movement_comment, null);

            holder = new CommentViewHolder();
            holder.portraitView = convertView.findViewById(R.id.iv_portrait);
            holder.avatarIcon = (ImageView) holder.portraitView.findViewById(R.id.iv_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_des);
            holder.replyIcon = (ImageView) convertView.findViewById(R.id.icon_reply);
            holder.replyList = (ListView) convertView.findViewById(R.id.reply_list);
            holder.vipIcon = (ImageView) convertView.findViewById(R.id.iv_vip);

            convertView.setTag(holder);
        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }

        MovementComment comment = comments.get(position);

        //整理用户名和头像
        User me = SessionManager2.getUser(session);
        String meId = "";
        if (me != null) {
            meId = me.getUserId();
        }
        // When no user is logged in, me is null and the contact or comment data is used.
        if (me != null && me.getUserId().equals(comment.getUserId())) {
            holder.nameView.setText(TextUtils.isEmpty(me.getUserName()) ?
                    activity.getString(R.string.me) : me.getUserName());
            ImageLoaderHelper.displayBorderedAvatar(activity, holder.avatarIcon,
                    me.getUserIconUrlSmall());
        } else {
            // Contact path: the contact's display name and the contact user's small icon.
            ContactUser contact = ContactDataHelper.getContactUser(activity, session, comment.getUserId());
            if (contact != null) {
                holder.nameView.setText(contact.getDisplayName());
                ImageLoaderHelper.displayBorderedAvatar(activity, holder.avatarIcon,
                        contact.getUser().getUserIconUrlSmall());
            } else {
                holder.nameView.setText(comment.getUserName());
                ImageLoaderHelper.displayBorderedAvatar(activity, holder.avatarIcon,
                        comment.getUserIconUrl());
            }
        }
        // Tags are keyed by view id so the listener can read the comment with
        // getTag(R.id.icon_reply) or getTag(R.id.iv_portrait) without clashing with other tags.
        holder.replyIcon.setTag(R.id.icon_reply, comment);
        holder.replyIcon.setOnClickListener(clickListener);


        holder.contentView.setText(comment.getText());
        holder.portraitView.setTag(R.id.iv_portrait, comment);
        holder.portraitView.setOnClickListener(clickListener);

        // A missing create time is passed to the formatter as 0.
        holder.dateView.setText(DateTextFormatter.formatDateOrMonthDay(activity, comment.getCreateTime() == null ? 0 : comment.getCreateTime().getTime()));

        // Clearing the adapter and item listener keeps a recycled row from showing the replies of
        // the comment it showed before.
        if (comment.getReplies() == null) {

            holder.replyList.setAdapter(null);
            holder.replyList.setOnItemClickListener(null);
        } else {
            MovementReplyAdapter replyAdapter = replyMap.get(comment);

            if (replyAdapter == null) {
                // The authorName parameter receives the current user's id here, or null when no
                // user is logged in.
                replyAdapter = new MovementReplyAdapter(activity, me == null ? null : me.getUserId(), comment.getReplies(), clickListener);
            }
            holder.replyList.setAdapter(replyAdapter);
            // The comment is set as the reply list's tag so a click on one of its replies can find
            // the comment it belongs to.
            holder.replyList.setTag(comment);
        }
        boolean isVip = comment.isVip();

        // INVISIBLE, unlike GONE, keeps the badge's layout space.
        holder.vipIcon.setVisibility(isVip ? View.VISIBLE : View.INVISIBLE);

        return convertView;
    }

    private static class CommentViewHolder {
        View portraitView;
        ImageView avatarIcon;
        TextView nameView;
        TextView contentView;
        TextView dateView;
        ImageView replyIcon;
        ListView replyList;
        ImageView vipIcon;
    }

    /**
     * Lists one comment's replies inside a comment row. It uses the list it is given, so replies
     * added to that list appear after the next redraw.
     */
    private static class MovementReplyAdapter extends BaseAdapter {
        private Activity activity;
        private final List<MovementCommentReply> replies;
        private final View.OnClickListener clickListener;
        private final String authorName;

        public MovementReplyAdapter(Activity mContext, String authorName, List<MovementCommentReply> replies, View.OnClickListener listener) {
            this.activity = mContext;
            this.replies = replies;
            this.clickListener = listener;
            this.authorName = authorName;
        }

        @Override
        public int getCount() {
            return replies.size();
        }

        @Override
        public Object getItem(int position) {
            return replies.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = View.inflate(activity, R.layout.item_movement_comment_reply, null);
            }
            MovementCommentReply reply = replies.get(position);
            TextView textView = (TextView) convertView.findViewById(R.id.text);
            // Two format strings are used. With a target user, the text reads as one user
            // answering another (three arguments); otherwise it has only the author and the text
            // (two arguments).
            if (!TextUtils.isEmpty(reply.getTargetUserId())) {
                textView.setText(Html.fromHtml(activity.getString(R.string.comment_reply_content2, encode(reply.getUserName()),
                        encode(reply.getTargetUserName()), encode(reply.getText()))));
            } else {
                textView.setText(Html.fromHtml(activity.getString(R.string.comment_reply_content1, encode(reply.getUserName()),
                        encode(reply.getText()))));
            }

            // Tagged with the reply so the shared listener, matching R.id.text, can read it back.
            textView.setTag(reply);
            textView.setOnClickListener(clickListener);
            return convertView;
        }

        /**
         * Escapes HTML special characters so names or text containing markup show as plain text
         * after Html.fromHtml; null stays null.
         */
        private static String encode(String text) {
            return text == null ? null : TextUtils.htmlEncode(text);
        }

    }
}
