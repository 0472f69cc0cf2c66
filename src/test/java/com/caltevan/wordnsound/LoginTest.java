/*
 * Tests LoginActivity against the server. The fill helper starts the screen and types the
 * credentials. One test signs up a new name and then logs in with it after logging out. The other
 * checks that a wrong password leaves the screen open and shows the server's error text as a
 * toast.
 */
package com.caltevan.wordnsound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.EditText;

import com.caltevan.wordnsound.user.LoginActivity;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

    /**
     * Creating the activity runs it through setup before the fields are filled.
     */
    private static LoginActivity fill(String username, String password) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        return login;
    }

    @Test
    public void signUpThenLogIn() throws Exception {
        String username = unique("poet");
        LoginActivity signUp = fill(username, "secret");
        signUp.findViewById(R.id.sign_up).performClick();
        // Sign-up runs in the background, so the test waits for the activity to finish and then
        // checks for RESULT_OK.
        waitUntil(signUp::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());
        assertEquals(username, ParseUser.getCurrentUser().getUsername());

        ParseUser.logOut();
        LoginActivity login = fill(username, "secret");
        login.findViewById(R.id.login).performClick();
        waitUntil(login::isFinishing);
        // The login screen made this user current again.
        assertEquals(username, ParseUser.getCurrentUser().getUsername());
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheServersMessage() throws Exception {
        String username = logIn(false).getUsername();
        ParseUser.logOut();
        LoginActivity login = fill(username, "wrong");
        login.findViewById(R.id.login).performClick();
        // Waits for any toast to appear, then checks that its text is the server's error message.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid username/password.", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }
}
