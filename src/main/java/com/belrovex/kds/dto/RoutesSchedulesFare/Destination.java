/*
 * Gson model of one destination in the schedule answer: city, route mask, drop points and dated
 * schedules, exposed through getters only.
 */
package com.belrovex.kds.dto.RoutesSchedulesFare;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One destination of a departure, with its drop points and dated schedules.
 */
public class Destination {

    @SerializedName("ToCity")
    @Expose
    private String toCity;
    @SerializedName("RouteMask")
    @Expose
    private String routeMask;
    @SerializedName("Droppoints")
    @Expose
    private List<Droppoint> droppoints = null;
    @SerializedName("Schedules")
    @Expose
    private List<Schedule> schedules = null;

    public String getToCity() {
        return toCity;
    }

    public String getRouteMask() {
        return routeMask;
    }

    public List<Droppoint> getDroppoints() {
        return droppoints;
    }

    public List<Schedule> getSchedules() {
        return schedules;
    }

}
