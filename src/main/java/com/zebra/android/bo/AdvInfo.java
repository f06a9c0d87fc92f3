/*
 * Describes one promotional picture: city, type, picture URL, optional target ids or web address,
 * timing and priority. It moves through a Parcel and a JSON callback. Parcel writing and reading
 * list the same thirteen fields in the same order, and the CREATOR rebuilds instances through the
 * no-argument constructor plus readFromParcel. jsonFactory builds an object only when the JSON
 * carries a non-zero picId and a non-empty picUrl; otherwise it yields null.
 */
package com.zebra.android.bo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import app.http.ParsedResult;
import app.http.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推广内容
 */
public class AdvInfo implements Parcelable, ParsedResult {
	public static final int TYPE_1 = 1;
	public static final int TYPE_2 = 2;
	public static final int TYPE_3 = 3;
	/**
	 * Set only through setPriority or a parcel; jsonFactory never reads it.
	 */
	private int priority;
	// 图片id
	private int picId;
	// 城市ID
	private int cityId;
	// 图片类型
	private int type;
	// 图片url
	private String picUrl;
	private String activityId; // 此类型为活动时 对应的活动id
	private String articleId; // 此类型为文章时 对应的文章id
	private String webUrl; // 此类型为网页时 对应的地址
	private long updateTime;
	private int duration;
	private long startTime;
	private long endTime;
	/**
	 * Like priority, filled only by its setter or a parcel, not by jsonFactory.
	 */
	private String extraInfo;

	public int getPicId() {
		return picId;
	}

	public int getCityId() {
		return cityId;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public int getType() {
		return type;
	}

	public String getActivityId() {
		return activityId;
	}

	/**
	 * Parses activityId as a decimal int and falls back to 0 when it is null or not a number. For
	 * example "42" gives 42, and "abc" gives 0 after the stack trace is printed.
	 */
	public int getActivityIdAsInt(){
		int id = 0 ;
		try {
			id = Integer.parseInt(activityId);
		} catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
		}
		return id ;
	}

	public String getArticleId() {
		return articleId;
	}

	/**
	 * Same conversion for articleId, so a result of 0 can come from a missing, an unparsable or a
	 * literal zero id.
	 */
	public int getArticleIdAsInt(){
		int id = 0 ;
		try {
			id = Integer.parseInt(articleId);
		} catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
		}
		return id ;
	}

	public String getWebUrl() {
		return webUrl;
	}

	public int getDuration() {
		return duration;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public void setPicId(int picId) {
		this.picId = picId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	@Override
	public String toString() {
		return "AdvInfo{" +
				"picUrl='" + picUrl + '\'' +
				", updateTime=" + updateTime +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Mirrors writeToParcel field by field: priority first, then three ints, four strings, a long,
	 * an int, two longs and extraInfo last. Changing one order without the other corrupts every
	 * later field.
	 */
	protected void readFromParcel(Parcel source) {
		priority = source.readInt();
		picId = source.readInt();
		cityId = source.readInt();
		type = source.readInt();
		picUrl = source.readString();
		activityId = source.readString();
		articleId = source.readString();
		webUrl = source.readString();
		updateTime = source.readLong();
		duration = source.readInt();
		startTime = source.readLong();
		endTime = source.readLong();
		extraInfo = source.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(priority);
		dest.writeInt(picId);
		dest.writeInt(cityId);
		dest.writeInt(type);
		dest.writeString(picUrl);
		dest.writeString(activityId);
		dest.writeString(articleId);
		dest.writeString(webUrl);
		dest.writeLong(updateTime);
		dest.writeInt(duration);
		dest.writeLong(startTime);
		dest.writeLong(endTime);
		dest.writeString(extraInfo);
	}

	public static final Creator<AdvInfo> CREATOR = new Creator<AdvInfo>() {
		@Override
		public AdvInfo createFromParcel(Parcel in) {
			AdvInfo data = new AdvInfo();
			data.readFromParcel(in);
			return data;
		}

		@Override
		public AdvInfo[] newArray(int size) {
			return new AdvInfo[size];
		}
	};

	public static ResultCallback jsonFactory = new ResultCallback() {

		@Override
		public Object parse(final JSONObject dataJsonObj) throws JSONException {
			return parseJson(dataJsonObj);
		}

		public ParsedResult parseJson(JSONObject dataJsonObj) throws JSONException {
			AdvInfo model = null;
			int picId = dataJsonObj.optInt("picId");
			String picUrl = dataJsonObj.optString("picUrl");
			// Entries lacking a picId or with an empty picUrl yield null, so callers must handle a
			// null result. {"picId":5,"picUrl":""} gives null, while {"picId":5,"picUrl":"a.jpg"}
			// gives an object.
			if (picId != 0 && !TextUtils.isEmpty(picUrl)) {
				model = new AdvInfo();
				model.picId = picId;
				model.cityId = dataJsonObj.optInt("cityId");
				model.type = dataJsonObj.optInt("type");
				model.picUrl = picUrl;
				model.updateTime = dataJsonObj.optLong("updateTime");
				// optString gives empty strings for missing target keys, so getActivityIdAsInt on
				// such an entry returns 0 after a caught exception.
				model.activityId = dataJsonObj.optString("activityId");
				model.articleId = dataJsonObj.optString("articleId");
				model.webUrl = dataJsonObj.optString("webUrl");
				model.duration = dataJsonObj.optInt("duration");
				model.startTime = dataJsonObj.optLong("startTime");
				model.endTime = dataJsonObj.optLong("endTime");
			}
			return model;
		}
	};

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}
