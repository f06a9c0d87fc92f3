package com.zebra.android.bo;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zebra.android.R;

import app.http.ParsedResult;
import app.http.ResultCallback;
import json.JsonSerializable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人用户信息。
 */
public class User implements Parcelable, JsonSerializable, ParsedResult {

    /**
     * Response parser hook. parse delegates to fromJson below, which fills a fresh User, so every
     * call returns a new instance.
     */
    public static ResultCallback jsonCreator = new ResultCallback() {
        @Override
        public Object parse(JSONObject jsonObject) throws JSONException {
            return fromJson(jsonObject);
        }

        public ParsedResult fromJson(JSONObject object) throws JSONException {
            User user = new User();
            user.readFromJson(object);
            return user;
        }
    };

    /**
     * Values of status, as read from "status" or "isConcern" in readFromJson. When both keys are
     * absent, status is 0, which is NOT_FOLLOWING.
     */
    public static class Codes {

        // 未关注
        public static final int NOT_FOLLOWING = 0;

        // 已关注
        public static final int FOLLOWING = 1;

        // 相互关注
        public static final int MUTUAL_FOLLOWING = 2;

        // 本人
        public static final int SELF = 3;
    }

    /**
     * Rebuilds a User by reading fields in the exact order writeToParcel writes them.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
    private String userId;

    /**
     * 用户名
     */
    private String userName;

    /**
     * 电话号码
     */
    private String telnumber;

    /**
     * 电话区域号
     */
    private String areaCode;

    /**
     * 用户头像缩略图URL
     */
    private String userIconUrlSmall;

    /**
     * 用户大头像URL
     */
    private String userIconUrl;

    /**
     * 用户性别
     */
    private String gender;

    /**
     * 用户所在区域
     */
    private String area;

    /**
     * 用户兴趣
     */
    private String interest;

    /**
     * 用户身上数据
     */
    private String meData;
    /**
     * 实名
     */
    private String userRealName;
    /**
     * 支付宝账号
     */
    private String alipayAccount;
    /**
     * 微信账号
     */
    private String weixinAccount;
    /**
     * 备注名
     */
    private String remark;
    /**
     * 用户背景图
     */
    private String userBgUrl;

    /**
     * 上传图片相册ID
     */
    private String albumId;
    /**
     * 用户参与活动数量
     */
    private int activityListCount;
    /**
     * 经验值等级
     */
    private int expLevel;
    /**
     * 邀请码
     */
    private String inviteCode;
    /**
     * 兴趣是否显示   0不显示 1显示
     */
    private boolean interestShow;
    /**
     * 用户状态 {@link Codes}
     */
    private int status;

    /**
     * 分销商ID
     */
    private int distributorId;

    /**
     * 是否是vip用户
     */
    private boolean vip;

    /**
     * Used by jsonCreator and by UserInfo. Every field starts null, 0 or false until readFromJson or a
     * setter fills it.
     */
    public User() {
    }

    protected User(Parcel in) {
        readFromParcel(in);
    }

    /**
     * 获取用户背景
     *
     * @return 用户背景
     */
    public String getUserBgUrl() {
        return userBgUrl;
    }

    /**
     * 设置用户背景
     *
     * @param userBgUrl 用户背景
     */
    public void setUserBgUrl(String userBgUrl) {
        this.userBgUrl = userBgUrl;
    }

    /**
     * 设置相册id
     *
     * @param albumId 相册id
     */
    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    /**
     * 获取用户ID
     *
     * @return 用户ID
     */
    public String getUserId() {
        return userId;
    }

    /**
     * 设置用户ID
     *
     * @param userId 用户ID
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * 获取用户名
     *
     * @return 用户名
     */
    public String getUserName() {
        return userName;
    }

    /**
     * Another name of getUserName.
     */
    public String getName() {
        return userName;
    }

    /**
     * 设置用户名
     *
     * @param userName 用户名
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * 获取电话号码
     *
     * @return 电话号码
     */
    public String getTelnumber() {
        return telnumber;
    }

    /**
     * 设置电话号码
     *
     * @param telnumber 电话号码
     */
    public void setTelnumber(String telnumber) {
        this.telnumber = telnumber;
    }

