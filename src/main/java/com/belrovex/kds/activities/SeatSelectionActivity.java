/*
 * Shows a bus seat map for one trip and passes the rider's chosen seats on to the next booking
 * step. onCreate reads the search query and the total seat count from the intent, then initData
 * fetches the already-booked seats through either the authenticated or the anonymous endpoint. A
 * successful response stores seatsInformation and calls initSeats, which builds the rows, marks
 * taken seats through setPerson and hands the Bus to the adapter. Tapping Next sends the query,
 * the trip extras and selectedSeats onward, choosing the next screen by whether the stored user is
 * logged in.
 */
package com.belrovex.kds.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.belrovex.kds.R;
import com.belrovex.kds.adapters.SeatSelectionAdapter;
import com.belrovex.kds.adapters.datasets.Bus;
import com.belrovex.kds.adapters.datasets.Seat;
import com.belrovex.kds.apiendpoints.APIClient;
import com.belrovex.kds.apiendpoints.APIInterface;
import com.belrovex.kds.database.Data;
import com.belrovex.kds.database.User;
import com.belrovex.kds.dto.ApiResponse;
import com.belrovex.kds.dto.SelectedSeatsInformation.SelectedSeatCollection;
import com.belrovex.kds.dto.SelectedSeatsInformation.SelectedSeatsInformation;
import com.belrovex.kds.dto.SelectedSeatsInformation.SelectedSeatsInformationQuery;
import com.google.gson.Gson;

