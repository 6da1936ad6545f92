/*
 * Prunes a route, schedule and fare tree in place, then sorts it. It removes departure times with
 * no fare at the first drop point, then schedules left without times, drop points without fares,
 * and destinations left without schedules or drop points. filter stores the root in a field that
 * every pass reads. It runs the passes in a fixed order because later passes remove what earlier
 * ones emptied.
 */
package com.belrovex.kds.utils;

import com.belrovex.kds.dto.RoutesSchedulesFare.Departure;
import com.belrovex.kds.dto.RoutesSchedulesFare.DeptTime;
import com.belrovex.kds.dto.RoutesSchedulesFare.Destination;
import com.belrovex.kds.dto.RoutesSchedulesFare.Droppoint;
import com.belrovex.kds.dto.RoutesSchedulesFare.RoutesSchedulesFare;
import com.belrovex.kds.dto.RoutesSchedulesFare.Schedule;
import com.belrovex.kds.dto.RoutesSchedulesFare.VehicleTypeWiseFare;

import java.util.Collections;
import java.util.Iterator;

public class RemoveUnwantedData {

    /**
     * Set by each filter call and read by all the private passes, so one instance handles one tree
     * at a time.
     */
    private RoutesSchedulesFare routesSchedulesFare;

    /**
     * Mutates and returns the same object it is given. Every list it touches must support
     * Iterator.remove and sorting, or the calls throw UnsupportedOperationException.
     */
    public RoutesSchedulesFare filter(RoutesSchedulesFare routesSchedulesFare) {
        this.routesSchedulesFare = routesSchedulesFare;

        if(routesSchedulesFare==null)
            return null;

        // Fare filtering reads the first drop point before filterDropPoints removes fareless ones,
        // so it checks that drop point as received. Swapping these calls would change which drop
        // point is first.
        filterFair();
        // Runs after filterFair so that schedules whose times were all removed there are dropped
        // here, together with any destination they leave empty.
        filterTime();
        filterDropPoints();
        // Sorting comes last, so it orders only what survived filtering.
        sort();

        return routesSchedulesFare;
    }

    /**
     * The first pass removes each departure time whose vehicle type id has no fare entry at the
     * destination's first drop point. The second pass removes destinations with a null or empty
     * schedule list.
     */
    private void filterFair() {

        if (routesSchedulesFare.getDepartures() != null) {
            for (Departure departure : routesSchedulesFare.getDepartures()) {
                if (departure.getDestinations() != null) {
                    for (Destination destination : departure.getDestinations()) {
                        if (destination.getSchedules() != null) {
                            for (Schedule schedule : destination.getSchedules()) {

                                // A null or empty time list is skipped, leaving the schedule for
                                // filterTime to remove.
                                if (schedule.getDeptTimes() != null && schedule.getDeptTimes().size() > 0) {
                                    Iterator<DeptTime> deptTimeIterator = schedule.getDeptTimes().iterator();
                                    while (deptTimeIterator.hasNext()) {
                                        DeptTime deptTime = deptTimeIterator.next();
                                        boolean matched = false;

                                        // With no drop points no time can have a fare, so every
                                        // time of every schedule of this destination is removed,
                                        // one per loop step.
                                        if (destination.getDroppoints() == null || destination.getDroppoints().size() == 0) {
                                            deptTimeIterator.remove();
                                            continue;
                                        }

                                        // A first drop point without a fare list has no fare for any time.
                                        if (destination.getDroppoints().get(0).getVehicleTypeWiseFares() == null) {
                                            deptTimeIterator.remove();
                                            continue;
                                        }

                                        // keep only times whose vehicle type has a fare at the first drop point
                                        for (VehicleTypeWiseFare vehicleTypeWiseFare : destination.getDroppoints().get(0).getVehicleTypeWiseFares()) {
                                            // Ids are compared with equals, so a time with a null
                                            // vehicle type id throws NullPointerException.
                                            // Example: fares for ids A and B keep a time with id B
                                            // and remove one with id C.
                                            if (deptTime.getVehicleTypeId().equals(vehicleTypeWiseFare.getVehicleTypeId())) {
                                                matched = true;
                                                break;
                                            }

                                        }

                                        // matched stays false when no fare id is equal, including
                                        // when the fare list is empty, so the time is removed.
                                        if (!matched)
                                            deptTimeIterator.remove();

                                    }
                                }
                            }
                        }
                    }
                }
            }
        }


        // A schedule emptied of times above still counts here, so its destination survives until
        // filterTime removes the schedule and then the destination.
        if (routesSchedulesFare.getDepartures() != null) {
            for (Departure departure : routesSchedulesFare.getDepartures()) {
                if (departure.getDestinations() != null) {

                    // remove all destination has no schedules list by using iterator
                    Iterator<Destination> destinationIterator = departure.getDestinations().iterator();
                    while (destinationIterator.hasNext()) {
                        Destination destination = destinationIterator.next();

                        if (destination.getSchedules() == null || destination.getSchedules().size() <= 0) {
                            destinationIterator.remove();
                            continue;
                        }

                        for (Schedule schedule : destination.getSchedules()) {
                        }
                    }

                }
            }
        }

    }

