/*
 * Role report data that adds a scene id and a power value, both kept as text, to every field
 * inherited from RoleDataInfo.
 */
package com.DraleVik.common;

/**
 * The role data a game reports on enterServer, createRole and levelUp.
 */
public class ExtraDataInfo extends RoleDataInfo {

    private String scene_Id;
    private String power;

    public String getScene_Id() {
        return scene_Id;
    }

    public void setScene_Id(String scene_Id) {
        this.scene_Id = scene_Id;
    }

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }
}
