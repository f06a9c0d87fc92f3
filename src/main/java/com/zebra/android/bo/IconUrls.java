/*
 * Holds a large and a small icon URL decoded from JSON; the private constructor makes the static
 * PARSER the only way to build one.
 */
package com.zebra.android.bo;

import app.http.ParsedResult;
import app.http.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class IconUrls implements ParsedResult {

	public static final ResultCallback PARSER = new ResultCallback() {
		public ParsedResult parse(JSONObject json) throws JSONException {
			final IconUrls info = new IconUrls();
			// Missing keys give empty strings rather than null, because optString is used.
			info.iconUrl = json.optString("iconurl");
			info.smallIconUrl = json.optString("smalliconurl");
			return info;
		}
	};

	private IconUrls() {
	}

	private String iconUrl;
	private String smallIconUrl;

	public String getIconUrl() {
		return iconUrl;
	}

	public String getSmallIconUrl() {
		return smallIconUrl;
	}

}
