/*
 * Holds one page of profit rows along with paging state and totals in two currencies, parsed from
 * JSON by jsonParser or restored from a Parcel through CREATOR. The rows are ProfitLevel items,
 * parsed through JsonListUtil.parseList and parcelled as a typed list. The paging values lastId,
 * pageSize and hasNext are copied as received, with no checks.
 */
package com.zebra.android.bo;

import android.os.Parcel;
import android.os.Parcelable;

import app.http.ParsedResult;
import app.http.ResultCallback;
import util.JsonListUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfitLevelPageListEntry implements Parcelable, ParsedResult {

    private  long lastId;
    private  int pageSize;
    private boolean hasNext;
    private  double  totalProfitCny;
    private  double   totalProfitHkd;
    private  String  inviteUserName;
    private   List<ProfitLevel>  profitList;

    /**
     * Reads a long, an int, a byte flag, two doubles, a string and the list, the order
     * writeToParcel writes them, so any change must be made on both sides.
     */
    private void readFromParcel(Parcel in) {
       lastId =in.readLong();
       pageSize=in.readInt();
       // Any nonzero byte counts as true, while writeToParcel writes only 1 or 0.
       hasNext= in.readByte()!= 0;;
       totalProfitCny=in.readDouble();
       totalProfitHkd=in.readDouble();
       inviteUserName= in.readString();
       profitList = in.createTypedArrayList(ProfitLevel.CREATOR);
    }

    @Override
    public void  writeToParcel(Parcel dest, int flags) {
        dest.writeLong(lastId);
        dest.writeInt(pageSize);
        dest.writeByte((byte) (hasNext ? 1 : 0));
        dest.writeDouble(totalProfitCny);
        dest.writeDouble(totalProfitHkd);
        dest.writeString(inviteUserName);
        dest.writeTypedList(profitList);
    }

    @Override
    public int describeContents() {
        return 0;
    }
    public long getLastId() {
        return lastId;
    }

    public int getPageSize() {
        return pageSize;
    }

    public boolean isHasNext() {
        return hasNext;
    }

    public double getTotalProfitCny() {
        return totalProfitCny;
    }

    public double getTotalProfitHkd() {
        return totalProfitHkd;
    }

    public String getInviteUserName() {
        return inviteUserName;
    }

    public List<ProfitLevel> getProfitList() {
        return profitList;
    }
    public static final Creator<ProfitLevelPageListEntry> CREATOR = new Creator<ProfitLevelPageListEntry>() {
        @Override
        public ProfitLevelPageListEntry[] newArray(int size) {
            return new ProfitLevelPageListEntry[size];
        }

        @Override
        public ProfitLevelPageListEntry createFromParcel(Parcel in) {
            ProfitLevelPageListEntry obj = new ProfitLevelPageListEntry();
            obj.readFromParcel(in);
            return obj;
        }
    };
    /**
     * Named jsonParser rather than JSON_CREATOR as in the neighbouring entry classes, so callers
     * must refer to it by this name.
     */
    public static ResultCallback jsonParser = new ResultCallback<ProfitLevelPageListEntry>() {
        @Override
        public ProfitLevelPageListEntry parse(JSONObject jo) throws JSONException {
            ProfitLevelPageListEntry obj = new ProfitLevelPageListEntry();
            obj.lastId =jo.optLong("lastId");
            obj.pageSize=jo.optInt("pageSize");
            obj.hasNext=jo.optBoolean("hasNext");
            // The explicit 0 fallback replaces the NaN optDouble would otherwise give, so a
            // missing total reads as 0.0; the keys end in upper-case "CNY" and "HKD" although the
            // fields are camel case.
            obj.totalProfitCny= jo.optDouble("totalProfitCNY", 0);
            obj.totalProfitHkd= jo.optDouble("totalProfitHKD", 0);
            // A missing name becomes an empty string, not null.
            obj.inviteUserName=jo.optString("inviteUserName");
            JSONArray jsonArray = jo.optJSONArray("profitList");
            // Without a "profitList" array the list stays null rather than empty.
            if (jsonArray!= null){
                obj.profitList = JsonListUtil.parseList(jsonArray, ProfitLevel.class);
            }
            return obj;
        }
    };
}
