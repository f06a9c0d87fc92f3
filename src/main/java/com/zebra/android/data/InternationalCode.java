package com.zebra.android.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A country or region's international dialling code, with its names in Chinese, traditional
 * Chinese and English. getInitial is the upper-case pinyin initial of the Chinese name;
 * getEnInitial the upper-case first letter of the English name. Parcelable, so that the code list
 * survives in a screen's saved state.
 */
public class InternationalCode implements Parcelable {

    private final int code;
    private final char initial;
    private final String name;
    private final String twName;
    private final String enName;

    public InternationalCode(int code, char initial, String name, String twName, String enName) {
        this.code = code;
        this.initial = initial;
        this.name = name;
        this.twName = twName;
        this.enName = enName;
    }

    public int getCode() {
        return code;
    }

    public char getInitial() {
        return initial;
    }

    public char getEnInitial() {
        return Character.toUpperCase(enName.charAt(0));
    }

    public String getName() {
        return name;
    }

    public String getTwName() {
        return twName;
    }

    public String getEnName() {
        return enName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeInt(initial);
        dest.writeString(name);
        dest.writeString(twName);
        dest.writeString(enName);
    }

    public static final Creator<InternationalCode> CREATOR = new Creator<InternationalCode>() {
        @Override
        public InternationalCode createFromParcel(Parcel in) {
            return new InternationalCode(in.readInt(), (char) in.readInt(), in.readString(),
                    in.readString(), in.readString());
        }

        @Override
        public InternationalCode[] newArray(int size) {
            return new InternationalCode[size];
        }
    };
}
