/*
 * Settings screen whose only action opens the password change screen, with the action bar's up
 * arrow working as back.
 */
package com.belrovex.kds.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.belrovex.kds.R;

import java.util.Objects;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout mChangePassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initView();
        setTitle("Settings");
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

    }

    private void initView() {
        mChangePassword = findViewById(R.id.changePassword);
        mChangePassword.setOnClickListener(this);
    }

    /**
     * Treats the up arrow as a back press and returns true so the event counts as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onClick(View view) {
        // Clicks on any other view are ignored.
        if (view.getId() == R.id.changePassword){
            startActivity(new Intent(this, ChangePasswordActivity.class));
        }
    }
}
