/*
 * One page of discount activities with a cursor id, a more-pages flag and a server time. PARSER
 * creates an empty entry and fills it with parseJson, which passes each array element to
 * DiscountMovement.PARSER. Parcelling writes the list first and then lastId, hasNext and
 * serverTime, and readFromParcel reads them back in that same order.
 */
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

public class DiscountMovementPageListEntry implements Parcelable, ParsedResult {
   private List <DiscountMovement> activityList;
   private long lastId;
   private boolean hasNext;
   private long serverTime;

   public static final Creator <DiscountMovementPageListEntry> CREATOR = new Creator <DiscountMovementPageListEntry>() {
      public DiscountMovementPageListEntry createFromParcel(Parcel in) {
         return new DiscountMovementPageListEntry(in);
      }

      public DiscountMovementPageListEntry[] newArray(int size) {
         return new DiscountMovementPageListEntry[size];
      }
   };

   @Override
   public int describeContents() {
      return 0;
   }

   private void readFromParcel(Parcel in) {
      // Each element is rebuilt through DiscountMovement.CREATOR, so its parent Movement part and
      // its subclass fields are both restored.
      activityList = in.createTypedArrayList(DiscountMovement.CREATOR);
      lastId = in.readLong();
      // hasNext is stored as an int, and only 1 reads back as true.
      hasNext = in.readInt() == 1;
      serverTime = in.readLong();
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      // writeTypedList calls each element's writeToParcel; a null list is written as -1 and read
      // back as null.
      dest.writeTypedList(activityList);
      dest.writeLong(lastId);
      dest.writeInt(hasNext ? 1 : 0);
      dest.writeLong(serverTime);
   }

   protected DiscountMovementPageListEntry(Parcel in) {
      readFromParcel(in);
   }

   public DiscountMovementPageListEntry() {
   }

   public static ResultCallback PARSER = new ResultCallback() {
      @Override
      public ParsedResult parse(JSONObject jsonObject) throws JSONException {
         DiscountMovementPageListEntry pageListEntry = new DiscountMovementPageListEntry();
         pageListEntry.parseJson(jsonObject);
         return pageListEntry;
      }
   };

   public List <DiscountMovement> getActivityList() {
      return activityList;
   }

   public void setActivityList(List <DiscountMovement> activityList) {
      this.activityList = activityList;
   }

   public long getLastId() {
      return lastId;
   }

   public void setLastId(long lastId) {
      this.lastId = lastId;
   }

   public boolean getHasNext() {
      return hasNext;
   }

   public void setHasNext(boolean hasNext) {
      this.hasNext = hasNext;
   }

   public long getServerTime() {
      return serverTime;
   }

   public void setServerTime(long serverTime) {
      this.serverTime = serverTime;
   }

   private void parseJson(JSONObject jsonObject) throws JSONException {
      lastId = jsonObject.optLong("lastId");
      hasNext = jsonObject.optBoolean("hasNext");
      // This is the page-level server time; each DiscountMovement also reads its own "serverTime"
      // from its element.
      serverTime=jsonObject.optLong("serverTime");

      JSONObject json;
      JSONArray jsonArray = jsonObject.optJSONArray("activityList");
      // A missing or non-array "activityList" leaves the list null, while an empty array gives an
      // empty list.
      if (jsonArray != null) {
         activityList = new ArrayList <DiscountMovement>(jsonArray.length());
         for (int i = 0; i < jsonArray.length(); i++) {
            // An element that is not an object throws JSONException and aborts the whole page.
            json = jsonArray.getJSONObject(i);
            DiscountMovement inv = (DiscountMovement) DiscountMovement.PARSER.parse(json);
            // i always equals the current size, so add(i, inv) appends in JSON order.
            activityList.add(i, inv);
         }
      } else {
         activityList = null;
      }
   }
}
