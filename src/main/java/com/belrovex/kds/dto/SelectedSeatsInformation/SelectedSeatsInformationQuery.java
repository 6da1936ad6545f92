/*
 * Booking detail request with the same passenger, route and terminal fields as BookSeatsQuery but
 * no seat list; every value is a string keyed by its field name under Gson's default naming.
 */
package com.belrovex.kds.dto.SelectedSeatsInformation;

public class SelectedSeatsInformationQuery {

    public String Cnic;
    public String ContactNo;
    public String DepartureDate;
    public String DepartureTime;
    public String DropPoint;
    public String Email;
    public String Gender;
    public String IpAddress;
    public String Name;
    public String RouteCode;
    public String RouteName;
    public String SelectedTicket;
    public String TerminalId;

}
