/*
 * Parses a server JSON object into one activity order, including its ticket, payment, sign-up
 * question and answer data, and carries it between Android components as a Parcelable. The static
 * jsonParser builds the object field by field. It prefers "budget" over "ticketPrice" and falls
 * back to "homeImgUrl" for the cover. It turns each answerList row into a MovementSignUpInfo by
 * matching the row's keys against the names of the questions it parsed just before. writeToParcel
 * and the Parcel constructor must handle the same fields in the same order and with the same
 * types.
 */
package com.zebra.android.bo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.http.ParsedResult;
import app.http.ResultCallback;
import util.JsonListUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MovementOrder implements Parcelable, ParsedResult {
    private String theme;
    private String publisherName;
    private long startingTime;
    private int onlineOrTheLine;
    private long endTime;
    private String area;
    private String address;
    private double ticketPrice;
    private String numberCode;
    private int numberCodeStatus;
    private int signupNumber;

    private double paymentPrice;
    private boolean useVoucher;
    private boolean allowCancel;
    private int activityId;
    private String ticketName;
    private String proof;
    private String coverUrl;

    private List<MovementQuestion> questions;
    private List<MovementSignUpInfo> signUpInfos;
    private int currencyType;

    private String purchaseGuidance;

    /**
     * Each call returns a new order. Keys that are missing fall back to the optX defaults: an
     * empty string for text and 0 for numbers. Fields never named here keep their Java defaults.
     */
    public static ResultCallback jsonParser = new ResultCallback() {
        @Override
        public ParsedResult parse(JSONObject json) throws JSONException {
            MovementOrder order = new MovementOrder();
            order.theme = json.optString("theme");
            order.publisherName = json.optString("publisherName");
            order.startingTime = json.optLong("startingTime");
            order.onlineOrTheLine = json.optInt("onlineOrTheLine");
            order.endTime = json.optLong("endTime");
            order.area = json.optString("area");
            order.address = json.optString("address");
            // the budget wins unless only a ticket price is given
            if (json.has("ticketPrice") && !json.has("budget")) {
                order.ticketPrice = json.optDouble("ticketPrice", 0d);
            } else {
                // Worked cases: {"ticketPrice":5,"budget":8} gives 8, {"ticketPrice":5} gives 5,
                // and neither key gives 0 through this branch's default.
                order.ticketPrice = json.optDouble("budget", 0d);
            }
            order.numberCode = json.optString("numberCode");
            order.numberCodeStatus = json.optInt("numberCodeStatus");
            order.signupNumber = json.optInt("signupNumber");
            order.paymentPrice = json.optDouble("paymentPrice", 0);
            // Both flags are true only when the key holds the integer 1. A value of 0, another
            // number or a missing key gives false.
            order.useVoucher = json.optInt("useVoucher") == 1;
            order.allowCancel = json.optInt("allowCancel") == 1;
            order.activityId = json.optInt("activityId");
            order.ticketName = json.optString("ticketName");
            order.proof = json.optString("proof");
            order.coverUrl = json.optString("coverUrl");
            // The fallback applies only when coverUrl came back empty (missing or "") and
            // homeImgUrl exists, so a non-empty coverUrl always wins.
            if (TextUtils.isEmpty(order.coverUrl) && json.has("homeImgUrl")) {
                order.coverUrl = json.optString("homeImgUrl");
            }
            order.currencyType = json.optInt("currencyType");
            order.purchaseGuidance = json.optString("purchaseGuidance");

            // Questions must be parsed before answerList, because answer matching reads
            // order.questions. A missing key gives null, and a key that does not hold an array
            // also leaves the list null.
            if (json.has("questionList")) {
                JSONArray questionListJson = json.optJSONArray("questionList");
                if (questionListJson != null) {
                    order.questions = JsonListUtil.parseList(questionListJson, MovementQuestion.class);
                }
            } else {
                order.questions = null;
            }

            // Produces one MovementSignUpInfo per array element, with one MovementAnswer per
            // question in question order, whether or not a key matches. If questions is null,
            // every sign-up info gets an empty answer list. signUpId is never set here, so it
            // stays 0. getJSONObject throws a JSONException for an element that is not an object.
            if (json.has("answerList") && json.optJSONArray("answerList") != null) {
                JSONArray answerListJson = json.optJSONArray("answerList");
                List<MovementSignUpInfo> list = new ArrayList<>();
                for (int i = 0; i < answerListJson.length(); i++) {
                    MovementSignUpInfo movementSignUpInfo = new MovementSignUpInfo();
                    List<MovementAnswer> answerList = new ArrayList<>();
                    // each answer object is keyed by question name
                    for (MovementQuestion question : order.questions != null ? order.questions : new ArrayList<MovementQuestion>()) {
                        MovementAnswer movementAnswer = new MovementAnswer();
                        // A fresh key iterator is taken for every question, so each scan starts
                        // from the row's first key.
                        Iterator keys = answerListJson.getJSONObject(i).keys();
                        movementAnswer.setQuestionId(question.getId());
                        // The scan stops once the answer has non-empty content. Example: the row
                        // {"Name":"Ann","Phone":"123"} with questions Name (id 1) and Phone (id 2)
                        // yields answers (1,"Ann") and (2,"123"). A question with no matching key
                        // keeps only its id.
                        while (keys.hasNext() && TextUtils.isEmpty(movementAnswer.getContent())) {
                            String answer = (String)keys.next();
                            if (answer.equals(question.getName())) {
                                movementAnswer.setContent(answerListJson.getJSONObject(i).optString(answer));
                            }
                        }
                        answerList.add(movementAnswer);
                    }
                    movementSignUpInfo.setAnswers(answerList);
                    list.add(movementSignUpInfo);
                }
                order.signUpInfos = list;
            } else {
                order.signUpInfos = null;
            }

            return order;
        }
    };
    public MovementOrder() {}


    public String getTheme() {
        return theme;
    }

    public String getPublisherName() {
        return publisherName;
    }

    public long getStartingTime() {
        return startingTime;
    }

    public int getOnlineOrTheLine() {
        return onlineOrTheLine;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getArea() {
        return area;
    }

    public String getAddress() {
        return address;
    }

    public double getTicketPrice() {
        return ticketPrice;
    }

    /**
     * Always shows two decimals, so 12.5 becomes "12.50". String.format uses the default locale,
     * so the decimal separator follows device settings.
     */
    public String getFormattedPrice() {
        return String.format("%.2f", ticketPrice);
    }

    public String getNumberCode() {
        return numberCode;
    }

    public int getNumberCodeStatus() {
        return numberCodeStatus;
    }

    public int getSignupNumber() {
        return signupNumber;
    }

    public double getPaymentPrice() {
        return paymentPrice;
    }

    public int getActivityId() {
        return activityId;
    }

    public List<MovementSignUpInfo> getSignUpInfos() {
        return signUpInfos;
    }

    public List<MovementQuestion> getQuestions() {
        return questions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order and types written here must match the Parcel constructor exactly. Booleans go
        // out as 1 or 0. writeTypedList records a null list so that createTypedArrayList reads it
        // back as null.
        dest.writeString(theme);
        dest.writeString(publisherName);
        dest.writeLong(startingTime);
        dest.writeInt(onlineOrTheLine);
        dest.writeLong(endTime);
        dest.writeString(area);
        dest.writeString(address);
        dest.writeDouble(ticketPrice);
        dest.writeString(numberCode);
        dest.writeInt(numberCodeStatus);
        dest.writeInt(signupNumber);
        dest.writeDouble(paymentPrice);
        dest.writeInt(useVoucher ? 1 : 0);
        dest.writeInt(allowCancel ? 1 : 0);
        dest.writeInt(activityId);
        dest.writeString(ticketName);
        dest.writeString(proof);
        dest.writeString(coverUrl);
        dest.writeInt(currencyType);
        dest.writeString(purchaseGuidance);
        dest.writeTypedList(questions);
        dest.writeTypedList(signUpInfos);
    }

    /**
     * Reads fields in the same sequence writeToParcel wrote them. Reordering either side shifts
     * every later field.
     */
    protected MovementOrder(Parcel in) {
        theme = in.readString();
        publisherName = in.readString();
        startingTime = in.readLong();
        onlineOrTheLine = in.readInt();
        endTime = in.readLong();
        area = in.readString();
        address = in.readString();
        ticketPrice = in.readDouble();
        numberCode = in.readString();
        numberCodeStatus = in.readInt();
        signupNumber = in.readInt();
        paymentPrice = in.readDouble();
        useVoucher = in.readInt() == 1;
        allowCancel = in.readInt() == 1;
        activityId = in.readInt();
        ticketName = in.readString();
        proof = in.readString();
        coverUrl = in.readString();
        currencyType = in.readInt();
        purchaseGuidance = in.readString();
        questions = in.createTypedArrayList(MovementQuestion.CREATOR);
        signUpInfos = in.createTypedArrayList(MovementSignUpInfo.CREATOR);
    }

    /**
     * createFromParcel and newArray only delegate to create and createArray.
     */
    public static final Parcelable.Creator<MovementOrder> CREATOR = new Parcelable.Creator<MovementOrder>() {
        public MovementOrder create(Parcel in) {
            return new MovementOrder(in);
        }
        public MovementOrder[] createArray(int size) {
            return new MovementOrder[size];
        }

        @Override
        public MovementOrder createFromParcel(Parcel source) {
            return create(source);
        }

        @Override
        public MovementOrder[] newArray(int size) {
            return createArray(size);
        }
    };

    public String getProof() {
        return proof;
    }

    public String getTicketName() {
        return ticketName;
    }

    public boolean isAllowCancel() {
        return allowCancel;
    }

    public boolean isUseVoucher() {
        return useVoucher;
    }

    public int getCurrencyType() {
        return currencyType;
    }

    public String getPurchaseGuidance() {
        return purchaseGuidance;
    }

    public String getCoverUrl() {
        return coverUrl;
    }
}
