/*
 * Seat confirmation reply mapped by Gson; unlike ApiResponse, Code is a String, so Gson reads a
 * numeric JSON code into it as text.
 */
package com.belrovex.kds.dto.SeatBooking;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SeatConfirmationResponse {

    @Expose
    @SerializedName("Code")
    public String code;
    @Expose
    @SerializedName("Message")
    public String message;
    @Expose
    @SerializedName("Res1")
    public String res1;
    @Expose
    @SerializedName("Res2")
    public String res2;


}
