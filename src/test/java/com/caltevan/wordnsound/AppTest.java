package com.caltevan.wordnsound;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.parse.ParseException;
import com.parse.ParseTestReset;
import com.parse.ParseUser;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Base of the app's tests: they run under Robolectric against the Parse Server that
 * backend/start.sh starts, each with a fresh local datastore.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @After
    public void resetParse() {
        ParseTestReset.reset();
    }

    /** A name no earlier run has used on the server. */
    static String unique(String prefix) {
        return prefix + "-" + UUID.randomUUID().toString().substring(0, 8);
    }

    /** Signs up and logs in a new user, an admin when asked. */
    static ParseUser logIn(boolean admin) throws ParseException {
        ParseUser user = new ParseUser();
        user.setUsername(unique("user"));
        user.setPassword("secret");
        if (admin)
            user.put("admin", true);
        user.signUp();
        return user;
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(50);
        }
    }

    /** Saves a row as another client would, through the server's REST API; returns its id. */
    static String restCreate(String className, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(
                "http://127.0.0.1:1337/parse/classes/" + className).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("X-Parse-Application-Id", "wordnsound");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next().replaceAll(".*\"objectId\":\"([^\"]+)\".*", "$1");
        }
    }
}
