/*
 * Drives the app's entry screens under Robolectric: the launcher intent opens the slider tutorial,
 * each dashboard button starts its own screen, and the contact screen shows the phone number. The
 * tests act through real views with performClick and then read what was started from the
 * activity's shadow. The start helper comes from AppTestBase.
 */
package com.belrovex.kds.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrovex.kds.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class OnboardingTest extends AppTestBase {

    @Test
    public void launcherShowsFourPagesSkipAndNextOpenTheDashboard() {
        // The slider is built from the package's own launcher intent, so the test also checks
        // which activity that intent opens.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.belrovex.kds");
        SliderActivity slider = Robolectric.buildActivity(SliderActivity.class, launch).setup().get();
        ViewPager pager = slider.findViewById(com.cleveroad.slidingtutorial.R.id.tutorialPager);
        View skip = slider.findViewById(com.cleveroad.slidingtutorial.R.id.tutorialSkip);
        View nextButton = slider.findViewById(com.cleveroad.slidingtutorial.R.id.tutorialNext);
        assertEquals(4, pager.getAdapter().getCount());
        // On the first page Next is hidden.
        assertEquals(View.INVISIBLE, nextButton.getVisibility());

        // Skip jumps straight to the last page, index 3 of the four. There Next appears and Skip
        // hides.
        skip.performClick();
        assertEquals(3, pager.getCurrentItem());
        assertEquals(View.VISIBLE, nextButton.getVisibility());
        assertEquals(View.INVISIBLE, skip.getVisibility());

        // Next on the last page starts the dashboard and finishes the slider.
        nextButton.performClick();
        assertEquals(DashBoardActivity.class.getName(),
                shadowOf(slider).getNextStartedActivity().getComponent().getClassName());
        assertTrue(slider.isFinishing());
    }

    @Test
    public void dashboardOpensEachScreen() {
        DashBoardActivity dashboard = start(DashBoardActivity.class, new Intent());
        // Buttons and screens are parallel arrays, so the button at index i must open the class at
        // index i. Adding a button means adding its screen at the same position.
        // getNextStartedActivity removes the intent it returns, so each pass sees only its own
        // click.
        int[] buttons = {R.id.book, R.id.myTickets, R.id.feedback, R.id.settings, R.id.contactUs, R.id.login};
        Class<?>[] screens = {RoutSelectionActivity.class, MyTicketsActivity.class, FeedBackActivity.class,
                SettingsActivity.class, ContactUsActivity.class, LoginActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            dashboard.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void contactUsShowsHowToReachTheCompany() {
        ContactUsActivity contact = start(ContactUsActivity.class, new Intent());
        // The first child of the content frame is the layout root, and that root's first child is
        // the TextView that holds the phone number.
        ViewGroup screen = (ViewGroup) ((ViewGroup) contact.findViewById(android.R.id.content)).getChildAt(0);
        String shown = ((TextView) screen.getChildAt(0)).getText().toString();
        assertEquals(contact.getString(R.string.contact_phone), shown);
    }
}
