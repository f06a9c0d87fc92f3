package com.zebra.android.data;

/**
 * A country or region's international dialling code, with its names in Chinese, traditional
 * Chinese and English. getInitial is the upper-case pinyin initial of the Chinese name;
 * getEnInitial the upper-case first letter of the English name.
 */
public class InternationalCode {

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
}
