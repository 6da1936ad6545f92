/*
 * One departure slot: a time string exactly as the JSON sent it and an Integer vehicle type id,
 * with getters and setters.
 */
package com.belrovex.kds.dto.RoutesSchedulesFare;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeptTime {

    /**
     * Kept as raw text; nothing in this class parses or checks its format.
     */
    @SerializedName("DeptTime")
    @Expose
    private String deptTime;
    @SerializedName("VehicleTypeId")
    @Expose
    private Integer vehicleTypeId;

    public String getDeptTime() {
        return deptTime;
    }

    public void setDeptTime(String deptTime) {
        this.deptTime = deptTime;
    }

    public Integer getVehicleTypeId() {
        return vehicleTypeId;
    }

    public void setVehicleTypeId(Integer vehicleTypeId) {
        this.vehicleTypeId = vehicleTypeId;
    }

}
