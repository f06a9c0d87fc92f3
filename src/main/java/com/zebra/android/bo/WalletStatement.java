/*
 * Represents one wallet statement line: order id, type, currency, status, amount, creation time
 * and wallet type. PARSER reads it strictly from JSON, and CREATOR with readFromParcel rebuilds it
 * from the Parcel form written by writeToParcel. WalletStatementPageListEntry relies on both to
 * decode and to parcel its list. The nested classes hold integer constants only.
 */
package com.zebra.android.bo;

import android.os.Parcel;
import android.os.Parcelable;

import app.http.ParsedResult;
import app.http.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletStatement implements Parcelable, ParsedResult {

	public static class StatementTypeCodes {

		public static final int VALUE_ZERO = 0;
		public static final int VALUE_ONE = 1;
		public static final int VALUE_TWO = 2;
		public static final int VALUE_THREE = 3;
		public static final int VALUE_FOUR = 4;
	}

	public static class StatementCurrencyCodes {

		public static final int VALUE_ZERO = 0;
		public static final int VALUE_ONE = 1;
		public static final int VALUE_TWO = 2;
	}

	private String orderId;// 流水号
	private int type;// 收支类型
	private int currencyType;// 货币类型
	private int status;// 收支状态
	private double budget;
	private long createTime;// 订单创建时间
	private int walletType;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getCurrencyType() {
		return currencyType;
	}

	public void setCurrencyType(int currencyType) {
		this.currencyType = currencyType;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public double getBudget() {
		return budget;
	}

	public void setBudget(double budget) {
		this.budget = budget;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getWalletType() {
		return walletType;
	}

	public void setWalletType(int walletType) {
		this.walletType = walletType;
	}

	/**
	 * Field order matches writeToParcel one to one: a string, three ints, a double, a long and an
	 * int. Adding a field means adding it at the same position on both sides.
	 */
	private void readFromParcel(Parcel in) {
		orderId = in.readString();
		type = in.readInt();
		currencyType = in.readInt();
		status = in.readInt();
		budget = in.readDouble();
		createTime = in.readLong();
		walletType = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(orderId);
		dest.writeInt(type);
		dest.writeInt(currencyType);
		dest.writeInt(status);
		dest.writeDouble(budget);
		dest.writeLong(createTime);
		dest.writeInt(walletType);
	}

	@Override
	public int describeContents() {
		// Returns 0 because no field holds a file descriptor.
		return 0;
	}

	public static final Parcelable.Creator<WalletStatement> CREATOR = new Parcelable.Creator<WalletStatement>() {

		@Override
		public WalletStatement createFromParcel(Parcel parcel) {
			WalletStatement wallet = new WalletStatement();
			wallet.readFromParcel(parcel);
			return wallet;
		}

		@Override
		public WalletStatement[] newArray(int size) {
			return new WalletStatement[size];
		}
	};

	public static ResultCallback PARSER = new ResultCallback() {

		// Every key is required: getString, getInt, getDouble and getLong throw JSONException when
		// a key is missing or can't be converted. Inside a page list this aborts the whole page,
		// not just the one entry, because the page parser does not catch it.
		public ParsedResult parse(JSONObject parser) throws JSONException {
			WalletStatement statement = new WalletStatement();
			statement.orderId = parser.getString("orderId");
			statement.type = parser.getInt("type");
			statement.currencyType = parser.getInt("currencyType");
			statement.status = parser.getInt("status");
			// getDouble also accepts numeric strings, so "8.00" gives 8.0.
			statement.budget = parser.getDouble("budget");
			statement.createTime = parser.getLong("createTime");
			statement.walletType = parser.getInt("walletType");
			return statement;
		}
	};

}
