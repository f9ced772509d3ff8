/*
 * Callback pair the game implements to hear an exit's success or failure message.
 */
package com.DraleVik.common;

public interface ExitListener {
    void ExitSuccess(String msg);
    void fail(String msg);
}
