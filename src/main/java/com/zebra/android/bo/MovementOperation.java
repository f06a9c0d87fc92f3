/*
 * Extends ActivityObject with sign-up user fields, a type code, city, class, collection count and
 * a VIP flag. Both JSON methods and both Parcel methods call the superclass first, then handle
 * this class's fields. So in a Parcel the inherited block always comes before these fields.
 * jsonParser creates a blank instance and runs readFromJson. toMovement copies a subset of the
 * fields into a new Movement.
 */
package com.zebra.android.bo;

import android.os.Parcel;
import android.os.Parcelable;

import app.http.ParsedResult;
import app.http.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class MovementOperation extends ActivityObject implements ParsedResult {

    /**
     * The four type codes 1 to 4; readFromJson stores whatever int arrives without checking it
     * against them.
     */
    public static final int TYPE_PENDING_REVIEW = 1;
    public static final int TYPE_SELECTED = 2;
    public static final int TYPE_NOT_SELECTED = 3;
    public static final int TYPE_SELECTION_CANCELLED = 4;

    private String homeImgUrl;
    private String signUpUserId;
    private String signUpUserIconUrl;
    private String signUpUserIconUrlSmall;
    private String signUpUserName;
    private int type;


    private int cityId;
    private String cityName;

    private int collectionTimes;

    private String activityClassName;
    private int activityClassId;

    private boolean isVip;

    public MovementOperation() {
    }

    /**
     * Private and used only by CREATOR; readFromParcel reads the superclass block before these
     * fields.
     */
    private MovementOperation(Parcel in) {
        readFromParcel(in);
    }

    public String getHomeImgUrl() {
        return homeImgUrl;
    }

    public String getSignUpUserId() {
        return signUpUserId;
    }

    public String getSignUpUserIconUrl() {
        return signUpUserIconUrl;
    }

    public String getSignUpUserIconUrlSmall() {
        return signUpUserIconUrlSmall;
    }

    public String getSignUpUserName() {
        return signUpUserName;
    }

    public int getType() {
        return type;
    }

    public int getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public int getCollectionTimes() {
        return collectionTimes;
    }

    public int getActivityClassId() {
        return activityClassId;
    }

    public String getActivityClassName() {
        return activityClassName;
    }

    public boolean isVip() {
        return isVip;
    }

    @Override
    public void readFromJson(JSONObject jsonObject) throws JSONException {
        super.readFromJson(jsonObject);

        // The null fallback makes an absent key give null rather than the empty string that
        // single-argument optString returns.
        this.homeImgUrl = jsonObject.optString("homeImgUrl", null);
        this.signUpUserId = jsonObject.optString("signUpUserId", null);
        this.signUpUserIconUrl = jsonObject.optString("signUpUserIconUrl", null);
        this.signUpUserIconUrlSmall = jsonObject.optString("signUpUserIconUrlSmall", null);
        this.signUpUserName = jsonObject.optString("signUpUserName", null);
        // The only required key: getInt throws when type is missing or not numeric, which fails
        // this operation and any page being parsed around it.
        this.type = jsonObject.getInt("type");
        this.cityId = jsonObject.optInt("cityId");
        this.cityName = jsonObject.optString("cityName", null);
        this.activityClassName = jsonObject.optString("activityClassName", null);
        this.activityClassId = jsonObject.optInt("activityClassId");
        this.collectionTimes = jsonObject.optInt("collectionTimes");
        // True only for exactly 1.
        this.isVip = jsonObject.optInt("isVip") == 1;
    }

    @Override
    public void writeToJson(JSONObject dest) throws JSONException {
        super.writeToJson(dest);

        // put with a null value removes the key, and readFromJson's null fallbacks turn the
        // missing key back into null.
        dest.put("homeImgUrl", homeImgUrl);
        dest.put("signUpUserId", signUpUserId);
        dest.put("signUpUserIconUrl", signUpUserIconUrl);
        dest.put("signUpUserIconUrlSmall", signUpUserIconUrlSmall);
        dest.put("signUpUserName", signUpUserName);
        dest.put("type", type);


        dest.put("cityId", cityId);
        dest.put("cityName", cityName);
        dest.put("activityClassName", activityClassName);
        dest.put("activityClassId", activityClassId);
        dest.put("collectionTimes", collectionTimes);
        dest.put("isVip", isVip);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    protected void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        this.homeImgUrl = source.readString();
        this.signUpUserId = source.readString();
        this.signUpUserIconUrl = source.readString();
        this.signUpUserIconUrlSmall = source.readString();
        this.signUpUserName = source.readString();
        this.type = source.readInt();
        this.cityId = source.readInt();
        this.cityName = source.readString();
        this.activityClassName = source.readString();
        this.activityClassId = source.readInt();
        this.collectionTimes = source.readInt();
        // The VIP flag travels as the int 1 or 0, as writeToParcel writes it.
        this.isVip = source.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.homeImgUrl);
        dest.writeString(this.signUpUserId);
        dest.writeString(this.signUpUserIconUrl);
        dest.writeString(this.signUpUserIconUrlSmall);
        dest.writeString(this.signUpUserName);
        dest.writeInt(this.type);
        dest.writeInt(this.cityId);
        dest.writeString(this.cityName);
        dest.writeString(this.activityClassName);
        dest.writeInt(this.activityClassId);
        dest.writeInt(this.collectionTimes);
        dest.writeInt(this.isVip ? 1 : 0);
    }

    /**
     * MovementOperationPageListEntry passes this to createTypedArrayList to rebuild its list.
     */
    public static final Parcelable.Creator<MovementOperation> CREATOR = new Creator<MovementOperation>() {
        @Override
        public MovementOperation createFromParcel(Parcel in) {
            return new MovementOperation(in);
        }

        @Override
        public MovementOperation[] newArray(int size) {
            return new MovementOperation[size];
        }
    };

    public static ResultCallback jsonParser = new ResultCallback() {
        @Override
        public Object parse(JSONObject object) throws JSONException {
            return parseOperation(object);
        }

        // Throws when type is missing, as readFromJson requires it.
        public ParsedResult parseOperation(JSONObject jsonObject) throws JSONException {
            MovementOperation operation = new MovementOperation();
            operation.readFromJson(jsonObject);
            return operation;
        }
    };

    /**
     * Copies the activity id, theme, image, address, post status, close, end and start times,
     * coordinates, class and VIP flag. The sign-up user, type, city and collection count are not
     * carried over.
     */
    public Movement toMovement() {
        Movement movement = new Movement();
        movement.setActivityId(getActivityId());
        movement.setTheme(getTheme());
        movement.setHomeImgUrl(homeImgUrl);
        movement.setAddress(getAddress());
        movement.setPostStatus(getPostStatus());
        movement.setCloseTime(getCloseTime());
        movement.setEndTime(getEndTime());
        movement.setLatitude(getLatitude());
        movement.setLongitude(getLongitude());
        movement.setActivityClassId(activityClassId);
        movement.setActivityClassName(activityClassName);
        movement.setStartingTime(getStartingTime());
        // This object's VIP flag becomes the Movement's publisher-VIP flag.
        movement.setPublisherVip(isVip());

        return movement;
    }
}
