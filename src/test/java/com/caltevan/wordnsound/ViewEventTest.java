/*
 * Robolectric tests for the event screen, run against a Parse backend. Each test saves an event
 * through the helpers here, opens ViewEventActivity with the event's objectId as the "eventId"
 * extra, and reads the RecyclerView that lists it. The assertions rely on a fixed list layout: a
 * header row at position 0 with the event details and the judges and crowd buttons, then one row
 * per comment in save order, then a footer with the comment box and send button. So an event with
 * n comments has n + 2 rows. Comments are seeded either through the SDK or over REST, and the
 * tests check both what the screen shows and what the server stores.
 */
package com.caltevan.wordnsound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.caltevan.wordnsound.data.CrowdVote;
import com.caltevan.wordnsound.data.Event;
import com.caltevan.wordnsound.data.EventComment;
import com.caltevan.wordnsound.data.SlamScore;
import com.caltevan.wordnsound.user.LoginActivity;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;

public class ViewEventTest extends AppTest {

    /**
     * Each call saves a new event, so a test that calls it twice gets two separate objectIds. The
     * end date is 7,200,000 ms, two hours, after the start.
     */
    static Event saveEvent() throws Exception {
        Event event = new Event();
        event.setName(unique("Slam night"));
        event.setDescription("Open mic and slam");
        event.setLocation("Town hall");
        event.setStartDate(new Date(1900000000000L));
        event.setEndDate(new Date(1900007200000L));
        event.save();
        return event;
    }

    /**
     * setup() drives the activity through create, start, resume and visible, so the list is laid
     * out before the caller reads it. The screen finds the event only by the "eventId" extra, so
     * the event must already be saved.
     */
    static ViewEventActivity open(Event event) {
        Intent intent = new Intent().putExtra("eventId", event.getObjectId());
        return Robolectric.buildActivity(ViewEventActivity.class, intent).setup().get();
    }

