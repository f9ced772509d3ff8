/*
 * Plain bean of nine text fields describing the user and the game role: user code, role id and
 * name, server id and name, level, vip, currency and balance. PaymentInfo and ExtraDataInfo both
 * extend it, so a field added here appears in payments and in role reports alike. Every value is a
 * String that starts as null, and no getter converts or checks it, so numbers arrive exactly as
 * the game wrote them.
 */
package com.DraleVik.common;

/**
 * The role data that both a payment and a role report carry.
 */
public class RoleDataInfo {

    private String userCode;
    private String roleId;
    private String roleName;
    private String serverId;
    private String serverName;
    /**
     * Level, vip and balance are numbers in meaning but text here, so "10" and "010" are different
     * values to anything that compares them.
     */
    private String level;
    private String vip;
    private String currency;
    private String balance;

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }
}
