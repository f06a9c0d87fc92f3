package com.zebra.android.circle;

import com.zebra.android.bo.CircleInfo;
import com.zebra.android.bo.CircleMember;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Tells whether a circle's members changed since it was stored.
 */
public final class CircleMemberDiff {

    private CircleMemberDiff() {
    }

    /**
     * Whether the members differ from the stored circle's, by user id; true when the stored
     * circle knows no members. userId names the asker.
     */
    public static boolean hasChanged(String userId, CircleInfo stored, List<CircleMember> members) {
        List<CircleMember> old = stored != null ? stored.getMembers() : null;
        if (old == null || members == null) {
            return old != members;
        }
        return !ids(old).equals(ids(members));
    }

    private static Set<String> ids(List<CircleMember> members) {
        Set<String> ids = new HashSet<String>();
        for (CircleMember member : members) {
            ids.add(member.getUserId());
        }
        return ids;
    }
}
