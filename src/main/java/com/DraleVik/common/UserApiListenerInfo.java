/*
 * Callback the game implements to hear of a logout; it receives an untyped object.
 */
package com.DraleVik.common;

public interface UserApiListenerInfo {
    void onLogout(Object obj);
}
