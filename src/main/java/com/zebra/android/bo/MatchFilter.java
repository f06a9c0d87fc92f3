/*
 * Plain holder pairing a list of sports types with a list of match states. It has no parser of its
 * own, so values come from the constructor or the setters.
 */
package com.zebra.android.bo;

import app.http.ParsedResult;

import java.util.List;

public class MatchFilter implements ParsedResult {

	private List<MatchSportsType> sportsTypes;// 体育项目列表；
	private List<MatchState> states;// 赛事状态列表

	public MatchFilter() {
	}

	/**
	 * Keeps the given list references as they are, so later changes to those lists show through
	 * the getters.
	 */
	public MatchFilter(List<MatchSportsType> sportsTypes, List<MatchState> states) {
		this.sportsTypes = sportsTypes;
		this.states = states;
	}

	public List<MatchSportsType> getSportsTypes() {
		return sportsTypes;
	}

	public void setSportsTypes(List<MatchSportsType> sportsTypes) {
		this.sportsTypes = sportsTypes;
	}

	public List<MatchState> getStates() {
		return states;
	}

	public void setStates(List<MatchState> states) {
		this.states = states;
	}

}
