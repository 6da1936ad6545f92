/*
 * Collects a feedback message from the signed-in user and sends it two ways: as a new record under
 * the Firebase "Feedback" node and as a Retrofit request to the server. Name and email are filled
 * from the stored user and cannot be edited, so only the feedback text is typed in. Submit hides
 * the keyboard and runs sendFeedBack, which checks the fields and then calls loginAuth to do both
 * sends behind a blocking progress dialog. The server reply chooses the result dialog: a message
 * that closes the screen, a retry, a re-login that clears the stored user on 401, or an exit. A
 * network failure offers to run the whole check-and-send again.
 */
package com.belrovex.kds.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belrovex.kds.R;
import com.belrovex.kds.apiendpoints.APIClient;
import com.belrovex.kds.apiendpoints.APIInterface;
import com.belrovex.kds.database.Data;
import com.belrovex.kds.database.User;
import com.belrovex.kds.dto.ApiResponse;
import com.belrovex.kds.utils.CustomTextWatcher;
import com.belrovex.kds.utils.DeviceInformation;
import com.belrovex.kds.utils.Helper;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import dmax.dialog.SpotsDialog;

import org.json.JSONObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registers itself as the click listener of the submit button, so onClick receives that button's
 * clicks.
 */
public class FeedBackActivity extends AppCompatActivity implements
        View.OnClickListener
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        initView();
        setTitle("Feedback");
        // Objects.requireNonNull throws if the activity's theme gives no support action bar, so
        // this screen needs a theme that has one.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
    }

    private EditText mName;

    private EditText mEmail;

    private EditText mFeedBack;

    private Button mSubmit;

    private void initView()
    {
        mName = findViewById(R.id.name);
        mEmail = findViewById(R.id.email);
        mFeedBack = findViewById(R.id.feedBack);
        mSubmit = findViewById(R.id.submit);
        mSubmit.setOnClickListener(this);
        // The watcher is added before mLimit is assigned below, but it only fires on later
        // edits, so mLimit is set by then. Typing 10 characters shows "240 character(s) left".
        mFeedBack.addTextChangedListener(new CustomTextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                mLimit.setVisibility(View.VISIBLE);
                mLimit.setText((250 - (s.length())) + " character(s) left");
            }
        });
        // The stored user is used without a null check, so this screen expects a user to be saved
        // already, with a name and email to show.
        User user = Data.getUser();
        mName.setText(user.Name);
        mEmail.setText(user.email);
        mLimit = findViewById(R.id.limit);

        // Disabling the fields keeps the submitted name and email equal to the stored profile
        // values.
        mName.setEnabled(false);
        mEmail.setEnabled(false);
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        onBackPressed();
        return (true);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        // Submit is the only id handled; clicks from any other view fall through and do nothing.
        case R.id.submit:
            Helper.hideSoftKeyboard(this);
            sendFeedBack();
            break;
        }
    }

    /**
     * Checks stop at the first field that fails and set its error. Each passed field has its error
     * cleared, so an old message goes away once it is fixed. This also runs again from the Retry
     * button in onFailure.
     */
    final void sendFeedBack()
    {
        // The name and email come from the stored user and are disabled in initView. A stored name
        // under 5 characters after trimming therefore blocks submission.
        if (mName.getText().toString().trim().length() < 5)
        {
            mName.setError("Name must contain 5 characters");
            return;
        }
        mName.setError(null);
        // The email only has to be non-empty after trimming; its format is not checked here.
        if (mEmail.getText().toString().trim().length() == 0)
        {
            mEmail.setError("Please Enter Your Email");
            return;
        }
        mEmail.setError(null);
        // Feedback of "  ok  " trims to 2 characters and is rejected, while "thanks" (6) is
        // accepted.
        if (mFeedBack.getText().toString().trim().length() < 5)
        {
            mFeedBack.setError("Feedback must contain 5 characters");
            return;
        }
        mFeedBack.setError(null);

        loginAuth(mName.getText().toString().trim(),
                mEmail.getText().toString().trim(), mFeedBack.getText()
                        .toString().trim());
    }

    /**
     * Despite its name this sends feedback. The progress dialog cannot be cancelled and is
     * dismissed only in onResponse or onFailure.
     */
    private void loginAuth(String name, String email, String feedback)
    {
        final AlertDialog dialog = new SpotsDialog.Builder().setContext(this)
                .setCancelable(false).setTheme(R.style.customLoading)
                .setMessage("Please Wait...").build();
        dialog.show();

        User user = Data.getUser();
        // The header value is the token type, a space, then the access token, so a token type of
        // "Bearer" gives "Bearer " followed by the token.
        final String authorization = user.token_type + " " + user.access_token;

        final APIInterface service = APIClient.getClient(this).create(
                APIInterface.class);

        try
        {
            // push() adds a child with a newly generated key, so every submission, retries
            // included, adds its own record instead of overwriting an earlier one.
            DatabaseReference feedback1 = FirebaseDatabase.getInstance().getReference("Feedback").push();
            HashMap<String,Object> hmap =  new HashMap<>();
            // Device info and phone each sit in their own try, so if either throws only that key
            // is left out and the rest of the record is still written.
            try {
                hmap.put("getInfosAboutDevice", DeviceInformation.getInfosAboutDevice(this));
            }catch (Exception err){}
            try {
                hmap.put("phone", user.CellNo);
            }catch (Exception err){}
            hmap.put("timestamp",new Date());
            hmap.put("name",name);
            hmap.put("email",email);
            hmap.put("comment",feedback);

            // setValue runs asynchronously and its result is not watched. The outer catch sees
            // only exceptions thrown here, and the server request below is sent either way.
            feedback1.setValue(hmap);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        // enqueue runs the request off the main thread, and Retrofit on Android delivers the
        // callbacks back on the main thread, so they can touch the UI.
        service.postFeedback(authorization, name, email, feedback, "M").enqueue(
                new Callback<ApiResponse>()
                {
                    @Override
                    public void onResponse(
                            @NonNull Call<ApiResponse> call,
                            @NonNull Response<ApiResponse> response)
                    {
                        dialog.dismiss();
                        // Success needs both HTTP 200 and a body code of 200. For example, HTTP
                        // 200 with body code 500 shows the body's message with a Retry button.
                        if (response.isSuccessful()
                                && (response.code() == 200))
                        {
                            if ((response.body() != null)
                                    && (response.body().code == 200))
                            {
                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                        FeedBackActivity.this);
                                builder.setCancelable(false);
                                builder.setMessage(response.body().message);
                                builder.setPositiveButton("OK",
                                        (dialogInterface, i) ->
                                        {
                                            // OK leaves the screen through the normal back path,
                                            // and finish closes the activity.
                                            onBackPressed();
                                            FeedBackActivity.this.finish();
                                        });
                                builder.show();
                            }
                            else
                            {
                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                        FeedBackActivity.this);
                                builder.setCancelable(false);
                                builder.setMessage(response.body() != null ? response.body().message : "Please try again");
                                // A null listener means Retry only closes the dialog, and the user
                                // stays on the filled form to submit again.
                                builder.setPositiveButton("Retry", null);
                                builder.show();
                            }
                        }
                        else
                        {
                            // On 401 the dialog shows the "Message" field parsed from the JSON
                            // error body. If reading or parsing fails, it shows the HTTP reason
                            // phrase instead.
                            if (response.code() == 401)
                            {
                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                        FeedBackActivity.this);
                                builder.setCancelable(false);
                                try
                                {
                                    String error = response.errorBody()
                                            .string();
                                    JSONObject jsonObject = new JSONObject(
                                            error);
                                    String message = jsonObject
                                            .getString("Message");
                                    builder.setMessage(message);
                                }
                                catch (Exception ex)
                                {
                                    builder.setMessage(response.message());
                                    ex.printStackTrace();
                                }
                                builder.setPositiveButton("RE-LOGIN",
                                        (dialogInterface, i) ->
                                        {
                                            // The stored user is cleared before LoginActivity
                                            // starts. NEW_TASK plus CLEAR_TASK drops this task's
                                            // back stack.
                                            Data.deleteUser();
                                            FeedBackActivity.this
                                                    .startActivity(new Intent(
                                                            FeedBackActivity.this,
                                                            LoginActivity.class)
                                                                    .setFlags(
                                                                            Intent.FLAG_ACTIVITY_NEW_TASK
                                                                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                            FeedBackActivity.this.finish();
                                        });
                                builder.show();
                            }
                            else
                            {
                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                        FeedBackActivity.this);
                                builder.setCancelable(false);
                                builder.setMessage(response.message());
                                // Any other HTTP failure shows the reason phrase, and its only
                                // button closes this screen.
                                builder.setPositiveButton("Exit",
                                        (dialogInterface, i) ->
                                        {
                                            FeedBackActivity.this.finish();
                                        });
                                builder.show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ApiResponse> call,
                            @NonNull Throwable t)
                    {
                        // onFailure covers calls that got no HTTP response at all.
                        dialog.dismiss();

                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                FeedBackActivity.this);
                        builder.setCancelable(false);
                        builder.setTitle("Error");
                        builder.setMessage("Please try again");
                        // Retry runs sendFeedBack again, which checks the fields again and then
                        // writes a new Firebase record as well as sending a new request.
                        builder.setPositiveButton("Retry",
                                (dialogInterface, which) -> sendFeedBack());
                        builder.setNegativeButton("Cancel",
                                (dialogInterface, which) -> onBackPressed());
                        builder.show();
                    }
                });
    }

    /**
     * Assigned in initView and read by the feedback watcher to show how many characters remain.
     */
    private TextView mLimit;
}
