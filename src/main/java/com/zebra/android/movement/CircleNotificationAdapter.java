/*
 * Fills notification list rows from a cursor whose CONTENT column holds a JSON object. newView
 * only inflates item_movement_notify. bindView does all the per-row work: it parses CONTENT and
 * fills the title, cover icon and status text from the JSON, and the date from the MESSAGETIME
 * column. The account selection callback is implemented but does nothing.
 */
package com.zebra.android.movement;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import account.AccountCallbacks;
import com.zebra.android.R;
import com.zebra.android.util.DateTextFormatter;
import com.zebra.android.util.ImageLoaderHelper;
import session.Session;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

class CircleNotificationAdapter extends CursorAdapter implements AccountCallbacks.SelectionListener {
	private final String TAG = "CircleNotificationAdapter";
    private final Activity activity;
    @SuppressWarnings("unused")
    private final Session session;

    public CircleNotificationAdapter(Activity activity, Session session, Cursor cursor) {
        super(activity, cursor);
        this.activity = activity;
        this.session = session;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Column indexes are looked up again for every row. The cursor must expose all five
        // columns, because each index is read below without checking it.
        int idIndex = cursor.getColumnIndex("_id");
        int contentIndex = cursor.getColumnIndex("CONTENT");
        int senderNameIndex = cursor.getColumnIndex("SENDERNAME");
        int senderIndex = cursor.getColumnIndex("SENDER");
        int messageTimeIndex = cursor.getColumnIndex("MESSAGETIME");

        @SuppressWarnings("unused")
        String id = cursor.getString(idIndex);
        String content = cursor.getString(contentIndex);
        @SuppressWarnings("unused")
        String senderName = cursor.getString(senderNameIndex);
        @SuppressWarnings("unused")
        String sender = cursor.getString(senderIndex);

        JSONObject data = null;
        // If CONTENT is not valid JSON, the exception is printed and data stays null. The whole
        // bind is then skipped, so a recycled row keeps the texts and icon of the row it last
        // showed.
        try {
            data = new JSONObject(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (data != null) {
            TextView titleText = (TextView) view.findViewById(R.id.tv_title);
            TextView dateText = (TextView) view.findViewById(R.id.tv_date);
            ImageView icon = (ImageView) view.findViewById(R.id.iv_icon);
            TextView statusText = (TextView) view.findViewById(R.id.tv_activity_status);
            ImageView imgRight = (ImageView) view.findViewById(R.id.iv_right);
            // optString returns an empty string for a missing key, so an absent theme or
            // homeImgUrl becomes "" rather than null.
            String activityStatus = data.optString("activityStatus");
            String activityTitle = data.optString("theme"); // theme
            String activityIconUrl = data.optString("homeImgUrl"); // homeImgUrl
            // MESSAGETIME is read as a long and passed to new Date, so it must be milliseconds
            // since the epoch.
            long messageTime = cursor.getLong(messageTimeIndex);
            // 设置时间
            dateText.setText(DateTextFormatter.formatSmartDateTime(activity, new Date(messageTime)));
            // 加载图标
            ImageLoaderHelper.displayCoverOrFallback(activity, icon, activityIconUrl, R.drawable.icon_default_cover);

            // The title is set even when theme is empty, which clears the previous row's title.
            titleText.setText(activityTitle);

            // Only statuses "2", "3" and "4" set the status text; any other value clears it.
            if ("2".equals(activityStatus)) {
                statusText.setText(activity.getString(R.string.i_activity_status_2));
            } else if ("3".equals(activityStatus)) {
                statusText.setText(activity.getString(R.string.i_activity_status_3));
            } else if ("4".equals(activityStatus)) {
                statusText.setText(activity.getString(R.string.i_is_variety_1));
            } else {
                statusText.setText("");
            }
        }

    }

    /**
     * The view is inflated with a null parent, so the layout params on the root of
     * item_movement_notify are dropped and the list applies its defaults.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view =
                View.inflate(activity, R.layout.item_movement_notify, null);
        return view;
    }

	/**
	 * The selection callback is deliberately empty, so account selection changes do not requery or
	 * refresh this adapter.
	 */
	@Override
	public void onSelectionChanged(boolean refreshOnly) {
		
	}

}
