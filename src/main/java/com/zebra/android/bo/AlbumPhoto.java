/*
 * Models one photo in an album. It holds server data (ids, URLs, description, creation time),
 * local upload data (local uuid, file path, upload status) and album context (parent id and name,
 * album type, album id, image count). It moves through three paths: a Parcel that writes and reads
 * sixteen values in one fixed order; jsonFactory, which builds a photo from only seven server
 * keys; and readFromJson/writeToJson, which exchange the same fourteen keys. Among these paths,
 * upload status and extraTime travel only through the parcel.
 */
package com.zebra.android.bo;

import android.os.Parcel;
import android.os.Parcelable;

import json.JsonSerializable;

import app.http.ParsedResult;
import app.http.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 相册照片
 */
public class AlbumPhoto implements Parcelable, JsonSerializable, ParsedResult {
    public static final Creator<AlbumPhoto> CREATOR = new Creator<AlbumPhoto>() {
        @Override
        public AlbumPhoto createFromParcel(Parcel in) {
            return new AlbumPhoto(in);
        }

        @Override
        public AlbumPhoto[] newArray(int size) {
            return new AlbumPhoto[size];
        }
    };
    public static final int ALBUM_KIND_0 = 0;
    public static final int ALBUM_KIND_1 = 1;
    public static final int ALBUM_KIND_2 = 2;
    public static final int ALBUM_KIND_3 = 3;

    private String parentId;
    private String parentName;
    private int albumType;//相册类型

    public int getAlbumType() {
        return albumType;
    }

    public void setAlbumType(int albumType) {
        this.albumType = albumType;
    }

    /**
     * -1 marks an id that no reader has set yet. Every JSON path replaces it with optInt, which
     * gives 0 rather than -1 when the key is missing.
     */
    private int photoId = -1;
    private String userId;
    /**
     * Starts at -1 for the same reason, and JSON parsing turns a missing createTime into 0.
     */
    private long createTime = -1;
    private String photoUrl;
    private String photoUrlSmall;
    private String description;
    private String photoUuid;
    private String photoLocalUuid;
    private String filePath;
    /**
     * Starts as NORMAL, which writeToParcel stores as 0; no JSON path sets it.
     */
    private UploadStatus uploadStatus = UploadStatus.NORMAL;

    /**
     * Not part of any JSON path; only the setter and the parcel carry it.
     */
    private long extraTime;

    public enum UploadStatus {
        NORMAL(0),
        UPLOADING(1),
        FAIL(2);
        private int value;

        private UploadStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Maps 0, 1 and 2 back to the constants and throws IllegalArgumentException for any other
         * int. A parcel holding another value therefore fails in readFromParcel instead of
         * yielding null.
         */
        public static UploadStatus fromValue(int value) {
            if (value == NORMAL.value) {
                return NORMAL;
            } else if (value == UPLOADING.value) {
                return UPLOADING;
            } else if (value == FAIL.value) {
                return FAIL;
            }
            throw new IllegalArgumentException();
        }
    }

    /**
     * 图片总数量
     */
    private int imageCount;

    private String albumId;

    public AlbumPhoto() {
    }

    /**
     * The CREATOR routes here, so parcel reading lives only in readFromParcel.
     */
    protected AlbumPhoto(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the contract with readFromParcel. Strings, ints and longs are
        // interleaved (for example, albumType and photoId come before albumId), so moving or
        // adding a value on one side only shifts every later read.
        dest.writeString(parentId);
        dest.writeString(parentName);
        dest.writeInt(albumType);
        dest.writeInt(photoId);
        dest.writeString(albumId);
        dest.writeString(userId);
        dest.writeLong(createTime);
        dest.writeString(photoUrl);
        dest.writeString(photoUrlSmall);
        dest.writeString(description);
        dest.writeString(photoUuid);
        dest.writeString(photoLocalUuid);
        dest.writeString(filePath);
        // Stored as the enum's int value, which readFromParcel turns back through
        // UploadStatus.fromValue.
        dest.writeInt(uploadStatus.getValue());
        dest.writeLong(extraTime);
        dest.writeInt(imageCount);
    }

