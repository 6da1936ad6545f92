package com.belrovex.kds.dto.RoutesSchedulesFare;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Root of the schedule answer: the departures with their routes, and the vehicle types that the
 * fares and departure times refer to by id.
 */
public class RoutesSchedulesFare {

    @SerializedName("Departures")
    @Expose
    private List<Departure> departures = null;
    @SerializedName("VehicleTypes")
    @Expose
    private List<VehicleType> vehicleTypes = null;

    public List<Departure> getDepartures() {
        return departures;
    }

    public List<VehicleType> getVehicleTypes() {
        return vehicleTypes;
    }

}
