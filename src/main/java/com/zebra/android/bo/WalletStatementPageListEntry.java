/*
 * Holds one page of wallet statements plus the cursor data for the next request: lastId, page size
 * and a has-next flag. PARSER decodes the page and passes each "statementList" element to
 * WalletStatement.PARSER. The Parcelable methods nest the list through WalletStatement's own
 * CREATOR.
 */
package com.zebra.android.bo;

import android.os.Parcel;
import android.os.Parcelable;

import app.http.ParsedResult;
import app.http.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletStatementPageListEntry implements Parcelable, ParsedResult {

	private long lastId;
	private int pageSize;// 每页数量
	private boolean hasNext;// 是否还有下一组数据
	private List<WalletStatement> statements;// 流水对象

	public long getLastId() {
		return lastId;
	}

	public int getPageSize() {
		return pageSize;
	}

	public boolean isHasNext() {
		return hasNext;
	}

	public List<WalletStatement> getStatements() {
		return statements;
	}

	private void readFromParcel(Parcel in) {
		lastId = in.readLong();
		pageSize = in.readInt();
		// hasNext travels as one byte, written as 1 for true and 0 for false; any nonzero byte
		// reads back as true.
		hasNext = in.readByte() != 0;
		// createTypedArrayList pairs with writeTypedList and uses WalletStatement.CREATOR for each
		// element. A list written as null comes back as null.
		statements = in.createTypedArrayList(WalletStatement.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeLong(lastId);
		dest.writeInt(pageSize);
		dest.writeByte((byte) (hasNext ? 1 : 0));
		dest.writeTypedList(statements);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<WalletStatementPageListEntry> CREATOR = new Parcelable.Creator<WalletStatementPageListEntry>() {

		@Override
		public WalletStatementPageListEntry createFromParcel(Parcel parcel) {
			WalletStatementPageListEntry comment = new WalletStatementPageListEntry();
			comment.readFromParcel(parcel);
			return comment;
		}

		@Override
		public WalletStatementPageListEntry[] newArray(int size) {
			return new WalletStatementPageListEntry[size];
		}
	};

	public static ResultCallback PARSER = new ResultCallback() {

		public ParsedResult parse(JSONObject parser) throws JSONException {
			WalletStatementPageListEntry statementPageList = new WalletStatementPageListEntry();
			statementPageList.lastId = parser.optLong("lastId");
			statementPageList.pageSize = parser.optInt("pageSize");
			// optBoolean gives false when hasNext is missing, and it also accepts the strings
			// "true" and "false".
			statementPageList.hasNext = parser.optBoolean("hasNext");
			JSONArray array = parser.optJSONArray("statementList");
			// With no "statementList" array, statements stays null. Entries are parsed strictly,
			// so one bad element throws and the whole page is lost.
			if (array != null) {
				int count = array.length();
				statementPageList.statements = new ArrayList<WalletStatement>(count);
				for (int i = 0; i < count; i++) {
					JSONObject jsonObj = array.getJSONObject(i);
					WalletStatement content = (WalletStatement) WalletStatement.PARSER.parse(jsonObj);
					statementPageList.statements.add(content);
				}
			}
			return statementPageList;
		}
	};

}
