// Stand-in for the Sigmob ad SDK's IdInfo: one device id.
package com.sigmob.sdk.base.common.utils;

public class IdInfo {
    public final String id;

    public IdInfo(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "IdInfo{id='" + id + "'}";
    }
}
