package com.zebra.android.data.user;

import android.content.Context;

import com.zebra.android.bo.CircleInfo;

import app.api.CircleApi;
import app.http.RequestResult;

/**
 * Circles as this device last received them. CircleApi.getCircleInfo keeps each circle it fetches
 * in the request cache under the circle's id; the lookups here read that copy and never use the
 * network.
 */
public final class CircleDataHelper {

    private CircleDataHelper() {
    }

    /**
     * The circle last fetched for this id, or null when none was fetched (or the cached reply was
     * not a success). The cache is shared by every account, so userId only names the asker.
     */
    public static CircleInfo getCircleInfo(Context context, String userId, String circleId) {
        if (circleId == null) {
            return null;
        }
        RequestResult result = CircleApi.getCachedCircleInfo(context, circleId);
        if (result == null || !result.isSuccess() || !(result.getData() instanceof CircleInfo)) {
            return null;
        }
        return (CircleInfo) result.getData();
    }
}
