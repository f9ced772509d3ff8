/*
 * Callback the game implements to receive the order id of a successful payment.
 */
package com.DraleVik.common;

public interface IPaymentCallback {
    void paySuccess(String orderId);
}
