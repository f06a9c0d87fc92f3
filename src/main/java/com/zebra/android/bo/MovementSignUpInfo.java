/*
 * One participant's sign-up: an id, a checked flag and the list of answers to the form's
 * questions, passed through a Parcel. MovementOrder's parser creates these objects and fills the
 * answers through setAnswers. The Parcel constructor reads signUpId, checked and answers in the
 * same order writeToParcel writes them.
 */
package com.zebra.android.bo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MovementSignUpInfo implements Parcelable {
    private int signUpId;
    private List<MovementAnswer> answers;
    /**
     * Starts false and is set only through setChecked or a Parcel. No JSON key feeds it.
     */
    private boolean checked = false;

    public MovementSignUpInfo() {

    }

    protected MovementSignUpInfo(Parcel in) {
        signUpId = in.readInt();
        checked = in.readInt() == 1;
        answers = in.createTypedArrayList(MovementAnswer.CREATOR);
    }

    public int getSignUpId() {
        return signUpId;
    }

    public void setSignUpId(int signUpId) {
        this.signUpId = signUpId;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public List<MovementAnswer> getAnswers() {
        return answers;
    }

    /**
     * Copies the elements into this object's own list, so later changes to the caller's list do
     * not show up here. A list already returned by getAnswers is cleared and refilled in place.
     * Passing null makes addAll throw a NullPointerException.
     */
    public void setAnswers(List<MovementAnswer> list) {
        if (this.answers != null) {
            this.answers.clear();
        } else {
            this.answers = new ArrayList<>();
        }
        this.answers.addAll(list);
    }

    public static final Creator<MovementSignUpInfo> CREATOR = new Creator<MovementSignUpInfo>() {
        public MovementSignUpInfo create(Parcel in) {
            return new MovementSignUpInfo(in);
        }

        public MovementSignUpInfo[] createArray(int size) {
            return new MovementSignUpInfo[size];
        }

        @Override
        public MovementSignUpInfo createFromParcel(Parcel source) {
            return create(source);
        }

        @Override
        public MovementSignUpInfo[] newArray(int size) {
            return createArray(size);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(signUpId);
        dest.writeInt(checked ? 1 : 0);
        dest.writeTypedList(answers);
    }


}
