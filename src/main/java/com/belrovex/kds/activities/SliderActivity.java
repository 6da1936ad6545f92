/*
 * Hosts the onboarding fragment in the container. startApp opens the dashboard and finishes this
 * screen, so Back cannot return to the slides.
 */
package com.belrovex.kds.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.belrovex.kds.R;
import com.belrovex.kds.slider.CustomTutorialSupportFragment;

/**
 * Launcher: shows the onboarding pages, then the dashboard.
 */
public class SliderActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slider);
        // Runs only on first creation. After recreation the fragment manager restores the fragment
        // itself, and replacing it again would restart the pages.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new CustomTutorialSupportFragment())
                    .commit();
        }
    }

    /**
     * Called by Next on the last page.
     */
    public void startApp() {
        startActivity(new Intent(this, DashBoardActivity.class));
        finish();
    }
}
