/*
 * Holds the detail response for one activity: two share URLs, a Movement and a CircleInfo.
 * jsonParser parses the nested Movement first, then the circle. It then copies the share URLs and
 * several circle fields onto the Movement, so the Movement alone carries them. Finally it fills
 * the Movement's tickets from a top-level ticketList if nothing set them yet. The Parcel form
 * stores the two URLs and both nested objects as they are.
 */
package com.zebra.android.bo;

import android.os.Parcel;
import android.os.Parcelable;

import util.JsonListUtil;

import app.http.ParsedResult;
import app.http.ResultCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态详情
 */
public class MovementInfo implements Parcelable, ParsedResult {
    private String activityShareUrl;
    private String miniProgramShareUrl;
    private Movement movement; //活动详情

    private CircleInfo circleInfo; //圈子详情

    public MovementInfo() {

    }

    /**
     * Order matches writeToParcel; each nested object is read with its own class's loader, and one
     * written as null is read back as null.
     */
    protected MovementInfo(Parcel in) {
        this.activityShareUrl = in.readString();
        this.miniProgramShareUrl = in.readString();
        this.movement = in.readParcelable(Movement.class.getClassLoader());
        this.circleInfo = in.readParcelable(CircleInfo.class.getClassLoader());
    }

    public String getActivityShareUrl() {
        return activityShareUrl;
    }

    public String getMiniProgramShareUrl() {
        return miniProgramShareUrl;
    }

    public Movement getMovement() {
        return movement;
    }

    public CircleInfo getCircleInfo() {
        return circleInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(activityShareUrl);
        dest.writeString(this.miniProgramShareUrl); //小程序分享链接
        // writeParcelable writes a null marker when movement or circleInfo is null.
        dest.writeParcelable(movement, flags);
        dest.writeParcelable(circleInfo, flags);
    }

    public static final Parcelable.Creator<MovementInfo> CREATOR = new Creator<MovementInfo>() {
        @Override
        public MovementInfo createFromParcel(Parcel in) {
            return new MovementInfo(in);
        }

        @Override
        public MovementInfo[] newArray(int size) {
            return new MovementInfo[size];
        }
    };

    public static ResultCallback jsonParser = new ResultCallback() {
        @Override
        public Object parse(JSONObject object) throws JSONException {
            return parseInfo(object);
        }

        public ParsedResult parseInfo(JSONObject jsonObject) throws JSONException {

            MovementInfo info = new MovementInfo();
            // Missing URLs become empty strings, and those empty values are still copied onto the
            // Movement below.
            info.activityShareUrl = jsonObject.optString("activityShareUrl");
            info.miniProgramShareUrl = jsonObject.optString("miniProgramShareUrl");

            // Read as a single object; if it is missing or not an object, movement stays null and
            // the circle and ticket copies below skip it.
            JSONObject jsonActivityDetail = jsonObject.optJSONObject("activityDetailList");
            if (jsonActivityDetail != null) {
                info.movement = (Movement) Movement.JSON_CREATOR.parse(jsonActivityDetail);
                // Overwrites the Movement's share URLs with the top-level values.
                info.movement.setActivityShareUrl(info.getActivityShareUrl());
                info.movement.setMiniProgramShareUrl(info.getMiniProgramShareUrl());
            }

            JSONObject circleJson = jsonObject.optJSONObject("circleInfo");
            if (circleJson != null) {
                // The circle is parsed and kept even when no Movement was parsed.
                info.circleInfo = (CircleInfo) CircleInfo.PARSER.parse(circleJson);
                if (info.movement != null) {
                    // This depends on the Movement step above running first; with circle data but
                    // no movement, nothing is copied.
                    info.movement.setCircleId(info.circleInfo.getId());
                    info.movement.setCircleName(info.circleInfo.getName());
                    info.movement.setCircleImageUrl(info.circleInfo.getImageUrl());
                    info.movement.setPeopleSum(info.circleInfo.getMemberCount());
                    // The count is stored as a string, so 50 becomes "50".
                    info.movement.setMaxCount(String.valueOf(info.circleInfo.getMaxMemberCount()));
                    info.movement.setDescription(info.circleInfo.getDescription());
                }
            }

            // Tickets come from this top-level list only when the Movement parser left them null
            // and the key exists.
            if (info.movement != null && info.movement.tickets == null && jsonObject.has("ticketList")) {
                JSONArray jsonArray = jsonObject.optJSONArray("ticketList");
                info.movement.tickets = JsonListUtil.parseList(jsonArray, MovementTicket.class);
            }

            return info;
        }
    };
}
