/*
 * Models one sign-up form question with its option texts. It can be read from JSON, written back
 * to JSON and passed through a Parcel. Options are stored as plain strings taken from each option
 * object's "value" key, and writeToJson wraps them back into {"value":...} objects. QuestionType
 * names the integers the type field is checked against.
 */
package com.zebra.android.bo;

import android.os.Parcel;
import android.os.Parcelable;

import app.http.ParsedResult;
import app.http.ResultCallback;
import json.JsonSerializable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MovementQuestion implements Parcelable, JsonSerializable, ParsedResult {
    private int id;
    private int type;
    private String name;
    private String tips;
    private boolean isNeed;
    private int sort;
    private List<String> options;


    public static ResultCallback jsonParser = new ResultCallback() {
        @Override
        public ParsedResult parse(JSONObject json) throws JSONException {
            MovementQuestion question = new MovementQuestion();
            question.readFromJson(json);
            return question;
        }
    };

    public MovementQuestion() {

    }

    /**
     * 通过json反序列化对象
     *
     * @param json json
     * @throws JSONException
     */
    @Override
    public void readFromJson(JSONObject json) throws JSONException {
        // Unlike the other fields, id uses getInt, so a missing or non-numeric id throws a
        // JSONException and stops parsing.
        id = json.getInt("id");
        type = json.optInt("type");
        name = json.optString("name");
        tips = json.optString("tips");
        // isNeed is true only for the integer 1.
        isNeed = json.optInt("isNeed") == 1;
        sort = json.optInt("sort");
        // An absent key clears options to null. A key that does not hold an array leaves options
        // unchanged, which is null on a new object. Each element must be an object, and a missing
        // "value" gives "".
        if (json.has("options")) {
            JSONArray optionsArray = json.optJSONArray("options");
            if (optionsArray != null) {
                int length = optionsArray.length();
                options = new ArrayList<>(length);
                for (int i = 0; i < length; i++) {
                    JSONObject jsonOption = optionsArray.getJSONObject(i);
                    options.add(jsonOption.optString("value"));
                }
            }
        } else {
            options = null;
        }
    }

    /**
     * 序列化对象至json object
     *
     * @param json json
     * @throws JSONException
     */
    @Override
    public void writeToJson(JSONObject json) throws JSONException {
        json.put("id", id);
        json.put("type", type);
        json.put("name", name);
        json.put("tips", tips);
        json.put("isNeed", isNeed ? 1 : 0);
        json.put("sort", sort);
        // When options is null the key is left out, so reading the output back yields null again.
        // Example: ["A","B"] becomes [{"value":"A"},{"value":"B"}].
        if (options != null) {
            JSONArray optionsArray = new JSONArray();
            for (String option : options) {
                optionsArray.put(new JSONObject().put("value", option));
            }
            json.put("options", optionsArray);
        }
    }


    /**
     * Reads in the same order writeToParcel writes. createStringArrayList returns null when a null
     * list was written.
     */
    private MovementQuestion(Parcel in) {
        id = in.readInt();
        type = in.readInt();
        name = in.readString();
        tips = in.readString();
        isNeed = in.readInt() == 1;
        sort = in.readInt();
        options = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeString(tips);
        dest.writeInt(isNeed ? 1 : 0);
        dest.writeInt(sort);
        dest.writeStringList(options);
    }

    public static final Parcelable.Creator<MovementQuestion> CREATOR = new Parcelable.Creator<MovementQuestion>() {

        @Override
        public MovementQuestion createFromParcel(Parcel source) {
            return create(source);
        }

        @Override
        public MovementQuestion[] newArray(int size) {
            return createArray(size);
        }

        public MovementQuestion create(Parcel source) {
            return new MovementQuestion(source);
        }

        public MovementQuestion[] createArray(int size) {
            return new MovementQuestion[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTips() {
        return tips;
    }

    /**
     * Autoboxes the primitive flag, so the result is never null.
     */
    public Boolean getIsNeed() {
        return isNeed;
    }

    public int getSort() {
        return sort;
    }

    public List<String> getOptions() {
        return options;
    }


    /**
     * Named values for the type field. readFromJson stores whatever integer the JSON holds and
     * does not check it against these.
     */
    public static class QuestionType {
        public static final int TYPE_SINGLE = 0x01;
        public static final int TYPE_MULTIPLE = 0x02;
    }
}
