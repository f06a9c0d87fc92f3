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

/**
 * One page of a movement's album: its photos, listed under "photoList".
 */
public class MovementAlbumList implements Parcelable, ParsedResult {
    private List<AlbumPhoto> photos;

    private MovementAlbumList() {
    }

    protected MovementAlbumList(Parcel in) {
        photos = in.createTypedArrayList(AlbumPhoto.CREATOR);
    }

    /**
     * null when the reply had no "photoList" array.
     */
    public List<AlbumPhoto> getPhotos() {
        return photos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(photos);
    }

    public static final Creator<MovementAlbumList> CREATOR = new Creator<MovementAlbumList>() {
        @Override
        public MovementAlbumList createFromParcel(Parcel in) {
            return new MovementAlbumList(in);
        }

        @Override
        public MovementAlbumList[] newArray(int size) {
            return new MovementAlbumList[size];
        }
    };

    /**
     * Each photo goes through AlbumPhoto.jsonFactory.
     */
    public static final ResultCallback jsonParser = new ResultCallback<MovementAlbumList>() {
        @Override
        public MovementAlbumList parse(JSONObject json) throws JSONException {
            MovementAlbumList album = new MovementAlbumList();
            JSONArray array = json.optJSONArray("photoList");
            if (array != null) {
                album.photos = new ArrayList<AlbumPhoto>(array.length());
                for (int i = 0; i < array.length(); i++) {
                    album.photos.add((AlbumPhoto) AlbumPhoto.jsonFactory.parse(array.getJSONObject(i)));
                }
            }
            return album;
        }
    };
}
