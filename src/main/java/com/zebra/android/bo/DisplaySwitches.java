/*
 * Decodes three show or hide flags from a JSON response through the static PARSER; nothing changes
 * them after parsing.
 */
package com.zebra.android.bo;

import app.http.ParsedResult;
import app.http.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理关于一些是否显示的接口
 * 
 */
public class DisplaySwitches implements ParsedResult {
	
	private boolean adShow;
	private boolean rankShow;
	private boolean circleShow;

	public boolean isAdShow() {
		return adShow;
	}

	public boolean isRankShow() {
		return rankShow;
	}

	public boolean isCircleShow() {
		return circleShow;
	}

	public static ResultCallback PARSER = new ResultCallback() {

		public ParsedResult parse(JSONObject json) throws JSONException {
			DisplaySwitches displaySwitches = new DisplaySwitches();
			// Each key is required, so getInt throws JSONException if any of the three is missing.
			// Only the value 1 turns a flag on; 0 or 2 give false.
			displaySwitches.adShow = (json.getInt("isAdShow") == 1);
			displaySwitches.rankShow = (json.getInt("isRankShow") == 1);
			displaySwitches.circleShow = (json.getInt("isCircleShow") == 1);
			return displaySwitches;
		}
	};

}
