/*
 * Gson model linking a VehicleType id to its fare; both values are boxed and read as null when the
 * JSON omits them.
 */
package com.belrovex.kds.dto.RoutesSchedulesFare;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VehicleTypeWiseFare {

    @SerializedName("VehicleTypeId")
    @Expose
    private Integer vehicleTypeId;
    @SerializedName("Fare")
    @Expose
    private Integer fare;

    public Integer getVehicleTypeId() {
        return vehicleTypeId;
    }

    public Integer getFare() {
        return fare;
    }

}
