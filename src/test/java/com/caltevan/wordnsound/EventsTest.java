/*
 * Tests the events page and the event-creation screen. Events are pinned only locally to check the
 * list's order and its per-row buttons, while pull-to-refresh and the create flow go through the
 * server. The create tests drive the date and time picker dialogs and read the saved Event back
 * from the local store. One test ends the server session so that the first save fails, then logs
 * in again to check that a retry and a double tap store exactly one event.
 */
package com.caltevan.wordnsound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.caltevan.wordnsound.data.Event;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class EventsTest extends AppTest {

    /**
     * Pins to the local store only, without saving to the server, so the list shows the event
     * before any sync.
     */
    private static Event pinEvent(String name, Calendar start, boolean crowdVote, boolean judges) throws Exception {
        Event event = new Event();
        event.setName(name);
        event.setStartDate(start.getTime());
        event.setCrowdVoteVisible(crowdVote);
        event.setJudgesScoreVisible(judges);
        event.getParseObject().pin();
        return event;
    }

    /**
     * Searches the locally stored events by exact name and throws AssertionError when none
     * matches.
     */
    private static Event find(String name) {
        for (Event event : Event.getAllEntities())
            if (name.equals(event.getEventName()))
                return event;
        throw new AssertionError(name + " not stored");
    }

    /**
     * Page 0 of the pager is the events fragment. Its view is read directly from the adapter's
     * item.
     */
    private static View eventsPage(MainActivity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        return ((ScreenPagerAdapter) pager.getAdapter()).getItem(0).getView();
    }

    @Test
    public void eventsAreListedByStartAndPullToRefreshBringsServerEvents() throws Exception {
        // Calendar months count from zero, so 4 is May. "Later" is pinned first but is expected
        // second, which shows the list sorts by start date rather than by insertion.
        pinEvent("Later", new GregorianCalendar(2030, 4, 2), false, false);
        pinEvent("Sooner", new GregorianCalendar(2030, 4, 1), false, false);
        View page = eventsPage(Robolectric.setupActivity(MainActivity.class));
        RecyclerView list = (RecyclerView) page.findViewById(R.id.list);
        assertEquals(Arrays.asList("Sooner", "Later"), texts(list, R.id.name));

        String name = unique("Server event");
        // The event exists only on the server, so it can appear in the list only through the
        // refresh.
        restCreate("Event", "{\"name\":\"" + name + "\"}");
        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) page.findViewById(R.id.refresh_container);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        waitUntil(() -> !refresh.isRefreshing());
        assertTrue(texts(list, R.id.name).contains(name));
    }

    @Test
    public void rowButtonsFollowTheEventsFlagsAndOnlyAdminsGetTheAddButton() throws Exception {
        pinEvent("Vote only", new GregorianCalendar(2030, 4, 1), true, false);
        pinEvent("Scores only", new GregorianCalendar(2030, 4, 2), false, true);
        View page = eventsPage(Robolectric.setupActivity(MainActivity.class));
        RecyclerView list = (RecyclerView) page.findViewById(R.id.list);
        // Rows come in start order: "Vote only" on 1 May, then "Scores only" on 2 May.
        assertEquals(Arrays.asList(true, false), visible(list, R.id.crowd_vote));
        assertEquals(Arrays.asList(false, true), visible(list, R.id.judges_scores));
        // No user is logged in during this test.
        assertEquals(View.GONE, page.findViewById(R.id.fab).getVisibility());
    }

    @Test
    public void adminCreatesAnEventAndAnEndBeforeTheStartIsRefused() throws Exception {
        logIn(true);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        View page = eventsPage(main);
        page.findViewById(R.id.fab).performClick();
        // The picker of start date and time is not launched by Robolectric, so CreateEventActivity
        // is built from the recorded intent.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        CreateEventActivity create = Robolectric.buildActivity(CreateEventActivity.class, intent).setup().get();

        String name = unique("Slam night");
        ((EditText) create.findViewById(R.id.event_name)).setText(name);
        ((EditText) create.findViewById(R.id.event_location)).setText("Town hall");
        create.findViewById(R.id.event_start_date).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 0 is January, giving "15/01/2031". The end date button is expected to copy the
        // chosen start date.
        datePicker.updateDate(2031, 0, 15);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("15/01/2031", ((Button) create.findViewById(R.id.event_start_date)).getText().toString());
        assertEquals("15/01/2031", ((Button) create.findViewById(R.id.event_end_date)).getText().toString());

        create.findViewById(R.id.event_start_time).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(20, 0);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("20:00", ((Button) create.findViewById(R.id.event_start_time)).getText().toString());
        // Choosing a start of 20:00 moves the end to one hour later, 21:00.
        assertEquals("21:00", ((Button) create.findViewById(R.id.event_end_time)).getText().toString());

        create.findViewById(R.id.event_end_time).performClick();
        // The wait is for a dialog object other than the start-time picker, because a type check
        // alone would match the old dialog at once.
        waitUntil(() -> ShadowDialog.getLatestDialog() != timePicker);
        TimePickerDialog endPicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        endPicker.updateTime(19, 0);
        endPicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Can't set end time before start time...", ShadowToast.getTextOfLatestToast());
        // The 19:00 end is refused, so the end stays at the 21:00 set earlier.
        assertEquals("21:00", ((Button) create.findViewById(R.id.event_end_time)).getText().toString());

        create.findViewById(R.id.fab).performClick();
        waitUntil(create::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        Event saved = find(name);
        // The same pattern as the buttons, so the stored dates compare directly with what the
        // screen showed.
        DateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        assertEquals("15/01/2031 20:00", format.format(saved.getStartDate()));
        assertEquals("15/01/2031 21:00", format.format(saved.getEndDate()));

        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        assertTrue(texts((RecyclerView) page.findViewById(R.id.list), R.id.name).contains(name));
    }

    @Test
    public void theDefaultEndIsAnHourAfterTheDefaultStart() throws Exception {
        logIn(true);
        CreateEventActivity create = Robolectric.setupActivity(CreateEventActivity.class);
        String name = unique("Open mic");
        ((EditText) create.findViewById(R.id.event_name)).setText(name);
        create.findViewById(R.id.fab).performClick();
        waitUntil(create::isFinishing);
        Event saved = find(name);
        // 3,600,000 ms is one hour, even when neither date nor time was touched.
        assertEquals(3600000, saved.getEndDate().getTime() - saved.getStartDate().getTime());
    }

    @Test
    public void aFailedSaveCanBeRetriedAndADoubleTapSavesOnce() throws Exception {
        logIn(true);
        CreateEventActivity create = Robolectric.setupActivity(CreateEventActivity.class);
        String name = unique("Poetry jam");
        ((EditText) create.findViewById(R.id.event_name)).setText(name);
        // The server session ends while the app still holds the user locally, so this save is
        // expected to fail.
        endSession();
        create.findViewById(R.id.fab).performClick();
        waitUntil(() -> "Failed to save event...".equals(ShadowToast.getTextOfLatestToast()));
        // Whatever dialog the save put up has been closed, and the screen stays open for a retry.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(create.isFinishing());

        ParseUser.logOut();
        // A new admin gives a valid session for the retry.
        logIn(true);
        create.findViewById(R.id.fab).performClick();
        // Only the dialog's transaction runs between the taps, so the first save can't end first.
        create.getFragmentManager().executePendingTransactions();
        create.findViewById(R.id.fab).performClick();
        waitUntil(create::isFinishing);
        // The count is asked of the server, so exactly one stored event proves the second tap
        // saved nothing more.
        assertEquals(1, ParseQuery.getQuery("Event").whereEqualTo("name", name).count());
    }
}
