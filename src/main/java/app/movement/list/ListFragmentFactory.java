/*
 * Builds the four list fragments. Each one stores its type string under the "cloudconstant_type"
 * argument, which BaseMovementListFragment reads in onCreate. Only RECOMMEND changes the shared
 * logic, by turning on page-number tracking in LoadTask.
 */
package app.movement.list;

import android.os.Bundle;

public class ListFragmentFactory {
    public static final String RECOMMEND = "TYPE_RECOMMEND";
    public static final String HEAT = "TYPE_HEAT";
    public static final String NEARBY = "TYPE_NEARBY";
    public static final String FRIEND = "TYPE_FRIEND";

    /**
     * A fragment needs its arguments set before onCreate, which reads the type from them without a
     * fallback.
     */
    public static BaseMovementListFragment createRecommendFragment() {
        BaseMovementListFragment fragment = new RecommendFragment();
        Bundle args = new Bundle();
        args.putString("cloudconstant_type", RECOMMEND);
        fragment.setArguments(args);
        return fragment;
    }

    public static BaseMovementListFragment createHeatFragment() {
        BaseMovementListFragment fragment = new HeatFragment();
        Bundle args = new Bundle();
        args.putString("cloudconstant_type", HEAT);
        fragment.setArguments(args);
        return fragment;
    }

    public static BaseMovementListFragment createNearbyFragment() {
        BaseMovementListFragment fragment = new NearbyFragment();
        Bundle args = new Bundle();
        args.putString("cloudconstant_type", NEARBY);
        fragment.setArguments(args);
        return fragment;
    }

    public static BaseMovementListFragment createFriendFragment() {
        BaseMovementListFragment fragment = new FriendListFragment();
        Bundle args = new Bundle();
        args.putString("cloudconstant_type", FRIEND);
        fragment.setArguments(args);
        return fragment;
    }
}
