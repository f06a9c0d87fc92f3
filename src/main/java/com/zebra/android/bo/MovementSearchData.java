package com.zebra.android.bo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The sort and filter options of a movement class list (RecommendMovementListActivity): the sort
 * order picked in SwitchOrderHelper and the time, currency and price range picked in
 * MovementFilterDialog. A value of 0 means "not chosen"; the list sends the chosen ones with
 * ActivityApi.fetchChosenActivityList (orderId, beginTimeId, currencyType, minPrice, maxPrice).
 */
public class MovementSearchData implements Parcelable {

    /** The sort option index plus one (R.array.movement_list_order); 0 for the default order. */
    public int sortIndex;

    /** 1 any time, 2 within three days, 3 within a week, 4 this weekend; 0 not chosen. */
    public int timeOption;

    /** 1 any currency, 2 RMB, 3 HK dollars; 0 not chosen. */
    public int priceOption;

    /** The lowest price, 0 for no bound. */
    public int minPrice;

    /** The highest price, 0 for no bound. */
    public int maxPrice;

    public MovementSearchData() {
    }

    /**
     * Order must mirror writeToParcel.
     */
    protected MovementSearchData(Parcel in) {
        sortIndex = in.readInt();
        timeOption = in.readInt();
        priceOption = in.readInt();
        minPrice = in.readInt();
        maxPrice = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sortIndex);
        dest.writeInt(timeOption);
        dest.writeInt(priceOption);
        dest.writeInt(minPrice);
        dest.writeInt(maxPrice);
    }

    public static final Creator<MovementSearchData> CREATOR = new Creator<MovementSearchData>() {
        @Override
        public MovementSearchData createFromParcel(Parcel in) {
            return new MovementSearchData(in);
        }

        @Override
        public MovementSearchData[] newArray(int size) {
            return new MovementSearchData[size];
        }
    };
}
