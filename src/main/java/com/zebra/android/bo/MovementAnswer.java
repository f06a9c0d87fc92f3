package com.zebra.android.bo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One answer of a sign-up form: the question's id and the text given. getValue is another name
 * of getContent.
 */
public class MovementAnswer implements Parcelable {
    private int questionId;
    private String content;

    public MovementAnswer() {
    }

    /**
     * Order must mirror writeToParcel: questionId, then content.
     */
    protected MovementAnswer(Parcel in) {
        questionId = in.readInt();
        content = in.readString();
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getValue() {
        return content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(questionId);
        dest.writeString(content);
    }

    public static final Creator<MovementAnswer> CREATOR = new Creator<MovementAnswer>() {
        @Override
        public MovementAnswer createFromParcel(Parcel in) {
            return new MovementAnswer(in);
        }

        @Override
        public MovementAnswer[] newArray(int size) {
            return new MovementAnswer[size];
        }
    };
}
