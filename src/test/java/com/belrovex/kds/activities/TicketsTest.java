/*
 * Exercises the My Tickets screen against the test server: listing saved and account tickets,
 * expanding rows, the purchase page, cancelling and printing a paid ticket. book() skips the
 * booking screens and calls the reservation endpoints directly. It uses the logged-in user's
 * token, or books anonymously for a saved local passenger, in which case it stores the ticket
 * locally. The tickets list fills asynchronously, so each test waits for the expected row count
 * before touching rows.
 */
package com.belrovex.kds.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belrovex.kds.R;
import com.belrovex.kds.apiendpoints.APIClient;
import com.belrovex.kds.apiendpoints.APIInterface;
import com.belrovex.kds.database.Data;
import com.belrovex.kds.database.User;
import com.belrovex.kds.dto.ApiResponse;
import com.belrovex.kds.dto.SeatBooking.BookSeatsQuery;
import com.belrovex.kds.dto.SeatBooking.BookSeatsResponse;
import com.belrovex.kds.dto.SeatBooking.LightWeightSeatInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TicketsTest extends AppTestBase {

    /** Books the seats of today's 07:00 AM Islamabad - Lahore as the passenger screens do. */
    private static String book(boolean withToken, String... seats) throws Exception {
        // Without a token, a local passenger is saved first so that the query carries that
        // passenger's name and cell number. With a token, both come from the logged-in user
        // already in Data.
        if (!withToken) {
            User passenger = new User();
            passenger.type = User.TYPE_LOCAL;
            passenger.Name = "Bilal Ahmed";
            passenger.CellNo = "0345-1234567";
            Data.saveUser(passenger);
        }
        User user = Data.getUser();
        BookSeatsQuery query = new BookSeatsQuery();
        query.TerminalId = "ISB01";
        query.RouteCode = "ISB-LHR";
        query.DropPoint = "Thokar Niaz Baig";
        // The departure date is today as eight digits: year, month, day.
        query.DepartureDate = new SimpleDateFormat("yyyyMMdd").format(new Date());
        query.DepartureTime = "07:00 AM";
        query.Name = user.Name;
        query.ContactNo = user.CellNo;
        query.SelectedSeatCollection = new ArrayList<>();
        for (String seatNo : seats) {
            LightWeightSeatInfo seat = new LightWeightSeatInfo();
            seat.SeatNo = seatNo;
            // Every seat is booked with the same gender value, "Mr".
            seat.Gender = "Mr";
            query.SelectedSeatCollection.add(seat);
        }
        APIInterface api = APIClient.getClient(RuntimeEnvironment.getApplication()).create(APIInterface.class);
        // The Authorization value is the token type, a space, then the access token. If the call
        // yields no body, the lines below fail with a NullPointerException.
        ApiResponse<BookSeatsResponse> answer = (withToken
                ? api.doReservationAuth(user.token_type + " " + user.access_token, query)
                : api.doReservationAnon(query)).execute().body();
        // Only anonymous bookings are written to local storage. Account tickets reach the list
        // through the logged-in user instead.
        if (!withToken) {
            Data.saveTickets(Data.getUser(), answer.data);
        }
        return answer.data.bookingId;
    }

    private static MyTicketsActivity openMyTickets(int rows) throws InterruptedException {
        MyTicketsActivity tickets = start(MyTicketsActivity.class, new Intent());
        // The adapter fills after the activity starts, so the helper waits until it holds exactly
        // this many rows.
        waitUntil(() -> tickets.adapter.getItemCount() == rows);
        return tickets;
    }

    private static View row(MyTicketsActivity tickets, int position) {
        RecyclerView recycler = tickets.findViewById(R.id.recycler);
        // Robolectric does not lay out views by itself. Without this measure and 480x800 layout,
        // findViewHolderForAdapterPosition has no bound holder to return.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 480, 800);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void savedAndAccountTicketsAreListedExpandedRefreshedAndUnknownOnesDropped() throws Exception {
        login("ali@example.com", "secret1");
        String accountTicket = book(true, "3", "4");
        BookSeatsResponse unknown = new BookSeatsResponse();
        unknown.bookingId = "999999";
        // This booking id is unknown to the server. It is saved locally to check that listing
        // drops it.
        Data.saveTickets(Data.getUser(), unknown);

        // Only the account ticket is listed, and the unknown id is removed from local storage as
        // well.
        MyTicketsActivity tickets = openMyTickets(1);
        assertEquals(accountTicket, tickets.adapter.tickets.get(0).getBookingId());
        assertFalse(Data.getTickets().containsKey("999999"));
        View row = row(tickets, 0);
        // The row's seat numbers are joined with commas and no spaces.
        assertEquals("3,4", ((android.widget.TextView) row.findViewById(R.id.seatNo)).getText().toString());
        row.performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.buttons).getVisibility());

        // After logging out, an anonymous booking is made. The refresh menu then reloads the list,
        // which ends up holding only the saved ticket.
        Data.deleteUser();
        String savedTicket = book(false, "7");
        tickets.onOptionsItemSelected(new RoboMenuItem(R.id.menuRefresh));
        waitUntil(() -> tickets.adapter.getItemCount() == 1
                && tickets.adapter.tickets.get(0).getBookingId().equals(savedTicket));
    }

    @Test
    public void purchaseRegistersThePaymentAndThePortalAnswersUnpaid() throws Exception {
        book(false, "3", "4");
        MyTicketsActivity tickets = openMyTickets(1);
        row(tickets, 0).findViewById(R.id.purchase).performClick();
        // Purchase opens the payment screen after an asynchronous step, so the test waits for the
        // started intent.
        waitUntil(() -> shadowOf(tickets).peekNextStartedActivity() != null);
        PaymentActivity payment = next(tickets, PaymentActivity.class);
        String page = shadowOf(payment.<android.webkit.WebView>findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        // The page prices the booking per seat: 1500 for each of 2 seats makes Rs. 3000.
        assertTrue(page.contains("1500 X 2 = Rs. 3000/-"));
        // The ticket extra's departure time is rewritten from the T-separated form to a
        // space-separated one. The payment page must handle both forms and show the time as
        // 07:00:00 followed by a newline.
        Intent spaced = new Intent(payment.getIntent()).putExtra("ticket",
                payment.getIntent().getStringExtra("ticket").replace("T07:00:00", " 07:00:00"));
        PaymentActivity spacedPayment = start(PaymentActivity.class, spaced);
        assertTrue(shadowOf(spacedPayment.<android.webkit.WebView>findViewById(R.id.webView))
                .getLastLoadDataWithBaseURL().data.contains("07:00:00\n"));
        // The form's action URL and its TransactionID are cut out of the page with regexes.
        // Posting that id to the portal reports the ticket as not paid, because it was never
        // marked paid.
        String portal = page.replaceAll("(?s).*action='([^']*)'.*", "$1");
        String transaction = page.replaceAll("(?s).*name='TransactionID' value='([^']*)'.*", "$1");

        HttpURLConnection post = (HttpURLConnection) new URL(portal).openConnection();
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(("TransactionID=" + transaction).getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("is not paid"));
    }

    @Test
    public void cancelAsksThenCancelsAndTheListReloadsWithoutIt() throws Exception {
        String bookingId = book(false, "3", "4");
        MyTicketsActivity tickets = openMyTickets(1);
        row(tickets, 0).findViewById(R.id.cancel).performClick();
        // The first dialog asks for confirmation, and its positive button confirms. A second
        // dialog then reports the result with the booking id.
        click(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        AlertDialog done = waitForDialog();
        assertEquals("Ticket " + bookingId + " has been cancelled.", message(done));
        click(done, AlertDialog.BUTTON_POSITIVE);
        // Closing the result dialog reloads the list. The cancelled ticket is gone from both local
        // storage and the adapter.
        waitUntil(() -> Data.getTickets().isEmpty());
        assertEquals(0, tickets.adapter.getItemCount());
    }

    @Test
    public void paidTicketPrintsOneBlockAndQrCodePerSeat() throws Exception {
        String bookingId = book(false, "3", "4");
        // Once the server marks the booking paid, the expanded row shows the print layout instead
        // of purchase.
        server.markPaid(bookingId);
        MyTicketsActivity tickets = openMyTickets(1);
        View row = row(tickets, 0);
        row.performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.printLayout).getVisibility());
        row.findViewById(R.id.printTicket).performClick();
        PrintTicketActivity print = next(tickets, PrintTicketActivity.class);
        String page = shadowOf(print.<android.webkit.WebView>findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of occurrences. Two seats give two ticket tables and two base64 PNG QR images.
        assertEquals(2, page.split("<table id=\"ticketTable\">", -1).length - 1);
        assertEquals(2, page.split("data:image/png;base64,", -1).length - 1);
        // The text for seat 3 is the booking id between "P" and "-3Q".
        assertTrue(page.contains("P" + bookingId + "-3Q"));
        assertTrue(page.contains("Bilal Ahmed"));

        // Nothing is printed until the print menu item is chosen.
        assertFalse(printRequested());
        print.onOptionsItemSelected(new RoboMenuItem(R.id.menuPrint));
        assertTrue(printRequested());
    }
}
