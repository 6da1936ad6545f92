/*
 * Lists the user's bookings and lets each one be paid for, cancelled or printed. Every resume or
 * refresh runs initData, which clears the adapter and fetches tickets. A logged-in user gets both
 * an authenticated request with the saved token and an anonymous request built from bookings
 * stored on the device; anyone else gets only the anonymous one. Each response tags its tickets
 * with a cell number and an anonymous flag before passing them to the adapter through
 * displayTickets. Payment and cancellation also go to the server, a successful cancellation
 * reloads the list, and back and up navigation both restart the dashboard as a fresh task.
 */
package com.belrovex.kds.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import com.belrovex.kds.R;
import com.belrovex.kds.adapters.MyTicketsAdapter;
import com.belrovex.kds.apiendpoints.APIClient;
import com.belrovex.kds.apiendpoints.APIInterface;
import com.belrovex.kds.database.Data;
import com.belrovex.kds.database.User;
import com.belrovex.kds.dto.ApiResponse;
import com.belrovex.kds.dto.SeatBooking.BookSeatsResponse;
import com.belrovex.kds.dto.tickets.MyTicket;
import com.belrovex.kds.dto.tickets.TicketQuery;
import com.google.gson.Gson;

import dmax.dialog.SpotsDialog;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyTicketsActivity extends AppCompatActivity {
    /**
     * Created in onCreate, before the first onResume, because initData clears it and every loaded
     * list is handed to it.
     */
    MyTicketsAdapter adapter;
    private RecyclerView mRecycler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_tickets);
        // initView has to run before the adapter is attached below, since it is what looks up
        // mRecycler.
        initView();
        setTitle("My Tickets");
        // requireNonNull makes onCreate throw if the theme supplies no action bar; the up arrow
        // enabled here leads to onSupportNavigateUp.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        adapter = new MyTicketsAdapter(this);
        mRecycler.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu supplies the refresh item that onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.my_tickets_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh reruns the full load, including the loading dialog and the network calls; any
        // other item falls through to the default handling.
        if (item.getItemId() == R.id.menuRefresh) {
            initData();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here, not only in onCreate, means the list is fetched again whenever the screen
        // returns to the foreground, for example after PaymentActivity or PrintTicketActivity
        // closes.
        initData();
    }

    private void initView() {
        mRecycler = findViewById(R.id.recycler);
    }

    @Override
    public void onBackPressed() {
        // Clearing the task means back never returns to whatever was under this screen; the
        // dashboard becomes the only activity, and finish closes this one.
        startActivity(new Intent(this,DashBoardActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation reuses the back behaviour, so both lead to the dashboard.
        onBackPressed();
        return true;
    }

    final void initData() {
        // The adapter is cleared before any request is sent, so results from an earlier load are
        // not shown again with the new ones.
        adapter.clear();
        User user = Data.getUser();
        // For a logged-in user both requests run at once, each with its own callback, so their
        // tickets reach the adapter in whichever order the responses arrive. The header value is
        // the token type and the token joined by a space, for example "Bearer abc123".
        if (user.type.equals(User.TYPE_LOGEDIN)) {
            loginAuth(user.token_type + " " + user.access_token);
            loginAnon();
        } else {
            loginAnon();
        }
    }

    /**
     * Fetches the account's tickets using the bearer header. Success needs both HTTP 200 and a
     * body code of 200. A 401 offers re-login, any other status offers only exit, and a transport
     * failure offers a retry of the whole load.
     */
    private void loginAuth(String bearerToken) {
        AlertDialog dialog = new SpotsDialog.Builder()
                .setContext(this)
                .setCancelable(false)
                .setTheme(R.style.customLoading)
                .setMessage("Please Wait, Loading Data")
                .build();
        dialog.show();
        APIInterface apiInterface = APIClient.getClient(this).create(APIInterface.class);
        Call<ApiResponse<List<MyTicket>>> call = apiInterface.myTicketsAuth(bearerToken);
        call.enqueue(new Callback<ApiResponse<List<MyTicket>>>() {
            @Override
            public void onResponse(@NonNull Call<ApiResponse<List<MyTicket>>> call, @NonNull Response<ApiResponse<List<MyTicket>>> response) {
                dialog.dismiss();
                if (response.isSuccessful() && response.code() == 200) {
                    if (response.body() != null && response.body().code == 200) {
                        // Each account ticket is marked non-anonymous and given the logged-in
                        // user's cell number, which purchaseTicket and cancelTicket later send
                        // along with its booking id.
                        User user = Data.getUser();
                        List<MyTicket> tickets = response.body().data;
                        for (MyTicket ticket : tickets) {
                            ticket.isAnonymous = false;
                            ticket.CellNo = user.CellNo;
                        }
                        displayTickets(tickets);
                    }
                } else if (response.code() == 401) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MyTicketsActivity.this);
                    builder.setCancelable(false);
                    try {
                        // The 401 error body is read as JSON with a Message field; if reading or
                        // parsing fails, the HTTP reason phrase is shown instead.
                        String error = response.errorBody().string();
                        JSONObject jsonObject = new JSONObject(error);
                        String message = jsonObject.getString("Message");
                        builder.setMessage(message);
                    } catch (Exception e) {
                        builder.setMessage(response.message());
                        e.printStackTrace();
                    }
                    builder.setPositiveButton("RE-LOGIN", (dialog12, which) -> {
                        // The saved user is removed before LoginActivity starts in a cleared task,
                        // so no screen of the old session stays on the stack.
                        Data.deleteUser();
                        startActivity(new Intent(MyTicketsActivity.this, LoginActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        finish();
                    });
                    builder.show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MyTicketsActivity.this);
                    builder.setCancelable(false);
                    builder.setMessage(response.message());
                    // Exit only finishes this activity; the list is not reloaded.
                    builder.setPositiveButton("Exit", (dialog1, which) -> finish());
                    builder.show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ApiResponse<List<MyTicket>>> call, @NonNull Throwable t) {
                dialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(MyTicketsActivity.this);
                builder.setCancelable(false);
                builder.setTitle("Error");
                builder.setMessage("Server is not reachable, please try again later.");
                builder.setPositiveButton("Retry", (dialog1, which) -> {
                    dialog1.dismiss();
                    // Retry restarts initData, which for a logged-in user sends both requests
                    // again, not only the one that failed.
                    initData();
                });
                builder.setNegativeButton("Cancel", (dialog1, which) -> onBackPressed());
                builder.show();
            }
        });
    }

    /**
     * Fetches tickets for bookings saved on the device. It sends one query per stored booking,
     * pairing that booking's cell number with its booking id, which is the map key. With no stored
     * bookings, the list sent is empty.
     */
    private void loginAnon() {
        AlertDialog dialog = new SpotsDialog.Builder()
                .setContext(this)
                .setCancelable(false)
                .setTheme(R.style.customLoading)
                .setMessage("Please Wait, Loading Data")
                .build();
        dialog.show();

        List<TicketQuery> ticketQueryList = new ArrayList<>();
        Map<String, BookSeatsResponse> tickets = Data.getTickets();
        for (Map.Entry<String, BookSeatsResponse> stringBookSeatsResponseEntry : tickets.entrySet()) {
            ticketQueryList.add(new TicketQuery(stringBookSeatsResponseEntry.getValue().cellNo, stringBookSeatsResponseEntry.getKey()));
        }
        APIInterface apiInterface = APIClient.getClient(this).create(APIInterface.class);
        Call<ApiResponse<List<MyTicket>>> call = apiInterface.myTicketsAnon(ticketQueryList);
        call.enqueue(new Callback<ApiResponse<List<MyTicket>>>() {
            @Override
            public void onResponse(@NonNull Call<ApiResponse<List<MyTicket>>> call, @NonNull Response<ApiResponse<List<MyTicket>>> response) {
                // Unlike loginAuth, only the HTTP status is checked here, not a code in the body.
                // A 200 with no body or no data leaves the list unchanged and shows nothing.
                if (response.isSuccessful() && response.code() == 200) {
                    dialog.dismiss();
                    if (response.body() != null && response.body().data != null) {
                        List<MyTicket> tickets2 = response.body().data;
                        for (MyTicket ticket : tickets2) {
                            ticket.isAnonymous = true;
                            // The cell number is taken from the local booking with the same id,
                            // because anonymous results are matched back to the stored map by
                            // booking id.
                            ticket.CellNo = tickets.get(ticket.getBookingId()).cellNo;
                        }
                        // Removing every booking the server returned leaves only the ids it did
                        // not return. For example, three stored ids with two returned leave one
                        // id, which the loop below deletes.
                        for (MyTicket ticket : tickets2) {
                            if (tickets.containsKey(ticket.getBookingId())) {
                                tickets.remove(ticket.getBookingId());
                            }
                        }
                        // Locally stored tickets the server no longer returns are deleted
                        for (Map.Entry<String, BookSeatsResponse> entry : tickets.entrySet()) {
                            Data.deleteTicket(entry.getKey());
                        }
                        displayTickets(tickets2);
                    }
                } else {
                    dialog.dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(MyTicketsActivity.this);
                    builder.setCancelable(false);
                    builder.setTitle("Error");
                    builder.setMessage("Please try again");
                    // Retry here reruns initData, so for a logged-in user the authenticated
                    // request is repeated as well.
                    builder.setPositiveButton("Retry", (dialog1, which) -> initData());
                    builder.setNegativeButton("Cancel", (dialog1, which) -> onBackPressed());
                    builder.show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ApiResponse<List<MyTicket>>> call, @NonNull Throwable t) {
                dialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(MyTicketsActivity.this);
                builder.setCancelable(false);
                builder.setTitle("Error");
                builder.setMessage("Server isn't reachable, please try again later");
                builder.setPositiveButton("Retry", (dialog1, which) -> initData());
                builder.setNegativeButton("Cancel", (dialog1, which) -> onBackPressed());
                builder.show();
            }
        });
    }

    /**
     * Single hand-off point from both loaders to the adapter.
     */
    final void displayTickets(List<MyTicket> tickets) {
        adapter.addTickets(tickets);
    }

    /**
     * Registers a payment for one ticket using its cell number and booking id. On success it opens
     * PaymentActivity with the server's payment data and the ticket, each serialised with Gson
     * under the extras "data" and "ticket".
     */
    public void purchaseTicket(MyTicket ticket) {
        AlertDialog progressDialog = new SpotsDialog.Builder()
                .setContext(this)
                .setCancelable(false)
                .setTheme(R.style.customLoading)
                .setMessage("Please Wait, Connecting...")
                .build();
        progressDialog.show();
        TicketQuery ticketQuery = new TicketQuery(ticket.CellNo, ticket.getBookingId());
        APIInterface apiInterface = APIClient.getClient(this).create(APIInterface.class);
        Call<ApiResponse<com.belrovex.kds.dto.payment.Data>> call = apiInterface.paymentRegistration(ticketQuery);
        call.enqueue(new Callback<ApiResponse<com.belrovex.kds.dto.payment.Data>>() {
            @Override
            public void onResponse(Call<ApiResponse<com.belrovex.kds.dto.payment.Data>> call, Response<ApiResponse<com.belrovex.kds.dto.payment.Data>> response) {
                progressDialog.dismiss();
                try {
                    // All four conditions must hold to proceed: HTTP success, status 200, a body,
                    // and a body code of 200. Otherwise the server's message is shown if present,
                    // and a generic one if not.
                    if (response.isSuccessful() && response.code() == 200 && response.body() != null && response.body().code == 200) {
                        Intent i =new Intent(MyTicketsActivity.this, PaymentActivity.class);
                        i.putExtra("data",new Gson().toJson(response.body().data));
                        i.putExtra("ticket",new Gson().toJson(ticket));
                        startActivity(i);
                    } else if (response.body() != null && response.body().message != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MyTicketsActivity.this);
                        builder.setPositiveButton("OK", null);
                        builder.setTitle("Error");
                        builder.setMessage(response.body().message);
                        builder.show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MyTicketsActivity.this);
                        builder.setPositiveButton("OK", null);
                        builder.setTitle("Error");
                        builder.setMessage("Something went wrong. Please try again later.");
                        builder.show();
                    }
                } catch (Exception e) {
                    // Any exception while reading the response or starting PaymentActivity lands
                    // here and shows the generic error.
                    e.printStackTrace();
                    AlertDialog.Builder builder = new AlertDialog.Builder(MyTicketsActivity.this);
                    builder.setPositiveButton("OK", null);
                    builder.setTitle("Error");
                    builder.setMessage("Something went wrong. Please try again later.");
                    builder.show();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<com.belrovex.kds.dto.payment.Data>> call, Throwable t) {
                progressDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(MyTicketsActivity.this);
                builder.setPositiveButton("OK", null);
                builder.setTitle("Error");
                builder.setMessage("Server isn't reachable, please try again later");
                builder.show();
            }
        });
    }

    /**
     * Asks for confirmation first. Only the positive button sends the request; Close or tapping
     * outside just dismisses the dialog.
     */
    public void cancelTicket(MyTicket ticket) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MyTicketsActivity.this);
        builder.setCancelable(true);
        builder.setTitle("Cancel Ticket");
        builder.setMessage("Are you sure, you want to cancel this ticket?");
        builder.setPositiveButton("Cancel Ticket", (dialog, which) -> {
            // The request body carries the ticket's cell number, with its booking id as the
            // reservation code.
            CancelTicket cancelTicket = new CancelTicket();
            cancelTicket.CellNo = ticket.CellNo;
            cancelTicket.ReservationCode = ticket.getBookingId();
            AlertDialog dialog1 = new SpotsDialog.Builder()
                    .setContext(MyTicketsActivity.this)
                    .setCancelable(false)
                    .setTheme(R.style.customLoading)
                    .setMessage("Please Wait, Cancelling...")
                    .build();
            dialog1.show();
            List<TicketQuery> ticketQueryList = new ArrayList<>();
            Map<String, BookSeatsResponse> tickets = Data.getTickets();
            for (Map.Entry<String, BookSeatsResponse> stringBookSeatsResponseEntry : tickets.entrySet()) {
                ticketQueryList.add(new TicketQuery(stringBookSeatsResponseEntry.getValue().cellNo, stringBookSeatsResponseEntry.getKey()));
            }
            APIInterface apiInterface = APIClient.getClient(MyTicketsActivity.this).create(APIInterface.class);
            Call<ApiResponse> call = apiInterface.cancelTicket(cancelTicket);
            call.enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(@NonNull Call<ApiResponse> call, @NonNull Response<ApiResponse> response) {
                    if (response.isSuccessful() && response.code() == 200) {
                        dialog1.dismiss();
                        if (response.body() != null) {
                            ApiResponse apiResponse = response.body();
                            // An HTTP 200 can still carry a failing body code, in which case the
                            // server's message is shown as an error and the list is left as it is.
                            if (response.body().code == 200) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(MyTicketsActivity.this);
                                builder.setCancelable(false);
                                builder.setTitle("Success");
                                builder.setMessage(apiResponse.message);
                                builder.setPositiveButton("OK", (dialog2, which2) -> {
                                    // The adapter's list is emptied and redrawn before reloading,
                                    // so the cancelled ticket disappears at once instead of
                                    // waiting for the new responses.
                                    adapter.tickets.clear();
                                    adapter.notifyDataSetChanged();
                                    initData();
                                });

                                builder.show();
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(MyTicketsActivity.this);
                                builder.setCancelable(false);
                                builder.setTitle("Error");
                                builder.setMessage(apiResponse.message);
                                builder.setPositiveButton("Retry", null);
                                builder.show();
                            }
                        }
                    } else {
                        dialog1.dismiss();
                        AlertDialog.Builder builder = new AlertDialog.Builder(MyTicketsActivity.this);
                        builder.setCancelable(false);
                        builder.setTitle("Error");
                        builder.setMessage("Please try again");
                        // Retry reloads the ticket list through initData; it does not resend the
                        // cancellation.
                        builder.setPositiveButton("Retry", (dialog2, which2) -> initData());
                        builder.setNegativeButton("Cancel", (dialog2, which2) -> onBackPressed());
                        builder.show();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ApiResponse> call, @NonNull Throwable t) {
                    dialog1.dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(MyTicketsActivity.this);
                    builder.setCancelable(false);
                    builder.setTitle("Error");
                    builder.setMessage("Server isn't reachable, please try again later");
                    builder.setPositiveButton("Retry", (dialog2, which2) -> initData());
                    builder.setNegativeButton("Cancel", (dialog2, which2) -> onBackPressed());
                    builder.show();
                }
            });
        });
        builder.setNegativeButton("Close", null);
        builder.show();
    }

    /**
     * Opens PrintTicketActivity with the ticket serialised by Gson under the "ticket" extra; no
     * network call is made here.
     */
    public void printTicket(MyTicket ticket) {
        startActivity(new Intent(this, PrintTicketActivity.class).putExtra("ticket",new Gson().toJson(ticket)));
    }

    /**
     * Request body for the cancel endpoint, filled in by cancelTicket from the chosen ticket.
     */
    public class CancelTicket {
        public String CellNo;
        public String ReservationCode;
    }
}
