/*
 * Wraps a list of tickets together with a version flag and a currency type, parsed from JSON or
 * moved between components through a Parcel. Each list entry is parsed by MovementTicket's JSON
 * creator and parcelled as a typed list of MovementTicket.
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

public class MovementTicketData implements Parcelable, ParsedResult {
  /**
   * 版本信息，true即为旧版本
   */
  private boolean oldVersion;
  private List<MovementTicket> ticketList ;

  //币种
  private int currencyType;

  public static ResultCallback JSON_CREATOR = new ResultCallback<MovementTicketData>() {
    @Override
    public MovementTicketData parse(JSONObject jo)
        throws JSONException {
      MovementTicketData data = new MovementTicketData();
      // Only the integer 1 marks the old version; a missing key reads as 0, which means false.
      data.oldVersion = jo.optInt("isOldVersion") == 1;
      JSONArray jsonArray = jo.optJSONArray("ticketList");
      // When "ticketList" is missing or is not an array, the list stays null rather than empty, so
      // callers of getTicketList must handle null.
      if (jsonArray != null) {
        data.ticketList = new ArrayList<MovementTicket>(jsonArray.length());
        for (int i =0;i<jsonArray.length();i++){
          // getJSONObject throws if an element is not an object, which fails the whole parse.
          JSONObject item = jsonArray.getJSONObject(i);
          MovementTicket ticket = (MovementTicket) MovementTicket.JSON_CREATOR.parse(item);
          data.ticketList.add(ticket);
        }
      }
      data.currencyType = jo.optInt("currencyType");
      return data;
    }
  };
  public static final Creator<MovementTicketData> CREATOR = new Creator<MovementTicketData>() {
    @Override
    public MovementTicketData[] newArray(int size) {
      return new MovementTicketData[size];
    }

    @Override
    public MovementTicketData createFromParcel(Parcel in) {
      return new MovementTicketData(in);
    }
  };

  /**
   * Being private, it lets outside code get instances only from the two creators.
   */
  private MovementTicketData(){}

  protected MovementTicketData(Parcel in) {
    // The byte, list, int order must match writeToParcel; a list written as null by writeTypedList
    // reads back as null.
    this.oldVersion = in.readByte() !=0;
    this.ticketList = in.createTypedArrayList(MovementTicket.CREATOR);
    this.currencyType = in.readInt();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeByte((byte) (oldVersion ? 1 : 0));
    dest.writeTypedList(ticketList);
    dest.writeInt(currencyType);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public boolean isOldVersion() {
    return oldVersion;
  }

  public List<MovementTicket> getTicketList() {
    return ticketList;
  }

  public int getCurrencyType() {
    return currencyType;
  }
}
