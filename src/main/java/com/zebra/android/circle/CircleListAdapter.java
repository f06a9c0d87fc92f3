package com.zebra.android.circle;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zebra.android.R;
import com.zebra.android.bo.CircleInfo;
import com.zebra.android.util.ImageLoaderHelper;

import session.Session;

import java.util.List;

/**
 * Rows of circles: picture, name, member count and description. Reads the caller's list, so every
 * change to that list must be followed by notifyDataSetChanged.
 */
public class CircleListAdapter extends BaseAdapter {

    private final Activity activity;
    @SuppressWarnings("unused")
    private final Session session;
    private final List<CircleInfo> circles;

    public CircleListAdapter(Activity activity, Session session, List<CircleInfo> circles) {
        this.activity = activity;
        this.session = session;
        this.circles = circles;
    }

    @Override
    public int getCount() {
        return circles.size();
    }

    @Override
    public Object getItem(int position) {
        return circles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.item_circle_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CircleInfo circle = circles.get(position);
        ImageLoaderHelper.displayCoverImage(activity, holder.icon, circle.getImageUrl());
        holder.name.setText(circle.getName());
        holder.number.setText(activity.getString(R.string.circle_member_count,
                circle.getMemberCount(), circle.getMaxMemberCount()));
        holder.description.setText(circle.getDescription());
        return convertView;
    }

    static class ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView number;
        final TextView description;

        ViewHolder(View view) {
            icon = (ImageView) view.findViewById(R.id.iv_circle_portrait);
            name = (TextView) view.findViewById(R.id.tv_circle_name);
            number = (TextView) view.findViewById(R.id.tv_circle_number);
            description = (TextView) view.findViewById(R.id.tv_circle_des);
        }
    }
}
