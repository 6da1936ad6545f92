/*
 * Sends a password-reset request for the email address typed in. A click checks that the email is
 * non-empty and contains "@", or else sets an error on the field. For a valid email it shows a
 * progress dialog, and when the clicked view is the login button it calls forgetPassword. The
 * reply decides whether the result dialog offers "Okay", which goes back, or "Retry", which just
 * closes. If the server cannot be reached, a toast says so instead.
 */
package com.belrovex.kds.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belrovex.kds.R;
import com.belrovex.kds.apiendpoints.APIClient;
import com.belrovex.kds.apiendpoints.APIInterface;
import com.belrovex.kds.dto.ApiResponse;
import com.belrovex.kds.utils.Helper;

import dmax.dialog.SpotsDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPasswordActivity extends AppCompatActivity implements
        View.OnClickListener
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        initView();
    }

    private LinearLayout mRootLayout;

    private EditText mEmail;
    /**
     * Looked up in initView, but onClick reads only the email field.
     */
    private EditText mCnicNumber;

    /**
     * Initialize and set values of initial view components
     */
    private void initView()
    {
        mRootLayout = findViewById(R.id.rootLayout);
        // The minimum height is the screen height minus the status bar height, so the root fills
        // the visible area. For example, 1920 − 63 gives 1857 pixels.
        mRootLayout.setMinimumHeight(Helper.getScreenHeight() - Helper.getStatusBarHeight());
        mEmail = findViewById(R.id.email);
        mCnicNumber = findViewById(R.id.cnicNumber);
    }

    @Override
    public void onClick(View v)
    {
        String email = mEmail.getText().toString();
        // Passes only when the text is non-empty and contains "@": "a@b" proceeds and "ab" gets
        // the field error. The text is not trimmed, so surrounding spaces are sent as typed.
        if (!((email.length() == 0) || (!email.contains("@"))))
        {
            AlertDialog dialog = new SpotsDialog.Builder().setContext(this)
                    .setCancelable(false).setTheme(R.style.customLoading)
                    .setMessage("Request Password Reset...").build();
            dialog.show();
            // Only the view with id login starts the request.
            if (v.getId() == R.id.login)
            {
                APIInterface apiInterface = APIClient.getClient(this).create(
                        APIInterface.class);
                apiInterface.forgetPassword(email).enqueue(
                        new Callback<ApiResponse>()
                        {
                            @Override
                            public void onResponse(Call<ApiResponse> call,
                                    Response<ApiResponse> response)
                            {
                                // The isShowing check keeps dismiss from running on a dialog that
                                // is already gone.
                                if(dialog.isShowing())
                                {
                                    dialog.dismiss();
                                }
                                boolean success = false;
                                String message;
                                try
                                {
                                    // The message starts as the HTTP reason phrase, or a generic
                                    // text if that is empty. A successful response replaces it
                                    // with the body's message, and success becomes true only when
                                    // the body code is 200.
                                    message = ((response.message() != null) && (!response
                                            .message().equalsIgnoreCase("")))
                                                    ? response.message()
                                                    : "Something went wrong.";
                                    if (response.isSuccessful())
                                    {
                                        if (response.body() != null)
                                        {
                                            message = response.body().message;
                                            if (response.body().code == 200)
                                            {
                                                success = true;
                                            }
                                        }
                                        else
                                        {
                                            // HTTP success with no parsable body is reported as a
                                            // server error and counts as a failure.
                                            message = "Server didn't responded correctly.";
                                        }
                                    }
                                }
                                catch (Exception ex)
                                {
                                    // Any exception while reading the response falls back to a
                                    // generic message, and success stays false.
                                    message = "Something went wrong.";
                                    ex.printStackTrace();
                                }
                                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
                                    ForgotPasswordActivity.this);
                                builder.setMessage(message);
                                // Only on success does the button leave the screen. Otherwise
                                // Retry has a null listener and just closes the dialog, so the
                                // email can be sent again.
                                if (success)
                                {
                                    builder.setPositiveButton("Okay",
                                        (dialog12, which) ->
                                        {
                                            onBackPressed();
                                        });
                                }
                                else
                                {
                                    builder.setPositiveButton("Retry",null);
                                }
                                android.support.v7.app.AlertDialog alert = builder.create();
                                alert.show();
                                // getButton gives the button only after the dialog has been shown,
                                // so the colour is set after show().
                                alert.getButton(android.support.v7.app.AlertDialog.BUTTON_POSITIVE).setTextColor(ForgotPasswordActivity.this.getResources().getColor(R.color.colorPrimary));
                            }

                            @Override
                            public void onFailure(Call<ApiResponse> call,
                                    Throwable t)
                            {
                                if(dialog.isShowing())
                                {
                                    dialog.dismiss();
                                }
                                // With no HTTP response, a short toast appears and no dialog, and
                                // the email stays in the field.
                                Toast.makeText(ForgotPasswordActivity.this,"Server isn't reachable right now. Please try again later.",Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        }
        else
        {
            mEmail.setError("Enter a valid email address");
        }
    }
}
