/*
 * Ticket lookup query pairing a CellNo with a ReservationCode; the constructor sets both, and the
 * public fields can be changed afterwards.
 */
package com.belrovex.kds.dto.tickets;

public class TicketQuery {

    public TicketQuery(String cellNo, String reservationCode) {
        CellNo = cellNo;
        ReservationCode = reservationCode;
    }

    public String CellNo;
    public String ReservationCode;
}
