/*
 * Mutable form of a bank card, filled field by field through its setters. Its fields match
 * AccountApi.addUnionCard's parameters one to one, with type sent as an int; nothing here checks
 * any field's format.
 */
package com.DraleVik.remote.bean;

/**
 * A bank card to add: the card number, its holder's name and ID number, its expiry, the phone the
 * bank keeps and the card type.
 */
public class UnionCardRequest {

    private String cardNo;
    private String userName;
    private String idCard;
    /**
     * Kept as plain text; its format is whatever the caller sets.
     */
    private String expiry;
    private String mobile;
    /**
     * Stays 0 until setType is called, since an int field starts at 0.
     */
    private int type;

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getExpiry() {
        return expiry;
    }

    public void setExpiry(String expiry) {
        this.expiry = expiry;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
