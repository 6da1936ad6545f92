/*
 * Persists the signed-in user, booked tickets and the cached route schedule as Gson JSON strings
 * in Pref, one key each. getUser falls back to User.defaultUser when nothing is stored,
 * getSchedule returns null, and getTickets returns an empty map. Ticket holders' names are stored
 * separately, each under its booking id as the key.
 */
package com.belrovex.kds.database;

import com.belrovex.kds.application.Pref;
import com.belrovex.kds.dto.RoutesSchedulesFare.RoutesSchedulesFare;
import com.belrovex.kds.dto.SeatBooking.BookSeatsResponse;
import com.belrovex.kds.dto.login.LoginResponseDto;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class Data {
    /**
     * These are preference keys, and booking ids share the same key space because holder names are
     * stored under them.
     */
    private static final String CurrentUser = "CurrentUser";
    private static final String Tickets = "Tickets";
    private static final String Schedule = "Schedule";
    private static final String ScheduleSyncTime = "ScheduleSyncTime";

    public static User getUser() {
        String json = Pref.getString(CurrentUser, "");
        if (json.equals(""))
            return User.defaultUser();
        else {
            return new Gson().fromJson(json, User.class);
        }
    }

    public static void deleteUser() {
        Pref.removeKey(CurrentUser);
    }

    public static void saveUser(User usr) {
        Pref.putString(CurrentUser, new Gson().toJson(usr));
    }

    /**
     * Builds a User from the login response plus the email the user typed, marks it TYPE_LOGEDIN
     * and overwrites any stored user.
     */
    public static void saveUser(String email, LoginResponseDto loginResponseDto) {
        User usr = new User();
        usr.RegistrationNo = loginResponseDto.RegistrationNo;
        usr.Name = loginResponseDto.Name;
        usr.email = email;
        usr.access_token = loginResponseDto.access_token;
        usr.token_type = loginResponseDto.token_type;
        usr.expires_in = loginResponseDto.expires_in;
        usr.Cnic = loginResponseDto.Cnic;
        usr.CellNo = loginResponseDto.CellNo;
        usr.Gender = loginResponseDto.Gender;
        usr.MembershipType = loginResponseDto.MembershipType;
        usr.RoadMiles = loginResponseDto.RoadMiles;
        usr.StatusMiles = loginResponseDto.StatusMiles;
        usr.type = User.TYPE_LOGEDIN;
        Pref.putString(CurrentUser, new Gson().toJson(usr));
    }

    /**
     * Reads the whole ticket map, adds or replaces the entry for ticket.bookingId and writes the
     * map back, so a repeated booking id overwrites the earlier ticket.
     */
    public static void saveTickets(User user, BookSeatsResponse ticket) {

        //saving tickets to Tickets preference
        Map<String, BookSeatsResponse> tickets;
        String json = Pref.getString(Tickets, "");
        if (json.equals(""))
            tickets = new HashMap<>();
        else {
            tickets = new Gson().fromJson(json, Map.class);
        }
        // The cell number comes from the stored current user, not from the user argument, which
        // only supplies the holder name.
        ticket.cellNo = Data.getUser().CellNo;
        tickets.put(ticket.bookingId, ticket);
        Pref.putString(Tickets, new Gson().toJson(tickets));

        //saving ticket holder's name
        Pref.putString(ticket.bookingId, user.Name);
    }

    public static String getName(String bookingId) {
        return Pref.getString(bookingId, "");
    }

    public static Map<String, BookSeatsResponse> getTickets() {
        String json = Pref.getString(Tickets, "");
        if (json.equals(""))
            return new HashMap<>();
        else {
            // The TypeToken keeps the generic value type, so entries come back as
            // BookSeatsResponse objects.
            Type mapType = new TypeToken<Map<String, BookSeatsResponse>>() {
            }.getType();
            return new Gson().fromJson(json, mapType);
        }
    }

    public static void deleteTicket(String bookingId) {
        String json = Pref.getString(Tickets, "");
        // Nothing is written when no tickets are stored, and an unknown bookingId rewrites the map
        // unchanged.
        if (!json.equals("")) {
            Map<String, Object> tickets = new Gson().fromJson(json, Map.class);
            if (tickets.containsKey(bookingId))
                tickets.remove(bookingId);
            Pref.putString(Tickets, new Gson().toJson(tickets));
        }
    }

    public static void setSchedule(RoutesSchedulesFare schedule) {
        Pref.putString(Schedule, new Gson().toJson(schedule));
        // The sync time is the device clock at save time, in milliseconds.
        Pref.putLong(ScheduleSyncTime, Calendar.getInstance().getTimeInMillis());
    }

    public static RoutesSchedulesFare getSchedule() {
        String json = Pref.getString(Schedule, "");
        if (json.equals(""))
            return null;
        else {
            Type mapType = new TypeToken<RoutesSchedulesFare>() {
            }.getType();
            return new Gson().fromJson(json, mapType);
        }
    }

    public static Calendar getScheduleSyncTime() {
        // Before any schedule has been saved, the sync time defaults to the current time.
        Long data = Pref.getLong(ScheduleSyncTime, Calendar.getInstance().getTimeInMillis());
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(data);
        return c;
    }
}