    protected void readFromParcel(Parcel src) {
        parentId = src.readString();
        parentName = src.readString();
        albumType = src.readInt();
        photoId = src.readInt();
        albumId = src.readString();
        userId = src.readString();
        createTime = src.readLong();
        photoUrl = src.readString();
        photoUrlSmall = src.readString();
        description = src.readString();
        photoUuid = src.readString();
        photoLocalUuid = src.readString();
        filePath = src.readString();
        // Throws for any status int outside 0 to 2, and the remaining fields are never read.
        uploadStatus = UploadStatus.fromValue(src.readInt());
        extraTime = src.readLong();
        imageCount = src.readInt();
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public UploadStatus getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(UploadStatus uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getPhotoId() {
        return photoId;
    }

    public void setPhotoId(int photoId) {
        this.photoId = photoId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getPhotoUrlSmall() {
        return photoUrlSmall;
    }

    public void setPhotoUrlSmall(String photoUrlSmall) {
        this.photoUrlSmall = photoUrlSmall;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPhotoUuid() {
        return photoUuid;
    }

    public void setPhotoUuid(String photoUuid) {
        this.photoUuid = photoUuid;
    }

    public String getPhotoLocalUuid() {
        return photoLocalUuid;
    }

    public void setPhotoLocalUuid(String photoLocalUuid) {
        this.photoLocalUuid = photoLocalUuid;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public long getExtraTime() {
        return extraTime;
    }

    public void setExtraTime(long extraTime) {
        this.extraTime = extraTime;
    }

    public int getImageCount() {
        return imageCount;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }

    /**
     * Lists only the seven server fields, not the album, upload or local-file fields.
     */
    @Override
    public String toString() {
        return "AlbumPhoto{" +
                "photoId='" + photoId + '\'' +
                ", userId='" + userId + '\'' +
                ", createTime=" + createTime +
                ", photoUrl='" + photoUrl + '\'' +
                ", photoUrlSmall='" + photoUrlSmall + '\'' +
                ", description='" + description + '\'' +
                ", photoUuid='" + photoUuid + '\'' +
                '}';
    }

    /**
     * Only for json deserialize
     */
    public static ResultCallback jsonFactory = new ResultCallback() {
        @Override
        public Object parse(final JSONObject dataJsonObj) throws JSONException {
            return parseJson(dataJsonObj);
        }

        // Reads only the seven server keys. Album context, local uuid, file path and image count
        // stay null or 0, and uploadStatus stays NORMAL. Every call creates a new instance and
        // never returns null.
        public ParsedResult parseJson(JSONObject dataJsonObj) throws JSONException {
            AlbumPhoto photo = new AlbumPhoto();
            photo.photoId = dataJsonObj.optInt("photoId");
            photo.userId = dataJsonObj.optString("userId");
            photo.createTime = dataJsonObj.optLong("createTime");
            photo.photoUrl = dataJsonObj.optString("photoUrl");
            photo.photoUrlSmall = dataJsonObj.optString("photoUrlSmall");
            photo.description = dataJsonObj.optString("description");
            photo.photoUuid = dataJsonObj.optString("photoUuid");
            return photo;
        }
    };

    @Override
    public void readFromJson(JSONObject dataJsonObj) throws JSONException {
        // Reads the same fourteen keys that writeToJson writes, so a JSON round trip keeps them.
        // uploadStatus and extraTime are not touched and keep their current values. Missing keys
        // become 0 or empty strings.
        photoId = dataJsonObj.optInt("photoId");
        userId = dataJsonObj.optString("userId");
        createTime = dataJsonObj.optLong("createTime");
        photoUrl = dataJsonObj.optString("photoUrl");
        photoUrlSmall = dataJsonObj.optString("photoUrlSmall");
        description = dataJsonObj.optString("description");
        photoUuid = dataJsonObj.optString("photoUuid");
        photoLocalUuid = dataJsonObj.optString("photoLocalUuid");
        filePath = dataJsonObj.optString("filePath");
        imageCount = dataJsonObj.optInt("imageCount");
        parentId = dataJsonObj.optString("parentId");
        parentName = dataJsonObj.optString("parentName");
        albumType = dataJsonObj.optInt("albumType");
        albumId = dataJsonObj.optString("albumId");
    }

    @Override
    public void writeToJson(JSONObject dataJsonObj) throws JSONException {
        // put with a null string removes its key, and readFromJson then restores that field as an
        // empty string rather than null.
        dataJsonObj.put("photoId", photoId);
        dataJsonObj.put("userId", userId);
        dataJsonObj.put("createTime", createTime);
        dataJsonObj.put("photoUrl", photoUrl);
        dataJsonObj.put("photoUrlSmall", photoUrlSmall);
        dataJsonObj.put("description", description);
        dataJsonObj.put("photoUuid", photoUuid);
        dataJsonObj.put("photoLocalUuid", photoLocalUuid);
        dataJsonObj.put("filePath", filePath);
        dataJsonObj.put("imageCount", imageCount);
        dataJsonObj.put("parentId", parentId);
        dataJsonObj.put("parentName", parentName);
        dataJsonObj.put("albumType", albumType);
        dataJsonObj.put("albumId", albumId);
    }
}