    /**
     * 获取用户头像缩略图URL
     *
     * @return 用户头像缩略图URL
     */
    public String getUserIconUrlSmall() {
        return userIconUrlSmall;
    }

    /**
     * 设置用户头像缩略图URL
     *
     * @param userIconUrlSmall 用户头像缩略图URL
     */
    public void setUserIconUrlSmall(String userIconUrlSmall) {
        this.userIconUrlSmall = userIconUrlSmall;
    }

    /**
     * 获取用户大头像URL
     *
     * @return 用户大头像URL
     */
    public String getUserIconUrl() {
        return userIconUrl;
    }

    /**
     * 设置用户大头像URL
     *
     * @param userIconUrl 用户大头像URL
     */
    public void setUserIconUrl(String userIconUrl) {
        this.userIconUrl = userIconUrl;
    }

    /**
     * 获取用户性别
     *
     * @return 用户性别
     */
    public String getGender() {
        return gender;
    }

    /**
     * 设置用户性别
     *
     * @param gender 用户性别
     */
    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * 获取用户区域
     *
     * @return 用户区域
     */
    public String getArea() {
        return area;
    }

    /**
     * 将用户区域按空格拆分
     *
     * @return 用户区域字符串数组
     */
    public String[] getAreaParts(){
        // Returns null when area is null or "", so callers must check before indexing. Splits on a
        // single space: "a b c" gives three parts, but "a  b" gives ["a", "", "b"]. readFromJson
        // stores "" for a missing area, which lands in the null branch.
        return !TextUtils.isEmpty(getArea()) ? getArea().split(" ") : null;
    }

    /**
     * 设置用户区域
     *
     * @param area 用户区域
     */
    public void setArea(String area) {
        this.area = area;
    }

    /**
     * 获取用户兴趣
     *
     * @return 用户兴趣
     */
    public String getInterest() {
        return interest;
    }

    /**
     * 设置用户兴趣
     *
     * @param interest 用户兴趣
     */
    public void setInterest(String interest) {
        this.interest = interest;
    }

    /**
     * 获取身上数据
     *
     * @return 身上数据
     */
    public String getMeData() {
        return meData;
    }

    /**
     * 设置身上数据
     *
     * @param meData 身上数据
     */
    public void setMeData(String meData) {
        this.meData = meData;
    }

    /**
     * 获取电话区域号
     *
     * @return 电话区域号
     */
    public String getAreaCode() {
        return areaCode;
    }

    /**
     * 设置电话区域号
     *
     * @param areaCode 电话区域号
     */
    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    /**
     * 获取实名
     *
     * @return 实名
     */
    public String getUserRealName() {
        return userRealName;
    }

    /**
     * 设置实名
     *
     * @param userRealName 实名
     */
    public void setUserRealName(String userRealName) {
        this.userRealName = userRealName;
    }

    /**
     * 获取支付宝账号
     *
     * @return 支付宝账号
     */
    public String getAlipayAccount() {
        return alipayAccount;
    }

    /**
     * 设置支付宝账号
     *
     * @param alipayAccount 支付宝账号
     */
    public void setAlipayAccount(String alipayAccount) {
        this.alipayAccount = alipayAccount;
    }

    /**
     * 获取微信账号
     *
     * @return 微信账号
     */
    public String getWeixinAccount() {
        return weixinAccount;
    }

    /**
     * 设置微信账号
     *
     * @param weixinAccount 微信账号
     */
    public void setWeixinAccount(String weixinAccount) {
        this.weixinAccount = weixinAccount;
    }

    /**
     * 获取等级
     *
     * @return 等级
     */
    public int getExpLevel() {
        return expLevel;
    }

    /**
     * 设置等级
     *
     * @param expLevel 等级
     */
    public void setExpLevel(int expLevel) {
        this.expLevel = expLevel;
    }

    /**
     * 获取邀请码
     *
     * @return 邀请码
     */
    public String getInviteCode() {
        return inviteCode;
    }

    /**
     * 设置邀请码
     *
     * @param inviteCode 邀请码
     */
    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    /**
     * 获取兴趣显示
     *
     * @return 兴趣显示
     */
    public boolean isInterestShow() {
        return interestShow;
    }

