/*
 * Holds a user's wallet: balances in two currencies, incentive-fund balances, identity and deposit
 * flags, and server-supplied tip texts. PARSER fills it from a JSON response with lenient opt
 * lookups, so no key is required. writeToParcel and readFromParcel, reached through CREATOR, carry
 * it between Android components. The nested classes hold integer constants only.
 */
package com.zebra.android.bo;

import android.os.Parcel;
import android.os.Parcelable;

import app.http.ParsedResult;
import app.http.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class Wallet implements Parcelable, ParsedResult {

	public static class IdStatusCodes {

		public static final int VALUE_ONE = 1;
		public static final int VALUE_TWO = 2;
		public static final int VALUE_THREE = 3;
	}

	public static class WalletStateCodes {

		public static final int VALUE_ZERO = 0;
		public static final int VALUE_ONE = 1;
		public static final int VALUE_TWO = 2;
	}

	public static class WalletTypeCodes {

		public static final int VALUE_ZERO = 0;
		public static final int VALUE_ONE = 1;
		public static final int VALUE_TWO = 2;
		public static final int VALUE_THREE = 3;
	}

	private double budgetCny;// 人民币金额
	private double budgetHkd;// 港元金额
	private double incentiveFundCny;// 奖励基金人民币金额
	private double incentiveFundHkd;// 奖励基金港元金额
	private int idStatus;// 身份证认证状态
	private boolean withdrawAvailable;// 可以提现
	private boolean paymentDeposited;// 是否缴纳保证金
	private String walletTips;// 限制钱包的文案
	private String withdrawTips;// 限制提现的文案
	private int idTips;
	private String orderId;
	private int retryNumber;// 重试接口调用的值

	/**
	 * Must read in exactly the order writeToParcel writes: four doubles, idStatus, the two flags,
	 * two strings, idTips, orderId, retryNumber. Any change on one side alone shifts every later
	 * value into the wrong field.
	 */
	private void readFromParcel(Parcel in) {
		budgetCny = in.readDouble();
		budgetHkd = in.readDouble();
		incentiveFundCny = in.readDouble();
		incentiveFundHkd = in.readDouble();
		idStatus = in.readInt();
		// Booleans travel as ints because the writer stores 1 for true and 0 for false, and only 1
		// reads back as true.
		withdrawAvailable = in.readInt() == 1 ? true : false;
		paymentDeposited = in.readInt() == 1 ? true : false;
		walletTips = in.readString();
		withdrawTips = in.readString();
		idTips = in.readInt();
		orderId = in.readString();
		retryNumber = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(budgetCny);
		dest.writeDouble(budgetHkd);
		dest.writeDouble(incentiveFundCny);
		dest.writeDouble(incentiveFundHkd);
		dest.writeInt(idStatus);
		dest.writeInt(withdrawAvailable ? 1 : 0);
		dest.writeInt(paymentDeposited ? 1 : 0);
		// writeString accepts null and readString returns it as null, so null tip texts survive
		// the round trip.
		dest.writeString(walletTips);
		dest.writeString(withdrawTips);
		dest.writeInt(idTips);
		dest.writeString(orderId);
		dest.writeInt(retryNumber);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<Wallet> CREATOR = new Parcelable.Creator<Wallet>() {

		@Override
		public Wallet createFromParcel(Parcel parcel) {
			// A fresh instance is filled only by readFromParcel, so the parcel must come from
			// writeToParcel of this class.
			Wallet wallet = new Wallet();
			wallet.readFromParcel(parcel);
			return wallet;
		}

		@Override
		public Wallet[] newArray(int size) {
			return new Wallet[size];
		}
	};

	public double getBudgetCny() {
		return budgetCny;
	}

	public double getBudgetHkd() {
		return budgetHkd;
	}

	public double getIncentiveFundCny() {
		return incentiveFundCny;
	}

	public double getIncentiveFundHkd() {
		return incentiveFundHkd;
	}

	public int getIdStatus() {
		return idStatus;
	}

	public void setIdStatus(int idStatus) {
		this.idStatus = idStatus;
	}

	public boolean isWithdrawAvailable() {
		return withdrawAvailable;
	}

	public boolean isPaymentDeposited() {
		return paymentDeposited;
	}

	public void setPaymentDeposited(boolean paymentDeposited) {
		this.paymentDeposited = paymentDeposited;
	}

	public String getWalletTips() {
		return walletTips;
	}

	public String getWithdrawTips() {
		return withdrawTips;
	}

	public int getIdTips() {
		return idTips;
	}

	public String getOrderId() {
		return orderId;
	}

	public int getRetryNumber() {
		return retryNumber;
	}

	public static ResultCallback PARSER = new ResultCallback() {

		public ParsedResult parse(JSONObject parser) throws JSONException {
			Wallet wallet = new Wallet();
			// Amounts default to 0 when missing. optDouble also converts numeric strings, so
			// "12.5" gives 12.5, and an unconvertible value gives the fallback 0.
			wallet.budgetCny = parser.optDouble("budgetCNY", 0);
			wallet.budgetHkd = parser.optDouble("budgetHKD", 0);
			wallet.incentiveFundCny = parser.optDouble("incentiveFundCNY", 0);
			wallet.incentiveFundHkd = parser.optDouble("incentiveFundHKD", 0);
			wallet.idStatus = parser.optInt("idStatus");
			// The wdStatus and pdStatus codes become booleans: only 1 maps to true, so 0, 2 or a
			// missing key all give false.
			wallet.withdrawAvailable = (parser.optInt("wdStatus") == 1);
			wallet.paymentDeposited = (parser.optInt("pdStatus") == 1);
			// Missing tip texts and orderId become empty strings rather than null.
			wallet.walletTips = parser.optString("walletTips");
			wallet.withdrawTips = parser.optString("withdrawTips");
			wallet.idTips = parser.optInt("idTips");
			wallet.orderId = parser.optString("orderId");
			// retryNumber defaults to 0 when the response omits it.
			wallet.retryNumber = parser.optInt("retryNumber");
			return wallet;
		}

	};
}
