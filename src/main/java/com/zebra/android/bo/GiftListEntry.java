/*
 * Holds a list of gifts together with three server-side counts and builds it from JSON or a
 * Parcel. fromJson copies the counts and runs each element of the "data" array through
 * Gift.PARSER. The counts come straight from the response and are not derived from the list, so
 * they can differ from the list's size. Parcel reading and writing use the same order.
 */
package com.zebra.android.bo;

import android.os.Parcel;
import android.os.Parcelable;

import app.http.ParsedResult;
import app.http.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftListEntry implements Parcelable, ParsedResult {
    private int usefulTotal;
    private int usedTotal;
    private int uselessTotal;
    /**
     * Null when the response has no "data" array.
     */
    private List<Gift> gifts;

    public GiftListEntry() {
        super();
    }

    /**
     * Same order as writeToParcel: three ints, then the typed Gift list through Gift.CREATOR.
     */
    private void readFromParcel(Parcel in) {
        usefulTotal = in.readInt();
        usedTotal = in.readInt();
        uselessTotal = in.readInt();
        gifts = in.createTypedArrayList(Gift.CREATOR);
    }

    public static final Creator<GiftListEntry> CREATOR = new Creator<GiftListEntry>() {
        @Override
        public GiftListEntry createFromParcel(Parcel in) {
            GiftListEntry item = new GiftListEntry();
            item.readFromParcel(in);
            return item;
        }

        @Override
        public GiftListEntry[] newArray(int size) {
            return new GiftListEntry[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(usefulTotal);
        dest.writeInt(usedTotal);
        dest.writeInt(uselessTotal);
        dest.writeTypedList(gifts);
    }

    // PARSER
    public static ResultCallback PARSER = new ResultCallback<GiftListEntry>() {
        @Override
        public GiftListEntry parse(JSONObject jsonObject) throws JSONException {
            return GiftListEntry.fromJson(jsonObject);
        }
    };

    /**
     * 解析json数据
     * <p/>
     * jsonObject
     *
     * @return
     */
    private static GiftListEntry fromJson(JSONObject jsonObject) throws JSONException {
        GiftListEntry item = new GiftListEntry();
        // Missing counts fall back to 0.
        item.usefulTotal = jsonObject.optInt("usefulTotal");
        item.usedTotal = jsonObject.optInt("usedTotal");
        item.uselessTotal = jsonObject.optInt("uselessTotal");

        JSONArray jsonArray = jsonObject.optJSONArray("data");
        if (jsonArray != null) {
            int length = jsonArray.length();
            item.gifts = new ArrayList<>(length);
            for (int i = 0; i < length; i++) {
                // A non-object element throws JSONException and fails the whole list.
                JSONObject jsonGift = jsonArray.getJSONObject(i);
                // The cast is needed because PARSER is a raw ResultCallback; the Gift fields
                // parcelled here exclude enabled and source.
                Gift gift = (Gift) Gift.PARSER.parse(jsonGift);
                item.gifts.add(gift);
            }
        }

        return item;
    }

    public int getUsedTotal() {
        return usedTotal;
    }

    public int getUsefulTotal() {
        return usefulTotal;
    }

    public int getUselessTotal() {
        return uselessTotal;
    }

    public List<Gift> getGifts() {
        return gifts;
    }
}
