/*
 * Booking reply with two result strings and a booking id, read from keys Res1, Res2 and BookingId.
 */
package com.belrovex.kds.dto.SeatBooking;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BookSeatsResponse {
    @Expose
    @SerializedName("Res1")
    public String res1;
    @Expose
    @SerializedName("Res2")
    public String res2;
    @Expose
    @SerializedName("BookingId")
    public String bookingId;
    public String cellNo;
}
