package com.zebra.android.bo;

/**
 * A member to add to a circle group: the user's id and name.
 */
public class GroupMember {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
