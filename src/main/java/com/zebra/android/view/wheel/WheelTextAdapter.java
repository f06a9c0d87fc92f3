package com.zebra.android.view.wheel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Gives a {@link WheelView} its rows: each one inflated from the item layout, with the item's text
 * put into the text view of that layout (the layout's root when no text view id is given).
 */
public abstract class WheelTextAdapter {

    protected final Context context;

    private final LayoutInflater inflater;

    private final int itemResource;

    private int itemTextResource;

    /**
     * @param itemResource     the layout of a row
     * @param itemTextResource the id of the row's TextView, or 0 when the row is the TextView
     */
    protected WheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
    }

    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    public View getItemView(int index, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(itemResource, parent, false);
        TextView text = (TextView) (itemTextResource == 0 ? view : view.findViewById(itemTextResource));
        text.setText(getItemText(index));
        return view;
    }
}
