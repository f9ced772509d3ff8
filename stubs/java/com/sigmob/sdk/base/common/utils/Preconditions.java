// Stand-in for the Sigmob ad SDK's Preconditions: rejects a null argument.
package com.sigmob.sdk.base.common.utils;

public class Preconditions {
    public static void checkNotNull(Object reference) {
        if (reference == null) {
            throw new NullPointerException("Object can not be null.");
        }
    }
}
