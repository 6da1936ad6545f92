/*
 * Shows the contact screen from its layout, with the title set in code and an up arrow that acts
 * like Back.
 */
package com.belrovex.kds.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.belrovex.kds.R;

import java.util.Objects;

/**
 * Shows how to reach the company; the details are string resources.
 */
public class ContactUsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        setTitle("Contact Us");
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up simply replays Back, so this screen returns to whichever screen opened it.
        onBackPressed();
        return true;
    }
}
