/*
 * One selected seat in a booking request; SeatNo is text here, while SelectedSeatCollection holds
 * it as an Integer.
 */
package com.belrovex.kds.dto.SeatBooking;

public class LightWeightSeatInfo {
    public String Gender;
    public boolean IsReserved;
    public int SeatCount;
    public String SeatNo;
}
