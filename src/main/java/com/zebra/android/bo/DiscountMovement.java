/*
 * A Movement for discounted or timed-sale activities that adds an original price, sale start and
 * end, subscription flag, server time, usage window, purchase guidance, ticket count and its own
 * participant id. Both serialisations extend the parent: each override calls super first and then
 * handles this class's fields, so parent data always comes first in JSON and in a Parcel. Some
 * parent getters are overridden to fall back to this class's copies, namely activityId3 and
 * activityCover, or to ignore the parent, as getParticipantId does. PARSER builds an instance with
 * the no-arg constructor and readFromJson.
 */
package com.zebra.android.bo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.http.ParsedResult;
import app.http.ResultCallback;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscountMovement extends Movement implements Parcelable {
   /**
    * Numeric copy of the activity id from JSON "activityId"; getActivityId falls back to it when
    * the parent's id is empty.
    */
   private int activityId3;
   /**
    * Cover image from "activityCover"; getHomeImgUrl falls back to it when the parent's image URL
    * is empty.
    */
   private String activityCover;

   private double originalPrice;
   private long seckillBeginTime;
   private long seckillEndTime;
   private boolean secKill;
   private boolean subscribe;
   private long serverTime;

   private long usageBeginTime;
   private long usageEndTime;
   private String purchaseGuidance;//使用说明
   private int ticketNum;//总票数

   /**
    * Filled from "participantId" or "id" and returned by getParticipantId instead of the parent's
    * value.
    */
   private int participantId2;

   //--parcelable--//
   public static final Creator <DiscountMovement> CREATOR = new Creator<DiscountMovement>() {
      @Override
      public DiscountMovement createFromParcel(Parcel in) {
         return new DiscountMovement(in);
      }

      @Override
      public DiscountMovement[] newArray(int size) {
         return new DiscountMovement[size];
      }
   };

   /**
    * readFromParcel is overridden, so this constructor reads the parent's part first and then this
    * class's fields.
    */
   private DiscountMovement(Parcel in) {
      readFromParcel(in);
   }

   @Override
   protected void readFromParcel(Parcel in) {
      // super must run first because writeToParcel writes the parent's data before the subclass
      // fields listed below.
      super.readFromParcel(in);
      activityId3 = in.readInt();
      activityCover = in.readString();
      originalPrice=in.readDouble();
      seckillBeginTime = in.readLong();
      seckillEndTime = in.readLong();
      // Booleans travel as ints, and only 1 reads back as true.
      secKill = in.readInt() == 1;
      subscribe = in.readInt() == 1;
      serverTime=in.readLong();
      usageBeginTime=in.readLong();
      usageEndTime=in.readLong();
      purchaseGuidance=in.readString();
      ticketNum = in.readInt();
      participantId2=in.readInt();
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      super.writeToParcel(dest, flags);

      dest.writeInt(activityId3);
      dest.writeString(activityCover);
      dest.writeDouble(originalPrice);
      dest.writeLong(seckillBeginTime);
      dest.writeLong(seckillEndTime);
      dest.writeInt(secKill ? 1 : 0);
      dest.writeInt(subscribe ? 1 : 0);
      dest.writeLong(serverTime);
      dest.writeLong(usageBeginTime);
      dest.writeLong(usageEndTime);
      dest.writeString(purchaseGuidance);
      dest.writeInt(ticketNum);
      dest.writeInt(participantId2);
   }


   public static ResultCallback PARSER = new ResultCallback() {
      @Override
      public ParsedResult parse(JSONObject jsonObject) throws JSONException {
         return fromJson2(jsonObject);
      }
   };

   public DiscountMovement() {
   }

   @Override
   public void readFromJson(JSONObject jsonObject) throws JSONException {
      super.readFromJson(jsonObject);
      activityId3 = jsonObject.optInt("activityId");
      activityCover = jsonObject.optString("activityCover");
      // If neither "originalPrice" nor "budgetOriginal" exists, optDouble returns NaN, and
      // getOriginalPriceText then formats it as "NaN".
      if(jsonObject.has("originalPrice")) {
         originalPrice = jsonObject.optDouble("originalPrice");
      } else {
         originalPrice = jsonObject.optDouble("budgetOriginal");//这里取预算底价做原价显示
      }
      seckillBeginTime = jsonObject.optLong("seckillBeginTime");
      seckillEndTime = jsonObject.optLong("seckillEndTime");
      // Only an int value of exactly 1 gives true; a missing key reads as 0 and gives false.
      secKill = jsonObject.optInt("isSecKill")==1;
      subscribe = jsonObject.optInt("isSubscribe")==1;
      serverTime=jsonObject.optLong("serverTime");
      usageBeginTime = jsonObject.optLong("usageBeginTime");
      usageEndTime = jsonObject.optLong("usageEndTime");
      purchaseGuidance = jsonObject.optString("purchaseGuidance");
      ticketNum=jsonObject.optInt("ticketNum");
      // For example, {"id":7} gives 7, {"participantId":5,"id":7} gives 5, and a JSON with neither
      // key gives 0.
      if(!jsonObject.has("participantId") && jsonObject.has("id")) {
         participantId2 = jsonObject.optInt("id");
      } else {
         participantId2=jsonObject.optInt("participantId");
      }
   }

   @Override
   public void writeToJson(JSONObject jsonObject) throws JSONException {
      super.writeToJson(jsonObject);
      jsonObject.put("activityId",activityId3);
      jsonObject.put("activityCover",activityCover);
      // A NaN price is left out, which readFromJson reads back as NaN.
      if (!Double.isNaN(originalPrice)) {
         jsonObject.put("originalPrice",originalPrice);
      }
      jsonObject.put("seckillBeginTime",seckillBeginTime);
      jsonObject.put("seckillEndTime",seckillEndTime);
      jsonObject.put("isSecKill",secKill ? 1 : 0);
      jsonObject.put("isSubscribe",subscribe ? 1 : 0);
      jsonObject.put("serverTime",serverTime);
      jsonObject.put("usageBeginTime",usageBeginTime);
      jsonObject.put("usageEndTime",usageEndTime);
      // org.json drops a key that is put with a null value, so a null purchaseGuidance reads back
      // as "" through optString.
      jsonObject.put("purchaseGuidance",purchaseGuidance);
      jsonObject.put("ticketNum", ticketNum);
      // Written as "participantId", so a later readFromJson takes the participantId branch and not
      // the "id" fallback.
      jsonObject.put("participantId", participantId2);
   }

   /**
    * Static factory behind PARSER: it builds with the no-arg constructor and lets the overridden
    * readFromJson fill the parent and the subclass fields.
    */
   private static DiscountMovement fromJson2(JSONObject jsonObject) throws JSONException {
      DiscountMovement discountMovement = new DiscountMovement();
      discountMovement.readFromJson(jsonObject);
      return discountMovement;
   }

   public double getOriginalPrice() {
      return originalPrice;
   }

   public String getOriginalPriceText() {
      // Uses the default locale, so 12.5 gives "12.50" but may use a comma separator in some
      // locales.
      return String.format("%.2f",originalPrice);
   }

   public void setOriginalPrice(double originalPrice) {
      this.originalPrice = originalPrice;
   }

   public long getSeckillBeginTime() {
      return seckillBeginTime;
   }

   public void setSeckillBeginTime(long seckillBeginTime) {
      this.seckillBeginTime = seckillBeginTime;
   }

   public long getSeckillEndTime() {
      return seckillEndTime;
   }

   public void setSeckillEndTime(long seckillEndTime) {
      this.seckillEndTime = seckillEndTime;
   }

   public boolean getSecKill() {
      return secKill;
   }

   public void setSecKill(boolean secKill) {
      this.secKill = secKill;
   }

   public boolean getSubscribe(){
      return subscribe;
   }

   public void setSubscribe(boolean subscribe) {
      this.subscribe = subscribe;
   }

   public void setServerTime(long serverTime) {
      this.serverTime = serverTime;
   }

   public long getServerTime() {
      return serverTime;
   }

   @Override
   public void setActivityId(String activityId) {
      super.setActivityId(activityId);
      activityId3 = Integer.parseInt(activityId);
   }

   @Override
   public String getActivityId() {
      // For example, a parent id of "" and activityId3 of 42 give "42"; an instance that was never
      // filled gives "0".
      String temp = super.getActivityId();
      return TextUtils.isEmpty(temp)? String.valueOf(activityId3):temp;
   }

   @Override
   public void setHomeImgUrl(String homeImgUrl) {
      // Keeps activityCover in step with the parent's image URL so that the fallback in
      // getHomeImgUrl agrees.
      super.setHomeImgUrl(homeImgUrl);
      activityCover = homeImgUrl;
   }

   @Override
   public String getHomeImgUrl() {
      String tmp = super.getHomeImgUrl();
      return TextUtils.isEmpty(tmp)? activityCover : tmp;
   }

   public void setUsageBeginTime(long usageBeginTime) {
      this.usageBeginTime = usageBeginTime;
   }

   public long getUsageBeginTime() {
      return usageBeginTime;
   }

   public void setUsageEndTime(long usageEndTime) {
      this.usageEndTime = usageEndTime;
   }

   public long getUsageEndTime() {
      return usageEndTime;
   }

   public void setPurchaseGuidance(String purchaseGuidance) {
      this.purchaseGuidance = purchaseGuidance;
   }

   public String getPurchaseGuidance() {
      return purchaseGuidance;
   }

   public void setTicketNum(int ticketNum) {
      this.ticketNum = ticketNum;
   }

   public int getTicketNum() {
      return ticketNum;
   }

   @Override
   public int getParticipantId() {
      return participantId2;
   }

   @Override
   public String getPaymentPriceText() {
      // When the budget text parses to a number of zero or more it is used, for example "0.00"; a
      // negative value such as "-1" falls through to the parent's payment price. Text that is not
      // numeric throws NumberFormatException.
      if ((new BigDecimal(super.getBudgetText())).compareTo(BigDecimal.ZERO) >= 0) {
         return super.getBudgetText();
      }
      return super.getPaymentPriceText();
   }
}
