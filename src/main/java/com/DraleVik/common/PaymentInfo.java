/*
 * Pay request data made by adding two text values to the inherited role fields.
 */
package com.DraleVik.common;

/**
 * An order the game asks to pay: the role it is for, the amount in fen and the product.
 */
public class PaymentInfo extends RoleDataInfo {

    /**
     * Kept as text, so the caller formats it: at 100 fen per yuan, 6 yuan is "600".
     */
    private String amount;
    private String productName;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }
}
