/*
 * One booked ticket as Gson reads it: booking id, route, departure date-time, drop point, expiry,
 * seat number, fare, ticket type and Pid, each private behind a getter and setter. Two public
 * fields, CellNo and isAnonymous, carry no annotations and have no accessors.
 */
package com.belrovex.kds.dto.tickets;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MyTicket {

    @SerializedName("BookingId")
    @Expose
    private String bookingId;
    @SerializedName("Route")
    @Expose
    private String route;
    @SerializedName("DeptDateTime")
    @Expose
    private String deptDateTime;
    @SerializedName("DropPoint")
    @Expose
    private String dropPoint;
    /**
     * Unlike Fare and SeatNo, this is an Integer, so a fractional JSON number such as 1.5 makes
     * Gson throw.
     */
    @SerializedName("ExpiryTime")
    @Expose
    private Integer expiryTime;
    @SerializedName("SeatNo")
    @Expose
    private String seatNo;
    @SerializedName("Fare")
    @Expose
    private String fare;
    @SerializedName("TicketType")
    @Expose
    private String ticketType;
    public String CellNo;

    /**
     * Starts false for every instance built through the default constructor, which Gson uses
     * because the class has one.
     */
    public boolean isAnonymous = false;

    @SerializedName("Pid")
    @Expose
    private String pid;

    public String getPid() {
        return pid;
    }
    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getBookingId() {
        return bookingId;
    }

    public void setBookingId(String bookingId) {
        this.bookingId = bookingId;
    }

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public String getDeptDateTime() {
        return deptDateTime;
    }

    public void setDeptDateTime(String deptDateTime) {
        this.deptDateTime = deptDateTime;
    }

    public String getDropPoint() {
        return dropPoint;
    }

    public void setDropPoint(String dropPoint) {
        this.dropPoint = dropPoint;
    }

    public Integer getExpiryTime() {
        return expiryTime;
    }

    public void setExpiryTime(Integer expiryTime) {
        this.expiryTime = expiryTime;
    }

    public String getSeatNo() {
        return seatNo;
    }

    public void setSeatNo(String seatNo) {
        this.seatNo = seatNo;
    }

    public String getFare() {
        return fare;
    }

    public void setFare(String fare) {
        this.fare = fare;
    }

    public String getTicketType() {
        return ticketType;
    }

    public void setTicketType(String ticketType) {
        this.ticketType = ticketType;
    }

}
