/*
 * Robolectric tests of the booking flow against the API server that AppTestBase starts. They cover
 * route selection with its preset trip and pick dialogs, the seat grid and its rules, the
 * passenger form, and the receipt that books and prints. Helpers open each screen from the intent
 * the previous screen sent, as a user would reach it, and read seat cells out of the recycler.
 * bookAnonymously books seats first, so a screen opened later sees them as taken. The assertions
 * rely on the server's fixed schedule data.
 */
package com.belrovex.kds.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.belrovex.kds.R;
import com.belrovex.kds.database.Data;
import com.belrovex.kds.database.User;
import com.belrovex.kds.dto.SelectedSeatsInformation.SelectedSeatsInformationQuery;
import com.google.gson.Gson;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import apistub.ApiServer;

public class BookingTest extends AppTestBase {
    /**
     * The five slots of one grid row, in left-to-right order; row() and seat() read the seat
     * number from child 1 of each slot.
     */
    private static final int[] CELLS = {R.id.seat1, R.id.seat2, R.id.seat3, R.id.seat4, R.id.seat5};

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the newest list dialog's item, as a tap on it. */
    private static void pick(int item) {
        // clickOnItem acts on the item list of the newest android.app.AlertDialog. The looper is
        // then idled so the item's handler, which may open the next dialog, runs before the next
        // pick.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RoutSelectionActivity openRouteSelection() throws InterruptedException {
        RoutSelectionActivity rout = start(RoutSelectionActivity.class, new Intent());
        // The from city fills only after the schedule answer is parsed, so the screen's state is
        // settled only after this wait.
        waitUntil(() -> text(rout, R.id.fromCityName).equals("Islamabad"));
        return rout;
    }

    /** Book screen as loaded: Islamabad - Lahore today 07:00 AM, Executive, 41 seats. */
    private static SeatSelectionActivity openSeatSelection() throws InterruptedException {
        RoutSelectionActivity rout = openRouteSelection();
        // Next with the preset trip starts seat selection, and the wait below holds until the
        // layout's rows reach the adapter.
        rout.findViewById(R.id.next).performClick();
        SeatSelectionActivity seats = next(rout, SeatSelectionActivity.class);
        RecyclerView recycler = seats.findViewById(R.id.seatRecycler);
        waitUntil(() -> recycler.getAdapter().getItemCount() > 0);
        return seats;
    }

    /** The texts that a bound row shows, seat1 to seat5, blank for a slot without a seat. */
    private static List<String> row(SeatSelectionActivity activity, int position) {
        RecyclerView recycler = activity.findViewById(R.id.seatRecycler);
        RecyclerView.Adapter adapter = recycler.getAdapter();
        // A fresh holder is bound to the row rather than one read from the screen, so rows far
        // down the list can be inspected without scrolling.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, 0);
        adapter.bindViewHolder(holder, position);
        List<String> texts = new ArrayList<>();
        for (int id : CELLS) {
            // The second child of each slot holds the seat number. A hidden number marks a slot
            // with no seat and is recorded as ''.
            TextView number = (TextView) ((ViewGroup) holder.itemView.findViewById(id)).getChildAt(1);
            texts.add(number.getVisibility() == View.VISIBLE ? number.getText().toString() : "");
        }
        return texts;
    }

    /** The cell on screen that shows the seat number, scrolled into view. */
    private static ViewGroup seat(SeatSelectionActivity activity, int number) {
        RecyclerView recycler = activity.findViewById(R.id.seatRecycler);
        // Seat n is looked for in row (n - 1) / 4: seat 5 in row 1, seat 39 in row 9.
        recycler.scrollToPosition((number - 1) / 4);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup cell = null;
        for (int id : CELLS) {
            // Scans every slot of that row and keeps the one whose number text matches; the result
            // is null when none matches, and the tests poll on that.
            ViewGroup candidate = recycler.findViewHolderForAdapterPosition((number - 1) / 4).itemView.findViewById(id);
            if (((TextView) candidate.getChildAt(1)).getText().toString().equals(String.valueOf(number))) {
                cell = candidate;
            }
        }
        return cell;
    }

