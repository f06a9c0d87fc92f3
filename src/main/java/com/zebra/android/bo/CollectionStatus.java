/*
 * Holds whether an item is collected and how often, decoded by the static PARSER; setCollected
 * lets callers change the flag locally after parsing.
 */
package com.zebra.android.bo;

import app.http.ParsedResult;
import app.http.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectionStatus implements ParsedResult {
	private boolean collected;
	private int collectionTimes;

	public boolean isCollected() {
		return collected;
	}

	public void setCollected(boolean collected) {
		this.collected = collected;
	}

	public int getCollectionTimes() {
		return collectionTimes;
	}

	public static ResultCallback PARSER = new ResultCallback() {

		public ParsedResult parse(JSONObject parser) throws JSONException {
			CollectionStatus collectionStatus = new CollectionStatus();
			// Only the integer 1 counts as collected, so a missing key, 0, or any other value
			// gives false.
			collectionStatus.collected = (parser.optInt("isCollected") == 1);
			collectionStatus.collectionTimes = parser.optInt("collectionTimes");
			return collectionStatus;
		}
	};
}
