/*
 * Runs RemoveUnwantedData.filter on a two-departure schedule built from JSON strings and checks
 * what survives: only times whose vehicle type has a fare, no empty schedules or destinations, no
 * fareless drop points, and departures and destinations in name order; null in must give null out.
 */
package com.belrovex.kds.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belrovex.kds.dto.RoutesSchedulesFare.Destination;
import com.belrovex.kds.dto.RoutesSchedulesFare.RoutesSchedulesFare;
import com.google.gson.Gson;

import org.junit.Test;

public class RemoveUnwantedDataTest {

    /**
     * P1 gets the given fares and P2 an empty fare list; schedule d1 gets the given times, while
     * d2 holds one type 9 time that no fare here covers, so d2 should vanish everywhere.
     */
    private static String destination(String toCity, String fares, String times) {
        return "{'ToCity':'" + toCity + "','Droppoints':[{'Name':'P1','VehicleTypeWiseFares':[" + fares + "]},"
                + "{'Name':'P2','VehicleTypeWiseFares':[]}],"
                + "'Schedules':[{'Date':'d1','DeptTimes':[" + times + "]},{'Date':'d2','DeptTimes':[{'DeptTime':'t9','VehicleTypeId':9}]}]}";
    }

    @Test
    public void timesWithoutFareEmptySchedulesAndDestinationsAndFarelessDropPointsGoThenNamesAreSorted() {
        // Without a fare at the first drop point (Quetta: no fare list; Attock: no drop points)
        // every time goes, and the destination with it.
        String fare1 = "{'VehicleTypeId':1,'Fare':100}";
        String json = "{'Departures':[{'FromCity':'Multan','Destinations':[" + destination("Sukkur", fare1, "{'DeptTime':'t1','VehicleTypeId':1}")
                + "," + destination("Karachi", fare1, "{'DeptTime':'t1','VehicleTypeId':1}") + ","
                + "{'ToCity':'Quetta','Droppoints':[{'Name':'P0'},{'Name':'P1','VehicleTypeWiseFares':[" + fare1 + "]}],"
                + "'Schedules':[{'Date':'d1','DeptTimes':[{'DeptTime':'t1','VehicleTypeId':1}]}]}]},"
                + "{'FromCity':'Lahore','Destinations':["
                + destination("Sialkot", fare1, "{'DeptTime':'t2','VehicleTypeId':2},{'DeptTime':'t1','VehicleTypeId':1}") + ","
                + destination("Gujrat", fare1, "{'DeptTime':'t2','VehicleTypeId':2}") + ","
                + "{'ToCity':'Attock','Droppoints':[],'Schedules':[{'Date':'d1','DeptTimes':"
                + "[{'DeptTime':'t1','VehicleTypeId':1},{'DeptTime':'t2','VehicleTypeId':1}]}]}]}]}";
        // Gson reads the single-quoted JSON because fromJson on a String parses leniently.
        RoutesSchedulesFare data = new RemoveUnwantedData().filter(new Gson().fromJson(json, RoutesSchedulesFare.class));

        // Lahore is expected first although Multan came first in the input, so departures are
        // sorted by city; Gujrat, with only a fareless type 2 time, and Attock leave Lahore just
        // Sialkot.
        assertEquals("Lahore", data.getDepartures().get(0).getFromCity());
        assertEquals(1, data.getDepartures().get(0).getDestinations().size());
        Destination sialkot = data.getDepartures().get(0).getDestinations().get(0);
        assertEquals("Sialkot", sialkot.getToCity());
        // Sialkot keeps only t1 in d1, since t2 is type 2 with no fare, and only P1, since P2 has
        // no fares.
        assertEquals(1, sialkot.getSchedules().size());
        assertEquals("t1", sialkot.getSchedules().get(0).getDeptTimes().get(0).getDeptTime());
        assertEquals(1, sialkot.getSchedules().get(0).getDeptTimes().size());
        assertEquals(1, sialkot.getDroppoints().size());
        assertEquals(2, data.getDepartures().get(1).getDestinations().size());
        assertEquals("Karachi", data.getDepartures().get(1).getDestinations().get(0).getToCity());
        assertNull(new RemoveUnwantedData().filter(null));
    }
}
