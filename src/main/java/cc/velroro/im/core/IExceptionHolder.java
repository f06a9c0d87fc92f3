package cc.velroro.im.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries an IError back from the connector service to its client: the client passes a holder,
 * the service sets the error, and the binder copies it back (an inout argument). It holds no
 * error until one is set.
 */
public class IExceptionHolder implements Parcelable {

    private IError error;

    public IExceptionHolder() {
    }

    public void setError(IError error) {
        this.error = error;
    }

    public IError getError() {
        return error;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(error != null ? 1 : 0);
        if (error != null) {
            dest.writeInt(error.getCode());
            dest.writeString(error.getMessage());
        }
    }

    public void readFromParcel(Parcel in) {
        error = in.readInt() == 1 ? new IError(in.readInt(), in.readString()) : null;
    }

    public static final Creator<IExceptionHolder> CREATOR = new Creator<IExceptionHolder>() {
        @Override
        public IExceptionHolder createFromParcel(Parcel in) {
            IExceptionHolder holder = new IExceptionHolder();
            holder.readFromParcel(in);
            return holder;
        }

        @Override
        public IExceptionHolder[] newArray(int size) {
            return new IExceptionHolder[size];
        }
    };

    @Override
    public String toString() {
        return "IExceptionHolder{error=" + error + "}";
    }
}
