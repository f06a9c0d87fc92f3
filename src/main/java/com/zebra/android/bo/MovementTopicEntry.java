/*
 * Holds a topic page's URL and its list of activities, filled from JSON through JSON_CREATOR or
 * restored from a Parcel through CREATOR. Each activity is parsed by Movement's own JSON creator
 * and parcelled as a typed list of Movement.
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

public class MovementTopicEntry implements Parcelable,ParsedResult {
  private List<Movement> activityList;

  private String topicUrl;

  public List<Movement> getActivityList() {
    return activityList;
  }

  public String getTopicUrl() {
    return topicUrl;
  }

  public MovementTopicEntry(){
  }

  protected MovementTopicEntry(Parcel in) {
    readFromParcel(in);
  }

  private void readFromJson(JSONObject jobj) throws JSONException {
    // A missing "topicActivityUrl" leaves the URL null, not an empty string.
    topicUrl = jobj.optString("topicActivityUrl",null);
    JSONArray itemArray =jobj.optJSONArray("activityList");
    if(itemArray!=null){
      activityList = new ArrayList<Movement>(itemArray.length());
      for(int i =0;i<itemArray.length();i++){
        JSONObject item =itemArray.getJSONObject(i);
        Movement topic = (Movement) Movement.JSON_CREATOR.parse(item);
        // Adding at index i to a list that already holds i items appends, so the list keeps the
        // JSON array's order.
        activityList.add(i,topic);
      }
    }else {
      // A missing or non-array "activityList" gives null, and writeTypedList and
      // createTypedArrayList carry that null through a parcel.
      activityList = null;
    }
  }

  public static ResultCallback JSON_CREATOR = new ResultCallback<MovementTopicEntry>() {
    @Override
    public MovementTopicEntry parse(JSONObject jo)
        throws JSONException {
      MovementTopicEntry obj = new MovementTopicEntry();
      obj.readFromJson(jo);
      return obj;
    }
  };


  public static final Creator<MovementTopicEntry> CREATOR = new Creator<MovementTopicEntry>() {
    @Override
    public MovementTopicEntry[] newArray(int size) {
      return new MovementTopicEntry[size];
    }

    @Override
    public MovementTopicEntry createFromParcel(Parcel in) {
      return new MovementTopicEntry(in);
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeTypedList(activityList);
    dest.writeString(topicUrl);
  }

  /**
   * Reads the list first and then the URL, the same order writeToParcel writes them.
   */
  private void readFromParcel(Parcel in){
    activityList = in.createTypedArrayList(Movement.CREATOR);
    topicUrl = in.readString();
  }
}
