/*
 * Extends User with a profile's circle scores, album photos, joined activities and circles, and
 * its own interest and label lists. readFromJson, writeToJson, writeToParcel and readFromParcel
 * each call the User version first and then handle the extra fields. The parcel layout is
 * therefore the User block followed by the blocks written here, in a fixed order. infoCreator
 * parses a user object given directly, nestedInfoCreator parses one wrapped under a key, and
 * toUser and the copy constructor convert between the two classes.
 */
package com.zebra.android.bo;

import android.os.Parcel;

import app.http.ParsedResult;
import app.http.ResultCallback;
import util.JsonListUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo extends User {

    /**
     * Rebuilds a UserInfo from the full layout written by writeToParcel here; User.CREATOR would
     * read only the User block and leave the rest of the parcel unread.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel source) {
            return new UserInfo(source);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
    /**
     * Parses a response whose top-level object is the user itself, returning a new UserInfo on
     * each call.
     */
    public static ResultCallback infoCreator = new ResultCallback() {
        @Override
        public Object parse(JSONObject jsonObject) throws JSONException {
            return fromJson(jsonObject);
        }

        public ParsedResult fromJson(JSONObject object) throws JSONException {
            UserInfo info = new UserInfo();
            info.readFromJson(object);
            return info;
        }
    };

    /**
     * Parses a response whose user data sits under "userInfo", falling back to "user_info" when
     * the first key is missing or not an object. When neither holds an object, parse returns null
     * instead of throwing, so callers must check the result.
     */
    public static ResultCallback nestedInfoCreator = new ResultCallback() {
        @Override
        public Object parse(JSONObject jsonObject) throws JSONException {
            return fromJson(jsonObject);
        }

        public ParsedResult fromJson(JSONObject object) throws JSONException {
            JSONObject infoObject = object.optJSONObject("userInfo");
            if (infoObject == null) infoObject = object.optJSONObject("user_info");
            UserInfo user = null;
            if (infoObject != null) {
                user = new UserInfo();
                user.readFromJson(infoObject);

            }
            return user;
        }
    };

    /**
     * 评分信息集合
     */
    private List<CircleScore> circleScores;

    /**
     * 生活点滴相册集合
     */
    private List<AlbumPhoto> albumPhotos;

    /**
     * 参与活动集合，Map key 为活动id，value 为图片地址
     */
    private Map<String, String> activityMap;

    /**
     * 所属圈子集合，Map key 为 圈子id，value 为图片地址
     */
    private Map<String, String> circleMap;

    /**
     * getInterestNames and getLabels are overridden to return these two fields, not the ones
     * User.readFromJson fills. Unlike User, interestNameList keeps entries with any id, and labelList
     * is read from "labelList".
     */
    private List<String> interestNameList;
    private List<Label> labelList;

    public UserInfo() {
    }

    /**
     * Relies on the implicit no-argument User constructor. Calling super(in) instead would also
     * dispatch to the readFromParcel override below, and the parcel would then be read twice.
     */
    protected UserInfo(Parcel in) {
        readFromParcel(in);
    }

    /**
     * 构造
     *
     * @param info 用户数据
     */
    public UserInfo(User info) {
        // Copies field by field. Lists from info are assigned by reference, not copied. The score,
        // album, activity and circle collections of this class stay null.
        setUserId(info.getUserId());
        setUserName(info.getUserName());
        setTelnumber(info.getTelnumber());
        setAreaCode(info.getAreaCode());
        setUserIconUrlSmall(info.getUserIconUrlSmall());
        setUserIconUrl(info.getUserIconUrl());
        setGender(info.getGender());
        setArea(info.getArea());
        setInterest(info.getInterest());
        setMeData(info.getMeData());
        setUserRealName(info.getUserRealName());
        setAlipayAccount(info.getAlipayAccount());
        setWeixinAccount(info.getWeixinAccount());
        setRemark(info.getRemark());
        setUserBgUrl(info.getUserBgUrl());
        setAlbumId(info.getAlbumId());
        setActivityListCount(info.getActivityListCount());
        setExpLevel(info.getExpLevel());
        setInviteCode(info.getInviteCode());
        setInterestShow(info.isInterestShow());
        setStatus(info.getStatus());
        setVip(info.isVip());
        setInterestNames(info.getInterestNames());
        setLabels(info.getLabels());
        // These set the fields behind the overridden getters. When info is a UserInfo, its
        // getInterestNames and getLabels already return its own lists, so both pairs of fields
        // share them. For a plain User they are the lists that User.readFromJson filtered by
        // nonzero id.
        interestNameList = info.getInterestNames();
        labelList = info.getLabels();
        setCollectionCount(info.getCollectionCount());
        setCouponCount(info.getCouponCount());
        setDistributorId(info.getDistributorId());
    }

    @Override
    public void readFromJson(JSONObject jsonObject) throws JSONException {
        // Fills the User fields first, including User's own id-filtered interest lists, which this
        // class's getters then hide.
        super.readFromJson(jsonObject);

        JSONArray scoreArray = jsonObject.optJSONArray("scoreList");
        if (scoreArray != null) {
            circleScores = new ArrayList<>(scoreArray.length());
            for (int i = 0; i < scoreArray.length(); i++) {
                // Each element must be a JSON object, or getJSONObject throws and the whole parse
                // fails. The element itself is parsed by CircleScore.jsonFactory, and its result
                // is cast to CircleScore.
                CircleScore score = (CircleScore) CircleScore.jsonFactory.parse(scoreArray.getJSONObject(i));
                circleScores.add(score);
            }
        } else {
            circleScores = null;
        }

        // "ablumPhotoList" is the key used both here and in writeToJson. Renaming only one side breaks
        // the round trip.
        JSONArray photoArray = jsonObject.optJSONArray("ablumPhotoList");
        if (photoArray != null) {
            albumPhotos = new ArrayList<>(photoArray.length());
            for (int i = 0; i < photoArray.length(); i++) {
                AlbumPhoto photo = (AlbumPhoto) AlbumPhoto.jsonFactory.parse(photoArray.getJSONObject(i));
                albumPhotos.add(photo);
            }
        } else {
            albumPhotos = null;
        }

        JSONArray activityArray = jsonObject.optJSONArray("activityList");
        if (activityArray != null) {
            // LinkedHashMap keeps server order, which writeToJson and writeToParcel then reproduce. A
            // repeated id keeps its first position but takes the last value. Each element needs
            // "id" and "imageurl", or getString throws JSONException and the whole parse fails.
            activityMap = new LinkedHashMap<>();
            for (int i = 0; i < activityArray.length(); i++) {
                String ativityKey = activityArray.getJSONObject(i).getString("id");
                String ativityValue = activityArray.getJSONObject(i).getString("imageurl");
                activityMap.put(ativityKey, ativityValue);
            }
        } else {
            activityMap = null;
        }


        JSONArray circleArray = jsonObject.optJSONArray("circleList");
        if (circleArray != null) {
            // Built like activityMap: keyed by "group_id" with "smalliconurl" as the value, in
            // insertion order, and both keys are required in every element.
            circleMap = new LinkedHashMap<>();
            for (int i = 0; i < circleArray.length(); i++) {
                String circleKey = circleArray.getJSONObject(i).getString("group_id");
                String ativityValue = circleArray.getJSONObject(i).getString("smalliconurl");
                circleMap.put(circleKey, ativityValue);
            }
        } else {
            circleMap = null;
        }

        // Unlike User.readFromJson, every entry is kept whatever its id, and a missing "name" adds
        // an empty string rather than being skipped. For example, [{"id":0,"name":"a"},{"id":3}]
        // gives ["a", ""] here, but User keeps only the second entry, as a label with an empty
        // name.
        JSONArray interestArray = jsonObject.optJSONArray("interestList");
        if (interestArray != null) {
            interestNameList = new ArrayList<>(interestArray.length());
            for (int i = 0; i < interestArray.length(); i++) {
                interestNameList.add(interestArray.getJSONObject(i).optString("name"));
            }
        }else{
            interestNameList = null;
        }

        JSONArray labelArray = jsonObject.optJSONArray("labelList");
        if (labelArray != null) {
            // Labels come from "labelList", not from "interestList" as in User. A missing key
            // leaves getLabels returning null.
            this.labelList = JsonListUtil.parseList(labelArray, Label.class);
        } else {
            this.labelList = null;
        }
    }

    @Override
    public void writeToJson(JSONObject jsonObject) throws JSONException {
        // User keys are written first, so the interestList written at the end of this method can
        // overwrite the one from super.
        super.writeToJson(jsonObject);

        // Null and empty collections are both written as an empty array, so after readFromJson of
        // this output they come back as empty collections, not null. The counter i restarts at 0
        // for each array, which makes put(i++, ...) an append.
        JSONArray scoieArray = new JSONArray();
        int i = 0;
        if (circleScores != null && !circleScores.isEmpty()) {
            for (CircleScore score : circleScores) {
                JSONObject scoreJsonObjet = new JSONObject();
                // Only score, type and type_name are written for each score.
                scoreJsonObjet.put("score", score.getScore());
                scoreJsonObjet.put("type", score.getType());
                scoreJsonObjet.put("type_name", score.getTypeName());
                scoieArray.put(i++, scoreJsonObjet);
            }
        }
        jsonObject.put("scoreList", scoieArray);

        JSONArray albumPhotoArray = new JSONArray();
        i = 0;
        if (albumPhotos != null && !albumPhotos.isEmpty()) {
            for (AlbumPhoto photo : albumPhotos) {
                JSONObject photoJsonObjet = new JSONObject();
                photoJsonObjet.put("photoId", photo.getPhotoId());
                photoJsonObjet.put("userId", photo.getUserId());
                photoJsonObjet.put("createTime", photo.getCreateTime());
                photoJsonObjet.put("photoUrl", photo.getPhotoUrl());
                photoJsonObjet.put("photoUrlSmall", photo.getPhotoUrlSmall());
                photoJsonObjet.put("photoUuid", photo.getPhotoUuid());
                photoJsonObjet.put("description", photo.getDescription());
                albumPhotoArray.put(i++, photoJsonObjet);
            }
        }
        jsonObject.put("ablumPhotoList", albumPhotoArray);

        // Entries come out in the map's iteration order. For a map built by readFromJson or
        // readFromParcel, that is the order in which they were read.
        JSONArray activityArray = new JSONArray();
        i = 0;

        if (activityMap != null && !activityMap.isEmpty()) {
            for (Map.Entry<String, String> map : activityMap.entrySet()) {
                JSONObject activityJsonObjet = new JSONObject();
                activityJsonObjet.put("id", map.getKey());
                activityJsonObjet.put("imageurl", map.getValue());
                activityArray.put(i++, activityJsonObjet);
            }
        }

        jsonObject.put("activityList", activityArray);

        JSONArray circleArray = new JSONArray();
        i = 0;

        if (circleMap != null && !circleMap.isEmpty()) {
            for (Map.Entry<String, String> map : circleMap.entrySet()) {
                JSONObject circleJsonObjet = new JSONObject();
                circleJsonObjet.put("group_id", map.getKey());
                circleJsonObjet.put("smalliconurl", map.getValue());
                circleArray.put(i++, circleJsonObjet);
            }
        }

        jsonObject.put("circleList", circleArray);

        // Only names are written. There is no "labelList" key in this output, so reading it back
        // with readFromJson leaves getLabels null.
        JSONArray interestArray = new JSONArray();
        i = 0;

        if (interestNameList != null && !interestNameList.isEmpty()) {
            for (String name : interestNameList) {
                JSONObject interestJSONObj = new JSONObject();
                interestJSONObj.put("name", name);
                interestArray.put(i++, interestJSONObj);
            }
        }

        // This replaces the interestList already written by super.writeToJson, and its entries carry
        // only "name".
        jsonObject.put("interestList",interestArray);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match readFromParcel exactly, because a Parcel is read by position:
        // first the User block, then scores, photos, activities, circles, interest names and
        // labels.
        super.writeToParcel(dest, flags);
        // Each block is a count followed by that many items. Null and empty both write 0.
        if (circleScores != null && !circleScores.isEmpty()) {
            dest.writeInt(circleScores.size());
            for (CircleScore score : circleScores) {
                // Each score writes its own fields inline with no length prefix, so
                // CircleScore(Parcel) must consume exactly what this writes.
                score.writeToParcel(dest, flags);
            }
        } else {
            dest.writeInt(0);
        }

        if (albumPhotos != null && !albumPhotos.isEmpty()) {
            dest.writeInt(albumPhotos.size());
            for (AlbumPhoto photo : albumPhotos) {
                photo.writeToParcel(dest, flags);
            }
        } else {
            dest.writeInt(0);
        }

        if (activityMap != null && !activityMap.isEmpty()) {
            dest.writeInt(activityMap.size());
            for (Map.Entry<String, String> entry : activityMap.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }
        } else {
            dest.writeInt(0);
        }

        if (circleMap != null && !circleMap.isEmpty()) {
            dest.writeInt(circleMap.size());
            for (Map.Entry<String, String> map : circleMap.entrySet()) {
                dest.writeString(map.getKey());
                dest.writeString(map.getValue());
            }
        } else {
            dest.writeInt(0);
        }


        if(interestNameList != null && !interestNameList.isEmpty()){
            dest.writeInt(interestNameList.size());
            for(String name : interestNameList){
                dest.writeString(name);
            }
        }else{
            dest.writeInt(0);
        }
        // writeTypedList accepts a null list, which createTypedArrayList reads back as null.
        // Unlike the blocks above, an empty label list comes back empty.
        dest.writeTypedList(labelList);
    }

    @Override
    protected void readFromParcel(Parcel source) {
        super.readFromParcel(source);

        // A count of 0 leaves the collection null. An empty collection written by writeToParcel
        // therefore comes back as null, whereas JSON parsing gives an empty one.
        int circleScoreSize = source.readInt();
        if (circleScoreSize > 0) {
            circleScores = new ArrayList<>(circleScoreSize);
            for (int i = 0; i < circleScoreSize; i++) {
                CircleScore score = new CircleScore(source);
                circleScores.add(score);
            }
        } else {
            circleScores = null;
        }

        int albumPhotoSize = source.readInt();
        if (albumPhotoSize > 0) {
            albumPhotos = new ArrayList<>(albumPhotoSize);
            for (int i = 0; i < albumPhotoSize; i++) {
                AlbumPhoto photo = new AlbumPhoto(source);
                albumPhotos.add(photo);
            }
        } else {
            albumPhotos = null;
        }


        int activityMapSize = source.readInt();
        if (activityMapSize > 0) {
            // LinkedHashMap restores activities and circles in the order they were written.
            activityMap = new LinkedHashMap<>();
            for (int i = 0; i < activityMapSize; i++) {
                String activityKey = source.readString();
                String activityValue = source.readString();
                activityMap.put(activityKey, activityValue);
            }
        } else {
            activityMap = null;
        }


        int circleMapSize = source.readInt();
        if (circleMapSize > 0) {
            circleMap = new LinkedHashMap<>();
            for (int i = 0; i < circleMapSize; i++) {
                String circleKey = source.readString();
                String circleValue = source.readString();
                circleMap.put(circleKey, circleValue);
            }
        } else {
            circleMap = null;
        }

        int interestSize = source.readInt();
        if(interestSize > 0){
            interestNameList = new ArrayList<>(interestSize);
            for(int i = 0; i < interestSize; i++){
                interestNameList.add(source.readString());
            }
        }else{
            interestNameList = null;
        }
        labelList = source.createTypedArrayList(Label.CREATOR);
    }


    /**
     * 转换
     *
     * @return 返回用户信息
     */
    public User toUser() {
        // Copies the User-level fields into a plain User, taking interest names from this class's
        // overridden getter. Labels, scores, photos and the two maps are not carried over, so the
        // result's getLabels returns null.
        User user = new User();
        user.setUserId(getUserId());
        user.setUserName(getUserName());
        user.setTelnumber(getTelnumber());
        user.setAreaCode(getAreaCode());
        user.setUserIconUrlSmall(getUserIconUrlSmall());
        user.setUserIconUrl(getUserIconUrl());
        user.setGender(getGender());
        user.setArea(getArea());
        user.setInterest(getInterest());
        user.setMeData(getMeData());
        user.setUserRealName(getUserRealName());
        user.setAlipayAccount(getAlipayAccount());
        user.setWeixinAccount(getWeixinAccount());
        user.setRemark(getRemark());
        user.setUserBgUrl(getUserBgUrl());
        user.setAlbumId(getAlbumId());
        user.setActivityListCount(getActivityListCount());
        user.setExpLevel(getExpLevel());
        user.setInviteCode(getInviteCode());
        user.setInterestShow(isInterestShow());
        user.setStatus(getStatus());
        user.setVip(isVip());
        user.setInterestNames(getInterestNames());
        user.setCollectionCount(getCollectionCount());
        user.setCouponCount(getCouponCount());
        user.setDistributorId(getDistributorId());
        return user;
    }


    /**
     * 获取评分集合
     *
     * @return 评分集合
     */
    public List<CircleScore> getCircleScores() {
        return circleScores;
    }

    /**
     * 设置评分集合
     *
     * @param circleScores 评分集合
     */
    public void setCircleScores(List<CircleScore> circleScores) {
        this.circleScores = circleScores;
    }

    /**
     * 获取生活点滴相册集合
     *
     * @return 生活点滴相册集合
     */
    public List<AlbumPhoto> getAlbumPhotos() {
        return albumPhotos;
    }

    /**
     * 设置生活点滴相册集合
     *
     * @param albumPhotos 生活点滴相册集合
     */
    public void setAlbumPhotos(List<AlbumPhoto> albumPhotos) {
        this.albumPhotos = albumPhotos;
    }

    /**
     * 获取活动参与集合
     *
     * @return 活动参与集合
     */
    public Map<String, String> getActivityMap() {
        // Null when the JSON had no activityList or the parcel count was 0.
        return activityMap;
    }

    /**
     * 设置活动参与集合
     *
     * @param activityMap 活动参与集合
     */
    public void setActivityMap(Map<String, String> activityMap) {
        // Stores the given map as is. writeToJson and writeToParcel iterate it, so its iteration
        // order decides the output order.
        this.activityMap = activityMap;
    }

    /**
     * 获取圈子集合
     *
     * @return 圈子集合
     */
    public Map<String, String> getCircleMap() {
        return circleMap;
    }

    /**
     * 设置圈子集合
     *
     * @param circleMap 圈子集合
     */
    public void setCircleMap(Map<String, String> circleMap) {
        this.circleMap = circleMap;
    }

    @Override
    public List<String> getInterestNames() {
        // Null when the last JSON had no interestList, or after a parcel round trip of an empty
        // list.
        return interestNameList;
    }

    @Override
    public List<Label> getLabels() {
        return labelList;
    }
}
