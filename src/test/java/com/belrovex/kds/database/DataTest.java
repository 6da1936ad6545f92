/*
 * Checks how Data stores the user, the tickets and the schedule. It runs on the plain Robolectric
 * runner, without the app test base. A saved ticket is keyed by booking id and takes its cell
 * number from the stored user, while the name comes from the holder passed in. The schedule is
 * saved together with the time it was set.
 */
package com.belrovex.kds.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belrovex.kds.dto.RoutesSchedulesFare.RoutesSchedulesFare;
import com.belrovex.kds.dto.SeatBooking.BookSeatsResponse;
import com.belrovex.kds.dto.login.LoginResponseDto;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

    /**
     * A ticket is built with only a booking id and res1, which is enough to tell an overwrite from
     * an added entry.
     */
    private static BookSeatsResponse ticket(String bookingId, String res1) {
        BookSeatsResponse ticket = new BookSeatsResponse();
        ticket.bookingId = bookingId;
        ticket.res1 = res1;
        return ticket;
    }

    @Test
    public void userIsStoredAsLoggedInAndDeletedBackToTheDefault() {
        // Before anything is saved, the user has the default type.
        assertEquals(User.TYPE_DEFAULT, Data.getUser().type);
        LoginResponseDto login = new LoginResponseDto();
        login.access_token = "t1";
        login.token_type = "bearer";
        login.Name = "Ali Raza";
        login.CellNo = "0300-1234567";
        Data.saveUser("ali@example.com", login);
        User user = Data.getUser();
        // All six fields are joined into one string, so a single assertion checks each of them
        // after a login save.
        assertEquals(User.TYPE_LOGEDIN + " ali@example.com bearer t1 Ali Raza 0300-1234567",
                user.type + " " + user.email + " " + user.token_type + " " + user.access_token + " " + user.Name + " " + user.CellNo);
        Data.deleteUser();
        assertEquals(User.TYPE_DEFAULT, Data.getUser().type);
    }

    @Test
    public void ticketsAreKeptByBookingIdWithTheStoredCellNumberAndHoldersName() {
        // Deleting an absent id leaves the store empty and throws nothing.
        Data.deleteTicket("1");
        assertTrue(Data.getTickets().isEmpty());
        User stored = new User();
        stored.type = User.TYPE_LOCAL;
        stored.CellNo = "0345-1234567";
        // The stored user's cell number differs from the holder's, which shows which of the two a
        // saved ticket uses.
        Data.saveUser(stored);
        User holder = new User();
        holder.Name = "Bilal Ahmed";
        holder.CellNo = "0999-9999999";

        Data.saveTickets(holder, ticket("1", "first"));
        Data.saveTickets(holder, ticket("2", "second"));
        // Saving id "1" again replaces the earlier entry: there are still two tickets, and ticket
        // 1 now carries "again".
        Data.saveTickets(holder, ticket("1", "again"));
        assertEquals(2, Data.getTickets().size());
        assertEquals("again", Data.getTickets().get("1").res1);
        // The cell number comes from the stored user, 0345-1234567, not from the holder's
        // 0999-9999999.
        assertEquals("0345-1234567", Data.getTickets().get("2").cellNo);
        assertEquals("Bilal Ahmed", Data.getName("2"));

        Data.deleteTicket("1");
        // Deleting an unknown id such as "3" leaves the other tickets untouched.
        Data.deleteTicket("3");
        assertFalse(Data.getTickets().containsKey("1"));
        assertEquals("second", Data.getTickets().get("2").res1);
    }

    @Test
    public void scheduleIsKeptWithItsSyncTime() {
        // Before any schedule is set, getSchedule returns null.
        assertNull(Data.getSchedule());
        // The time is taken before the save, so the stored sync time must be at or after it.
        long before = Calendar.getInstance().getTimeInMillis();
        Data.setSchedule(new Gson().fromJson("{'Departures':[{'FromCity':'Lahore'}],'VehicleTypes':[{'Id':2,'Seats':42}]}",
                RoutesSchedulesFare.class));
        RoutesSchedulesFare schedule = Data.getSchedule();
        assertEquals("Lahore", schedule.getDepartures().get(0).getFromCity());
        // The seat count is parsed as an Integer, so the test compares it with a boxed value.
        assertEquals(Integer.valueOf(42), schedule.getVehicleTypes().get(0).getSeats());
        assertTrue(Data.getScheduleSyncTime().getTimeInMillis() >= before);
    }
}