    /**
     * 设置兴趣显示
     *
     * @param interestShow 兴趣显示
     */
    public void setInterestShow(boolean interestShow) {
        this.interestShow = interestShow;
    }

    /**
     * 获取状态
     *
     * @return 状态 {@link Codes}
     */
    public int getStatus() {
        return status;
    }

    /**
     * 设置状态
     *
     * @param status 状态 {@link Codes}
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * 是否是VIP用户
     *
     * @return true:是Vip用户，false：非vip用户
     */
    public boolean isVip() {
        return vip;
    }

    /**
     * 设置为VIP用户
     *
     * @param vip true:是Vip用户，false：非vip用户
     */
    public void setVip(boolean vip) {
        this.vip = vip;
    }

    /**
     * 设置参与活动数量
     *
     * @param activityListCount 参与活动数量
     */
    public void setActivityListCount(int activityListCount) {
        this.activityListCount = activityListCount;
    }

    /**
     * 获取参与活动数量
     *
     * @return 返回参与活动数量
     */
    public int getActivityListCount() {
        return activityListCount;
    }

    /**
     * 获取绑定提示
     *
     * @param context 上下文
     * @return 绑定提示
     */
    public String getBindingHint(Context context) {
        // Empty strings count as unbound, like null, because readFromJson stores "" for absent account
        // keys. Returns null when neither account is bound, so callers showing the hint must
        // handle that.
        if (!TextUtils.isEmpty(alipayAccount) && !TextUtils.isEmpty(weixinAccount)) {
            return context.getString(R.string.has_alipay_weixin);
        } else if (!TextUtils.isEmpty(alipayAccount) && TextUtils.isEmpty(weixinAccount)) {
            return context.getString(R.string.has_alipay);
        } else if (TextUtils.isEmpty(alipayAccount) && !TextUtils.isEmpty(weixinAccount)) {
            return context.getString(R.string.has_weixin);
        }
        return null;
    }

    /**
     * 兴趣
     */
    private List<String> interestNames;
    private List<Label> labels;

    /**
     * 收藏专辑个数
     */
    private int collectionCount;

    public List<String> getInterestNames() {
        return interestNames;
    }

    public void setInterestNames(List<String> interestNames) {
        this.interestNames = interestNames;
    }

    public void setLabels(List<Label> labels) {
        this.labels = labels;
    }

    public List<Label> getLabels(){
        return labels;
    }

    public int getCollectionCount() {
        return collectionCount;
    }

    public void setCollectionCount(int collectionCount) {
        this.collectionCount = collectionCount;
    }

    public int getCouponCount() {
        return couponCount;
    }

    public void setCouponCount(int couponCount) {
        this.couponCount = couponCount;
    }

    /**
     * 卡券个数
     */
    private int couponCount;


    public int getDistributorId() {
        return distributorId;
    }

    public void setDistributorId(int distributorId) {
        this.distributorId = distributorId;
    }

    @Override
    public String toString() {
        return "User{"
            + "userId='" + userId + '\''
            + ", userName='" + userName + '\''
            + ", telnumber='" + telnumber + '\''
            + ", areaCode='" + areaCode + '\''
            + ", userIconUrlSmall='" + userIconUrlSmall + '\''
            + ", userIconUrl='" + userIconUrl + '\''
            + ", gender='" + gender + '\''
            + ", area='" + area + '\''
            + ", interest='" + interest + '\''
            + ", meData='" + meData + '\''
            + ", userRealName='" + userRealName + '\''
            + ", alipayAccount='" + alipayAccount + '\''
            + ", weixinAccount='" + weixinAccount + '\''
            + ", remark='" + remark + '\''
            + ", album_id='" + albumId + '\''
            + ", distributorId='" + distributorId + '\''
            + '}';
    }

