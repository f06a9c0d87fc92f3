/*
 * Holds one activity record on top of ActivityObject and moves it between three forms: a JSON
 * reply from the server, a JSON object written back out, and an Android Parcel. JSON_CREATOR hands
 * a JSONObject to fromJson, which builds an empty instance and lets readFromJson fill the
 * superclass part first and then the fields here, trying alternate key names where the server
 * sends more than one. writeToParcel and readFromParcel must visit the fields in the same order
 * after the superclass's part. Equality and hashing go by the activity id, and several getters
 * format prices, times or status text for display.
 */
package com.zebra.android.bo;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.zebra.android.R;

import app.http.ParsedResult;
import app.http.ResultCallback;

import util.JsonListUtil;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Movement extends ActivityObject implements ParsedResult {
    /**
     * Rebuilds an instance on the receiving side of a Parcel through the private constructor,
     * which runs readFromParcel; the order in which it reads is fixed by writeToParcel.
     */
    public static final Parcelable.Creator<Movement> CREATOR = new Parcelable.Creator<Movement>() {
        @Override
        public Movement createFromParcel(Parcel source) {
            return new Movement(source);
        }

        @Override
        public Movement[] newArray(int size) {
            return new Movement[size];
        }
    };
    /**
     * Parser handed to the HTTP layer: parse turns one JSONObject into a Movement through
     * fromJson, so a response yields a fully filled instance or the JSONException reaches the
     * caller.
     */
    public static ResultCallback JSON_CREATOR = new ResultCallback() {
        @Override
        public ParsedResult parse(JSONObject jsonObject) throws JSONException {
            return fromJson(jsonObject);
        }
    };

    /**
     * The initial 1 holds only for objects built with the no-arg constructor; readFromJson
     * overwrites it with optInt, which gives 0 when the onlineOrTheLine key is absent.
     */
    private int onlineOrTheLine = 1;
    /**
     * Starts at 1, but readFromJson sets it from isAlreadyRead, which gives 0 when the key is
     * missing; getStatusText returns its status-2 and status-4 texts only while this is 0.
     */
    private int alreadyRead = 1;
    private boolean isLocked;
    private boolean useVoucher;
    private boolean hasQi;              // 是否有起
    private boolean hasLink;            // 是否有链接
    private boolean fullSignUpNumber;   // false: 未满, true: 已满
    private boolean collected;          // 是否收藏, true 已收藏, false 未收藏
    private int collectionTimes;
    /**
     * The initial 1 lasts only until readFromJson, which stores 0 when currencyType is absent.
     */
    private int currencyType = 1;       // 票种币种
    private long historyLogTime;
    /**
     * Package-private, unlike the other fields. readFromJson leaves it null rather than empty when
     * ticketList is missing, and writeToJson omits the key while it is null, so null survives a
     * JSON round trip.
     */
    List<MovementTicket> tickets;       // 门票列表
    private String numberCode;
    private int numberCodeStatus;
    private int codeStatus;

    //圈子相关
    private String circleId;            //圈子的id
    private String circleName;          //圈子的名称
    private String circleImageUrl;      //圈子的头像地址
    private int peopleSum;              //参加的人数
    private String maxCount;
    private String description;
    private boolean bindCircle;

    // 报名状态
    private int signUpStatus;

    private boolean officialRelease;   //是否是官方活动
    private String homeImgUrl;
    private String area;
    private double budget;
    private double maxBudget;           // 最大票价
    private double paymentPrice;
    private String publisherIconUrl;
    private String publisherUserId;
    private String publisherName;
    private String name;
    private String activityPageView;

    private String albumId;

    private String publisherUserNumber;
    private int signUpNumber;
    private String introduction;
    private int showMeData;
    private String meData;
    private int numerCountLimit;
    private int activityClassId;
    private String activityClassName;
    private boolean expired;
    // 活动状态
    private int activityStatus = -1;

    /**
     * getIntroductionImgList and getIntroduceImages both return this same list object, so a change
     * through either is seen by the other.
     */
    private List<ActivityObjectIntroduceImage> introductionImgList;
    private List<MovementSignUpUser> signUpUserList;
    private List<AlbumPhoto> albumPhotoList;
    private boolean hasQuestion;
    private boolean deleted;
    private int refundStatus;
    private int cancelDeadlineType;
    private String activityShareUrl;
    private String miniProgramShareUrl;
    private int productType;
    private int commentCount;


    private List<Label> labels;
    private double profit;
    private boolean allowCancel;
    private int participantId;
    private String cityName;
    private boolean publisherVip;
    private String distance;
    private boolean hasSignUp;          // 是否报名
    private String ticketName;          // 票种名称
    private boolean preferential;       // 是否优惠
    /**
     * Lives only in memory: neither the parcel nor the JSON methods read or write it and clone
     * does not copy it, so any rebuilt instance has it false.
     */
    private boolean hidden;

    public boolean isLocked() {
        return isLocked;
    }

    public void setLocked(boolean locked) {
        isLocked = locked;
    }

    /**
     * Leaves every field at its declared initial value; fromJson and clone start from this before
     * filling the object.
     */
    public Movement() {

    }

    /**
     * Reached only through CREATOR; fields come back in the order writeToParcel wrote them.
     */
    private Movement(Parcel source) {
        readFromParcel(source);
    }

    public String getCircleId() {
        return circleId;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public String getCircleName() {
        return circleName;
    }

    public void setCircleName(String circleName) {
        this.circleName = circleName;
    }

    public String getCircleImageUrl() {
        return circleImageUrl;
    }

    public void setCircleImageUrl(String circleImageUrl) {
        this.circleImageUrl = circleImageUrl;
    }

    public int getPeopleSum() {
        return peopleSum;
    }

    public void setPeopleSum(int peopleSum) {
        this.peopleSum = peopleSum;
    }

    public String getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(String maxCount) {
        this.maxCount = maxCount;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isBindCircle() {
        return bindCircle;
    }

    public void setBindCircle(boolean bindCircle) {
        this.bindCircle = bindCircle;
    }


    /**
     * Holds the list read from the JSON key activityPhotoGalleryList, which writeToJson also
     * writes back under that name.
     */
    public List<AlbumPhoto> getAlbumPhotos() {
        return albumPhotoList;
    }


    public void setAlbumPhotos(List<AlbumPhoto> List) {
        this.albumPhotoList = List;
    }

    /**
     * Rounds to two decimals with String.format, so 12.5 gives "12.50" and 0.004 gives "0.00"; the
     * decimal separator follows the default locale.
     */
    public String getPaymentPriceText() {
        return String.format("%.2f", paymentPrice);
    }

    public void setAlreadyRead(int alreadyRead) {
        this.alreadyRead = alreadyRead;
    }


    public String getPublisherUserNumber() {
        return publisherUserNumber;
    }

    public void setPublisherUserNumber(String publisherUserNumber) {
        this.publisherUserNumber = publisherUserNumber;
    }


    public int getShowMeData() {
        return showMeData;
    }

    public String getPublisherUserId() {
        return publisherUserId;
    }

    public void setPublisherUserId(String publisherUserId) {
        this.publisherUserId = publisherUserId;
    }

    /**
     * Returns activityClassId, which readFromJson takes from activityclass when present and from
     * activityClassId otherwise.
     */
    public int getClassId() {
        return activityClassId;
    }

    public void setActivityClassId(int activityClassId) {
        this.activityClassId = activityClassId;
    }

    public String getActivityClassName() {
        return activityClassName;
    }

    public void setActivityClassName(String activityClassName) {
        this.activityClassName = activityClassName;
    }

    public String getHomeImgUrl() {
        return homeImgUrl;
    }

    /**
     * Another name of getHomeImgUrl, so a subclass's override applies to both.
     */
    public String getHomeImageUrl() {
        return getHomeImgUrl();
    }

    public void setHomeImgUrl(String homeImgUrl) {
        this.homeImgUrl = homeImgUrl;
    }


    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    /**
     * Same two-decimal text as getFormattedBudget; a budget of 99.999 gives "100.00" from both.
     */
    public String getBudgetText() {
        return String.format("%.2f", budget);
    }

    public double getBudget() {
        return budget;
    }

    public void setBudget(double budget) {
        this.budget = budget;
    }

    public String getFormattedBudget() {
        return String.format("%.2f", budget);
    }

    public double getMaxBudget() {
        return maxBudget;
    }

    public void setMaxBudget(double maxBudget) {
        this.maxBudget = maxBudget;
    }

    public String getPublisherIconUrl() {
        return publisherIconUrl;
    }

    public void setPublisherIconUrl(String publisherIconUrl) {
        this.publisherIconUrl = publisherIconUrl;
    }

    public String getPublisherName() {
        return publisherName;
    }

    public void setPublisherName(String publisherName) {
        this.publisherName = publisherName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getActivityPageView() {
        return activityPageView;
    }

    public void setActivityPageView(String activityPageView) {
        this.activityPageView = activityPageView;
    }

    public int getSignUpNumber() {
        return signUpNumber;
    }

    public void setSignUpNumber(int signUpNumber) {
        this.signUpNumber = signUpNumber;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public int getActivityStatus() {
        return activityStatus;
    }

    public void setActivityStatus(int activityStatus) {
        this.activityStatus = activityStatus;
    }

    public int getOnlineOrTheLine() {
        return onlineOrTheLine;
    }

    public void setOnlineOrTheLine(int onlineOrTheLine) {
        this.onlineOrTheLine = onlineOrTheLine;
    }

    /**
     * When the parsed JSON had no hasQi key this value was derived in readFromJson from maxBudget
     * and budget rather than read.
     */
    public boolean hasQi() {
        return hasQi;
    }

    public void setHasQi(boolean hasQi) {
        this.hasQi = hasQi;
    }

    public boolean hasLink() {
        return hasLink;
    }

    public void setHasLink(boolean hasLink) {
        this.hasLink = hasLink;
    }

    /**
     * There is no setter; the value is set only from the isFullSignUpNumber JSON key or from a
     * parcel.
     */
    public boolean isFullSignUpNumber() {
        return fullSignUpNumber;
    }

    public boolean isCollected() {
        return collected;
    }

    public void setCollected(boolean collected) {
        this.collected = collected;
    }

    public int getCollectionTimes() {
        return collectionTimes;
    }

    public void setCollectionTimes(int collectionTimes) {
        this.collectionTimes = collectionTimes;
    }

    public int getCurrencyType() {
        return currencyType;
    }

    public void setCurrencyType(int currencyType) {
        this.currencyType = currencyType;
    }

    public long getHistoryLogTime() {
        return historyLogTime;
    }

    public void setHistoryLogTime(long historyLogTime) {
        this.historyLogTime = historyLogTime;
    }

    public boolean isOfficialRelease() {
        return officialRelease;
    }

    public void setOfficialRelease(boolean officialRelease) {
        this.officialRelease = officialRelease;
    }

    public boolean hasSignUp() {
        return hasSignUp;
    }

    public void setHasSignUp(boolean hasSignUp) {
        this.hasSignUp = hasSignUp;
    }

    /**
     * Picks a string resource from activityStatus and alreadyRead: status 2 or 4 produce text only
     * while alreadyRead is 0, status 0 produces text whatever alreadyRead holds, and every other
     * combination, including the initial -1, yields an empty string. For example status 2 with
     * alreadyRead 1 gives "".
     */
    public String getStatusText(Context context) {
        if (activityStatus == 2 && alreadyRead == 0) {
            return context.getString(R.string.i_activity_status_2);
        } else if (activityStatus == 0) {
            return context.getString(R.string.i_activity_status_3);
        } else if (activityStatus == 4 && alreadyRead == 0) {
            return context.getString(R.string.i_is_variety_1);
        }
        return "";
    }

    /**
     * The times of day of the start and the end, "HH:mm-HH:mm" (just the start when there is no
     * end); an empty string when the start is not set.
     */
    public String getTimeText() {
        // A start of zero or below counts as unset; set times are passed to Date as epoch
        // milliseconds.
        if (getStartTime() <= 0) {
            return "";
        }
        // A fresh formatter is built on each call, in the device's default time zone and locale; a
        // start at 09:00 and an end at 10:30 local time give "09:00-10:30".
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("HH:mm");
        String start = format.format(new java.util.Date(getStartTime()));
        // An end of zero or below drops the range and returns the start alone.
        return getEndTime() > 0 ? start + "-" + format.format(new java.util.Date(getEndTime())) : start;
    }

    /**
     * Any positive value counts as shown, so a stored 2 reads as true just like 1.
     */
    public boolean isShowMeData() {
        return showMeData > 0;
    }

    @Deprecated
    public void setShowMeData(int showMeData) {
        this.showMeData = showMeData;
    }

    /**
     * Stores the flag as 1 or 0, the same encoding readFromJson reads from isShowMeData and
     * writeToJson writes back.
     */
    public void setShowMeData(boolean showMeData) {
        if (showMeData) {
            this.showMeData = 1;
        } else {
            this.showMeData = 0;
        }
    }

    public String getMeData() {
        return meData;
    }

    public void setMeData(String meData) {
        this.meData = meData;
    }

    /**
     * Backed by the field numerCountLimit, which JSON reads and writes under the key of the same
     * name.
     */
    public int getNumberCountLimit() {
        return numerCountLimit;
    }

    public void setNumerCountLimit(int numerCountLimit) {
        this.numerCountLimit = numerCountLimit;
    }

    public List<ActivityObjectIntroduceImage> getIntroductionImgList() {
        return introductionImgList;
    }

    /**
     * Another name of getIntroductionImgList.
     */
    public List<ActivityObjectIntroduceImage> getIntroduceImages() {
        return introductionImgList;
    }

    public void setIntroductionImgList(List<ActivityObjectIntroduceImage> introductionImgList) {
        this.introductionImgList = introductionImgList;
    }

    public List<MovementSignUpUser> getSignUpUserList() {
        return signUpUserList;
    }

    public void setSignUpUserList(List<MovementSignUpUser> signUpUserList) {
        this.signUpUserList = signUpUserList;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getNumberCode() {
        return numberCode;
    }

    public int getCodeStatus() {
        return codeStatus;
    }

    public int getNumberCodeStatus() {
        return numberCodeStatus;
    }


    public void setSignUpStatus(int signUpStatus) {
        this.signUpStatus = signUpStatus;
    }

    public int getSignUpStatus() {
        return signUpStatus;
    }

    public void setRefundStatus(int refundStatus) {
        this.refundStatus = refundStatus;
    }

    public int getRefundStatus() {
        return this.refundStatus;
    }


    public void setCancelDeadlineType(int cancelDeadlineType) {
        this.cancelDeadlineType = cancelDeadlineType;
    }

    public int getCancelDeadlineType() {
        return cancelDeadlineType;
    }

    public void setActivityShareUrl(String activityShareUrl) {
        this.activityShareUrl = activityShareUrl;
    }

    public String getActivityShareUrl() {
        return activityShareUrl;
    }

    public void setMiniProgramShareUrl(String miniProgramShareUrl) {
        this.miniProgramShareUrl = miniProgramShareUrl;
    }

    public String getMiniProgramShareUrl() {
        return miniProgramShareUrl;
    }

    /** Another name of getActivityShareUrl. */
    public String getShareUrl() {
        return getActivityShareUrl();
    }

    /** Another name of getMiniProgramShareUrl: the WeChat mini program's page path. */
    public String getMiniProgramPath() {
        return getMiniProgramShareUrl();
    }

    /** Another name of getHomeImgUrl. */
    public String getImageUrl() {
        return getHomeImgUrl();
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    public int getProductType() {
        return productType;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setLabels(List<Label> labels) {
        this.labels = labels;
    }

    public List<Label> getLabels() {
        return labels;
    }

    public void setProfit(double profit) {
        this.profit = profit;
    }

    public boolean isAllowCancel() {
        return allowCancel;
    }

    public double getProfit() {
        return profit;
    }

    public boolean isUseVoucher() {
        return useVoucher;
    }

    public void setParticipantId(int participantId) {
        this.participantId = participantId;
    }

    public int getParticipantId() {
        return participantId;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setPublisherVip(boolean publisherVip) {
        this.publisherVip = publisherVip;
    }

    public boolean isPublisherVip() {
        return publisherVip;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getDistance() {
        return distance;
    }

    public void setTicketName(String ticketName) {
        this.ticketName = ticketName;
    }

    public String getTicketName() {
        return ticketName;
    }

    public boolean isPreferential() {
        return preferential;
    }

    public void setPreferential(boolean preferential) {
        this.preferential = preferential;
    }

    public List<MovementTicket> getTickets() {
        return tickets;
    }

    public void setTickets(List<MovementTicket> tickets) {
        this.tickets = tickets;
    }

    /**
     * Builds an empty instance and lets readFromJson do all parsing; the instance is returned only
     * if no JSONException was thrown.
     */
    private static Movement fromJson(JSONObject json) throws JSONException {
        Movement movement = new Movement();
        movement.readFromJson(json);
        return movement;
    }

    /**
     * No file descriptors are written into the parcel, so 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must read with the same types and in the same order writeToParcel used, after the
     * superclass's part; adding, removing or moving a field on one side without the other shifts
     * every later value. Booleans come back from ints where 1 means true.
     */
    @Override
    protected void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        homeImgUrl = source.readString();
        area = source.readString();
        budget = source.readDouble();
        maxBudget = source.readDouble();
        paymentPrice = source.readDouble();
        publisherIconUrl = source.readString();
        publisherUserId = source.readString();
        publisherName = source.readString();
        name = source.readString();
        activityPageView = source.readString();
        albumId = source.readString();
        publisherUserNumber = source.readString();
        signUpNumber = source.readInt();
        introduction = source.readString();
        showMeData = source.readInt();
        meData = source.readString();
        numerCountLimit = source.readInt();
        activityClassId = source.readInt();
        activityClassName = source.readString();
        expired = source.readInt() == 1;
        activityStatus = source.readInt();
        // createTypedArrayList returns null when the writer stored a null list, so a null list
        // stays null across the parcel; each element is rebuilt by its own CREATOR.
        introductionImgList = source.createTypedArrayList(ActivityObjectIntroduceImage.CREATOR);
        signUpUserList = source.createTypedArrayList(MovementSignUpUser.CREATOR);
        albumPhotoList = source.createTypedArrayList(AlbumPhoto.CREATOR);
        onlineOrTheLine = source.readInt();
        alreadyRead = source.readInt();

        circleId = source.readString();
        circleName = source.readString();
        circleImageUrl = source.readString();
        peopleSum = source.readInt();
        maxCount = source.readString();
        description = source.readString();
        bindCircle = source.readInt() == 1;
        isLocked = source.readInt() == 1;

        numberCode = source.readString();
        codeStatus = source.readInt();
        numberCodeStatus = source.readInt();

        useVoucher = source.readInt() == 1;
        hasQi = source.readInt() == 1;
        hasLink = source.readInt() == 1;
        fullSignUpNumber = source.readInt() == 1;
        collected = source.readInt() == 1;
        collectionTimes = source.readInt();
        currencyType = source.readInt();
        historyLogTime = source.readLong();
        officialRelease = source.readInt() == 1;
        tickets = source.createTypedArrayList(MovementTicket.CREATOR);
        hasQuestion = source.readInt() == 1;
        deleted = source.readInt() == 1;


        signUpStatus = source.readInt();
        refundStatus = source.readInt();
        cancelDeadlineType = source.readInt();
        activityShareUrl = source.readString();
        miniProgramShareUrl = source.readString();
        productType = source.readInt();

        commentCount = source.readInt();
        labels = source.createTypedArrayList(Label.CREATOR);
        profit = source.readDouble();
        allowCancel = source.readInt() == 1;
        participantId = source.readInt();
        cityName = source.readString();
        publisherVip = source.readInt() == 1;
        distance = source.readString();
        ticketName = source.readString();
        preferential = source.readInt() == 1;

        hasSignUp = source.readInt() == 1;

    }

    /**
     * Writes the superclass part first, then each field in the order readFromParcel expects;
     * booleans go out as 1 or 0 because they are read back with readInt.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(homeImgUrl);
        dest.writeString(area);
        dest.writeDouble(budget);
        dest.writeDouble(maxBudget);
        dest.writeDouble(paymentPrice);
        dest.writeString(publisherIconUrl);
        dest.writeString(publisherUserId);
        dest.writeString(publisherName);
        dest.writeString(name);
        dest.writeString(activityPageView);
        dest.writeString(albumId);
        dest.writeString(publisherUserNumber);
        dest.writeInt(signUpNumber);
        dest.writeString(introduction);
        dest.writeInt(showMeData);
        dest.writeString(meData);
        dest.writeInt(numerCountLimit);
        dest.writeInt(activityClassId);
        dest.writeString(activityClassName);
        dest.writeInt(expired ? 1 : 0);
        dest.writeInt(activityStatus);
        // writeTypedList records a null list with a marker that the reader turns back into null,
        // and otherwise writes each element through its own writeToParcel.
        dest.writeTypedList(introductionImgList);
        dest.writeTypedList(signUpUserList);
        dest.writeTypedList(albumPhotoList);
        dest.writeInt(onlineOrTheLine);
        dest.writeInt(alreadyRead);

        dest.writeString(circleId);
        dest.writeString(circleName);
        dest.writeString(circleImageUrl);
        dest.writeInt(peopleSum);
        dest.writeString(maxCount);
        dest.writeString(description);
        dest.writeInt(bindCircle ? 1 : 0);
        dest.writeInt(isLocked ? 1 : 0);

        dest.writeString(numberCode);
        dest.writeInt(codeStatus);
        dest.writeInt(numberCodeStatus);

        dest.writeInt(useVoucher ? 1 : 0);
        dest.writeInt(hasQi ? 1 : 0);
        dest.writeInt(hasLink ? 1 : 0);
        dest.writeInt(fullSignUpNumber ? 1 : 0);
        dest.writeInt(collected ? 1 : 0);
        dest.writeInt(collectionTimes);
        dest.writeInt(currencyType);
        dest.writeLong(historyLogTime);
        dest.writeInt(officialRelease ? 1 : 0);
        dest.writeTypedList(tickets);
        dest.writeInt(hasQuestion ? 1 : 0);
        dest.writeInt(deleted ? 1 : 0);

        dest.writeInt(signUpStatus);
        dest.writeInt(refundStatus);
        dest.writeInt(cancelDeadlineType);

        dest.writeString(activityShareUrl);
        dest.writeString(miniProgramShareUrl);
        dest.writeInt(productType);

        dest.writeInt(commentCount);
        dest.writeTypedList(labels);
        dest.writeDouble(profit);

        dest.writeInt(allowCancel ? 1 : 0);
        dest.writeInt(participantId);
        dest.writeString(cityName);
        dest.writeInt(publisherVip ? 1 : 0);
        dest.writeString(distance);
        dest.writeString(ticketName);
        dest.writeInt(preferential ? 1 : 0);

        dest.writeInt(hasSignUp ? 1 : 0);

    }

    /**
     * Reads the superclass part first, then overwrites every field here except isLocked and
     * hidden. Missing keys fall to optInt's 0, to the fallback given to optDouble, or to null or
     * an empty string from optString depending on whether a null fallback is passed.
     */
    @Override
    public void readFromJson(JSONObject json) throws JSONException {
        super.readFromJson(json);

        // homeImgUrl wins whenever the key exists, even with an empty value; activityCover is read
        // only when homeImgUrl is absent altogether.
        homeImgUrl = json.optString("homeImgUrl", null);
        if (!json.has("homeImgUrl") && json.has("activityCover")) {
            homeImgUrl = json.optString("activityCover");
        }
        // Same pattern as the image: city is read only when the area key is missing.
        area = json.optString("area", null);
        if (!json.has("area") && json.has("city")) {
            area = json.optString("city");
        }

        // Budget comes from the first key present among budget, price and minPrice, and is 0 with
        // none of them; for {"price": 30, "minPrice": 20} it is 30.
        if (json.has("budget")) {
            budget = json.optDouble("budget", 0D);
        } else if (json.has("price")) {
            budget = json.optDouble("price", 0D);
        } else {
            budget = json.optDouble("minPrice", 0D);
        }

        // Falls back to maxPrice, then to 0; it has to be set before hasQi below, which compares
        // it with budget.
        if (json.has("maxBudget")) {
            maxBudget = json.optDouble("maxBudget", 0D);
        } else {
            maxBudget = json.optDouble("maxPrice", 0D);
        }

        paymentPrice = json.optDouble("paymentPrice", 0D);

        publisherIconUrl = json.optString("publisherIconUrl", null);

        // publisherId is read only when publisherUserId is absent; writeToJson writes
        // publisherUserId, so a reread takes the first branch.
        if (json.has("publisherUserId")) {
            publisherUserId = json.optString("publisherUserId", null);
        } else {
            publisherUserId = json.optString("publisherId", null);
        }
        publisherName = json.optString("publisherName", null);
        name = json.optString("name", null);
        activityPageView = json.optString("activityPageView", null);
        albumId = json.optString("albumId", null);
        publisherUserNumber = json.optString("publisherUserNumber", null);
        // Three spellings are tried in order: signupNumber, signUpNumber, then participateNum;
        // writeToJson writes signUpNumber, which the second branch picks up on reread.
        if (json.has("signupNumber")) {
            signUpNumber = json.optInt("signupNumber");
        } else if (json.has("signUpNumber")) {
            signUpNumber = json.optInt("signUpNumber");
        } else {
            signUpNumber = json.optInt("participateNum");
        }
        introduction = json.optString("introduction", null);
        // Stored raw, so a server value of 2 survives and isShowMeData still reports true.
        showMeData = json.optInt("isShowMeData");
        meData = json.optString("meData", null);
        numerCountLimit = json.optInt("numerCountLimit");
        // activityclass wins over activityClassId; writeToJson writes only activityClassId, so
        // objects read back from their own JSON take the else branch.
        if (json.has("activityclass")) {
            activityClassId = json.optInt("activityclass");
        } else {
            activityClassId = json.optInt("activityClassId");
        }
        // getString is called only after has confirmed the key; className is the fallback, and
        // null results when neither key is present.
        if (json.has("activityClassName")) {
            activityClassName = json.getString("activityClassName");
        } else {
            activityClassName = json.optString("className", null);
        }
        expired = json.optInt("isExpired") == 1;
        // A missing key keeps -1, the field's initial value; getStatusText returns "" for it,
        // whereas 0 would select a status text.
        activityStatus = json.optInt("activityStatus", -1);

        circleId = json.optString("circleId", null);
        circleName = json.optString("circleName", null);
        circleImageUrl = json.optString("circleImageUrl", null);
        peopleSum = json.optInt("peoplesum");
        maxCount = json.optString("maxcount", null);
        description = json.optString("description", null);
        bindCircle = json.optInt("isBindCircle") == 1;
        useVoucher = json.optInt("useVoucher") == 1;
        this.alreadyRead = json.optInt("isAlreadyRead");

        // optJSONArray passes null to parseList when the key is missing or does not hold an array.
        introductionImgList = JsonListUtil.parseList(json.optJSONArray("introductionImgList"), ActivityObjectIntroduceImage.class);
        signUpUserList = JsonListUtil.parseList(json.optJSONArray("signUpUserList"), MovementSignUpUser.class);
        albumPhotoList = JsonListUtil.parseList(json.optJSONArray("activityPhotoGalleryList"), AlbumPhoto.class);
        onlineOrTheLine = json.optInt("onlineOrTheLine");

        // 未知取值的情况
        if (json.has("hasQi")) {
            // An explicit hasQi key wins, with 1 meaning true. Without it the else branch derives
            // the flag: true only when maxBudget is positive and differs from budget once both are
            // rounded to two decimals. Budget 50 with maxBudget 80 gives true, 50.001 with 50.004
            // both print "50.00" and give false, and a maxBudget of 0 gives false.
            hasQi = json.optInt("hasQi") == 1;
        } else {
            // 取两个价格做判断
            hasQi = maxBudget > 0
                    && !String.format("%.2f", maxBudget).equals(String.format("%.2f", budget));
        }

        hasLink = json.optInt("hasLink") == 1;

        fullSignUpNumber = json.optInt("isFullSignUpNumber") == 1;

        // Null when absent; writeToJson writes this and both code status values only while it is
        // non-null.
        numberCode = json.optString("numberCode", null);
        // codeStatus is taken from "codeStatus" when that key exists and from "numberCodeStatus"
        // otherwise. The numberCodeStatus field is read from its own key.
        if (json.has("codeStatus")) {
            codeStatus = json.optInt("codeStatus");
        } else {
            codeStatus = json.optInt("numberCodeStatus");
        }
        numberCodeStatus = json.optInt("numberCodeStatus");

        officialRelease = json.optInt("isOfficialrelease") == 1;

        // isCollected decides whenever it is present, even as 0; isCollection is consulted only
        // when isCollected is missing.
        collected = json.optInt("isCollected") == 1;
        // 兼容两个Collected字段
        if (!json.has("isCollected") && json.has("isCollection")) {
            collected = json.optInt("isCollection") == 1;
        }
        collectionTimes = json.optInt("collectionTimes");

        // Overwrites the field's initial 1 with 0 when currencyType is absent.
        currencyType = json.optInt("currencyType");
        // The key starts with an uppercase H, matching writeToJson; it reads as 0 when absent.
        historyLogTime = json.optLong("HistoryLogTime");
        if (json.has("ticketList")) {
            tickets = JsonListUtil.parseList(json.optJSONArray("ticketList"), MovementTicket.class);
        } else {
            tickets = null;
        }
        hasQuestion = json.optInt("hasQuestion") == 1;
        deleted = json.optInt("isDelete") == 1;

        signUpStatus = json.optInt("signUpStatus");

        refundStatus = json.optInt("refundStatus");
        cancelDeadlineType = json.optInt("cancelDeadlineType");
        // These use optString without a fallback, so a missing key gives an empty string rather
        // than null; cityName, distance and ticketName below behave the same.
        activityShareUrl = json.optString("activityShareUrl");
        miniProgramShareUrl = json.optString("miniProgramShareUrl");
        productType = json.optInt("productType");

        commentCount = json.optInt("commentCount", 0);
        // writeToJson never writes labelList, so an object reread from its own JSON output ends
        // with labels null.
        if (json.has("labelList")) {
            labels = JsonListUtil.parseList(json.optJSONArray("labelList"), Label.class);
        } else {
            labels = null;
        }
        profit = json.optDouble("profit", 0d);
        // Accepts either numeric 1 or boolean true; writeToJson writes a JSON boolean here, which
        // the optBoolean half reads back. publisherIsVip, isPreferential and hasSignUp follow the
        // same rule.
        allowCancel = json.optInt("allowCancel") == 1 || json.optBoolean("allowCancel");
        participantId = json.optInt("participantId");
        cityName = json.optString("cityName");
        publisherVip = json.optInt("publisherIsVip") == 1 || json.optBoolean("publisherIsVip");
        distance = json.optString("distance");
        ticketName = json.optString("ticketName");
        preferential = json.optInt("isPreferential") == 1 || json.optBoolean("isPreferential");

        hasSignUp = json.optInt("hasSignUp") == 1 || json.optBoolean("hasSignUp");

    }

    /**
     * Writes the superclass part, then each value under the key name readFromJson tries first or
     * alone, so reading the output back restores most fields. Booleans go out as 1 or 0 except
     * allowCancel, publisherIsVip, isPreferential and hasSignUp, which go out as JSON booleans.
     */
    @Override
    public void writeToJson(JSONObject json) throws JSONException {
        super.writeToJson(json);
        // JSONObject.put with a null value removes the key instead of storing it, so a null string
        // leaves no key and readFromJson's null fallback restores null.
        json.put("homeImgUrl", homeImgUrl);
        json.put("area", area);
        // put with a double throws JSONException for NaN or infinite values, which stops the whole
        // write.
        json.put("budget", budget);
        json.put("maxBudget", maxBudget);
        json.put("paymentPrice", paymentPrice);
        json.put("publisherIconUrl", publisherIconUrl);
        json.put("publisherUserId", publisherUserId);
        json.put("publisherName", publisherName);
        json.put("name", name);
        json.put("activityPageView", activityPageView);
        json.put("albumId", albumId);
        json.put("publisherUserNumber", publisherUserNumber);
        json.put("signUpNumber", signUpNumber);
        json.put("introduction", introduction);
        json.put("isShowMeData", showMeData);
        json.put("meData", meData);
        json.put("numerCountLimit", numerCountLimit);
        json.put("activityClassId", activityClassId);
        json.put("activityClassName", activityClassName);
        json.put("isExpired", expired ? 1 : 0);
        json.put("activityStatus", activityStatus);

        json.put("circleId", circleId);
        json.put("circleName", circleName);
        json.put("circleImageUrl", circleImageUrl);
        json.put("peoplesum", peopleSum);
        json.put("maxcount", maxCount);
        json.put("description", description);
        json.put("isBindCircle", bindCircle ? 1 : 0);

        json.put("introductionImgList", JsonListUtil.toJsonArray(introductionImgList));
        json.put("signUpUserList", JsonListUtil.toJsonArray(signUpUserList));
        json.put("activityPhotoGalleryList", JsonListUtil.toJsonArray(albumPhotoList));
        json.put("onlineOrTheLine", onlineOrTheLine);
        json.put("isAlreadyRead", alreadyRead);
        json.put("useVoucher", useVoucher ? 1 : 0);
        json.put("hasQi", hasQi ? 1 : 0);
        json.put("hasLink", hasLink ? 1 : 0);
        json.put("isFullSignUpNumber", fullSignUpNumber ? 1 : 0);
        json.put("isOfficialrelease", officialRelease ? 1 : 0);
        json.put("isCollected", collected ? 1 : 0);
        json.put("collectionTimes", collectionTimes);
        json.put("currencyType", currencyType);
        // Written only when positive, so a 0 time leaves the key out and rereads as 0 through
        // optLong.
        if (historyLogTime > 0) {
            json.put("HistoryLogTime", historyLogTime);
        }
        // The three code values travel together; when numberCode is null they are left out and
        // reread as null, 0 and 0.
        if (numberCode != null) {
            json.put("numberCode", numberCode);
            json.put("codeStatus", codeStatus);
            json.put("numberCodeStatus", numberCodeStatus);
        }
        // Omitted while null, which keeps a null list apart from an empty one when the JSON is
        // read back.
        if (tickets != null) {
            json.put("ticketList", JsonListUtil.toJsonArray(tickets));
        }

        json.put("hasQuestion", hasQuestion ? 1 : 0);
        json.put("isDelete", deleted ? 1 : 0);

        json.put("signUpStatus", signUpStatus);

        json.put("refundStatus", refundStatus);
        json.put("cancelDeadlineType", cancelDeadlineType);

        json.put("activityShareUrl", activityShareUrl);
        json.put("miniProgramShareUrl", miniProgramShareUrl);
        json.put("productType", productType);
        json.put("commentCount", commentCount);
        // labelList不缓存

        json.put("profit", profit);
        // Written as a JSON boolean, which readFromJson's optBoolean branch accepts.
        json.put("allowCancel", allowCancel);
        json.put("participantId", participantId);
        json.put("cityName", cityName);
        json.put("publisherIsVip", publisherVip);
        json.put("distance", distance);
        json.put("ticketName", ticketName);
        json.put("isPreferential", preferential);
        json.put("hasSignUp", hasSignUp);

    }


    /**
     * Named int values grouped by how many each class holds; these nested holder classes carry no
     * logic.
     */
    public static class ToggleState {
        public static final int OFF = 0;

        public static final int ON = 1;
    }

    public static class ThreeStep {
        public static final int STEP_1 = 1;

        public static final int STEP_2 = 2;

        public static final int STEP_3 = 3;
    }

    /**
     * 4个状态
     */
    public static class FourState {
        public static final int STATE_0 = 0;

        public static final int STATE_1 = 1;

        public static final int STATE_2 = 2;

        public static final int STATE_3 = 3;

    }

    public static class FiveState {
        public static final int STATE_0 = 0;

        public static final int STATE_1 = 1;

        public static final int STATE_2 = 2;

        public static final int STATE_3 = 3;

        public static final int STATE_4 = 4;

    }

    public static class ThreeState {
        public static final int STATE_1 = 1;

        public static final int STATE_2 = 2;

        public static final int STATE_3 = 3;
    }

    public static class SevenState {
        public static final int STATE_0 = 0;

        public static final int STATE_1 = 1;

        public static final int STATE_2 = 2;

        public static final int STATE_3 = 3;

        public static final int STATE_4 = 4;

        public static final int STATE_5 = 5;
        public static final int STATE_6 = 6;
    }

    public static class FiveCode {
        public static final int CODE_1 = 1;

        public static final int CODE_2 = 2;

        public static final int CODE_0 = 0;

        public static final int CODE_3 = 3;

        public static final int CODE_4 = 4;
    }

    public final static class BinaryState {
        public static final int STATE_0 = 0;

        public static final int STATE_1 = 1;
    }

    /**
     * Any Movement, a subclass instance included, with an equal activity id counts as equal
     * whatever its other fields hold, so sets and list lookups treat two copies of one activity as
     * the same entry.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else {
            if (obj instanceof Movement) {
                Movement another = (Movement) obj;
                // 没有id的活动只与自身相等, 与hashCode一致
                return getActivityId() != null && getActivityId().equals(another.getActivityId());
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the id's hash when an id is set, so instances that equals matches by id also hash
        // alike; without an id it falls back to the superclass hash.
        return getActivityId() == null ? super.hashCode() : getActivityId().hashCode();
    }

    public boolean isExpired() {
        return expired;
    }

    /**
     * BigDecimal built from the double holds its exact value and compareTo ignores scale, so 0.0
     * gives false while 0.004 gives true even though getPaymentPriceText prints "0.00".
     */
    public boolean hasPaymentPrice() {
        return new BigDecimal(paymentPrice).compareTo(BigDecimal.ZERO) != 0;
    }

    public boolean hasQuestion() {
        return hasQuestion;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isHidden() {
        return hidden;
    }


    /**
     * Builds a fresh Movement rather than calling super.clone and copies only the listed fields,
     * some through superclass getters and setters; everything else, such as name, publisherName,
     * paymentPrice and labels, stays at its initial value. The lists are passed as the same
     * objects, so changing a list through one instance shows in the other.
     */
    public Object clone() {
        Movement movement = new Movement();

        movement.setActivityId(getActivityId());
        movement.setTheme(getTheme());
        movement.setHomeImgUrl(homeImgUrl);
        movement.setArea(area);
        movement.setAddress(getAddress());
        movement.setBudget(budget);
        movement.setMaxBudget(maxBudget);
        movement.setPostStatus(getPostStatus());
        movement.setCloseTime(getCloseTime());
        movement.setEndTime(getEndTime());
        movement.setIntroduction(introduction);
        movement.setIntroductionImgList(introductionImgList);
        movement.setExpired(expired);
        movement.setLatitude(getLatitude());
        movement.setLongitude(getLongitude());
        movement.setMeData(meData);
        movement.setActivityClassId(activityClassId);
        movement.setActivityClassName(activityClassName);
        movement.setNumerCountLimit(numerCountLimit);
        // Passing the int selects the deprecated int overload, so the value is copied unchanged, 2
        // included.
        movement.setShowMeData(showMeData);
        movement.setStartingTime(getStartingTime());
        movement.setPublisherUserId(publisherUserId);
        movement.setPublisherUserNumber(publisherUserNumber);
        movement.setAlbumPhotos(albumPhotoList);
        movement.setAlreadyRead(alreadyRead);
        movement.onlineOrTheLine = onlineOrTheLine;

        movement.setAlbumId(albumId);

        movement.setCircleId(circleId);
        movement.setCircleName(circleName);
        movement.setBindCircle(bindCircle);

        movement.tickets = tickets;
        movement.historyLogTime = historyLogTime;

        return movement;

    }


    /**
     * Prints a subset of the fields, with the lists rendered by their own toString.
     */
    @Override
    public String toString() {
        return "Movement{"
                + ", homeImgUrl='" + homeImgUrl + '\''
                + ", activityPageView='" + activityPageView + '\''
                + ", area='" + area + '\''
                + ", budget='" + budget + '\''
                + ", maxBudget='" + maxBudget + '\''
                + ", paymentPrice='" + paymentPrice + '\''
                + ", publisherIconUrl='" + publisherIconUrl + '\''
                + ", publisherUserId='" + publisherUserId + '\''
                + ", publisherName='" + publisherName + '\''
                + ", name='" + name + '\''
                + ", publisherUserNumber='" + publisherUserNumber + '\''
                + ", signUpNumber=" + signUpNumber
                + ", introduction='" + introduction + '\''
                + ", isShowMeData=" + showMeData
                + ", meData='" + meData + '\''
                + ", numerCountLimit=" + numerCountLimit
                + ", activityClassId=" + activityClassId
                + ", activityClassName='" + activityClassName + '\''
                + ", expired=" + expired
                + ", activityStatus=" + activityStatus
                + ", introductionImgList=" + introductionImgList
                + ", signUpUserList=" + signUpUserList
                + ", activityPhotoGalleryList=" + albumPhotoList
                + ", onlineOrTheLine=" + onlineOrTheLine
                + ", isAlreadyRead=" + alreadyRead
                + '}';
    }
}
