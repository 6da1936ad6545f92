/*
 * Robolectric tests of the account screens against the API server that AppTestBase starts. They
 * cover login errors and success, a token the server does not know, forgot password, and changing
 * a password. Each test drives the real activities by typing into fields and clicking. It then
 * runs the main looper until the HTTP answer arrives and checks the dialogs, the stored user and
 * the next started activity.
 */
package com.belrovex.kds.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.belrovex.kds.R;
import com.belrovex.kds.database.Data;
import com.belrovex.kds.database.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AccountTest extends AppTestBase {

    @Test
    public void loginShowsTheServersMessageThenStoresTheUserAndTheTokenWorks() throws Exception {
        // A wrong password comes first. The server's Message appears in the dialog and the stored
        // user stays the default type, so nothing was saved.
        LoginActivity login = start(LoginActivity.class, new Intent());
        type(login, R.id.email, "ali@example.com");
        type(login, R.id.password, "wrong");
        login.findViewById(R.id.login).performClick();
        assertEquals("The email or password is incorrect.", message(waitForDialog()));
        assertEquals(User.TYPE_DEFAULT, Data.getUser().type);

        // The same activity is reused with only the password changed; this time the success path
        // saves the user and starts the dashboard.
        type(login, R.id.password, "secret1");
        login.findViewById(R.id.login).performClick();
        waitUntil(() -> Data.getUser().type.equals(User.TYPE_LOGEDIN));
        assertEquals("Ali Raza", Data.getUser().Name);
        assertEquals("0300-1234567", Data.getUser().CellNo);
        assertEquals(DashBoardActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // The authenticated schedule endpoint answers with the stored token.
        RoutSelectionActivity rout = start(RoutSelectionActivity.class, new Intent());
        // The from city fills only after the schedule request succeeds, and that request carries
        // the saved token.
        TextView from = rout.findViewById(R.id.fromCityName);
        waitUntil(() -> from.getText().toString().equals("Islamabad"));
    }

    @Test
    public void unknownTokenLeadsToReLogin() throws Exception {
        // The test logs in against the first server, then replaces it with a fresh one on the same
        // port. The token issued earlier is unknown there, so the next authenticated calls get
        // 401.
        login("ali@example.com", "secret1");
        server.stop();
        server = new apistub.ApiServer(apistub.ApiServer.DEFAULT_PORT);

        ChangePasswordActivity change = start(ChangePasswordActivity.class, new Intent());
        type(change, R.id.oldPassword, "secret1");
        type(change, R.id.newPassword, "newpass9");
        type(change, R.id.confirmPassword, "newpass9");
        change.findViewById(R.id.change).performClick();
        // This is ChangePasswordActivity's 401 branch: the JSON Message is shown and the positive
        // button reads RE-LOGIN.
        AlertDialog denied = waitForDialog();
        assertEquals("Authorization has been denied for this request.", message(denied));
        assertEquals("RE-LOGIN", denied.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Dismissed without a click, so the stored user survives for the route screen's check
        // below.
        denied.dismiss();

        // The route screen also gets 401, and its positive button must delete the user and start
        // login.
        RoutSelectionActivity rout = start(RoutSelectionActivity.class, new Intent());
        AlertDialog dialog = waitForDialog();
        assertEquals("Authorization has been denied for this request.", message(dialog));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(User.TYPE_DEFAULT, Data.getUser().type);
        assertEquals(LoginActivity.class.getName(), shadowOf(rout).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forgotPasswordChecksTheEmailAndShowsTheServersMessage() throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent());
        login.findViewById(R.id.forgotPassword).performClick();
        // Built from the intent that login sent, as the app would do.
        ForgotPasswordActivity forgot = next(login, ForgotPasswordActivity.class);
        EditText email = forgot.findViewById(R.id.email);

        // Without '@' the email fails the local check and the field shows an error.
        email.setText("ali.example.com");
        forgot.findViewById(R.id.login).performClick();
        assertEquals("Enter a valid email address", email.getError().toString());

        email.setText("ali@example.com");
        forgot.findViewById(R.id.login).performClick();
        // waitForDialog only finds android.app.AlertDialog instances, so this screen's
        // support-library dialog is read through ShadowDialog and its message view instead.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        TextView shown = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Password reset instructions have been sent to ali@example.com.", shown.getText().toString());
    }

    @Test
    public void changedPasswordIsSetOnTheServer() throws Exception {
        // The test reaches the change screen through settings, checks the mismatch error, then
        // succeeds. Logging in again with the new password shows that the server kept it.
        login("ali@example.com", "secret1");
        SettingsActivity settings = start(SettingsActivity.class, new Intent());
        settings.findViewById(R.id.changePassword).performClick();
        ChangePasswordActivity change = next(settings, ChangePasswordActivity.class);
        type(change, R.id.oldPassword, "secret1");
        type(change, R.id.newPassword, "newpass9");
        // newpass8 differs from newpass9, so the confirm field gets an error and no dialog
        // appears.
        type(change, R.id.confirmPassword, "newpass8");
        change.findViewById(R.id.change).performClick();
        assertNotNull(((EditText) change.findViewById(R.id.confirmPassword)).getError());

        type(change, R.id.confirmPassword, "newpass9");
        change.findViewById(R.id.change).performClick();
        assertEquals("Your password has been changed.", message(waitForDialog()));

        // The stored user is deleted first, so the login helper's wait for the logged-in type
        // depends on the new login.
        Data.deleteUser();
        login("ali@example.com", "newpass9");
        assertEquals("Ali Raza", Data.getUser().Name);
    }
}
