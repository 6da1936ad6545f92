/*
 * Gson mapping of the selected-seat details for a booking: passenger, route, departure and
 * terminal fields plus the seat entries.
 */
package com.belrovex.kds.dto.SelectedSeatsInformation;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SelectedSeatsInformation {

    /**
     * Every scalar field here is typed Object, so Gson stores whatever JSON value arrives: a
     * String, a Boolean, a Double for any number (5 reads back as 5.0), a map for an object, or
     * null.
     */
    @SerializedName("Cnic")
    @Expose
    public Object cnic;
    @SerializedName("ContactNo")
    @Expose
    public Object contactNo;
    @SerializedName("DepartureDate")
    @Expose
    public Object departureDate;
    @SerializedName("DepartureTime")
    @Expose
    public Object departureTime;
    @SerializedName("DropPoint")
    @Expose
    public Object dropPoint;
    @SerializedName("Email")
    @Expose
    public Object email;
    @SerializedName("Gender")
    @Expose
    public Object gender;
    @SerializedName("IpAddress")
    @Expose
    public Object ipAddress;
    @SerializedName("Name")
    @Expose
    public Object name;
    @SerializedName("RouteCode")
    @Expose
    public Object routeCode;
    @SerializedName("RouteName")
    @Expose
    public Object routeName;
    /**
     * Null when the key is absent; each item is one SelectedSeatCollection seat entry.
     */
    @SerializedName("SelectedSeatCollection")
    @Expose
    public List<SelectedSeatCollection> selectedSeatCollection = null;
    @SerializedName("SelectedTicket")
    @Expose
    public Object selectedTicket;
    @SerializedName("TerminalId")
    @Expose
    public Object terminalId;



}
