package com.belrovex.kds.dto.RoutesSchedulesFare;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A drop point of a destination with the fare of each vehicle type that stops there.
 */
public class Droppoint {

    @SerializedName("Name")
    @Expose
    private String name;
    @SerializedName("VehicleTypeWiseFares")
    @Expose
    private List<VehicleTypeWiseFare> vehicleTypeWiseFares = null;

    public String getName() {
        return name;
    }

    public List<VehicleTypeWiseFare> getVehicleTypeWiseFares() {
        return vehicleTypeWiseFares;
    }

}
