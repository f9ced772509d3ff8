/*
 * Callback reporting a user's real-name result with a code, or that the user is not verified.
 */
package com.DraleVik.common;

public interface IRealNameCallback {
    void realName(String uid, int code);
    void notRealName(String uid);
}
