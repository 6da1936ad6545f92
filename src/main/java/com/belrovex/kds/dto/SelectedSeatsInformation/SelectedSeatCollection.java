/*
 * Gson mapping of one seat entry: gender, reserved flag, seat count and seat number, all as
 * nullable wrapper types.
 */
package com.belrovex.kds.dto.SelectedSeatsInformation;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SelectedSeatCollection {

    @SerializedName("Gender")
    @Expose
    public String gender;
    @SerializedName("IsReserved")
    @Expose
    public Boolean isReserved;
    @SerializedName("SeatCount")
    @Expose
    public Integer seatCount;
    /**
     * Typed Integer, so a non-numeric seat label in the JSON makes Gson throw.
     */
    @SerializedName("SeatNo")
    @Expose
    public Integer seatNo;



}
