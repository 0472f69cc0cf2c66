package com.caltevan.wordnsound;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.ParseSession;
import com.parse.ParseTestReset;
import com.parse.ParseUser;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.Callable;

import bolts.Task;

/**
 * Base of the app's tests: they run under Robolectric against the Parse Server that
 * backend/start.sh starts, each with a fresh local datastore.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @After
    public void resetParse() {
        // Runs after every test, so the next test starts with the fresh local datastore the class
        // promises.
        ParseTestReset.reset();
    }

    /** A name no earlier run has used on the server. */
    static String unique(String prefix) {
        // Eight hex digits of a random UUID, e.g. "user-1a2b3c4d". The server keeps rows from
        // earlier runs, so names must not repeat.
        return prefix + "-" + UUID.randomUUID().toString().substring(0, 8);
    }

    /** Signs up and logs in a new user, an admin when asked. */
    static ParseUser logIn(boolean admin) throws ParseException {
        ParseUser user = new ParseUser();
        user.setUsername(unique("user"));
        // Every test user shares this password; tests log back in as an earlier user with it.
        user.setPassword("secret");
        if (admin)
            user.put("admin", true);
        user.signUp();
        return user;
    }

    /** Ends the current user's session on the server, as logging out on another phone does. */
    static void endSession() throws Exception {
        Task<ParseSession> session = ParseSession.getCurrentSessionInBackground();
        // Blocks until the session is fetched, so the delete below ends the session on the server
        // before this returns.
        session.waitForCompletion();
        session.getResult().delete();
    }

    /** Runs what is queued on the main looper. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Deadline of 20000 ms; with a 50 ms pause per round, that is about 400 checks.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Queued main-thread work runs before each check, so callbacks posted by background
            // work can change the state being checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            // Checked after the condition, so a condition that holds on the last round still
            // passes.
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(50);
        }
    }

    /** The list's row at a position, laid out as on the screen. */
    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // Robolectric draws nothing, so rows exist only after this scroll and an explicit measure
        // and layout at a fixed 1080x1920 screen.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Returns null for a position that laid out no row.
        return list.findViewHolderForAdapterPosition(position);
    }

    /** What each row of the list shows in the view with this id (null for rows without it). */
    static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // A position must be below the adapter's count, or row() yields no holder.
            TextView view = (TextView) row(list, i).itemView.findViewById(id);
            texts.add(view == null ? null : view.getText().toString());
        }
        return texts;
    }

    /** Whether each row of the list shows the view with this id. */
    static List<Boolean> visible(RecyclerView list, int id) {
        List<Boolean> visible = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            visible.add(row(list, i).itemView.findViewById(id).getVisibility() == View.VISIBLE);
        return visible;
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
            // "\\A" reads the whole body as one token. The regex keeps only the objectId, e.g.
            // {"objectId":"ab12","createdAt":...} gives "ab12". A body without one is returned
            // whole.
            return in.useDelimiter("\\A").next().replaceAll(".*\"objectId\":\"([^\"]+)\".*", "$1");
        }
    }
}
