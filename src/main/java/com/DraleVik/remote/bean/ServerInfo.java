/*
 * Holds one server's id and name from the gift servers answer; the id is the serverId that
 * GiftApi.roles and claim take.
 */
package com.DraleVik.remote.bean;

/**
 * A game server on which the user has reported a role, as the gift bag lists it.
 */
public class ServerInfo {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
