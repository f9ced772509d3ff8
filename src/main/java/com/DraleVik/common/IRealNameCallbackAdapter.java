/*
 * Same two real-name callbacks as IRealNameCallback, declared as a separate type, so neither
 * interface can be used where the other is expected.
 */
package com.DraleVik.common;

public interface IRealNameCallbackAdapter {
    void realName(String uid, int code);
    void notRealName(String uid);
}
