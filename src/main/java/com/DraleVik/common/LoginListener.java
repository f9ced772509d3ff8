/*
 * Login callback: success hands over an untyped login info object, failure a message.
 */
package com.DraleVik.common;

public interface LoginListener {
    void loginSuccess(Object loginInfo);
    void fail(String msg);
}
