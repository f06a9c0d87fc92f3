package com.zebra.android.bo;

import android.os.Parcel;
import android.os.Parcelable;

import app.http.ParsedResult;
import app.http.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市, with its names in Chinese, traditional Chinese, English and pinyin. Cities sort by pinyin.
 * getCityId, getCityName, getCityNameTr and getCityNameEn are other names of getId, getName,
 * getTwName and getEnName.
 */
public class City implements Parcelable, ParsedResult, Comparable<City> {
    private int id;
    private String code;
    private String province;
    private String country;
    private String name;
    private String twName;
    private String enName;
    private String type;            // "top" marks a hot city
    private String pinyin;          // upper case
    private String pinyinShort;

    public City() {
    }

    /**
     * Order must mirror writeToParcel.
     */
    protected City(Parcel in) {
        id = in.readInt();
        code = in.readString();
        province = in.readString();
        country = in.readString();
        name = in.readString();
        twName = in.readString();
        enName = in.readString();
        type = in.readString();
        pinyin = in.readString();
        pinyinShort = in.readString();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCityId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCityName() {
        return name;
    }

    public String getTwName() {
        return twName;
    }

    public void setTwName(String twName) {
        this.twName = twName;
    }

    public String getCityNameTr() {
        return twName;
    }

    public String getEnName() {
        return enName;
    }

    public void setEnName(String enName) {
        this.enName = enName;
    }

    public String getCityNameEn() {
        return enName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getPinyinShort() {
        return pinyinShort;
    }

    public void setPinyinShort(String pinyinShort) {
        this.pinyinShort = pinyinShort;
    }

    /**
     * The upper-case first letter of the pinyin, or '#' when there is no pinyin.
     */
    public char getFirstLetter() {
        if (pinyin == null || pinyin.length() == 0) {
            return '#';
        }
        return Character.toUpperCase(pinyin.charAt(0));
    }

    /**
     * By pinyin; a null pinyin sorts first.
     */
    @Override
    public int compareTo(City another) {
        String a = pinyin == null ? "" : pinyin;
        String b = another.pinyin == null ? "" : another.pinyin;
        return a.compareTo(b);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(code);
        dest.writeString(province);
        dest.writeString(country);
        dest.writeString(name);
        dest.writeString(twName);
        dest.writeString(enName);
        dest.writeString(type);
        dest.writeString(pinyin);
        dest.writeString(pinyinShort);
    }

    public static final Creator<City> CREATOR = new Creator<City>() {
        @Override
        public City createFromParcel(Parcel in) {
            return new City(in);
        }

        @Override
        public City[] newArray(int size) {
            return new City[size];
        }
    };

    /**
     * A missing id gives 0 and a missing string an empty one.
     */
    public static final ResultCallback PARSER = new ResultCallback<City>() {
        @Override
        public City parse(JSONObject jo) throws JSONException {
            City city = new City();
            city.id = jo.optInt("id");
            city.code = jo.optString("code");
            city.province = jo.optString("province");
            city.country = jo.optString("country");
            city.name = jo.optString("name");
            city.twName = jo.optString("twName");
            city.enName = jo.optString("enName");
            city.type = jo.optString("type");
            city.pinyin = jo.optString("pinyin");
            city.pinyinShort = jo.optString("pinyinShort");
            return city;
        }
    };
}
