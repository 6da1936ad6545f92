/*
 * Shows a seat-booking summary built from intent extras and sends the booking to the server when
 * the user confirms. onCreate wires the views, then initData fills them and builds the
 * BookSeatsQuery that both request paths send. A tap on confirm chooses the authenticated or
 * anonymous request based on the stored user's type. Each response either opens the ticket dialog
 * in saveTickets or shows a dialog that routes elsewhere. The ticket dialog can send its HTML to
 * the system print service.
 */
package com.belrovex.kds.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belrovex.kds.R;
import com.belrovex.kds.apiendpoints.APIClient;
import com.belrovex.kds.apiendpoints.APIInterface;
import com.belrovex.kds.database.Data;
import com.belrovex.kds.database.User;
import com.belrovex.kds.dto.ApiResponse;
import com.belrovex.kds.dto.SeatBooking.BookSeatsQuery;
import com.belrovex.kds.dto.SeatBooking.BookSeatsResponse;
import com.belrovex.kds.dto.SeatBooking.LightWeightSeatInfo;
import com.belrovex.kds.dto.SelectedSeatsInformation.SelectedSeatsInformationQuery;
import com.google.gson.Gson;

import dmax.dialog.SpotsDialog;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReceiptInfoActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView mFromTo, mDateTime, mFare, mSeatsNumbers;
    private Button mConfirm;
    /**
     * Route, passenger and departure details decoded from the "query" extra; initData copies them
     * into bookQuery.
     */
    private SelectedSeatsInformationQuery query;
    /**
     * Request body shared by both reservation calls; rebuilt from scratch on every initData call.
     */
    private BookSeatsQuery bookQuery;
    /**
     * Seat number to gender code ("M" or other) decoded from the "seats" extra; the keys are
     * Strings at runtime, as noted in initData.
     */
    public Map<Integer, String> selectedSeats;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt_info);
        setTitle("Receipt Info");
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        // initView must run first because initData writes into the views it looks up.
        initView();
        initData();
    }

    private void initView() {
        mFromTo = findViewById(R.id.to_from);
        mDateTime = findViewById(R.id.dateTime);
        mFare = findViewById(R.id.fare);
        mSeatsNumbers = findViewById(R.id.seatsNumbers);
        mConfirm = findViewById(R.id.confirm);
        mConfirm.setOnClickListener(this);
    }

    /**
     * Reads every extra fresh from the launching intent, so calling it again, as the Retry buttons
     * do, restores the same display and an equal bookQuery.
     */
    final void initData(){
        String fromTo = getIntent().getStringExtra("fromTo");
        String dateTime = getIntent().getStringExtra("dateTime");
        // Missing fare or totalSeats extras default to 0, which shows a zero total rather than
        // failing.
        int fare = getIntent().getIntExtra("fare", 0);
        int totalSeats = getIntent().getIntExtra("totalSeats", 0);
        query = new Gson().fromJson(getIntent().getStringExtra("query"), SelectedSeatsInformationQuery.class);
        selectedSeats = new Gson().fromJson(getIntent().getStringExtra("seats"), Map.class);

        mFromTo.setText(fromTo);
        mDateTime.setText(dateTime);
        // Fare line is per-seat fare times seat count; fare 500 with 2 seats shows "500 x 2 = Rs.
        // 1000/-".
        mFare.setText(fare+" x "+selectedSeats.size()+" = Rs. "+fare * selectedSeats.size()+"/-");
        StringBuilder stringBuilder = new StringBuilder();
        for (Map.Entry<Integer,String> ent : selectedSeats.entrySet()){
            stringBuilder.append(ent.getKey()).append(", ");
        }
        // Removes only the last comma, from its index up to the final space. Keys "3" and "5"
        // build "3, 5, ", where the comma is at 4 and the space at 5, leaving "3, 5 ". With no
        // seats both indexes are -1 and delete throws, so at least one seat must be passed in.
        stringBuilder.delete(stringBuilder.lastIndexOf(","), stringBuilder.lastIndexOf(" "));
        mSeatsNumbers.setText(stringBuilder.toString());



        // book query
        bookQuery = new BookSeatsQuery();
        bookQuery.TerminalId = query.TerminalId;
        bookQuery.RouteName = query.RouteName;
        bookQuery.RouteCode = query.RouteCode;
        bookQuery.DropPoint = query.DropPoint;
        bookQuery.DepartureDate = query.DepartureDate;
        bookQuery.DepartureTime = query.DepartureTime;
        // Top-level gender and ticket stay null; gender travels per seat in SelectedSeatCollection
        // instead.
        bookQuery.Gender = null;
        bookQuery.SelectedTicket = null;
        bookQuery.Name = query.Name;
        bookQuery.Cnic = query.Cnic;
        bookQuery.ContactNo = query.ContactNo;
        bookQuery.Email = query.Email;
        // Fixed placeholder sent as the address field; the real device address is never looked up.
        bookQuery.IpAddress = "0.0.0.0";
        bookQuery.SelectedSeatCollection = new ArrayList<>();
        // raw entries: Gson fills the map with String keys despite the declared type
        for (Map.Entry ent : selectedSeats.entrySet()){
            LightWeightSeatInfo info = new LightWeightSeatInfo();
            info.IsReserved = true;
            // Only the exact value "M" maps to "Mr"; any other string maps to "Miss", and a null
            // value throws on equals.
            info.Gender = ((String) ent.getValue()).equals("M") ? "Mr" : "Miss";
            info.SeatNo = ""+ent.getKey();
            // Each seat entry carries the same totalSeats extra, not its own count.
            info.SeatCount = totalSeats;
            bookQuery.SelectedSeatCollection.add(info);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onClick(View v) {
        // Confirm is the only view registered with this listener, so other ids fall through with
        // no action.
        switch (v.getId()){
            case R.id.confirm:
                doReservation();
                break;
        }
    }

    private void doReservation() {
        User user = Data.getUser();
        // Logged-in users send an Authorization value such as "Bearer abc" built from token_type
        // and access_token; everyone else goes through the endpoint that takes no token.
        if (user.type.equals(User.TYPE_LOGEDIN)){
            String auth = user.token_type+" "+user.access_token;
            loginAuth(auth);
        }else {
            loginAnon();
        }
    }

    private void loginAuth(String auth) {
        // Non-cancelable spinner that blocks input until a callback dismisses it; each callback
        // dismisses it before showing anything else.
        final AlertDialog dialog = new SpotsDialog.Builder()
                .setContext(this)
                .setTheme(R.style.customLoading)
                .setCancelable(false)
                .setMessage("Please Wait...")
                .build();
        dialog.show();
        Call<ApiResponse<BookSeatsResponse>> call = APIClient.getClient(this).create(APIInterface.class).doReservationAuth(auth, bookQuery);
        call.enqueue(new Callback<ApiResponse<BookSeatsResponse>>() {
            @Override
            public void onResponse(@NonNull Call<ApiResponse<BookSeatsResponse>> call, @NonNull Response<ApiResponse<BookSeatsResponse>> response) {
                dialog.dismiss();
                // Success needs HTTP 200 and a body; the body's own code is then checked
                // separately, because the server can return HTTP 200 with an error code inside.
                if (response.isSuccessful() && response.code() == 200 && response.body() != null){
                    if (response.body().code == 200){
                        // false skips the local ticket save, which saveTickets only does for
                        // anonymous bookings.
                        saveTickets(false, response.body());
                    }else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ReceiptInfoActivity.this);
                        builder.setCancelable(false);
                        builder.setTitle("Error");
                        builder.setMessage(response.body().message);
                        builder.setPositiveButton("Retry", (dialogInterface, i) -> {
                            // Both exits clear the task, so Back cannot return to this screen
                            // after a rejected booking.
                            startActivity(new Intent(ReceiptInfoActivity.this, RoutSelectionActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            finish();
                        });
                        builder.setNegativeButton("Cancel", (dialogInterface, i) -> {
                            startActivity(new Intent(ReceiptInfoActivity.this, DashBoardActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            finish();
                        });
                        builder.show();
                    }
                }else {
                    // A 401 means the token was refused; the user can only re-login, which first
                    // deletes the stored user.
                    if (response.code() == 401){
                        AlertDialog.Builder builder = new AlertDialog.Builder(ReceiptInfoActivity.this);
                        builder.setCancelable(false);
                        try {
                            String errorJsonString = response.errorBody().string();
                            // Reads the "Message" field of the JSON error body; a missing body,
                            // bad JSON or missing field falls back to the HTTP reason phrase.
                            String message = new JSONObject(errorJsonString).getString("Message");
                            builder.setMessage(message);
                        } catch (Exception e) {
                            builder.setMessage(response.message());
                            e.printStackTrace();
                        }
                        builder.setPositiveButton("RE-LOGIN", (dialogInterface, i) -> {
                            Data.deleteUser();
                            startActivity(new Intent(ReceiptInfoActivity.this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            finish();
                        });
                        builder.show();
                    }else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ReceiptInfoActivity.this);
                        builder.setCancelable(false);
                        builder.setMessage(response.message());
                        builder.setPositiveButton("Exit", (dialogInterface, i) -> {
                            startActivity(new Intent(ReceiptInfoActivity.this, DashBoardActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            finish();
                        });
                        builder.show();
                    }
                }
            }

            // Network or parsing failure without any HTTP response.
            @Override
            public void onFailure(@NonNull Call<ApiResponse<BookSeatsResponse>> call, @NonNull Throwable t) {
                dialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(ReceiptInfoActivity.this);
                builder.setCancelable(false);
                builder.setTitle("Error");
                builder.setMessage("Please try again");
                builder.setPositiveButton("Retry", (dialogInterface, i) -> {
                    // Retry only rebuilds the screen and bookQuery from the intent; it does not
                    // resend the request, so the user must tap confirm again.
                    initData();
                });
                builder.setNegativeButton("Cancel", (dialogInterface, i) -> {
                    onBackPressed();
                });
                builder.show();
            }
        });
    }

    private void loginAnon() {
        final AlertDialog dialog = new SpotsDialog.Builder()
                .setContext(this)
                .setCancelable(false)
                .setTheme(R.style.customLoading)
                .setMessage("Please Wait...")
                .build();
        dialog.show();
        // Same request body as loginAuth, sent without an Authorization value.
        Call<ApiResponse<BookSeatsResponse>> call = APIClient.getClient(this).create(APIInterface.class).doReservationAnon(bookQuery);
        call.enqueue(new Callback<ApiResponse<BookSeatsResponse>>() {
            @Override
            public void onResponse(@NonNull Call<ApiResponse<BookSeatsResponse>> call, @NonNull Response<ApiResponse<BookSeatsResponse>> response) {
                dialog.dismiss();
                if (response.isSuccessful() && response.code() == 200){
                    // Unlike the authenticated path, this path also requires data to be non-null,
                    // because saveTickets stores body.data for anonymous users.
                    if (response.body() != null && response.body().code == 200 && response.body().data != null){
                        saveTickets(true, response.body());
                    }else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ReceiptInfoActivity.this);
                        builder.setCancelable(false);
                        builder.setTitle("Error");
                        // A null body has no message, so the generic text is shown instead.
                        builder.setMessage(response.body() != null ? response.body().message : "Please try again");
                        builder.setPositiveButton("Retry", (dialogInterface, i) -> {
                            startActivity(new Intent(ReceiptInfoActivity.this, RoutSelectionActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            finish();
                        });
                        builder.setNegativeButton("Cancel", (dialogInterface, i) -> {
                            startActivity(new Intent(ReceiptInfoActivity.this, DashBoardActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            finish();
                        });
                        builder.show();
                    }
                }else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ReceiptInfoActivity.this);
                    builder.setCancelable(false);
                    builder.setTitle("Error");
                    builder.setMessage("Please try again");
                    builder.setPositiveButton("Retry", (dialogInterface, i) -> {
                        initData();
                    });
                    builder.setNegativeButton("Cancel", (dialogInterface, i) -> {
                        onBackPressed();
                    });
                    builder.show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ApiResponse<BookSeatsResponse>> call, @NonNull Throwable t) {
                dialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(ReceiptInfoActivity.this);
                builder.setCancelable(false);
                builder.setTitle("Error");
                builder.setMessage("Please try again");
                builder.setPositiveButton("Retry", (dialogInterface, i) -> {
                    initData();
                });
                builder.setNegativeButton("Cancel", (dialogInterface, i) -> {
                    onBackPressed();
                });
                builder.show();
            }
        });
    }

    /**
     * Shared success handler for both paths: optionally persists the tickets, then shows the
     * server's HTML confirmation in a dialog whose only exits are its three buttons.
     */
    final void saveTickets(boolean isAnon, ApiResponse<BookSeatsResponse> body) {
        if (isAnon){
            // Anonymous bookings are stored locally under the current user record.
            Data.saveTickets(Data.getUser(), body.data);
        }
        View view = View.inflate(this, R.layout.show_book_ticket_message, null);
        WebView webView = view.findViewById(R.id.webView);
        View buttonOk = view.findViewById(R.id.ok);
        View buttonPrint = view.findViewById(R.id.print);
        View buttonPurchaseTickets = view.findViewById(R.id.purchase);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so Back cannot close the confirmation; only OK or purchase leave, and
        // print keeps it open.
        builder.setCancelable(false);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.show();
        // The response message field is treated as an HTML document and rendered as the receipt.
        webView.loadData(body.message, "text/html; charset=UTF-8", null);
        buttonOk.setOnClickListener((v)->{
            startActivity(new Intent(ReceiptInfoActivity.this, DashBoardActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        });
        buttonPrint.setOnClickListener((v)->{
            // The same WebView that displays the receipt is printed, so what is printed matches
            // what was shown.
            createWebPrintJob(webView);
        });
        buttonPurchaseTickets.setOnClickListener((v)->{
            startActivity(new Intent(ReceiptInfoActivity.this, MyTicketsActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        });
    }

    private void createWebPrintJob(WebView webView) {
        // Appends the current date text to the job name so repeated prints get distinct names.
        String jobName = "Coachline_Reservation_Number"+new Date().toString();
        // Printing a WebView this way needs Android 5.0 or later; older devices only get a toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            PrintManager printManager = (PrintManager)this.getSystemService(PRINT_SERVICE);
            PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter(jobName);
            // Colour A4 output; Margins take mils (thousandths of an inch), so 10 and 20 are 0.01
            // and 0.02 inch.
            PrintAttributes printAttributes = new PrintAttributes.Builder().setColorMode(PrintAttributes.COLOR_MODE_COLOR).setMediaSize(PrintAttributes.MediaSize.ISO_A4).setMinMargins(new PrintAttributes.Margins(10, 20, 10, 20)).build();
            // Hands the job to the system print dialog, which lets the user choose a printer or
            // save as PDF.
            PrintJob job = printManager.print(jobName, printAdapter, printAttributes);

            List<PrintJob> printJobs = new LinkedList<PrintJob>();
            printJobs.add(job);
        }else {
            Toast.makeText(this, "Print/Save as pdf is not supported in your device. You may take screenshot.", Toast.LENGTH_SHORT).show();
        }

    }
}
