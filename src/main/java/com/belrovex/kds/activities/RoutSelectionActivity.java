/*
 * Lets a traveller pick a departure city, a destination with a drop point, and a date with a
 * departure time, then opens SeatSelectionActivity with the chosen schedule. initData picks a
 * token-based or anonymous request; a good response is passed through RemoveUnwantedData, stored
 * in routesSchedulesFare, and initSelections then fills in defaults. The choice is held as five
 * index fields into the nested lists: departures, destinations, drop points or schedules, then
 * departure times. Each picker writes its own indices, resets the ones below it to -1 and calls
 * initSelections, which fills in the first available entries and redraws through setUI.
 * setTimeAndDateAndFare matches the departure's vehicle type against the drop point's fares,
 * setting fare, seats and the findFare flag that onClickNext checks, and sends date and time
 * failures to Firebase Realtime Database and Crashlytics.
 */
package com.belrovex.kds.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belrovex.kds.R;
import com.belrovex.kds.apiendpoints.APIClient;
import com.belrovex.kds.apiendpoints.APIInterface;
import com.belrovex.kds.database.Data;
import com.belrovex.kds.database.User;
import com.belrovex.kds.dto.ApiResponse;
import com.belrovex.kds.dto.RoutesSchedulesFare.Departure;
import com.belrovex.kds.dto.RoutesSchedulesFare.DeptTime;
import com.belrovex.kds.dto.RoutesSchedulesFare.Destination;
import com.belrovex.kds.dto.RoutesSchedulesFare.Droppoint;
import com.belrovex.kds.dto.RoutesSchedulesFare.RoutesSchedulesFare;
import com.belrovex.kds.dto.RoutesSchedulesFare.Schedule;
import com.belrovex.kds.dto.RoutesSchedulesFare.VehicleTypeWiseFare;
import com.belrovex.kds.dto.SelectedSeatsInformation.SelectedSeatsInformationQuery;
import com.belrovex.kds.utils.DeviceInformation;
import com.belrovex.kds.utils.Helper;
import com.belrovex.kds.utils.RemoveUnwantedData;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;

import dmax.dialog.SpotsDialog;

import in.galaxyofandroid.spinerdialog.SpinnerData;
import in.galaxyofandroid.spinerdialog.SpinnerDialog;
import in.galaxyofandroid.spinerdialog.SpinnerDialogExtended;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Every click handler and setter reads the same routesSchedulesFare tree through the index fields
 * below, so an index is only valid for the tree that was loaded when it was set.
 */
public class RoutSelectionActivity extends AppCompatActivity {

