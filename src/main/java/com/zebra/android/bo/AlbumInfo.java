/*
 * Holds one page of an album's photos decoded from a JSON response. The static PARSER creates an
 * empty instance and passes the object to readFromJson. readFromJson fills the scalar fields, then
 * builds the photo list by handing each element of "photoList" to AlbumPhoto's factory. The
 * getters only read what readFromJson set.
 */
package com.zebra.android.bo;

import app.http.ParsedResult;
import app.http.ResultCallback;
import json.JsonSerializable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumInfo implements JsonSerializable, ParsedResult {
	private String albumId;// 相册的Id
	private List<AlbumPhoto> photos;// 相册包括的照片列表
	private String photoTotal;// 照片总数
	private Long albumUpdateTime;// 相册最后一次更新时间
	private int pageNo;// 当前页数
	private int pageSize;// 每页的数据

	public String getAlbumId() {
		return albumId;
	}

	public List<AlbumPhoto> getPhotos() {
		return photos;
	}

	public String getPhotoTotal() {
		return photoTotal;
	}

	public Long getAlbumUpdateTime() {
		return albumUpdateTime;
	}

	public int getPageNo() {
		return pageNo;
	}

	public int getPageSize() {
		return pageSize;
	}

	@Override
	public void readFromJson(JSONObject json) throws JSONException {
		this.albumId = json.optString("albumId");
		// photoTotal is the only required key here. getString throws JSONException when it is
		// missing, while the opt lookups fall back to an empty string or 0.
		this.photoTotal = json.getString("photoTotal");
		this.albumUpdateTime = json.optLong("albumUpdateTime");
		this.pageNo = json.optInt("pageNo");
		this.pageSize = json.optInt("pageSize");
		JSONArray array = json.optJSONArray("photoList");
		// Without a "photoList" array, photos stays null rather than becoming an empty list, so
		// callers must check for null.
		if (array != null) {
			photos = new ArrayList<AlbumPhoto>();
			JSONObject object = null;
			for (int i = 0; i < array.length(); i++) {
				// getJSONObject throws if an element is not an object, so a single bad entry fails
				// the whole parse.
				object = array.getJSONObject(i);
				AlbumPhoto photo = (AlbumPhoto) AlbumPhoto.jsonFactory.parse(object);
				photos.add(photo);
			}
		}
	}

	@Override
	public void writeToJson(JSONObject json) throws JSONException {
	}

	public static ResultCallback PARSER = new ResultCallback() {

		public ParsedResult parse(JSONObject parser) throws JSONException {
			AlbumInfo albumInfo = new AlbumInfo();
			albumInfo.readFromJson(parser);
			return albumInfo;
		}
	};
}
