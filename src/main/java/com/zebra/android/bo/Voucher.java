/*
 * Carries a voucher's id, creation time and status. JSON_CREATOR builds one from JSON, CREATOR
 * builds one from a Parcel, and writeToParcel writes it back to a Parcel. readFromParcel and
 * writeToParcel must keep the same order, int, long, int, because a Parcel stores values by
 * position only.
 */
package com.zebra.android.bo;

import android.os.Parcel;
import android.os.Parcelable;

import app.http.ParsedResult;
import app.http.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class Voucher implements Parcelable, ParsedResult {
	
	public static final int TYPE_FIRST = 0;
	public static final int TYPE_SECOND = 1;

	private int voucherId;
	private long createTime;
	private int status;

	private void readFromParcel(Parcel in) {
		voucherId = in.readInt();
		createTime = in.readLong();
		status = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(voucherId);
		dest.writeLong(createTime);
		dest.writeInt(status);
	}

	@Override
	public int describeContents() {
		// Returns 0 because no field holds a file descriptor.
		return 0;
	}

	public static final Parcelable.Creator<Voucher> CREATOR = new Parcelable.Creator<Voucher>() {

		@Override
		public Voucher createFromParcel(Parcel parcel) {
			// The no-argument instance is filled entirely by readFromParcel, so every field comes
			// from the parcel.
			Voucher voucher = new Voucher();
			voucher.readFromParcel(parcel);
			return voucher;
		}

		@Override
		public Voucher[] newArray(int size) {
			return new Voucher[size];
		}
	};

	public long getCreateTime() {
		return createTime;
	}

	public int getStatus() {
		return status;
	}

	public int getVoucherId() {
		return voucherId;
	}

	public void setVoucherId(int voucherId) {
		this.voucherId = voucherId;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public static ResultCallback JSON_CREATOR = new ResultCallback() {

		public ParsedResult parse(JSONObject parser) throws JSONException {
			Voucher voucher = new Voucher();
			// All three keys are required: getInt and getLong throw JSONException when one is
			// missing, so a partly filled voucher is never returned.
			voucher.voucherId = parser.getInt("id");
			voucher.createTime = parser.getLong("time");
			voucher.status = parser.getInt("status");
			return voucher;
		}
	};
}