    /**
     * Removes schedules with a null or empty time list, then destinations whose schedule list is
     * null or has become empty. Example: a destination whose single schedule lost both its times
     * is removed in the second loop.
     */
    private void filterTime() {
        if (routesSchedulesFare.getDepartures() != null) {
            for (Departure departure : routesSchedulesFare.getDepartures()) {
                if (departure.getDestinations() != null) {
                    for (Destination destination : departure.getDestinations()) {
                        if (destination.getSchedules() != null) {

                            Iterator<Schedule> scheduleIterator = destination.getSchedules().iterator();
                            while (scheduleIterator.hasNext()) {
                                Schedule schedule = scheduleIterator.next();

                                // remove all schedules that have no dept times
                                if (schedule.getDeptTimes() == null || schedule.getDeptTimes().size() <= 0) {
                                    scheduleIterator.remove();
                                    continue;
                                }

                                for (DeptTime deptTime : schedule.getDeptTimes()) {
                                }

                            }


                        }
                    }
                }
            }
        }

        // Must run after the schedule loop above, since that loop is what can leave a
        // destination's schedule list empty.
        if (routesSchedulesFare.getDepartures() != null) {
            for (Departure departure : routesSchedulesFare.getDepartures()) {
                if (departure.getDestinations() != null) {

                    // remove all destination has no schedules list by using iterator
                    Iterator<Destination> destinationIterator = departure.getDestinations().iterator();
                    while (destinationIterator.hasNext()) {
                        Destination destination = destinationIterator.next();

                        if (destination.getSchedules() == null || destination.getSchedules().size() <= 0) {
                            destinationIterator.remove();
                            continue;
                        }

                        for (Schedule schedule : destination.getSchedules()) {
                        }
                    }

                }
            }
        }
    }

    /**
     * Removes drop points with a null or empty fare list, then destinations whose drop point list
     * is null.
     */
    private void filterDropPoints() {

        if (routesSchedulesFare.getDepartures() != null) {
            for (Departure departure : routesSchedulesFare.getDepartures()) {
                if (departure.getDestinations() != null) {
                    for (Destination destination : departure.getDestinations()) {
                        if (destination.getDroppoints() != null) {
                            Iterator<Droppoint> droppointIterator = destination.getDroppoints().iterator();
                            while (droppointIterator.hasNext()) {
                                Droppoint droppoint = droppointIterator.next();

                                // remove all drop points that have no vehicle type fares
                                if (droppoint.getVehicleTypeWiseFares() == null || droppoint.getVehicleTypeWiseFares().size() <= 0) {
                                    droppointIterator.remove();
                                    continue;
                                }

                                for (VehicleTypeWiseFare vehicleTypeWiseFare : droppoint.getVehicleTypeWiseFares()) {
                                }

                            }
                        }
                    }
                }
            }
        }


        if (routesSchedulesFare.getDepartures() != null) {
            for (Departure departure : routesSchedulesFare.getDepartures()) {
                if (departure.getDestinations() != null) {

                    // remove all destinations that have no drop points list
                    Iterator<Destination> destinationIterator = departure.getDestinations().iterator();
                    while (destinationIterator.hasNext()) {
                        Destination destination = destinationIterator.next();

                        // Only a null list removes the destination; one whose drop points were all
                        // removed above keeps an empty list and stays.
                        if (destination.getDroppoints() == null) {
                            destinationIterator.remove();
                            continue;
                        }

                        for (Droppoint droppoint : destination.getDroppoints()) {
                        }
                    }

                }
            }
        }


    }

    /**
     * Departures are sorted by fromCity, then each departure's destinations by toCity. A null city
     * name makes compareTo throw NullPointerException.
     */
    private void sort() {
        // There is nothing to order when there are no departures; destination lists that are null
        // are skipped below.
        if (routesSchedulesFare.getDepartures() == null || routesSchedulesFare.getDepartures().isEmpty())
            return;

        // sort departures by FromCity names
        Collections.sort(routesSchedulesFare.getDepartures(), (departure, departure1) -> departure.getFromCity().compareTo(departure1.getFromCity()));

        // sort destinations by ToCity names
        for (Departure departure : routesSchedulesFare.getDepartures())
            if (departure.getDestinations() != null)
                Collections.sort(departure.getDestinations(),
                        (destination, destination1) -> destination.getToCity().compareTo(destination1.getToCity()));
    }

}
