/*
 * Seat booking request: passenger, contact, route, departure, drop point and terminal details as
 * strings, plus the chosen seats. With no annotations, Gson's default naming uses these
 * capitalized field names as the JSON keys.
 */
package com.belrovex.kds.dto.SeatBooking;

import java.util.List;

public class BookSeatsQuery {
    public String Name;
    public String ContactNo;
    public String Cnic;
    public String RouteCode;
    public String DepartureTime;
    public String DepartureDate;
    public String DropPoint;
    public String Gender;
    public String Email;
    public String RouteName;
    public String IpAddress;
    public String SelectedTicket;
    public String TerminalId;
    public List<LightWeightSeatInfo> SelectedSeatCollection;
}
