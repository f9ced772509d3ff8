/*
 * Callback pair reporting the success or failure of an init, each with a message.
 */
package com.DraleVik.common;

public interface InitListener {
    void initSuccess(String msg);
    void fail(String msg);
}
