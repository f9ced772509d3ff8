/*
 * Holds one role's id and name from the gift roles answer; the id is the value GiftApi.claim takes
 * as roleId.
 */
package com.DraleVik.remote.bean;

/**
 * A role the user reported on one server, as the gift bag lists it.
 */
public class RoleInfo {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
