/*
 * Signs a user in. login validates the email and password fields, then sends them as
 * password-grant parameters behind a blocking loading dialog. A 2xx with a body stores the token
 * under the typed email and restarts the app at the dashboard as a fresh task. Any other HTTP
 * answer shows the server's Message or the reason phrase, while a network failure offers a Retry
 * that resends. The forgot-password link opens its own screen.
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
import com.belrovex.kds.dto.login.LoginResponseDto;
import com.belrovex.kds.utils.Helper;

import dmax.dialog.SpotsDialog;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText mEmail;
    private EditText mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        setTitle("Login");
    }

    private void initView() {
        mEmail = findViewById(R.id.email);
        mPassword = findViewById(R.id.password);
        findViewById(R.id.login).setOnClickListener(this);
        findViewById(R.id.forgotPassword).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.login) {
            Helper.hideSoftKeyboard(this);
            login();
        } else if (v.getId() == R.id.forgotPassword) {
            startActivity(new Intent(this, ForgotPasswordActivity.class));
        }
    }

    final void login() {
        // The email is trimmed, but the password is taken exactly as typed, so leading or trailing
        // spaces stay part of it. The only email check is the presence of '@': 'name.example.com'
        // fails and 'a@b' passes.
        String email = mEmail.getText().toString().trim();
        String password = mPassword.getText().toString();
        if (!email.contains("@")) {
            mEmail.setError("Enter a valid email address");
            return;
        }
        mEmail.setError(null);
        // Only emptiness is checked; any non-empty password is sent and judged by the server.
        if (password.length() == 0) {
            mPassword.setError("Please enter your password");
            return;
        }
        mPassword.setError(null);

        AlertDialog dialog = new SpotsDialog.Builder()
                .setContext(this)
                .setCancelable(false)
                .setTheme(R.style.customLoading)
                .setMessage("Please Wait, Logging In...")
                .build();
        dialog.show();

        // The keys follow the OAuth 2 resource-owner password grant: grant_type, username and
        // password.
        Map<String, String> params = new HashMap<>();
        params.put("grant_type", "password");
        params.put("username", email);
        params.put("password", password);
        APIInterface apiInterface = APIClient.getClient(this).create(APIInterface.class);
        apiInterface.login(params).enqueue(new Callback<LoginResponseDto>() {
            @Override
            public void onResponse(@NonNull Call<LoginResponseDto> call, @NonNull Response<LoginResponseDto> response) {
                dialog.dismiss();
                if (response.isSuccessful() && response.body() != null) {
                    // The user is stored before navigating, so the dashboard and later
                    // authenticated calls find the token under the trimmed email.
                    Data.saveUser(email, response.body());
                    // NEW_TASK with CLEAR_TASK empties the back stack, so Back from the dashboard
                    // does not return to login.
                    startActivity(new Intent(LoginActivity.this, DashBoardActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    finish();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                    builder.setTitle("Error");
                    // The server's "Message", or the HTTP reason phrase when the body has none.
                    try {
                        builder.setMessage(new JSONObject(response.errorBody().string()).getString("Message"));
                    } catch (Exception e) {
                        builder.setMessage(response.message());
                        e.printStackTrace();
                    }
                    // A Retry with a null listener only dismisses the dialog, and this dialog
                    // stays cancelable; the user corrects the fields and taps login again.
                    builder.setPositiveButton("Retry", null);
                    builder.show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<LoginResponseDto> call, @NonNull Throwable t) {
                dialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                builder.setCancelable(false);
                builder.setTitle("Error");
                builder.setMessage("Server isn't reachable, please try again later");
                // Here Retry calls login again, which re-reads and re-validates the fields before
                // sending.
                builder.setPositiveButton("Retry", (dialogInterface, i) -> login());
                builder.setNegativeButton("Cancel", null);
                builder.show();
            }
        });
    }
}
