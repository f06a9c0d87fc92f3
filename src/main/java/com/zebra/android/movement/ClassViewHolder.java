/*
 * Holds the root, name text and icon views of one class tab, looking them up once at construction
 * so binding does not search the view tree each time.
 */
package com.zebra.android.movement;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zebra.android.R;

class ClassViewHolder extends RecyclerView.ViewHolder {
    View rootView;
    public TextView nameText;
    public ImageView iconView;

    ClassViewHolder(View v) {
        super(v);
        this.rootView = v;
        nameText=(TextView)rootView.findViewById(R.id.tv_class_name);
        iconView=(ImageView)rootView.findViewById(R.id.iv_class_icon);
    }

    TextView getNameText() {
        return nameText;
    }
}
