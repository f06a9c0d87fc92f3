/*
 * Describes one payout account: id, holder name, number, bank id, bank type and an image URL.
 * PARSER builds it from JSON with opt lookups, so no key is required. Setters let callers edit or
 * assemble one by hand, and writeToParcel with CREATOR moves it across Android components.
 */
package com.zebra.android.bo;

import android.os.Parcel;
import android.os.Parcelable;

import app.http.ParsedResult;
import app.http.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletAccount implements Parcelable, ParsedResult {

	private int accountId;
	private String accountName;
	private String imageUrl;
	private String accountNumber;
	private int bankId;
	private int bankType;

	public int getAccountId() {
		return accountId;
	}

	public void setAccountId(int accountId) {
		this.accountId = accountId;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getBankId() {
		return bankId;
	}

	public void setBankId(int bankId) {
		this.bankId = bankId;
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	public int getBankType() {
		return bankType;
	}

	public void setBankType(int bankType) {
		this.bankType = bankType;
	}

	/**
	 * Reads in the writer's order, which puts accountNumber before bankId and imageUrl after it,
	 * unlike the field declarations. Changing only one side misaligns every later field.
	 */
	private void readFromParcel(Parcel in) {
		accountId = in.readInt();
		accountName = in.readString();
		accountNumber = in.readString();
		bankId = in.readInt();
		imageUrl = in.readString();
		bankType = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(accountId);
		dest.writeString(accountName);
		dest.writeString(accountNumber);
		dest.writeInt(bankId);
		dest.writeString(imageUrl);
		dest.writeInt(bankType);

	}

	public static final Parcelable.Creator<WalletAccount> CREATOR = new Parcelable.Creator<WalletAccount>() {

		@Override
		public WalletAccount createFromParcel(Parcel parcel) {
			WalletAccount account = new WalletAccount();
			// The new instance gets all six fields from the parcel, in the order described above.
			account.readFromParcel(parcel);
			return account;
		}

		@Override
		public WalletAccount[] newArray(int size) {
			return new WalletAccount[size];
		}
	};

	public static ResultCallback PARSER = new ResultCallback() {

		public ParsedResult parse(JSONObject parser) throws JSONException {
			WalletAccount account = new WalletAccount();
			// The JSON key "id" fills accountId and "imgUrl" fills imageUrl. Missing ints become 0
			// and missing strings become empty strings.
			account.accountId = parser.optInt("id");
			account.accountName = parser.optString("accountName");
			account.accountNumber = parser.optString("accountNumber");
			account.bankId = parser.optInt("bankId");
			account.imageUrl = parser.optString("imgUrl");
			account.bankType = parser.optInt("bankType");
			return account;
		}
	};

	@Override
	public int describeContents() {
		// Returns 0 because no field holds a file descriptor.
		return 0;
	}

}
