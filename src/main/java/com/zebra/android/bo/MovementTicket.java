/*
 * Holds one ticket option with its price, count limits, sign-up counters and flags, and converts
 * it to and from an Android Parcel and a JSON object. Parcel writing and reading share one fixed
 * field order. The JSON side reads back the keys it writes, and also accepts the id as "ticketId".
 * Flags travel as 1/0 integers in both forms except the changed flag, which JSON stores as a real
 * boolean. Both static creators start from a blank ticket and fill it, so any field missing from
 * the input keeps its default.
 */
package com.zebra.android.bo;

import android.os.Parcel;
import android.os.Parcelable;

import app.http.ParsedResult;
import app.http.ResultCallback;
import json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MovementTicket implements Parcelable, JsonSerializable, ParsedResult {
  private int ticketId;
  private String name;
  private double budget;
  private int countLimit;
  /**
   * Starts at 1 rather than 0, so a ticket from the no-argument constructor reports 1 until a
   * parcel, a JSON object or the setter overwrites it.
   */
  private int onlineOrTheLine =1;
  private boolean useVoucher;
  private String text;//抢票说明
  private int signUpNumber;
  private boolean firstTicket;
  /**
   * Read through isModified and set through setChanged, and carried through both the parcel and
   * the JSON forms.
   */
  private boolean changed;

  private int level;
  private int signUpLimit;
  private int initSignUpNumber;

  public int getTicketId() {
    return ticketId;
  }

  /**
   * Another name of getTicketId.
   */
  public int getId() {
    return ticketId;
  }

  public String getName() {
    return name;
  }

  public double getBudget() {
    return budget;
  }

  public int getCountLimit() {
    return countLimit;
  }

  /**
   * Another name of getCountLimit, after the "numerCountLimit" key.
   */
  public int getNumberCountLimit() {
    return countLimit;
  }

  public int getOnlineOrTheLine() {
    return onlineOrTheLine;
  }

  public boolean isUseVoucher() {
    return useVoucher;
  }

  public String getText() {
    return text;
  }

  public int getSignUpNumber() {
    return signUpNumber;
  }

  public boolean isFirstTicket() {
    return firstTicket;
  }


  public MovementTicket() {
  }

  /**
   * The int budget widens to the double field, while ticketId, level, the flags and the counters
   * keep their defaults; new MovementTicket("A", 50, 2, 0, "t") has budget 50.0 and ticketId 0.
   */
  public MovementTicket(String name, int budget, int countLimit, int onlineOrTheLine,
                        String text) {
    this.name = name;
    this.budget = budget;
    this.countLimit = countLimit;
    this.onlineOrTheLine = onlineOrTheLine;
    this.text = text;
  }

  public void setTicketId(int ticketId) {
    this.ticketId = ticketId;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setBudget(double budget) {
    this.budget = budget;
  }

  /**
   * Always two decimals in the default locale's format, so a budget of 12.5 gives "12.50"; a NaN
   * budget, left by readFromJson when the key is missing, formats as "NaN".
   */
  public String formatBudget(){
    return String.format("%.2f",budget);
  }

  public void setCountLimit(int countLimit) {
    this.countLimit = countLimit;
  }

  public void setOnlineOrTheLine(int onlineOrTheLine) {
    this.onlineOrTheLine = onlineOrTheLine;
  }

  public void setUseVoucher(boolean useVoucher) {
    this.useVoucher = useVoucher;
  }

  public int getLevel() {
    return level;
  }

  public void setLevel(int level) {
    this.level = level;
  }

  public void setText(String text) {
    this.text = text;
  }

  public void setSignUpNumber(int signUpNumber) {
    this.signUpNumber = signUpNumber;
  }

  public boolean isModified() {
    return changed;
  }

  public void setChanged(boolean changed) {
    this.changed = changed;
  }



  public int getSignUpLimit() {
    return signUpLimit;
  }

  public void setSignUpLimit(int signUpLimit) {
    this.signUpLimit = signUpLimit;
  }

  public static final Creator<MovementTicket> CREATOR = new Creator<MovementTicket>() {
    @Override
    public MovementTicket[] newArray(int size) {
      return new MovementTicket[size];
    }

    @Override
    public MovementTicket createFromParcel(Parcel in) {
      MovementTicket obj = new MovementTicket();
      obj.readFromParcel(in);
      return obj;
    }
  };

  public int getInitSignUpNumber() {
    return initSignUpNumber;
  }

  public void setInitSignUpNumber(int initSignUpNumber) {
    this.initSignUpNumber = initSignUpNumber;
  }

  /**
   * Must read in exactly the order writeToParcel writes, so moving one line on either side shifts
   * every later field.
   */
  private void readFromParcel(Parcel in) {
    ticketId = in.readInt();
    name = in.readString();
    budget = in.readDouble();
    level = in.readInt();
    countLimit = in.readInt();
    onlineOrTheLine = in.readInt();
    text = in.readString();
    // Only a stored 1 means true; any other int becomes false.
    useVoucher = in.readInt() == 1;
    signUpNumber = in.readInt();
    initSignUpNumber = in.readInt();
    firstTicket = in.readInt() == 1;

    changed = in.readInt() == 1;
  }


  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(ticketId);
    dest.writeString(name);
    dest.writeDouble(budget);
    dest.writeInt(level);
    dest.writeInt(countLimit);
    dest.writeInt(onlineOrTheLine);
    dest.writeString(text);
    dest.writeInt(useVoucher?1:0);
    dest.writeInt(signUpNumber);
    dest.writeInt(initSignUpNumber);
    dest.writeInt(firstTicket?1:0);
    dest.writeInt(changed ?1:0);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void readFromJson(JSONObject jobj) throws JSONException {
    // Prefers "ticketId" and falls back to "id", so a payload with both keys uses "ticketId"; with
    // neither key, optInt gives 0.
    if(jobj.has("ticketId"))
      ticketId = jobj.optInt("ticketId");
    else
    ticketId = jobj.optInt("id");
    // The null fallback keeps a missing name null instead of turning it into an empty string.
    name = jobj.optString("name",null);
    // optDouble yields NaN when "budget" is missing or not numeric, and writeToJson then leaves
    // the key out.
    budget = jobj.optDouble("budget");
    level = jobj.optInt("level");
    // The key is spelled "numerCountLimit", and writeToJson uses the same spelling, so both sides
    // must change together.
    countLimit = jobj.optInt("numerCountLimit");
    onlineOrTheLine = jobj.optInt("onlineOrTheLine");
    text = jobj.optString("text",null);
    // Only 1 is true; any other value, including a missing key, reads as false.
    useVoucher = jobj.optInt("useVoucher") == 1;
    signUpNumber = jobj.optInt("signUpNumber");
    initSignUpNumber = jobj.optInt("initSignUpNumber");
    firstTicket = jobj.optInt("isFirstTicket") == 1;
    changed = jobj.optBoolean("changed");
  }

  @Override
  public void writeToJson(JSONObject jobj) throws JSONException {
    // Always written under "id", which readFromJson accepts when "ticketId" is absent, so a
    // written object reads back with the same id.
    jobj.put("id", ticketId);
    jobj.put("name", name);
    // org.json refuses NaN with a JSONException, so a NaN budget is omitted instead of written.
    if (!Double.isNaN(budget))
      jobj.put("budget", budget);
    jobj.put("numerCountLimit", countLimit);
    jobj.put("onlineOrTheLine", onlineOrTheLine);
    jobj.put("level", level);
    jobj.put("text",text);
    jobj.put("useVoucher",useVoucher?1:0);
    jobj.put("signUpNumber",signUpNumber);
    jobj.put("initSignUpNumber",initSignUpNumber);
    jobj.put("isFirstTicket",firstTicket?1:0);
    jobj.put("changed",changed);
  }

  /**
   * Turns one JSON object into a ticket; MovementTicketData calls it once for each item of its
   * list.
   */
  public static ResultCallback JSON_CREATOR = new ResultCallback<MovementTicket>() {
    @Override
    public MovementTicket parse(JSONObject jo)
        throws JSONException {
      MovementTicket obj = new MovementTicket();
      obj.readFromJson(jo);
      return obj;
    }
  };


}
