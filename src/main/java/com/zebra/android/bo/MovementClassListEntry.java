package com.zebra.android.bo;

import app.http.ParsedResult;
import app.http.ResultCallback;
import util.JsonListUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The movement classes of a city, listed under "classList". getClassList is another name of
 * getMovementClasses.
 */
public class MovementClassListEntry implements ParsedResult {
    private List<MovementClass> movementClasses;

    private MovementClassListEntry() {
    }

    /**
     * null when the reply had no "classList" array.
     */
    public List<MovementClass> getMovementClasses() {
        return movementClasses;
    }

    public List<MovementClass> getClassList() {
        return movementClasses;
    }

    public static final ResultCallback jsonParser = new ResultCallback<MovementClassListEntry>() {
        @Override
        public MovementClassListEntry parse(JSONObject json) throws JSONException {
            MovementClassListEntry entry = new MovementClassListEntry();
            entry.movementClasses = JsonListUtil.parseList(json.optJSONArray("classList"), MovementClass.class);
            return entry;
        }
    };
}
