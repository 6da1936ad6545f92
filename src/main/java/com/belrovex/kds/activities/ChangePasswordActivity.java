/*
 * Lets a signed-in user change the password. changePassword reads the three fields into a
 * ChangePass body and checks them locally, stopping at the first failing field. It then sends the
 * body with the stored user's token while a loading dialog blocks the screen. The answer leads to
 * one result dialog: the server's message with OK or Retry, a RE-LOGIN offer on 401, Exit on any
 * other HTTP failure, or Retry/Cancel when no answer arrives. The fields are bound in initView, so
 * changePassword relies on onCreate having run first.
 */
package com.belrovex.kds.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.belrovex.kds.R;
import com.belrovex.kds.apiendpoints.APIClient;
import com.belrovex.kds.apiendpoints.APIInterface;
import com.belrovex.kds.database.Data;
import com.belrovex.kds.database.User;
import com.belrovex.kds.dto.ApiResponse;
import com.belrovex.kds.utils.Helper;

import dmax.dialog.SpotsDialog;

import org.json.JSONObject;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePasswordActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Bound once in initView; every validation error shown by this screen is set on one of these
     * three fields.
     */
    private EditText mOldPassword;
    private EditText mNewPassword;
    private EditText mConfirmPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        initView();
        setTitle("Change Password");
        // Throws at once if the theme supplies no action bar; otherwise shows the up arrow that
        // onSupportNavigateUp handles.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
    }

    private void initView() {
        mOldPassword = findViewById(R.id.oldPassword);
        mNewPassword = findViewById(R.id.newPassword);
        mConfirmPassword = findViewById(R.id.confirmPassword);
        findViewById(R.id.change).setOnClickListener(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves exactly like Back and returns to whichever screen opened this one; returning
        // true marks the navigation as handled.
        onBackPressed();
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.change) {
            // Closes the keyboard before validation, so an error tip or dialog that follows is not
            // covered by it.
            Helper.hideSoftKeyboard(this);
            changePassword();
        }
    }

    final void changePassword() {
        ChangePass changePass = new ChangePass();
        changePass.OldPassword = mOldPassword.getText().toString();
        changePass.NewPassword = mNewPassword.getText().toString();
        changePass.ConfirmPassword = mConfirmPassword.getText().toString();
        // Checks run in field order and stop at the first failure, and each field that passes has
        // its error cleared, so a message left over from an earlier tap disappears. Only the old
        // password's emptiness is checked here; its value is left to the server. For example, old
        // 'a' with new '' stops at the second check.
        if (changePass.OldPassword.length() == 0) {
            mOldPassword.setError("Please enter your current password");
            return;
        }
        mOldPassword.setError(null);
        if (changePass.NewPassword.length() == 0) {
            mNewPassword.setError("Please enter a new password");
            return;
        }
        mNewPassword.setError(null);
        // Confirmation must equal the new password exactly, case included; 'newpass9' against
        // 'newpass8' stops here before any request.
        if (!changePass.NewPassword.equals(changePass.ConfirmPassword)) {
            mConfirmPassword.setError("Passwords do not match");
            return;
        }
        mConfirmPassword.setError(null);

        // Non-cancellable, so the user cannot send a second request while this one runs; every
        // callback branch dismisses it before showing its own dialog.
        AlertDialog dialog = new SpotsDialog.Builder()
                .setContext(this)
                .setCancelable(false)
                .setTheme(R.style.customLoading)
                .setMessage("Please Wait...")
                .build();
        dialog.show();
        // The Authorization value is the token type, a space, then the access token: type 'Bearer'
        // with token 'abc' gives 'Bearer abc'. getUser's result is dereferenced directly, so a
        // stored user record is required.
        User user = Data.getUser();
        // A new client per request; APIClient posts callbacks to the main thread, so the code
        // below may build dialogs and start activities.
        APIInterface apiInterface = APIClient.getClient(this).create(APIInterface.class);
        apiInterface.changePass(user.token_type + " " + user.access_token, changePass).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(@NonNull Call<ApiResponse> call, @NonNull Response<ApiResponse> response) {
                dialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(ChangePasswordActivity.this);
                builder.setCancelable(false);
                // A 2xx with a parsed body shows the server's message. The body's own code, not
                // the HTTP status, decides whether OK finishes the screen (200) or Retry leaves
                // the form open.
                if (response.isSuccessful() && response.body() != null) {
                    builder.setMessage(response.body().message);
                    if (response.body().code == 200) {
                        builder.setPositiveButton("OK", (dialogInterface, i) -> finish());
                    } else {
                        builder.setPositiveButton("Retry", null);
                    }
                } else if (response.code() == 401) {
                    try {
                        builder.setMessage(new JSONObject(response.errorBody().string()).getString("Message"));
                    } catch (Exception e) {
                        builder.setMessage(response.message());
                        e.printStackTrace();
                    }
                    // RE-LOGIN deletes the stored user and starts login as a new task, which
                    // clears this screen and everything behind it from the back stack.
                    builder.setPositiveButton("RE-LOGIN", (dialogInterface, i) -> {
                        Data.deleteUser();
                        startActivity(new Intent(ChangePasswordActivity.this, LoginActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        finish();
                    });
                } else {
                    // Any other status, and also a 2xx whose body is null, shows only the reason
                    // phrase and finishes the screen on Exit.
                    builder.setMessage(response.message());
                    builder.setPositiveButton("Exit", (dialogInterface, i) -> finish());
                }
                builder.show();
            }

            @Override
            public void onFailure(@NonNull Call<ApiResponse> call, @NonNull Throwable t) {
                // No HTTP answer at all: Retry calls changePassword again, which re-reads and
                // re-validates the fields before sending.
                dialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(ChangePasswordActivity.this);
                builder.setCancelable(false);
                builder.setTitle("Error");
                builder.setMessage("Please try again");
                builder.setPositiveButton("Retry", (dialogInterface, i) -> changePassword());
                builder.setNegativeButton("Cancel", (dialogInterface, i) -> onBackPressed());
                builder.show();
            }
        });
    }

    /**
     * Body of the change-password request.
     */
    public static class ChangePass {
        /**
         * ConfirmPassword travels in the request body too, even though it has already been
         * compared with NewPassword locally.
         */
        public String OldPassword;
        public String NewPassword;
        public String ConfirmPassword;
    }
}
