/*
 * Home screen that wires six buttons to one click handler. The handler starts the matching screen
 * on top of this one without finishing it, so Back from any of those screens returns here.
 */
package com.belrovex.kds.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.belrovex.kds.R;

/**
 * Home screen: one button for each screen of the app.
 */
public class DashBoardActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dash_board);
        initView();
        setTitle("Dashboard");
    }

    /**
     * Every id registered here needs a case in onClick; a button registered without one does
     * nothing when tapped.
     */
    private void initView() {
        findViewById(R.id.book).setOnClickListener(this);
        findViewById(R.id.myTickets).setOnClickListener(this);
        findViewById(R.id.feedback).setOnClickListener(this);
        findViewById(R.id.settings).setOnClickListener(this);
        findViewById(R.id.contactUs).setOnClickListener(this);
        findViewById(R.id.login).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The login case opens the login screen. A successful login there restarts the dashboard
        // as a new task and clears this instance.
        switch (view.getId()) {
            case R.id.book:
                startActivity(new Intent(this, RoutSelectionActivity.class));
                break;
            case R.id.myTickets:
                startActivity(new Intent(this, MyTicketsActivity.class));
                break;
            case R.id.feedback:
                startActivity(new Intent(this, FeedBackActivity.class));
                break;
            case R.id.settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.contactUs:
                startActivity(new Intent(this, ContactUsActivity.class));
                break;
            case R.id.login:
                startActivity(new Intent(this, LoginActivity.class));
                break;
        }
    }
}