    static RecyclerView list(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.list);
    }

    /**
     * Saves the comment with this client's SDK, pointing it at the event's underlying ParseObject.
     */
    private static void comment(Event event, String text) throws Exception {
        EventComment comment = new EventComment();
        comment.setEvent(event.getParseObject());
        comment.setComment(text);
        comment.save();
    }

    /** Posts a comment as another client would. */
    private static void restComment(Event event, String text) throws Exception {
        // The text is spliced into the JSON without escaping, so callers pass text with no quotes
        // or backslashes. The event is referenced as a Parse Pointer by its objectId.
        restCreate("EventComment", "{\"comment\":\"" + text + "\",\"event\":{\"__type\":\"Pointer\","
                + "\"className\":\"Event\",\"objectId\":\"" + event.getObjectId() + "\"}}");
    }

    @Test
    public void anEventOpensWithItsDetailsAndComments() throws Exception {
        Event event = saveEvent();
        comment(event, "First!");
        // A comment another client posted comes in from the server when the screen opens.
        restComment(event, "Great night");
        ViewEventActivity activity = open(event);
        assertEquals(event.getEventName(), activity.getTitle().toString());
        View header = row(list(activity), 0).itemView;
        assertEquals("Open mic and slam", ((TextView) header.findViewById(R.id.event_description)).getText().toString());
        assertEquals("Town hall", ((TextView) header.findViewById(R.id.event_location)).getText().toString());
        // Two comments plus the header and footer give 4 rows, so this waits until both comments,
        // including the one posted over REST, are in the list.
        waitUntil(() -> list(activity).getAdapter().getItemCount() == 4);
        // subList(1, 3) skips the header at 0 and the footer at 3. The expected order shows
        // comments appear in the order they were saved.
        assertEquals(Arrays.asList("First!", "Great night"), texts(list(activity), R.id.comment_text).subList(1, 3));
    }

    @Test
    public void openingOneEventKeepsTheNewCommentsOfAnother() throws Exception {
        Event first = saveEvent();
        Event second = saveEvent();
        restComment(first, "On the first");
        restComment(second, "On the second");
        // The second event's screen is opened first, and the first screen must still show its own
        // comment afterwards rather than losing it to the earlier load.
        ViewEventActivity secondScreen = open(second);
        // 3 rows here means header, one comment, footer.
        waitUntil(() -> list(secondScreen).getAdapter().getItemCount() == 3);
        ViewEventActivity firstScreen = open(first);
        waitUntil(() -> list(firstScreen).getAdapter().getItemCount() == 3);
        assertEquals("On the first", texts(list(firstScreen), R.id.comment_text).get(1));
    }

    @Test
    public void commentingStoresTheCommentsOthersPostedBefore() throws Exception {
        Event event = saveEvent();
        // The REST comment is saved before the SDK one, and the assertion expects that order, so
        // both stored comments must come back whichever client posted them.
        restComment(event, "From another phone");
        comment(event, "Mine");
        assertEquals(Arrays.asList("From another phone", "Mine"),
                texts(list(open(event)), R.id.comment_text).subList(1, 3));
    }

    @Test
    public void adminEditsTheEvent() throws Exception {
        // In the admin case the edit menu item is offered, which the click below depends on.
        logIn(true);
        Event event = saveEvent();
        ViewEventActivity view = open(event);
        shadowOf(view).clickMenuItem(R.id.action_edit);
        // The edit screen is started for a result. Its intent must carry enough to load the same
        // event, as the prefilled name check confirms.
        Intent intent = shadowOf(view).getNextStartedActivityForResult().intent;
        EditEventActivity edit = Robolectric.buildActivity(EditEventActivity.class, intent).setup().get();
        EditText name = (EditText) edit.findViewById(R.id.event_name);
        assertEquals(event.getEventName(), name.getText().toString());
        String newName = unique("Grand slam");
        name.setText(newName);
        ((EditText) edit.findViewById(R.id.event_location)).setText("Library");
        // With the session ended, the save must fail. The test expects the failure toast and that
        // the latest dialog is no longer showing, so the screen is not left blocked.
        endSession();
        edit.findViewById(R.id.fab).performClick();
        waitUntil(() -> "Failed to save event...".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Logging in again gives a working session, and the same edit screen is reused with its
        // typed values, so a retry after a failure must still save.
        ParseUser.logOut();
        logIn(true);
        edit.findViewById(R.id.fab).performClick();
        waitUntil(edit::isFinishing);

        // Robolectric does not hand the edit screen's result back by itself, so RESULT_OK is fed
        // in here. The event screen must then update its title and header from it.
        shadowOf(view).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals(newName, view.getTitle().toString());
        assertEquals("Library", ((TextView) row(list(view), 0).itemView
                .findViewById(R.id.event_location)).getText().toString());
        // Reads the stored object directly to confirm the edit reached the server and not only the
        // screen.
        ParseObject onServer = ParseQuery.getQuery("Event").get(event.getObjectId());
        assertEquals(newName, onServer.getString("name"));
        assertEquals("Library", onServer.getString("location"));
    }

    @Test
    public void aLoggedInUserCommentsAndAnEmptyCommentIsRefused() throws Exception {
        logIn(false);
        Event event = saveEvent();
        ViewEventActivity activity = open(event);
        // With no comments, row 1 is the footer holding the comment box and the send button.
        RecyclerView.ViewHolder footer = row(list(activity), 1);
        EditText box = (EditText) footer.itemView.findViewById(R.id.comment_text);
        // The click with an empty box must be refused. The count check at the end shows that no
        // empty comment was stored.
        footer.itemView.findViewById(R.id.send_comment).performClick();
        assertEquals("Comment can't be empty", ShadowToast.getTextOfLatestToast());

        box.setText("What a night");
        footer.itemView.findViewById(R.id.send_comment).performClick();
        // 3 rows means the new comment now sits between the header and the footer.
        waitUntil(() -> list(activity).getAdapter().getItemCount() == 3);
        assertEquals("What a night", texts(list(activity), R.id.comment_text).get(1));
        assertEquals(1, ParseQuery.getQuery("EventComment").whereEqualTo("event", event.getParseObject()).count());
    }

    @Test
    public void anAnonymousUserIsSentToLogInToComment() throws Exception {
        // No logIn here, so the send click must open LoginActivity instead of posting the comment.
        ViewEventActivity activity = open(saveEvent());
        RecyclerView.ViewHolder footer = row(list(activity), 1);
        ((EditText) footer.itemView.findViewById(R.id.comment_text)).setText("Hello");
        footer.itemView.findViewById(R.id.send_comment).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adminIsOfferedToCreateTheJudgesScoreAndTheCrowdVote() throws Exception {
        logIn(true);
        Event event = saveEvent();
        ViewEventActivity activity = open(event);
        View header = row(list(activity), 0).itemView;
        // No SlamScore has been saved for this event, so clicking shows a dialog, and accepting it
        // must create one linked to the event.
        header.findViewById(R.id.judges_scores).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent scores = shadowOf(activity).getNextStartedActivity();
        // The started intent must carry the objectId of the SlamScore now found by this event.
        assertEquals(SlamScore.getSlamByEvent(event.getParseObject()).getObjectId(), scores.getStringExtra("slamScoreId"));

        // Same flow for the crowd vote, whose intent carries crowdVoteId instead.
        header.findViewById(R.id.crowd_vote).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent vote = shadowOf(activity).getNextStartedActivity();
        assertEquals(CrowdVote.getCrowdVoteByEvent(event.getParseObject()).getObjectId(), vote.getStringExtra("crowdVoteId"));
    }

    @Test
    public void otherUsersSeeTheJudgesAndCrowdVoteButtonsOnlyWhenVisible() throws Exception {
        Event event = saveEvent();
        // The SlamScore is saved without setVisible while the CrowdVote is made visible, so only
        // the crowd button should show.
        SlamScore hidden = new SlamScore();
        hidden.setEvent(event.getParseObject());
        hidden.save();
        CrowdVote shown = new CrowdVote();
        shown.setEvent(event.getParseObject());
        shown.setVisible(true);
        shown.save();
        // The current user has no objectId, so the screen opens for a user without a saved account
        // rather than as the admin.
        assertNull(ParseUser.getCurrentUser().getObjectId());
        View header = row(list(open(event)), 0).itemView;
        assertEquals(View.GONE, header.findViewById(R.id.judges_scores).getVisibility());
        assertEquals(View.VISIBLE, header.findViewById(R.id.crowd_vote).getVisibility());
        assertNotNull(header);
    }
}