    @Override
    public void readFromJson(JSONObject jsonObject) throws JSONException {
        // Keys read with a null fallback stay null when absent. Keys read with plain optString
        // become "" instead. Code that tests these fields should treat null and "" alike.
        setUserId(jsonObject.optString("userId", null));
        setUserName(jsonObject.optString("userName", null));
        setTelnumber(jsonObject.optString("telnumber", null));
        setAreaCode(jsonObject.optString("areaCode", null));
        setUserIconUrlSmall(jsonObject.optString("userIconUrlSmall", null));
        setUserIconUrl(jsonObject.optString("userIconUrl", null));
        setGender(jsonObject.optString("gender"));
        setArea(jsonObject.optString("area"));
        setInterest(jsonObject.optString("interest", null));
        setMeData(jsonObject.optString("meData", null));
        setUserRealName(jsonObject.optString("userRealName"));
        setAlipayAccount(jsonObject.optString("alipayAccount"));
        setWeixinAccount(jsonObject.optString("weixinAccount"));
        // The wire key is "album_id", and writeToJson writes the same key.
        setAlbumId(jsonObject.optString("album_id"));
        setActivityListCount(jsonObject.optInt("activityListCount", 0));
        setUserBgUrl(jsonObject.optString("userBgUrl"));
        setDistributorId(jsonObject.optInt("distributorId"));
        // "remark" wins when present, even if it is empty. Otherwise "userRemark" is used, and the
        // result is "" if neither key exists.
        if (jsonObject.has("remark")) {
            setRemark(jsonObject.optString("remark"));
        } else {
            setRemark(jsonObject.optString("userRemark"));
        }
        // The wire key is "exp_level". A missing key gives 0.
        setExpLevel(jsonObject.optInt("exp_level"));
        setInviteCode(jsonObject.optString("inviteCode"));
        // Only the integer 1 maps to true. An absent key, 0 or any other number maps to false.
        // writeToJson writes 1 or 0 back, so the round trip holds.
        setInterestShow(jsonObject.optInt("interestShow") == 1);
        // "status" takes precedence. "isConcern" is the fallback key for the same Codes value and
        // defaults to 0.
        if (jsonObject.has("status")) {
            setStatus(jsonObject.optInt("status", 0));
        } else {
            setStatus(jsonObject.optInt("isConcern",0));
        }
        setVip(jsonObject.optInt("isVip") == 1);
        // Without "interestList", both lists are reset to null, so a reused instance does not keep
        // stale entries.
        JSONArray interestArray = jsonObject.optJSONArray("interestList");
        if (interestArray != null) {
            interestNames = new ArrayList<>(interestArray.length());
            labels = new ArrayList<>(interestArray.length());
            // Each element must be a JSON object, or getJSONObject throws. Entries whose id is 0
            // or missing are dropped from both lists, so interestNames.get(i) always belongs to
            // labels.get(i).
            for (int i = 0; i < interestArray.length(); i++) {
                JSONObject obj = interestArray.getJSONObject(i);
                int id = obj.optInt("id");
                if (id != 0) {
                    Label label = new Label();
                    label.setId(id);
                    String name = obj.optString("name");
                    label.setName(name);
                    labels.add(label);
                    interestNames.add(name);
                }
            }
        } else {
            interestNames = null;
            labels = null;
        }
        setCollectionCount(jsonObject.optInt("collectionCount"));
        setCouponCount(jsonObject.optInt("couponCount"));
    }

    /**
     * 获取相册id
     *
     * @return 相册id
     */
    public String getAlbumId() {
        return albumId;
    }

    @Override
    public void writeToJson(JSONObject jsonObject) throws JSONException {
        // Keys mirror the ones readFromJson reads. On Android, putting a null value removes the key,
        // so null fields are simply absent from the output.
        jsonObject.put("userId", userId);
        jsonObject.put("userName", userName);
        jsonObject.put("telnumber", telnumber);
        jsonObject.put("areaCode", areaCode);
        jsonObject.put("userIconUrlSmall", userIconUrlSmall);
        jsonObject.put("userIconUrl", userIconUrl);
        jsonObject.put("gender", gender);
        jsonObject.put("area", area);
        jsonObject.put("interest", interest);
        jsonObject.put("meData", meData);
        jsonObject.put("userRealName", userRealName);
        jsonObject.put("alipayAccount", alipayAccount);
        jsonObject.put("weixinAccount", weixinAccount);
        jsonObject.put("album_id", albumId);
        jsonObject.put("activityListCount", activityListCount);
        jsonObject.put("userBgUrl", userBgUrl);
        jsonObject.put("distributorId", distributorId);
        // Always written under "remark", which readFromJson prefers over "userRemark".
        jsonObject.put("remark", remark);
        jsonObject.put("exp_level", expLevel);
        jsonObject.put("inviteCode", inviteCode);
        // Booleans go out as 1/0 because readFromJson compares them with 1.
        jsonObject.put("interestShow", interestShow ? 1 : 0);
        jsonObject.put("status", status);
        jsonObject.put("isVip", vip ? 1 : 0);
        // interestList is omitted when labels is null or empty. Reading that output back yields
        // null interestNames and labels.
        if (labels != null && labels.size() > 0) {
            JSONArray interestList = new JSONArray();
            for (int i = 0; i < labels.size(); i++) {
                JSONObject item = new JSONObject();
                item.put("id", labels.get(i).getId());
                item.put("name", labels.get(i).getName());
                interestList.put(item);
            }
            jsonObject.put("interestList", interestList);
        }
        jsonObject.put("collectionCount", collectionCount);
        jsonObject.put("couponCount", couponCount);

    }