import dmax.dialog.SpotsDialog;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SeatSelectionActivity extends AppCompatActivity implements View.OnClickListener{

    private RecyclerView mSeatRecycler;
    private SeatSelectionAdapter adapter;
    private Button mNext;
    /**
     * Keyed by seat number; next() refuses to continue while this is empty and sends it on as
     * JSON, where Gson writes the integer keys as strings (key 12 becomes "12").
     */
    public Map<Integer, String> selectedSeats = new HashMap<>();
    /**
     * Total seat count from the "seats" extra; the default 0 makes initSeats build no rows at all.
     */
    private int seats;

    /**
     * Deserialized from the "query" extra; it stays null when that extra is missing and is passed
     * to the API and to the next screen as it is.
     */
    private SelectedSeatsInformationQuery query;
    SelectedSeatsInformation seatsInformation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seat_selection);
        // initView has to run before initData so the adapter exists by the time the asynchronous
        // response reaches initSeats.
        initView();
        setTitle("Seat Selection");
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        String queryString = getIntent().getStringExtra("query");
        // Read before initData starts, because initSeats sizes the layout from this count.
        seats = getIntent().getIntExtra("seats" , 0);
        if (queryString != null) {
            query = new Gson().fromJson(queryString, SelectedSeatsInformationQuery.class);
        }
        initData();
    }

    private void initView() {
        mSeatRecycler = findViewById(R.id.seatRecycler);
        mSeatRecycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SeatSelectionAdapter(this);
        mSeatRecycler.setAdapter(adapter);
        mNext = findViewById(R.id.next);
        mNext.setOnClickListener(this);
    }

    /**
     * Every Retry button calls this again, so each retry sends a fresh request; the auth header
     * joins token_type and access_token with a space, e.g. "Bearer abc".
     */
    final void initData(){
        User user = Data.getUser();
        if (user.type.equals(User.TYPE_LOGEDIN)){
            loginAuth(user.token_type +" "+user.access_token);
        }else {
            loginAnon();
        }
    }

    private void loginAuth(String authHeader) {
        // Not cancelable, so the screen can't be used before the result arrives; each callback
        // dismisses it before branching.
        AlertDialog dialog =new SpotsDialog.Builder()
                .setContext(this)
                .setCancelable(false)
                .setTheme(R.style.customLoading)
                .setMessage("Please Wait, Loading Data...")
                .build();
        dialog.show();
        APIInterface apiInterface = APIClient.getClient(this).create(APIInterface.class);

        Call<ApiResponse<SelectedSeatsInformation>> call = apiInterface.getSelectedSeatsInformationAuth(authHeader, query);
        call.enqueue(new Callback<ApiResponse<SelectedSeatsInformation>>() {
            @Override
            public void onResponse(@NonNull Call<ApiResponse<SelectedSeatsInformation>> call, @NonNull Response<ApiResponse<SelectedSeatsInformation>> response) {
                dialog.dismiss();
                // The success path needs both HTTP 200 and a 200 code inside the ApiResponse
                // envelope.
                if (response.isSuccessful() && response.code() == 200) {
                    if (response.body() != null && response.body().code == 200){
                        seatsInformation = response.body().data;
                        initSeats();
                    }else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SeatSelectionActivity.this);
                        builder.setCancelable(false);
                        // Falls back to a fixed message when the body is missing.
                        builder.setMessage(response.body() != null ? response.body().message : "Please try again");
                        // Retry here does not reload directly; it opens a second Error dialog
                        // whose Retry calls initData and whose Cancel leaves the screen.
                        builder.setPositiveButton("Retry", (dialogInterface, which) -> {
                            dialog.dismiss();
                            AlertDialog.Builder builder_ = new AlertDialog.Builder(SeatSelectionActivity.this);
                            builder_.setCancelable(false);
                            builder_.setTitle("Error");
                            builder_.setMessage("Please try again");
                            builder_.setPositiveButton("Retry", (dialog_, which_) -> initData());
                            builder_.setNegativeButton("Cancel",(dialog_, which_) -> {
                                onBackPressed();
                                finish();
                            });
                            builder_.show();
                        });
                        builder.show();
                    }

                } else if (response.code() == 401) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SeatSelectionActivity.this);
                    builder.setCancelable(false);
                    try{
                        // The 401 body is parsed as JSON for its "Message" field; a missing body,
                        // invalid JSON or absent key all fall back to the HTTP reason phrase.
                        String erroBody = response.errorBody().string();
                        JSONObject jsonObject = new JSONObject(erroBody);
                        builder.setMessage(jsonObject.getString("Message"));
                    }catch (Exception e){
                        builder.setMessage(response.message());
                        e.printStackTrace();
                    }

                    builder.setPositiveButton("RE-LOGIN", (dialog, which) -> {
                        // Clears the stored user and restarts at LoginActivity in a new task, so
                        // the back stack can't return here with the rejected token.
                        Data.deleteUser();
                        startActivity(new Intent(SeatSelectionActivity.this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        finish();
                    });
                    builder.show();
                } else {
                    // Any other HTTP status offers only Exit.
                    AlertDialog.Builder builder = new AlertDialog.Builder(SeatSelectionActivity.this);
                    builder.setCancelable(false);
                    builder.setMessage(response.message());
                    builder.setPositiveButton("Exit", (dialog, which) -> {
                        finish();
                    });
                    builder.show();
                }
            }
            @Override
            public void onFailure(@NonNull Call<ApiResponse<SelectedSeatsInformation>> call, @NonNull Throwable t) {
                // Network or conversion failures offer Retry, which reruns initData, or Cancel,
                // which goes back.
                dialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(SeatSelectionActivity.this);
                builder.setCancelable(false);
                builder.setTitle("Error");
                builder.setMessage("Please try again");
                builder.setPositiveButton("Retry", (dialog, which) -> initData());
                builder.setNegativeButton("Cancel",(dialog, which) -> onBackPressed());
                builder.show();
            }
        });
    }

    /**
     * Same flow as loginAuth without an auth header, except that every unsuccessful outcome shows
     * one generic retry dialog.
     */
    private void loginAnon() {
        AlertDialog dialog =new SpotsDialog.Builder()
                .setContext(this)
                .setCancelable(false)
                .setTheme(R.style.customLoading)
                .setMessage("Please Wait, Loading Data...")
                .build();
        dialog.show();
        APIInterface apiInterface = APIClient.getClient(this).create(APIInterface.class);

        Call<ApiResponse<SelectedSeatsInformation>> call = apiInterface.getSelectedSeatsInformationAnon(query);
        call.enqueue(new Callback<ApiResponse<SelectedSeatsInformation>>() {
            @Override
            public void onResponse(@NonNull Call<ApiResponse<SelectedSeatsInformation>> call, @NonNull Response<ApiResponse<SelectedSeatsInformation>> response) {
                dialog.dismiss();
                // A 200 without a body, with an envelope code other than 200 or without data
                // shows the error dialog too.
                if (response.isSuccessful() && response.code() == 200 && response.body() != null
                        && response.body().code == 200 && response.body().data != null) {
                    seatsInformation = response.body().data;
                    initSeats();
                }else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SeatSelectionActivity.this);
                    builder.setCancelable(false);
                    builder.setTitle("Error");
                    builder.setMessage("Please try again");
                    builder.setPositiveButton("Retry", (dialog, which) -> initData());
                    builder.setNegativeButton("Cancel",(dialog, which) -> onBackPressed());
                    builder.show();
                }
            }
            @Override
            public void onFailure(@NonNull Call<ApiResponse<SelectedSeatsInformation>> call, @NonNull Throwable t) {
                dialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(SeatSelectionActivity.this);
                builder.setCancelable(false);
                builder.setTitle("Error");
                builder.setMessage("Please try again");
                builder.setPositiveButton("Retry", (dialog, which) -> initData());
                builder.setNegativeButton("Cancel",(dialog, which) -> onBackPressed());
                builder.show();
            }
        });
    }

    // Lays out rows of five slots; the middle slot is the aisle (Seat.NONE),
    // except in a last row holding an odd remainder of seats.
    final void initSeats(){
        int numberOfSeats = seats;
        int numberOfRows;
        // A remainder of 0 or 1 adds no row, since a single leftover seat fills the last row's
        // aisle slot; a remainder of 2 or 3 needs one more row. With 41 seats there are 10 rows
        // and the last holds 37 to 41; with 43 seats there are 11 rows and the last holds 41, 42,
        // aisle, 43 and a placeholder.
        numberOfRows = numberOfSeats / 4;
        if (numberOfSeats % 4 > 1){
            numberOfRows += 1;
        }
        int count = 0;
        Bus bus = new Bus();
        for (int i = 1; i <= numberOfRows; i++) {
            List<Seat> seatList = new ArrayList<>();
            for (int j = 1; j <= 5; j++) {
                Seat seat = new Seat();
                // Once every seat is numbered, the rest of the slots become Seat.NONE placeholders,
                // so each row keeps five entries. With 42 seats the last row holds 41, 42 and
                // three placeholders.
                if (count < numberOfSeats) {
                    if (i == numberOfRows) {

                        // mod4 gives 1 only when exactly one seat is left over, which is the case
                        // where no extra row was added.
                        if (mod4(numberOfSeats) == 1 && j ==3){
                            count++;
                            seat.number = count;
                            seatList.add(setPerson(seat));
                        }else if (j != 3){
                            count++;
                            seat.number = count;
                            seatList.add(setPerson(seat));
                        }else {
                            seat.type = Seat.NONE;
                            seatList.add(seat);
                        }
                    } else if (j == 3) {
                        seat.type = Seat.NONE;
                        seatList.add(seat);
                    } else {
                        count++;
                        seat.number = count;
                        seatList.add(setPerson(seat));
                    }
                } else {
                    seat.type = Seat.NONE;
                    seatList.add(seat);
                }
            }
            // Reversing puts the highest number of each row first, so a full first row becomes 4,
            // 3, aisle, 2, 1.
            Collections.reverse(seatList);
            bus.rows.add(seatList);
        }

        // The adapter gets the Bus only after every row is built.
        adapter.setSeats(bus);
    }

    /**
     * Marks a seat that is already taken: gender "F" sets BOOKED_FEMALE and "M" sets BOOKED_MALE.
     * Other values and unmatched numbers leave the type as it was. This reads seatsInformation, so
     * initSeats must only run after that field is set.
     */
    private Seat setPerson(Seat seat){
        // Every entry is checked, so when a seat number appears more than once the later entry
        // decides the type.
        for (SelectedSeatCollection selectedSeatCollection : seatsInformation.selectedSeatCollection){
            if (selectedSeatCollection.seatNo == seat.number){
                if (selectedSeatCollection.gender.equals("F")){
                    seat.type = Seat.BOOKED_FEMALE;
                }else if (selectedSeatCollection.gender.equals("M")){
                    seat.type = Seat.BOOKED_MALE;
                }
            }
        }
        return seat;
    }

    /**
     * Floor remainder kept in 0 to 3, e.g. -3 gives 1 rather than -3.
     */
    private int mod4(int a) {
        int r = a % 4;
        return r < 0 ? r + 4 : r;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves like the back button; returning true marks the event as handled.
        onBackPressed();
        return true;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.next){
            next();
        }
    }

    public void next() {
        // Nothing is sent on until at least one seat is picked.
        if (selectedSeats.size() == 0){
            Toast.makeText(this, "Please Select at-least one seat", Toast.LENGTH_SHORT).show();
        }else {
            User user = Data.getUser();
            Intent intent;
            if (user.type.equals(User.TYPE_LOGEDIN)){
                intent = new Intent(this, ReceiptInfoActivity.class);
                // Only logged-in users have contact details copied from the stored profile into
                // the query; anonymous users go to GetUserDataActivity without them.
                query.Name = user.Name;
                query.ContactNo = user.CellNo;
                query.Cnic = user.Cnic;
                query.Email = user.email;
            }else {
                intent = new Intent(this, GetUserDataActivity.class);
            }

            intent.putExtra("fromTo", getIntent().getStringExtra("fromTo"));
            intent.putExtra("dateTime", getIntent().getStringExtra("dateTime"));
            intent.putExtra("fare", getIntent().getIntExtra("fare", 0));

            intent.putExtra("query", new Gson().toJson(query));

            // The incoming "seats" count travels on as "totalSeats", because the "seats" key now
            // carries the JSON of the selected seats.
            intent.putExtra("totalSeats", getIntent().getIntExtra("seats", 0));
            intent.putExtra("seats", new Gson().toJson(selectedSeats));

            startActivity(intent);
        }
    }
}
