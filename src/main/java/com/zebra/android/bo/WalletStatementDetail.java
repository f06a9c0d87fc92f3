/*
 * Holds the full detail of one wallet statement. Beyond the summary fields it adds a type
 * description, bank name, user name, activity title and account number. PARSER fills it leniently
 * from JSON and setters allow edits. writeToParcel and readFromParcel, through CREATOR, carry it
 * between components in a fixed field order.
 */
package com.zebra.android.bo;

import android.os.Parcel;
import android.os.Parcelable;

import app.http.ParsedResult;
import app.http.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletStatementDetail implements Parcelable, ParsedResult {

	private int type;// 类型
	private String typeName;// 类型说明
	private double budget;// 预算
	private int currencyType;// 货币类型
	private String bankName;// 银行名称
	/**
	 * Stored as a boxed Long, but getCreateTime and setCreateTime use a primitive long, so the
	 * value is unboxed on read and boxed on write.
	 */
	private Long createTime;// 创建时间
	private int status;
	private String userName;// 用户的名称
	private String activityTheme;// 活动标题
	private String accountNumber; // 账号
	private int walletType;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public double getBudget() {
		return budget;
	}

	/**
	 * The int argument is widened into the double field, so 5 stores 5.0.
	 */
	public void setBudget(int budget) {
		this.budget = budget;
	}

	public int getCurrencyType() {
		return currencyType;
	}

	public void setCurrencyType(int currencyType) {
		this.currencyType = currencyType;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getActivityTheme() {
		return activityTheme;
	}

	public void setActivityTheme(String activityTheme) {
		this.activityTheme = activityTheme;
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	public int getWalletType() {
		return walletType;
	}

	public void setWalletType(int walletType) {
		this.walletType = walletType;
	}

	/**
	 * Reads the eleven values in the same order writeToParcel writes them. The long from readLong
	 * is boxed into createTime.
	 */
	private void readFromParcel(Parcel in) {
		type = in.readInt();
		typeName = in.readString();
		budget = in.readDouble();
		currencyType = in.readInt();
		bankName = in.readString();
		createTime = in.readLong();
		status = in.readInt();
		userName = in.readString();
		activityTheme = in.readString();
		accountNumber = in.readString();
		walletType = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeString(typeName);
		dest.writeDouble(budget);
		dest.writeInt(currencyType);
		dest.writeString(bankName);
		// writeLong takes a primitive, so createTime is unboxed at this point.
		dest.writeLong(createTime);
		dest.writeInt(status);
		dest.writeString(userName);
		dest.writeString(activityTheme);
		dest.writeString(accountNumber);
		dest.writeInt(walletType);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<WalletStatementDetail> CREATOR = new Parcelable.Creator<WalletStatementDetail>() {

		@Override
		public WalletStatementDetail createFromParcel(Parcel parcel) {
			WalletStatementDetail wallet = new WalletStatementDetail();
			wallet.readFromParcel(parcel);
			return wallet;
		}

		@Override
		public WalletStatementDetail[] newArray(int size) {
			return new WalletStatementDetail[size];
		}
	};

	public static ResultCallback PARSER = new ResultCallback() {

		public ParsedResult parse(JSONObject parser) throws JSONException {
			WalletStatementDetail stmtDetail = new WalletStatementDetail();
			stmtDetail.type = parser.optInt("type");
			stmtDetail.typeName = parser.optString("typeName");
			// optDouble without a fallback yields NaN when budget is missing or not numeric, not
			// the 0 the other opt lookups give, so code formatting the amount may receive NaN.
			stmtDetail.budget = parser.optDouble("budget");
			stmtDetail.currencyType = parser.optInt("currencyType");
			stmtDetail.bankName = parser.optString("bankName");
			// A missing createTime becomes 0, boxed, so a parsed instance never holds null here.
			stmtDetail.createTime = parser.optLong("createTime");
			stmtDetail.status = parser.optInt("status");
			stmtDetail.userName = parser.optString("userName");
			stmtDetail.activityTheme = parser.optString("activityTheme");
			// Missing strings such as accountNumber become empty strings rather than null.
			stmtDetail.accountNumber = parser.optString("accountNumber");
			stmtDetail.walletType = parser.optInt("walletType");
			return stmtDetail;
		}
	};

}
