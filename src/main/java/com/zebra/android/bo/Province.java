/*
 * Holds a province id with its name in several forms (Tr, En and Py), and converts it to and from
 * a Parcel and a JSON object. Both the parcel methods and the JSON methods handle the fields as
 * id, name, Tr, Py, En, which differs from the declaration order. The parcel constructor and
 * writeToParcel must keep that order in step. JSON_CREATOR builds an empty instance and fills it
 * through readFromJson, whose keys match the ones writeToJson writes.
 */
package com.zebra.android.bo;

import android.os.Parcel;
import android.os.Parcelable;

import app.http.ParsedResult;
import app.http.ResultCallback;
import json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Province implements Parcelable, JsonSerializable,ParsedResult {
    private int provinceId;
    private String provinceName;
    private String provinceNameTr;
    private String provinceNameEn;
    private String provinceNamePy;
    public Province(){
    }

    protected Province(Parcel in) {
        this.provinceId =in.readInt();
        this.provinceName =in.readString();
        this.provinceNameTr =in.readString();
        // Py comes before En here, matching writeToParcel; swapping one side only would put each
        // value into the other's field.
        this.provinceNamePy =in.readString();
        this.provinceNameEn =in.readString();
    }

    /**
     * Leaves provinceNamePy null; setProvinceNamePy fills it when needed.
     */
    public Province(int provinceId, String provinceName,
                    String provinceNameTr,
                    String provinceNameEn) {
        this.provinceId = provinceId;
        this.provinceName = provinceName;
        this.provinceNameTr = provinceNameTr;
        this.provinceNameEn = provinceNameEn;
    }
    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public int getProvinceId() {
        return provinceId;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getProvinceNameTr() {
        return provinceNameTr;
    }

    public void setProvinceNameTr(String provinceNameTr) {
        this.provinceNameTr = provinceNameTr;
    }

    public String getProvinceNamePy() {
        return provinceNamePy;
    }

    public void setProvinceNamePy(String provinceNamePy) {
        this.provinceNamePy = provinceNamePy;
    }

    public String getProvinceNameEn() {
        return provinceNameEn;
    }

    public void setProvinceNameEn(String provinceNameEn) {
        this.provinceNameEn = provinceNameEn;
    }



    public static final Creator<Province> CREATOR = new Creator<Province>() {
        @Override
        public Province[] newArray(int size) {
            return new Province[size];
        }

        @Override
        public Province createFromParcel(Parcel in) {
            return new Province(in);
        }
    };


    /**
     * Prints only the id and the main name.
     */
    @Override
    public String toString() {
        return "Province{" +
                "provinceId=" + provinceId +
                ", provinceName='" + provinceName + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in the same order as the parcel constructor reads.
        dest.writeInt(provinceId);
        dest.writeString(provinceName);
        dest.writeString(provinceNameTr);
        dest.writeString(provinceNamePy);
        dest.writeString(provinceNameEn);
    }

    @Override
    public void readFromJson(JSONObject jobj) throws JSONException {
        provinceId = jobj.optInt("provinceId");
        // optString without a fallback turns a missing name into an empty string, so a Province
        // built from JSON has no null names, while one from the four-argument constructor keeps Py
        // null.
        provinceName = jobj.optString("provinceName");
        provinceNameTr = jobj.optString("provinceNameTr");
        provinceNamePy = jobj.optString("provinceNamePy");
        provinceNameEn = jobj.optString("provinceNameEn");

    }

    @Override
    public void writeToJson(JSONObject jobj) throws JSONException {
        // org.json's put removes the key when the value is null, so a null name is absent from the
        // output and reads back as an empty string.
        jobj.put("provinceId",provinceId);
        jobj.put("provinceName",provinceName);
        jobj.put("provinceNameTr",provinceNameTr);
        jobj.put("provinceNamePy",provinceNamePy);
        jobj.put("provinceNameEn",provinceNameEn);

    }
    /**
     * Parses one province object into a fresh Province through readFromJson.
     */
    public static ResultCallback JSON_CREATOR = new ResultCallback<Province>() {
        @Override
        public Province parse(JSONObject jo) throws JSONException {
            Province obj = new Province();
            obj.readFromJson(jo);
            return obj;
        }
    };
}