    private static final String TAG = "RoutSelectionActivity";
    //Variable for defining selection
    private int fromCity = -1;
    /**
     * Like fromCity, toCity is an index with -1 for nothing picked: it points into the
     * destinations of the chosen departure, toDropPoint into that destination's drop points,
     * selectedDate into its schedules and selectedTime into that schedule's departure times.
     */
    private int toCity = -1;
    private int toDropPoint = -1;
    private int selectedDate = -1;
    private int selectedTime = -1;
    /**
     * Fare of the matched vehicle type, in the unit shown with the "/-" suffix;
     * setTimeAndDateAndFare sets it and puts it back to 0 when no fare or vehicle type matches,
     * and onClickNext sends it to the seat screen.
     */
    private int fare = 0;
    /**
     * Seat count of the matched vehicle type, unboxed when passed on; setTimeAndDateAndFare only
     * writes it on a full match, so it can keep a value from an earlier choice.
     */
    private Integer seats = 0;
    private TextView mFromCityName;
    private TextView mFromCityFullName;
    private TextView mToCityName;
    private TextView mToCityDropPoint;
    private TextView mDateDay;
    private TextView mDateString;
    private TextView mTime;
    private TextView mAmPM;
    private TextView mFare;
    private TextView mBusType;
    private Button mNext;
    // Variable to store values came from API
    RoutesSchedulesFare routesSchedulesFare;
    /**
     * True only when the chosen departure time's vehicle type has a fare at the chosen drop point
     * and also appears in the global vehicle type list; onClickNext refuses to continue while it
     * is false.
     */
    private boolean findFare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rout_selection);
        // Initialize all views
        initView();
        setTitle("Route Selection");
        // requireNonNull throws at once if the activity theme gives no support action bar, rather
        // than failing later on a null.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        //Checks if user is logged in or not and fetch user information to fetch schedule data
        initData();
    }

    /**
     * Looks up every label and the Next button; it must run before initData because the load
     * callbacks and setUI write to these views.
     */
    private void initView() {
        mNext = findViewById(R.id.next);
        mFromCityName = findViewById(R.id.fromCityName);
        mFromCityFullName = findViewById(R.id.fromCityFullName);
        mToCityName = findViewById(R.id.toCityName);
        mToCityDropPoint = findViewById(R.id.toCityDropPoint);
        mDateDay = findViewById(R.id.dateDay);
        mDateString = findViewById(R.id.dateString);
        mTime = findViewById(R.id.time);
        mAmPM = findViewById(R.id.amPM);
        mFare = findViewById(R.id.fare);
        mBusType = findViewById(R.id.busType);
        // Fills in the departure placeholders before any data exists; this is safe only because
        // fromCity is still -1, so routesSchedulesFare is not read.
        setDeparture();
    }

    /**
     * Reads the stored user on every call, so a Retry after RE-LOGIN cleared the user, or after a
     * login elsewhere, takes the matching path.
     */
    final void initData() {
        User data = Data.getUser();
        if (data.type.equals(User.TYPE_LOGEDIN)) {
            // The header value is the token type, a space and the access token; for a token type
            // Bearer and token t it is "Bearer t".
            String token = data.token_type + " " + data.access_token;
            loginAuth(token);
        } else {
            loginAnon();
        }
    }


    /**
     * Loads the route tree with the auth header behind a loading dialog that can't be cancelled,
     * and sorts the reply into success, envelope error, 401, other HTTP error or network failure,
     * each with its own dialog.
     */
    private void loginAuth(String token) {
        // Show Loading
        AlertDialog dialog = new SpotsDialog.Builder().setContext(this).setCancelable(false)
                .setTheme(R.style.customLoading).setMessage("Please Wait, Loading Data").build();
        dialog.show();


        // A new Retrofit service is created for each load; the call is asynchronous and Retrofit
        // on Android runs the callbacks on the main thread, so the views can be touched there.
        APIInterface apiInterface = APIClient.getClient(this).create(APIInterface.class);
        Call<ApiResponse<RoutesSchedulesFare>> call = apiInterface.getRoutesSchedulesFareAuth(token);

        call.enqueue(new Callback<ApiResponse<RoutesSchedulesFare>>() {
            @Override
            public void onResponse(@NonNull Call<ApiResponse<RoutesSchedulesFare>> call, @NonNull Response<ApiResponse<RoutesSchedulesFare>> response) {

                // The loading dialog is closed first so that it never stays over any of the result
                // dialogs below.
                dialog.dismiss();

                if (response.isSuccessful() && response.code() == 200) {
                    // An HTTP 200 can still carry an error in the response envelope; only an
                    // envelope code of 200 counts as success. Unlike loginAnon, this path doesn't
                    // check data for null before filtering.
                    if (response.body() != null && response.body().code == 200) {

                        RoutesSchedulesFare aRoutesSchedulesFare = response.body().data;
                        // Whatever the filter returns becomes the model for all later index
                        // lookups; initSelections then picks the first entries and redraws.
                        routesSchedulesFare = new RemoveUnwantedData().filter(aRoutesSchedulesFare);
                        initSelections();

                    } else {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(RoutSelectionActivity.this);
                        builder.setCancelable(false);
                        builder.setMessage(response.body() != null ? response.body().message : "Please try again");
                        // Retry here does not reload; it opens a second error dialog, and only
                        // that dialog's Retry calls initData again.
                        builder.setPositiveButton("Retry", (dialogInterface, i) -> {
                            dialog.dismiss();
                            final AlertDialog.Builder builder1 = new AlertDialog.Builder(RoutSelectionActivity.this);
                            builder1.setCancelable(false);
                            builder1.setTitle("Error");
                            builder1.setMessage("Please try again");
                            builder1.setPositiveButton("Retry",
                                    (dialogInterface1, i1) -> {
                                        initData();
                                    });
                            builder1.setNegativeButton("Cancel",
                                    (dialogInterface12, i12) -> {
                                        // Goes back, then finishes this activity so that it
                                        // doesn't stay on the stack.
                                        onBackPressed();
                                        finish();
                                    });
                            builder1.show();
                        });
                        builder.show();
                    }
                } else if (response.code() == 401) {
                    // For a 401 the server's JSON error body is read for a "Message" key; a
                    // missing body, bad JSON or a missing key all end in the catch, which shows
                    // the HTTP reason phrase instead.
                    final AlertDialog.Builder builder = new AlertDialog.Builder(RoutSelectionActivity.this);
                    builder.setCancelable(false);
                    String error = "";
                    try {
                        // The error body can be read only once, so it is copied into a string
                        // before it is parsed.
                        error = response.errorBody().string();
                        JSONObject jObjError = new JSONObject(error);
                        builder.setMessage(jObjError.getString("Message"));
                    } catch (Exception e) {
                        builder.setMessage(response.message());
                        e.printStackTrace();
                    }

                    builder.setPositiveButton("RE-LOGIN", (dialogInterface, i) -> {
                        // Deleting the stored user makes the next initData take the anonymous
                        // path; the flags make LoginActivity the root of a new task and clear the
                        // current back stack.
                        Data.deleteUser();
                        startActivity(new Intent(RoutSelectionActivity.this, LoginActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        finish();
                    });
                    builder.show();
                } else {
                    // Any other HTTP status gets a single Exit button that closes this screen,
                    // with no retry.
                    final AlertDialog.Builder builder = new AlertDialog.Builder(RoutSelectionActivity.this);
                    builder.setCancelable(false);
                    builder.setMessage(response.message());
                    builder.setPositiveButton("Exit", (dialogInterface, i) -> finish());
                    builder.show();
                }

            }

            @Override
            public void onFailure(@NonNull Call<ApiResponse<RoutesSchedulesFare>> call, @NonNull Throwable t) {
                // A network or conversion failure offers Retry, which runs initData again with a
                // fresh loading dialog, or Cancel, which goes back.
                dialog.dismiss();
                final AlertDialog.Builder builder = new AlertDialog.Builder(RoutSelectionActivity.this);
                builder.setCancelable(false);
                builder.setTitle("Error");
                builder.setMessage("Please try again");
                builder.setPositiveButton("Retry",
                        (dialogInterface, i) -> {
                            initData();
                        });
                builder.setNegativeButton("Cancel",
                        (dialogInterface, i) -> {
                            onBackPressed();
                        });
                builder.show();
            }
        });
    }

    /**
     * Same load as loginAuth without a token; every error case, including a reply with null data,
     * falls into one Retry or Cancel dialog.
     */
    private void loginAnon() {
        // Show Loading
        AlertDialog dialog = new SpotsDialog.Builder().setContext(this).setCancelable(false)
                .setTheme(R.style.customLoading).setMessage("Please Wait, Loading Data").build();
        dialog.show();

        APIInterface apiInterface = APIClient.getClient(this).create(APIInterface.class);
        // No auth header is sent, so the server returns whatever data it gives anonymous users.
        Call<ApiResponse<RoutesSchedulesFare>> call = apiInterface.getRoutesSchedulesFareAnon();

        call.enqueue(new Callback<ApiResponse<RoutesSchedulesFare>>() {
            @Override
            public void onResponse(@NonNull Call<ApiResponse<RoutesSchedulesFare>> call, @NonNull Response<ApiResponse<RoutesSchedulesFare>> response) {

                // A 200 without a body, with an envelope code other than 200 or without data
                // shows the error dialog too.
                if (response.isSuccessful() && response.code() == 200 && response.body() != null
                        && response.body().code == 200 && response.body().data != null) {
                    // Dismiss Loading
                    dialog.dismiss();
                    // The null check on data in the condition above guarantees the filter gets a
                    // non-null tree here.
                    RoutesSchedulesFare aRoutesSchedulesFare = response.body().data;
                    routesSchedulesFare = new RemoveUnwantedData().filter(aRoutesSchedulesFare);

                    initSelections();
                } else {
                    // Dismiss Loading
                    dialog.dismiss();
                    final AlertDialog.Builder builder = new AlertDialog.Builder(RoutSelectionActivity.this);
                    builder.setCancelable(false);
                    builder.setTitle("Error");
                    builder.setMessage("Please try again");
                    builder.setPositiveButton("Retry",
                            (dialogInterface, i) -> {
                                initData();
                            });
                    builder.setNegativeButton("Cancel",
                            (dialogInterface, i) -> {
                                onBackPressed();
                            });
                    builder.show();
                }

            }

            @Override
            public void onFailure(@NonNull Call<ApiResponse<RoutesSchedulesFare>> call, @NonNull Throwable t) {
                // Dismiss Loading
                dialog.dismiss();
                final AlertDialog.Builder builder = new AlertDialog.Builder(RoutSelectionActivity.this);
                builder.setCancelable(false);
                builder.setTitle("Error");
                builder.setMessage("Please try again");
                builder.setPositiveButton("Retry",
                        (dialogInterface, i) -> {
                            initData();
                        });
                builder.setNegativeButton("Cancel",
                        (dialogInterface, i) -> {
                            onBackPressed();
                        });
                builder.show();
            }
        });
    }

    /**
     * Makes the action bar's up arrow act like the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /*
     * Button Listeners
     */

    //When Next Button clicked
    public void onClickNext(View view) {
        //Validate data
        if (fromCity == -1) {
            Toast.makeText(this, "Please Select Departure City", Toast.LENGTH_SHORT).show();
            return;
        }

        // A destination is only complete with a drop point too, because the seat query needs the
        // drop point's name.
        if (toCity == -1 || toDropPoint == -1) {
            Toast.makeText(this, "Please Select Destination City", Toast.LENGTH_SHORT).show();
            return;
        }
        if (selectedDate == -1 || selectedTime == -1) {
            Toast.makeText(this, "Please Select Date and Time", Toast.LENGTH_SHORT).show();
            return;
        }

        // This check comes last; findFare is only meaningful once a date and time are chosen,
        // since setTimeAndDateAndFare sets it only then.
        if (!findFare) {
            Toast.makeText(this, "No Vehicle found for this schedule", Toast.LENGTH_SHORT).show();
            return;
        }

        // Query for retrieving seats of the selected schedule
        SelectedSeatsInformationQuery aSelectedSeatsInformationQuery = new SelectedSeatsInformationQuery();
        // All five indices were checked above and come from the pickers or initSelections, so the
        // gets stay within bounds as long as routesSchedulesFare has not been replaced since they
        // were set.
        aSelectedSeatsInformationQuery.TerminalId =
                routesSchedulesFare.getDepartures().get(fromCity).getTerminalMask();
        aSelectedSeatsInformationQuery.RouteCode =
                routesSchedulesFare.getDepartures().get(fromCity)
                        .getDestinations().get(toCity).getRouteMask();
        aSelectedSeatsInformationQuery.DropPoint =
                routesSchedulesFare.getDepartures().get(fromCity)
                        .getDestinations().get(toCity)
                        .getDroppoints().get(toDropPoint).getName();
        aSelectedSeatsInformationQuery.DepartureDate =
                routesSchedulesFare.getDepartures().get(fromCity)
                        .getDestinations().get(toCity).getSchedules().get(selectedDate)
                        .getDateMask();
        aSelectedSeatsInformationQuery.DepartureTime =
                routesSchedulesFare.getDepartures().get(fromCity)
                        .getDestinations().get(toCity).getSchedules().get(selectedDate)
                        .getDeptTimes().get(selectedTime)
                        .getDeptTime();


        // Header text for the seat screen, such as "CityA - CityB".
        String fromTo = routesSchedulesFare.getDepartures().get(fromCity).getFromCity() +
                " - " + routesSchedulesFare.getDepartures().get(fromCity)
                .getDestinations().get(toCity).getToCity();
        // The date string and the departure time string joined by one space, as the server sent
        // them, with no parsing.
        String dateTime = routesSchedulesFare.getDepartures().get(fromCity)
                .getDestinations().get(toCity).getSchedules().get(selectedDate).getDate() +
                " " +
                routesSchedulesFare.getDepartures().get(fromCity)
                        .getDestinations().get(toCity).getSchedules().get(selectedDate)
                        .getDeptTimes().get(selectedTime).getDeptTime();
        // All seems good allow to next activity
        Intent intent = new Intent(this, SeatSelectionActivity.class);
        intent.putExtra("fromTo", fromTo);
        intent.putExtra("dateTime", dateTime);
        intent.putExtra("fare", fare);
        // The query travels as a Gson JSON string, so the seat screen has to deserialize it back
        // into SelectedSeatsInformationQuery.
        intent.putExtra("query", new Gson().toJson(aSelectedSeatsInformationQuery));
        // seats is unboxed here; it holds whatever the last full vehicle type match stored.
        intent.putExtra("seats", seats.intValue());
        startActivity(intent);
    }

    //When From City Field clicked
    public void onClickFromCity(View view) {

        // Nothing can be picked until a load has stored the route tree.
        if (routesSchedulesFare == null) {
            return;
        }
        List<Departure> departures = routesSchedulesFare.getDepartures();
        ArrayList<String> city = new ArrayList<>();
        for (int i = 0; i < departures.size(); i++) {
            city.add(departures.get(i).getFromCity());
        }

        // City names are listed in the same order as the departures, so the chosen position is the
        // departure index.
        SpinnerDialog aSpinnerDialog = new SpinnerDialog(this, city, "Select Departure City", "Close");
        aSpinnerDialog.bindOnSpinerListener((item, position) -> {
            // A new departure makes every lower choice invalid, so all of them are reset; with
            // toCity and toDropPoint at -1, initSelections then picks the first destination, drop
            // point, schedule and time.
            fromCity = position;
            toCity = -1;
            toDropPoint = -1;
            selectedDate = -1;
            selectedTime = -1;
            initSelections();
        });

        // The dialog's note link opens ContactUsActivity.
        aSpinnerDialog.setOnNoteClick(() -> startActivity(new Intent(RoutSelectionActivity.this, ContactUsActivity.class)));
        aSpinnerDialog.showSpinnerDialog(true);
    }

    //When To City Field clicked Drop Point

    public void onClickToCity(View view) {

        if (routesSchedulesFare == null) {
            return;
        }

        // The destinations depend on the chosen departure, so that has to be picked first.
        if (fromCity == -1) {
            Toast.makeText(this, "Please Select Departure City First", Toast.LENGTH_SHORT).show();
            return;
        }

        // One entry per destination, each holding its drop point names in list order, so position
        // maps to toCity and subPosition to toDropPoint.
        List<Destination> destinations = routesSchedulesFare.getDepartures().get(fromCity).getDestinations();
        List<SpinnerData> spinnerDataList = new ArrayList<>();

        for (int i = 0; i < destinations.size(); i++) {
            Destination item = destinations.get(i);
            // This local shadows the toCity field only inside the loop; the listener below assigns
            // the field.
            String toCity = item.getToCity();
            List<String> dropPointName = new ArrayList<>();
            for (int j = 0; j < item.getDroppoints().size(); j++) {
                dropPointName.add(item.getDroppoints().get(j).getName());
            }
            spinnerDataList.add(new SpinnerData(toCity, dropPointName));
        }

        SpinnerDialogExtended spinnerDialogExtended =
                new SpinnerDialogExtended(this, true, spinnerDataList, "Select Destination City",
                        "Select Drop Point", R.style.DialogTheme);

        spinnerDialogExtended.onSelectionListener((position, subPosition) -> {
            // The date and time are reset so that initSelections picks the first schedule and time
            // of the new destination.
            toCity = position;
            toDropPoint = subPosition;
            selectedDate = -1;
            selectedTime = -1;
            initSelections();
        });

        spinnerDialogExtended.showSpinnerDialog();

    }

    //When Date Time Field clicked
    public void onClickDateTime(View view) {

        if (routesSchedulesFare == null) {
            return;
        }
        // Schedules belong to a destination, so a complete destination with a drop point is needed
        // first.
        if (fromCity == -1 || toCity == -1 || toDropPoint == -1) {
            Toast.makeText(this, "Please Select Destination City First", Toast.LENGTH_SHORT).show();
            return;
        }

        // One entry per schedule date, each with its departure time strings, so position maps to
        // selectedDate and subPosition to selectedTime.
        List<Schedule> schedules = routesSchedulesFare.getDepartures().get(fromCity)
                .getDestinations().get(toCity).getSchedules();
        List<SpinnerData> spinnerDataList = new ArrayList<>();

        for (int i = 0; i < schedules.size(); i++) {
            Schedule item = schedules.get(i);
            // Inside this loop the local name Date hides java.util.Date, so the type can't be used
            // by that name here.
            String Date = item.getDate();
            List<String> Time = new ArrayList<>();
            for (int j = 0; j < item.getDeptTimes().size(); j++) {
                Time.add(item.getDeptTimes().get(j).getDeptTime());
            }
            spinnerDataList.add(new SpinnerData(Date, Time));
        }

        SpinnerDialogExtended spinnerDialogExtended =
                new SpinnerDialogExtended(this, false, spinnerDataList,
                        "Select Departure Date", "Select Departure Time", R.style.DialogTheme);

        spinnerDialogExtended.onSelectionListener((position, subPosition) -> {
            // With every index set, initSelections changes nothing and only redraws, which
            // recomputes the fare for the new time.
            selectedDate = position;
            selectedTime = subPosition;
            initSelections();
        });

        spinnerDialogExtended.showSpinnerDialog();

    }

    private void removeUnwantedData() {

        if (routesSchedulesFare == null) {
            return;
        }

        checkTime();
        Log.e(TAG, "removeUnwantedData: ");
    }

    private void checkTime() {

        if (routesSchedulesFare.getDepartures() != null) {

            for (Departure departure : routesSchedulesFare.getDepartures()) {
                if (departure.getDestinations() != null) {
                    for (Destination destination : departure.getDestinations()) {
                        if (destination.getDroppoints() != null && destination.getDroppoints().size() > 0) {
                            departure.getDestinations().remove(destination);
                        } else {
                            for (Droppoint droppoint : destination.getDroppoints()) {
                                if (destination.getSchedules() != null) {
                                    for (Schedule schedule : destination.getSchedules()) {
                                        if (schedule.getDeptTimes() != null) {
                                            for (DeptTime deptTime : schedule.getDeptTimes()) {
                                                int findFare = -1;
                                                if (droppoint.getVehicleTypeWiseFares() != null) {
                                                    for (VehicleTypeWiseFare aVehicleTypeWiseFare : droppoint.getVehicleTypeWiseFares()) {
                                                        if (deptTime.getVehicleTypeId().equals(aVehicleTypeWiseFare.getVehicleTypeId())) {
                                                            findFare = droppoint.getVehicleTypeWiseFares().indexOf(aVehicleTypeWiseFare);
                                                            break;
                                                        }
                                                    }
                                                }
                                                if (findFare == -1) {
                                                    Log.e(TAG, departure.getFromCity() + " " +
                                                            destination.getToCity() + " " +
                                                            droppoint.getName() + " " +
                                                            schedule.getDate() + " " +
                                                            deptTime.getDeptTime() + " " +
                                                            "Not Found");
                                                } else {
                                                    Log.e(TAG, departure.getFromCity() + " " +
                                                            destination.getToCity() + " " +
                                                            droppoint.getName() + " " +
                                                            schedule.getDate() + " " +
                                                            deptTime.getDeptTime() + " " +
                                                            droppoint.getVehicleTypeWiseFares().get(findFare).getFare());
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * This Initializes first selection when data came
     */

    final void initSelections() {
        // The picker handlers guard against a null tree themselves; this check covers calls made
        // before any load.
        if (routesSchedulesFare == null) {
            return;
        }
        // First load: picks index 0 at each level that has entries. An empty departure list leaves
        // all indices at -1, so setUI shows only placeholders.
        if (fromCity == -1) {
            if (routesSchedulesFare.getDepartures().size() > 0) {
                fromCity = 0;
                if (routesSchedulesFare.getDepartures().get(fromCity).getDestinations().size() > 0) {
                    toCity = 0;
                    // A first destination without drop points keeps toDropPoint at -1, which makes
                    // setDestination show placeholders and blocks onClickNext.
                    if (routesSchedulesFare.getDepartures().get(fromCity).getDestinations().get(toCity).getDroppoints().size() > 0) {
                        toDropPoint = 0;
                    } else {
                        toDropPoint = -1;
                    }
                    // With no schedules, selectedDate and selectedTime keep their previous values,
                    // which are -1 on a first load.
                    if (routesSchedulesFare.getDepartures().get(fromCity).getDestinations().get(toCity).getSchedules().size() > 0) {
                        selectedDate = 0;
                        if (routesSchedulesFare.getDepartures().get(fromCity).getDestinations().get(toCity).getSchedules()
                                .get(selectedDate).getDeptTimes().size() > 0) {
                            selectedTime = 0;
                        } else {
                            selectedTime = -1;
                        }
                    }
                }

            }
        } else {
            // Reached after the destination picker, where toCity and toDropPoint are set; if the
            // date and time are still set too, as after the date picker, nothing changes here.
            if (toCity != -1 || toDropPoint != -1) {
                if (selectedDate != -1 || selectedTime != -1) {
                    //Doing Nothing
                } else {
                    // Date and time were reset by the destination picker, so the first schedule
                    // and its first time are chosen.
                    if (routesSchedulesFare.getDepartures().get(fromCity)
                            .getDestinations().get(toCity).getSchedules().size() > 0) {
                        selectedDate = 0;
                        if (routesSchedulesFare.getDepartures().get(fromCity)
                                .getDestinations().get(toCity).getSchedules()
                                .get(selectedDate).getDeptTimes().size() > 0) {
                            selectedTime = 0;
                        } else {
                            selectedTime = -1;
                        }
                    }
                }
            } else {
                // Reached after the departure picker reset the destination to -1, so the first
                // destination of the new departure is chosen, along with its first drop point,
                // schedule and time.
                if (routesSchedulesFare.getDepartures().get(fromCity).getDestinations().size() > 0) {
                    toCity = 0;
                    if (routesSchedulesFare.getDepartures().get(fromCity).getDestinations().get(toCity).getDroppoints().size() > 0) {
                        toDropPoint = 0;
                    } else {
                        toDropPoint = -1;
                    }

                    if (routesSchedulesFare.getDepartures().get(fromCity).getDestinations().get(toCity).getSchedules().size() > 0) {
                        selectedDate = 0;
                        if (routesSchedulesFare.getDepartures().get(fromCity).getDestinations().get(toCity).getSchedules()
                                .get(selectedDate).getDeptTimes().size() > 0) {
                            selectedTime = 0;
                        } else {
                            selectedTime = -1;
                        }
                    }

                }
            }
        }
        // Every path ends here, so the labels always match the index fields after a selection
        // change.
        setUI();
    }

    /**
     * Redraws the three groups in order; each setter reads only the indices, so it can run again
     * at any time after a change.
     */
    public void setUI() {
        setDeparture();
        setDestination();
        setTimeAndDateAndFare();
    }

    public void setDeparture() {
        String value;
        // The else branch writes only the short name label; mFromCityFullName keeps its last text.
        if (fromCity == -1) {
            mFromCityName.setText("Select");
            mFromCityFullName.setText("City");
        } else {
            value = routesSchedulesFare.getDepartures().get(fromCity).getFromCity();
            mFromCityName.setText(value);
        }
    }

    public void setDestination() {
        String value;
        String value2;
        // Either index at -1 shows placeholders, so a destination without a drop point never reads
        // the drop point list.
        if (toCity == -1 || toDropPoint == -1) {
            mToCityName.setText("Select City");
            mToCityDropPoint.setText("Drop Point");
        } else {
            value = routesSchedulesFare.getDepartures().get(fromCity).getDestinations().get(toCity).getToCity();
            value2 = routesSchedulesFare.getDepartures().get(fromCity).getDestinations().get(toCity).getDroppoints().get(toDropPoint).getName();
            mToCityName.setText(value);
            mToCityDropPoint.setText(value2);
        }
    }

    public void setTimeAndDateAndFare() {
        // This branch only changes labels; fare, seats and findFare keep their last values, and
        // onClickNext rejects this state before it reads them.
        if (selectedDate == -1 || selectedTime == -1) {
            mFare.setText("0/-");
            mDateDay.setText("Date");
            mDateString.setText("Month, Year\nDay");
            mTime.setText("00:00");
            mAmPM.setText("AM/PM\n");
        } else {
            // Fares belong to the drop point, while the vehicle type id comes from the chosen
            // departure time; the fare is found by matching the two.
            List<VehicleTypeWiseFare> vehicleTypeWiseFare =
                    routesSchedulesFare.getDepartures().get(fromCity).getDestinations().get(toCity).getDroppoints().get(toDropPoint).getVehicleTypeWiseFares();
            Integer id = routesSchedulesFare.getDepartures().get(fromCity).getDestinations().get(toCity).getSchedules().get(selectedDate)
                    .getDeptTimes().get(selectedTime).getVehicleTypeId();
            // Example: a time with vehicle type 3 and fares for types 1 and 3 fails at index 0,
            // which sets findFare false, then matches at index 1 and takes that fare if type 3
            // also exists in the vehicle type list.
            findFare = false;
            for (int i = 0; i < vehicleTypeWiseFare.size(); i++) {
                // The first fare entry with the same vehicle type id wins; later entries with the
                // same id are ignored.
                if (id.equals(vehicleTypeWiseFare.get(i).getVehicleTypeId())) {
                    mFare.setText(vehicleTypeWiseFare.get(i).getFare() + "/-");
                    fare = vehicleTypeWiseFare.get(i).getFare();
                    boolean isFound = false;
                    // Name and seat count come from the global vehicle type list. If the id is
                    // missing there, the label reads "Bus Type" and findFare stays false, so the
                    // seat count of an earlier choice never reaches the seat screen.
                    for (int j = 0; j < routesSchedulesFare.getVehicleTypes().size(); j++) {
                        if (routesSchedulesFare.getVehicleTypes().get(j).getId().equals(vehicleTypeWiseFare.get(i).getVehicleTypeId())) {
                            mBusType.setText(routesSchedulesFare.getVehicleTypes().get(j).getName());
                            seats = routesSchedulesFare.getVehicleTypes().get(j).getSeats();
                            isFound = true;
                            break;
                        }
                    }
                    if (!isFound) {
                        mBusType.setText("Bus Type");
                    }
                    // A fare match counts only if the vehicle type was found as well; otherwise
                    // the check below overwrites the fare label that was just set and puts fare
                    // back to 0.
                    findFare = isFound;
                    break;
                }
                findFare = false;
            }

            // Covers both no fare entry for the type and a fare whose type is missing from the
            // vehicle type list.
            if (!findFare) {
                mFare.setText("0/-");
                fare = 0;
            }

            // Both start as null, so a failed lookup leaves null and the parse step below fails
            // into its own catch, which reports it again.
            String aDate = null;
            String aTime = null;
            try {
                aDate = routesSchedulesFare.getDepartures().get(fromCity).getDestinations().get(toCity).getSchedules().get(selectedDate).getDate();
                aTime = routesSchedulesFare.getDepartures().get(fromCity).getDestinations().get(toCity).getSchedules().get(selectedDate)
                        .getDeptTimes().get(selectedTime).getDeptTime();
            } catch (Exception e) {
                // Report crash details to Firebase
                try {
                    // push() creates a new child with a unique key under the "CrashesNew" node, so
                    // each failure is stored as its own record.
                    DatabaseReference myRef = FirebaseDatabase.getInstance().getReference("CrashesNew").push();
                    HashMap<String, Object> map = new HashMap<>();

                    try {
                        map.put("getInfosAboutDevice", DeviceInformation.getInfosAboutDevice(this));
                    } catch (Exception ignore) {
                    }

                    map.put("bugType", "Date Time Crash On Route Selection Screen Line 732");
                    map.put("timestamp", new Date().toGMTString());
                    // The whole loaded route tree goes into the report, so the data behind the
                    // failure can be seen next to the message.
                    map.put("routesSchedulesFare", routesSchedulesFare);

                    // Reports from a signed-in user carry the stored email; others are marked
                    // "Anonymous".
                    if (Data.getUser().type.equals(User.TYPE_LOGEDIN)) {
                        map.put("isLoggedIn", Data.getUser().email);
                    } else {
                        map.put("isLoggedIn", "Anonymous");
                    }

                    map.put("dateString", aDate);
                    map.put("timeString", null);

                    map.put("mToCityName", mToCityName.getText().toString());
                    map.put("mToCityDropPoint", mToCityDropPoint.getText().toString());

                    map.put("getMessage", e.getMessage());
                    map.put("getStackTrace", new Gson().toJson(e.getStackTrace()));

                    myRef.setValue(map);

                } catch (Exception e1) {
                    e1.printStackTrace();
                    Crashlytics.logException(e1);
                }
                e.printStackTrace();
                Crashlytics.logException(e);
            }

            // The map is created outside the try so that the catch can send any parsed date and
            // split time that were already recorded.
            HashMap<String, Object> map = new HashMap<>();
            try {
                // The server date must be in year-month-day form; a null date makes stringToDate
                // return null, and format then throws into the catch below.
                Date date = stringToDate(aDate, "yyyy-MM-dd");
                map.put("date", date);
                // Both formatters use the default locale, so month and weekday names follow the
                // device language.
                SimpleDateFormat simpleDateFormatDate = new SimpleDateFormat("dd");
                mDateDay.setText(simpleDateFormatDate.format(date));
                // Shows the short month name, a comma and a two-digit year, then the full weekday
                // name on the next line.
                SimpleDateFormat simpleDateFormatDate1 = new SimpleDateFormat("MMM, yy\nEEEE");
                mDateString.setText(simpleDateFormatDate1.format(date));

                // The time is expected as clock and AM/PM marker split by a space; "09:30 PM"
                // gives "09:30" and "PM". Without a space, index 1 throws and the catch reports
                // it.
                String[] timePlaceSeparatedString = aTime.split(" ");
                map.put("time", Arrays.asList(timePlaceSeparatedString));
                mTime.setText(timePlaceSeparatedString[0]);
                mAmPM.setText(timePlaceSeparatedString[1] + "\n");
            } catch (Exception e) {

                // Report crash details to Firebase
                try {
                    // This report goes to the node named by Helper.getCrashHead(), unlike the
                    // lookup failure above, which uses "CrashesNew".
                    DatabaseReference myRef = FirebaseDatabase.getInstance().getReference(Helper.getCrashHead()).push();
                    try {
                        map.put("getInfosAboutDevice", DeviceInformation.getInfosAboutDevice(this));
                    } catch (Exception ignore) {

                    }
                    map.put("bugType", "Date Time Crash On Route Selection Screen Line 762");
                    map.put("timestamp", new Date().toGMTString());
                    map.put("routesSchedulesFare", routesSchedulesFare);

                    if (Data.getUser().type.equals(User.TYPE_LOGEDIN)) {
                        map.put("isLoggedIn", Data.getUser().email);
                    } else {
                        map.put("isLoggedIn", "Anonymous");
                    }
                    // Only values that were actually read are recorded, so a failed lookup leaves
                    // out dateString and timeString here.
                    if (aDate != null) {
                        map.put("dateString", aDate);
                    }
                    if (aTime != null) {
                        map.put("timeString", aTime);
                    }

                    map.put("mToCityName", mToCityName.getText().toString());
                    map.put("mToCityDropPoint", mToCityDropPoint.getText().toString());

                    map.put("getMessage", e.getMessage());
                    map.put("getStackTrace", new Gson().toJson(e.getStackTrace()));

                    myRef.setValue(map);

                } catch (Exception e1) {
                    e1.printStackTrace();
                    Crashlytics.logException(e1);
                }


                // The original exception is logged locally and sent to Crashlytics whether or not
                // the Firebase write succeeded; a failed Firebase write is also sent to
                // Crashlytics.
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
    }


    /**
     * Returns null for a null input without reporting anything; a ParseException is reported to
     * Firebase and Crashlytics and also returns null, so callers have to handle a null Date.
     */
    private Date stringToDate(String aDate, String aFormat) {

        if (aDate == null) {
            return null;
        }

        Date date = null;
        try {
            // The pattern comes from the caller and is parsed in the default locale; any exception
            // other than ParseException is not caught here.
            date = new SimpleDateFormat(aFormat, Locale.getDefault()).parse(aDate);
        } catch (ParseException e) {
            // Report crash details to Firebase
            try {
                // Same report shape as the ones in setTimeAndDateAndFare, but it records the input
                // string and pattern as aDate and aFormat.
                DatabaseReference myRef = FirebaseDatabase.getInstance().getReference(Helper.getCrashHead()).push();
                HashMap<String, Object> map = new HashMap<>();

                try {
                    map.put("getInfosAboutDevice", DeviceInformation.getInfosAboutDevice(this));
                } catch (Exception ignore) {
                }
                map.put("bugType", "Date Time Parsing Crash On Route Selection Screen Line 813");
                map.put("timestamp", new Date().toGMTString());
                map.put("routesSchedulesFare", routesSchedulesFare);

                if (Data.getUser().type.equals(User.TYPE_LOGEDIN)) {
                    map.put("isLoggedIn", Data.getUser().email);
                } else {
                    map.put("isLoggedIn", "Anonymous");
                }
                if (aDate != null) {
                    map.put("aDate", aDate);
                }
                if (aFormat != null) {
                    map.put("aFormat", aFormat);
                }
                map.put("mToCityName", mToCityName.getText().toString());
                map.put("mToCityDropPoint", mToCityDropPoint.getText().toString());

                map.put("getMessage", e.getMessage());
                map.put("getStackTrace", new Gson().toJson(e.getStackTrace()));

                myRef.setValue(map);

            } catch (Exception e1) {
                e1.printStackTrace();
                Crashlytics.logException(e1);
            }

            e.printStackTrace();
            Crashlytics.logException(e);

        }
        // Null when the input was null or failed to parse; otherwise the parsed Date.
        return date;
    }
}
