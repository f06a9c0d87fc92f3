/*
 * Decodes two integer permission values from a JSON response into a read-only holder; only the
 * static PARSER sets the fields.
 */
package com.zebra.android.bo;

import app.http.ParsedResult;
import app.http.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class CirclePrivacyParseResult implements ParsedResult {
	
	/**
	 * -1 marks a key that was absent from the response, since the parser keeps the default when
	 * has() returns false.
	 */
	private int invitePermit = -1;
	private int photoPermit = -1;

	private static final String INVITE_PERMIT_KEY = "invite_permit";
	private static final String PHOTO_PERMIT_KEY = "photo_permit";

	public int getInvitePermit() {
		return invitePermit;
	}

	public int getPhotoPermit() {
		return photoPermit;
	}
	
	@Override
	public String toString() {
		return "CirclePrivacyParseResult [invite_permit=" + invitePermit
				+ ", photo_permit=" + photoPermit + "]";
	}

	public static final ResultCallback PARSER = new ResultCallback() {

		public ParsedResult parse(JSONObject parser) throws JSONException {
			CirclePrivacyParseResult result = new CirclePrivacyParseResult();
			// If the key is present but its value can't be read as an integer, getInt throws
			// JSONException and the whole parse fails.
			if (parser.has(INVITE_PERMIT_KEY)) {
				result.invitePermit = parser.getInt(INVITE_PERMIT_KEY);
			}
			if (parser.has(PHOTO_PERMIT_KEY)) {
				result.photoPermit = parser.getInt(PHOTO_PERMIT_KEY);
			}
			return result;
		}

	};

}