    /**
     * 获取备注
     *
     * @return 备注
     */
    public String getRemark() {
        return remark;
    }

    /**
     * 设置备注
     *
     * @param remark 备注
     */
    public void setRemark(String remark) {
        this.remark = remark;
    }

    @Override
    public int describeContents() {
        // No file descriptors are parceled.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // readFromParcel must read in exactly this order. UserInfo appends its own data after
        // these fields, so a field added here must go at the same position in both methods.
        // interestNames and labels are not written and are null after unparceling.
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeString(telnumber);
        dest.writeString(areaCode);
        dest.writeString(userIconUrlSmall);
        dest.writeString(userIconUrl);
        dest.writeString(gender);
        dest.writeString(area);
        dest.writeString(interest);
        dest.writeString(meData);
        dest.writeString(userRealName);
        dest.writeString(alipayAccount);
        dest.writeString(weixinAccount);
        dest.writeString(remark);
        dest.writeString(userBgUrl);
        dest.writeString(albumId);
        dest.writeInt(activityListCount);
        dest.writeInt(distributorId);
        dest.writeInt(expLevel);
        dest.writeString(inviteCode);
        // Booleans travel as 1/0 ints and are read back by comparing with 1.
        dest.writeInt(interestShow ? 1 : 0);
        dest.writeInt(status);
        dest.writeInt(vip ? 1 : 0);
        dest.writeInt(collectionCount);
        dest.writeInt(couponCount);
    }

    /**
     * Overridden by UserInfo, whose override calls this first and then reads its own blocks from
     * the same parcel.
     */
    protected void readFromParcel(Parcel source) {
        userId = source.readString();
        userName = source.readString();
        telnumber = source.readString();
        areaCode = source.readString();
        userIconUrlSmall = source.readString();
        userIconUrl = source.readString();
        gender = source.readString();
        area = source.readString();
        interest = source.readString();
        meData = source.readString();
        userRealName = source.readString();
        alipayAccount = source.readString();
        weixinAccount = source.readString();
        remark = source.readString();
        userBgUrl = source.readString();
        albumId = source.readString();
        activityListCount = source.readInt();
        distributorId = source.readInt();
        expLevel = source.readInt();
        inviteCode = source.readString();
        interestShow = source.readInt() == 1 ? true : false;
        status = source.readInt();
        vip = source.readInt() == 1 ? true : false;
        collectionCount = source.readInt();
        couponCount = source.readInt();
    }

    /**
     * 性别
     */
    public static final class Gender {
        public static final String MALE = "男";

        public static final String FEMALE = "女";
    }

    /**
     * 传输用的外带键值
     */
    public static final class ExtraKeys {
        public static final String GENDER_KEY = "gender";

        public static final String USER_NAME_KEY = "userName";

        public static final String ME_DATA_KEY = "meData";

        public static final String AREA_KEY = "area";

        public static final String INTEREST_KEY = "interest";

        public static final String LABEL_KEY = "label";

        public static final String BACKGROUND_KEY = "background";

        public static final String PORTRAIT_KEY = "portrait";

        public static final String START_ACTIVITY_KEY = "startActivity";

        public static final String INTEREST_SHOW_KEY = "interestShow";
    }
}