    private static void tap(SeatSelectionActivity activity, int number) {
        // The looper is idled after the click so the adapter's selection handling and any toast
        // land before the next assertion.
        seat(activity, number).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Books seats of the loaded trip through the app's own API interface, as another user. */
    private void bookAnonymously(String seatsJson) throws Exception {
        SeatSelectionActivity seats = openSeatSelection();
        // Reuses the query that route selection sent and swaps in another passenger, so the
        // booking targets the same trip the test opens next.
        SelectedSeatsInformationQuery query = new Gson().fromJson(seats.getIntent().getStringExtra("query"),
                SelectedSeatsInformationQuery.class);
        query.Name = "Other Person";
        query.ContactNo = "0333-0000000";
        query.Cnic = "11111-1111111-1";
        query.Email = "other@example.com";
        // The receipt screen is started directly with the extras it reads: fare 1500, 41 total
        // seats, the query, and the seat-to-gender JSON such as {"5":"M"}.
        ReceiptInfoActivity receipt = start(ReceiptInfoActivity.class, new Intent()
                .putExtra("fare", 1500).putExtra("totalSeats", 41)
                .putExtra("query", new Gson().toJson(query)).putExtra("seats", seatsJson));
        receipt.findViewById(R.id.confirm).performClick();
        // Waits for the booking's result dialog, then clears the stored user so the booking leaves
        // no user state behind for the test.
        waitForDialog();
        Data.deleteUser();
    }

    @Test
    public void tripIsPresetThenChosenInTheDialogsAndNextCarriesTheQuery() throws Exception {
        RoutSelectionActivity rout = openRouteSelection();
        // Before any pick, the screen shows the preset trip checked here: Islamabad to Lahore,
        // drop point, time, fare and bus type.
        assertEquals("Lahore", text(rout, R.id.toCityName));
        assertEquals("Thokar Niaz Baig", text(rout, R.id.toCityDropPoint));
        assertEquals("07:00", text(rout, R.id.time));
        assertEquals("1500/-", text(rout, R.id.fare));
        assertEquals("Executive", text(rout, R.id.busType));

        ((View) rout.findViewById(R.id.fromCityName).getParent()).performClick();
        // Index 1 of the from-city list is Lahore.
        pick(1);
        assertEquals("Lahore", text(rout, R.id.fromCityName));
        ((View) rout.findViewById(R.id.toCityName).getParent()).performClick();
        // Picking a destination opens a second list of its drop points, where index 0 is Faizabad.
        pick(1);
        pick(0);
        assertEquals("Faizabad", text(rout, R.id.toCityDropPoint));
        ((View) rout.findViewById(R.id.dateDay).getParent()).performClick();
        // The date dialog is followed by a time dialog. The second date and the second time give
        // the Business Class departure at 02:30, fare 2000.
        pick(1);
        pick(1);
        assertEquals("2000/-", text(rout, R.id.fare));
        assertEquals("Business Class", text(rout, R.id.busType));
        assertEquals("02:30", text(rout, R.id.time));

        // Next sends the display text, fare and seat count as plain extras and the booking query
        // as Gson JSON.
        rout.findViewById(R.id.next).performClick();
        Intent intent = shadowOf(rout).getNextStartedActivity();
        assertEquals(SeatSelectionActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Lahore - Islamabad", intent.getStringExtra("fromTo"));
        assertEquals(2000, intent.getIntExtra("fare", 0));
        // 42 is the seat count of the Business Class vehicle chosen above.
        assertEquals(42, intent.getIntExtra("seats", 0));
        SelectedSeatsInformationQuery query = new Gson().fromJson(intent.getStringExtra("query"), SelectedSeatsInformationQuery.class);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // DepartureDate is tomorrow in yyyyMMdd on the device clock, because the second date was
        // picked.
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(tomorrow.getTime()), query.DepartureDate);
        // The screen shows 02:30, but the query carries the time as 02:30 PM.
        assertEquals("LHR01 LHR-ISB Faizabad 02:30 PM",
                query.TerminalId + " " + query.RouteCode + " " + query.DropPoint + " " + query.DepartureTime);

        ((View) rout.findViewById(R.id.fromCityName).getParent()).performClick();
        // The from-city dialog's neutral button leads to the contact screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ContactUsActivity.class.getName(), shadowOf(rout).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void timeWithoutFareAtTheDropPointBlocksNext() throws Exception {
        RoutSelectionActivity rout = openRouteSelection();
        ((View) rout.findViewById(R.id.fromCityName).getParent()).performClick();
        // The picks choose Lahore, its second destination and drop point, then the first date and
        // the second time. That schedule's vehicle has no fare at this drop point, which shows as
        // 0/-.
        pick(1);
        ((View) rout.findViewById(R.id.toCityName).getParent()).performClick();
        pick(1);
        pick(1);
        ((View) rout.findViewById(R.id.dateDay).getParent()).performClick();
        pick(0);
        pick(1);
        assertEquals("0/-", text(rout, R.id.fare));
        // Next then stops with a toast and starts nothing.
        rout.findViewById(R.id.next).performClick();
        assertEquals("No Vehicle found for this schedule", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(rout).getNextStartedActivity());
    }

    @Test
    public void bookedSeatsShowAsTakenAndTappedSeatsGoOn() throws Exception {
        // Seat 5 is booked as male before the grid opens, so it must load grey.
        bookAnonymously("{\"5\":\"M\"}");
        SeatSelectionActivity seats = openSeatSelection();
        int grey = ContextCompat.getColor(seats, R.color.colorGrey);
        // Polls until row 1 is laid out and shows seat 5.
        waitUntil(() -> seat(seats, 5) != null);
        assertEquals(grey, ((ColorDrawable) seat(seats, 5).getBackground()).getColor());
        // Tapping a taken seat selects nothing.
        tap(seats, 5);
        assertTrue(seats.selectedSeats.isEmpty());

        // Next with no seat selected only shows a toast.
        seats.findViewById(R.id.next).performClick();
        assertEquals("Please Select at-least one seat", ShadowToast.getTextOfLatestToast());
        // One tap on a free seat with no booked neighbour selects it as 'M'; the next test shows a
        // second tap turning it to 'F'.
        tap(seats, 1);
        assertEquals("M", seats.selectedSeats.get(1));
        seats.findViewById(R.id.next).performClick();
        assertEquals(GetUserDataActivity.class.getName(), shadowOf(seats).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void seatLayoutsOf41And42Seats() throws Exception {
        SeatSelectionActivity seats41 = openSeatSelection();
        // 41 seats make ten rows. The first nine hold four seats around an empty middle slot, and
        // the back row holds five: 9 x 4 + 5 = 41.
        assertEquals(10, seats41.<RecyclerView>findViewById(R.id.seatRecycler).getAdapter().getItemCount());
        assertEquals(List.of("1", "2", "", "3", "4"), row(seats41, 0));
        assertEquals(List.of("37", "38", "39", "40", "41"), row(seats41, 9));

        // The same intent with 42 seats gives eleven rows. Seats 41 and 42 sit alone in the last
        // row, padded with blanks: 10 x 4 + 2 = 42.
        SeatSelectionActivity seats42 = start(SeatSelectionActivity.class, new Intent(seats41.getIntent()).putExtra("seats", 42));
        RecyclerView recycler = seats42.findViewById(R.id.seatRecycler);
        waitUntil(() -> recycler.getAdapter().getItemCount() > 0);
        assertEquals(11, recycler.getAdapter().getItemCount());
        assertEquals(List.of("41", "42", "", "", ""), row(seats42, 10));
    }

    @Test
    public void neighbourOfABookedFemaleSeatIsFemaleAndAtMostFourSeats() throws Exception {
        // Booked seats are 5 female, 38 male and 40 female.
        bookAnonymously("{\"5\":\"F\",\"38\":\"M\",\"40\":\"F\"}");
        SeatSelectionActivity seats = openSeatSelection();
        waitUntil(() -> seat(seats, 6) != null);
        // Seat 6 sits next to the booked female seat 5 in row 1, so its first tap gives F and a
        // second tap clears it rather than switching.
        tap(seats, 6);
        assertEquals("F", seats.selectedSeats.get(6));
        tap(seats, 6);
        assertNull(seats.selectedSeats.get(6));
        // Between a booked male and a booked female seat neither gender may sit.
        tap(seats, 39);
        assertTrue(seats.selectedSeats.isEmpty());

        // Seat 1 has no booked neighbour, so taps cycle: the first gives M and the second gives F.
        tap(seats, 1);
        tap(seats, 1);
        assertEquals("F", seats.selectedSeats.get(1));
        // Seats 2 to 4 reach the limit of four. A further tap on seat 7 is refused with a toast,
        // and the map keeps four entries.
        for (int number : new int[]{2, 3, 4}) {
            tap(seats, number);
        }
        tap(seats, 7);
        assertEquals("Maximum 4 seats allowed", ShadowToast.getTextOfLatestToast());
        assertEquals(4, seats.selectedSeats.size());
    }

    private static GetUserDataActivity openUserData() throws InterruptedException {
        // Selects seats 1 and 2 and moves on to the passenger form built from seat selection's
        // intent.
        SeatSelectionActivity seats = openSeatSelection();
        tap(seats, 1);
        tap(seats, 2);
        seats.findViewById(R.id.next).performClick();
        return next(seats, GetUserDataActivity.class);
    }

    private static void typeKeys(EditText field, String keys) {
        // Appends one character at a time, so the field's text watcher sees each keystroke as
        // typing would; that is what inserts the dashes.
        for (char key : keys.toCharArray()) {
            field.append(String.valueOf(key));
        }
    }

    private static void fillUserData(GetUserDataActivity form) {
        type(form, R.id.name, "Bilal Ahmed");
        // Digits typed one by one come out formatted: 03451234567 as 0345-1234567 and
        // 3520212345671 as 35202-1234567-1.
        typeKeys(form.findViewById(R.id.cellNo), "03451234567");
        typeKeys(form.findViewById(R.id.cnic), "3520212345671");
        type(form, R.id.email, "bilal@example.com");
    }

    @Test
    public void passengerDetailsAreCheckedSavedAndPrefilled() throws Exception {
        GetUserDataActivity form = openUserData();
        fillUserData(form);
        assertEquals("0345-1234567", text(form, R.id.cellNo));
        assertEquals("35202-1234567-1", text(form, R.id.cnic));
        // The form's submit button carries the id change.
        form.findViewById(R.id.change).performClick();

        Intent intent = shadowOf(form).getNextStartedActivity();
        assertEquals(ReceiptInfoActivity.class.getName(), intent.getComponent().getClassName());
        SelectedSeatsInformationQuery query = new Gson().fromJson(intent.getStringExtra("query"), SelectedSeatsInformationQuery.class);
        assertEquals("Bilal Ahmed 0345-1234567 35202-1234567-1", query.Name + " " + query.ContactNo + " " + query.Cnic);
        // Submitting stores the passenger as a local user, which is why a second form opens
        // prefilled.
        assertEquals(User.TYPE_LOCAL, Data.getUser().type);

        // A new form built from the same intent reads the stored details.
        GetUserDataActivity again = start(GetUserDataActivity.class, form.getIntent());
        assertEquals("Bilal Ahmed", text(again, R.id.name));
        assertEquals("0345-1234567", text(again, R.id.cellNo));
    }

    @Test
    public void eachPassengerFieldIsCheckedAndDashesFollowTyping() throws Exception {
        GetUserDataActivity form = openUserData();
        EditText cell = form.findViewById(R.id.cellNo);
        // A dash is appended after the fourth digit. Deleting just the dash also removes the digit
        // before it, leaving 030.
        typeKeys(cell, "0300");
        assertEquals("0300-", cell.getText().toString());
        cell.getText().delete(4, 5);
        assertEquals("030", cell.getText().toString());

        int[] fields = {R.id.name, R.id.cellNo, R.id.cnic, R.id.email};
        // One bad value per field, paired by index: a three-letter name, a partial cell number, a
        // partial cnic and an empty email. Each must set an error on that field and start nothing.
        String[] bad = {"Ali", "0300-12", "35202-12", ""};
        for (int i = 0; i < fields.length; i++) {
            // A fresh form for each case, so an error left from an earlier case cannot satisfy the
            // check.
            GetUserDataActivity filled = start(GetUserDataActivity.class, form.getIntent());
            fillUserDataExcept(filled, fields[i], bad[i]);
            filled.findViewById(R.id.change).performClick();
            assertNotNull(((EditText) filled.findViewById(fields[i])).getError());
            assertNull(shadowOf(filled).getNextStartedActivity());
        }
    }

    private static void fillUserDataExcept(GetUserDataActivity form, int field, String value) {
        // Fills every field validly, then overwrites one; setText replaces the whole text, unlike
        // typeKeys.
        fillUserData(form);
        ((EditText) form.findViewById(field)).setText(value);
    }

    @Test
    public void confirmBooksShowsTheReceiptAndSavesTheTicket() throws Exception {
        GetUserDataActivity form = openUserData();
        fillUserData(form);
        form.findViewById(R.id.change).performClick();
        ReceiptInfoActivity receipt = next(form, ReceiptInfoActivity.class);
        // The fare text is the unit fare times the seat count: 1500 x 2 = 3000.
        assertEquals("1500 x 2 = Rs. 3000/-", text(receipt, R.id.fare));
        // The seat numbers are joined with ', ' and the text ends in a space.
        assertEquals("1, 2 ", text(receipt, R.id.seatsNumbers));

        receipt.findViewById(R.id.confirm).performClick();
        AlertDialog dialog = waitForDialog();
        // The result dialog holds a WebView whose loaded HTML is the receipt.
        WebView webView = dialog.findViewById(R.id.webView);
        assertTrue(shadowOf(webView).getLastLoadData().data.contains("Seats: 1, 2"));
        // Saved tickets are keyed by booking id, and the first key is the only booking made so far
        // in this test.
        String bookingId = Data.getTickets().keySet().iterator().next();
        assertEquals("Bilal Ahmed", Data.getName(bookingId));
        assertEquals("0345-1234567", Data.getTickets().get(bookingId).cellNo);
        // Printing is detected through the PrintManager log line.
        dialog.findViewById(R.id.print).performClick();
        assertTrue(printRequested());

        // Confirming the same seats again is refused with the server's already-booked message.
        ReceiptInfoActivity again = start(ReceiptInfoActivity.class, receipt.getIntent());
        again.findViewById(R.id.confirm).performClick();
        assertEquals("Seat(s) 1, 2 already booked. Please choose other seats.", message(waitForDialog()));

        // A server that answers 200 with an empty (null) body
        server.stop();
        // server is set to null so that stopServer does not stop it a second time.
        server = null;
        // A plain JDK HTTP server on the same port answers every path with 200 and the four-byte
        // body 'null', which Gson reads as a null body. The receipt must then show its Please try
        // again dialog.
        HttpServer nullBodies = HttpServer.create(new InetSocketAddress("127.0.0.1", ApiServer.DEFAULT_PORT), 0);
        nullBodies.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 4);
            exchange.getResponseBody().write("null".getBytes());
            exchange.close();
        });
        nullBodies.start();
        try {
            start(ReceiptInfoActivity.class, receipt.getIntent()).findViewById(R.id.confirm).performClick();
            assertEquals("Please try again", message(waitForDialog()));
        } finally {
            // Stopped in finally, so the port is freed even when the assertion fails.
            nullBodies.stop(0);
        }
    }

    @Test
    public void loggedInUserBooksWithTheStoredToken() throws Exception {
        // For a logged-in user, seat selection goes straight to the receipt and skips the
        // passenger form; the receipt then shows the account's stored name.
        login("sara@example.com", "secret2");
        SeatSelectionActivity seats = openSeatSelection();
        tap(seats, 9);
        seats.findViewById(R.id.next).performClick();
        ReceiptInfoActivity receipt = next(seats, ReceiptInfoActivity.class);
        receipt.findViewById(R.id.confirm).performClick();
        WebView webView = waitForDialog().findViewById(R.id.webView);
        assertTrue(shadowOf(webView).getLastLoadData().data.contains("Sara Khan"));
        // A booking made while logged in saves no local ticket.
        assertTrue(Data.getTickets().isEmpty());
    }
}
