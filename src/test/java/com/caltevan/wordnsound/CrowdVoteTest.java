/*
 * Drives the crowd-vote screen against the server. Helpers save a CrowdVote tied to a new event,
 * attach poets to it as VoteCandidates, open CrowdVoteActivity by the vote's object id and work
 * its rows through the rating dialog. The first test runs three users in turn, two voters and then
 * the admin who unchecks open_vote, and checks that closing sums the ratings and lists the poets
 * highest first. The second test adds a candidate through PickSlamPoetActivity and hands its
 * result back to the vote screen.
 */
package com.caltevan.wordnsound;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ToggleButton;

import com.caltevan.wordnsound.data.CrowdVote;
import com.caltevan.wordnsound.data.SlamPoet;
import com.caltevan.wordnsound.data.VoteCandidate;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CrowdVoteTest extends AppTest {

    /**
     * Both flags are set before the single save, so the vote reaches the server already visible
     * and open for the voting users that follow.
     */
    private static CrowdVote saveVote() throws Exception {
        CrowdVote vote = new CrowdVote();
        vote.setEvent(ViewEventTest.saveEvent().getParseObject());
        vote.setVisible(true);
        vote.setVoteOpen(true);
        vote.save();
        return vote;
    }

    private static void saveCandidate(CrowdVote vote, SlamPoet poet) throws Exception {
        VoteCandidate candidate = new VoteCandidate();
        candidate.setSlamPoet(poet.getParseObject());
        candidate.setCrowdVote(vote.getParseObject());
        candidate.save();
    }

    private static CrowdVoteActivity open(CrowdVote vote) {
        Intent intent = new Intent().putExtra("crowdVoteId", vote.getObjectId());
        return Robolectric.buildActivity(CrowdVoteActivity.class, intent).setup().get();
    }

    private static RecyclerView list(CrowdVoteActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.list);
    }

    /** What the rows show beside each poet's name, in the poets' order. */
    private static List<String> votes(CrowdVoteActivity activity, SlamPoet... poets) {
        // Rows are matched by name text, so the result follows the order of the poets passed in,
        // whatever order the list shows them in. A missing poet gives indexOf -1, and get(-1)
        // throws.
        List<String> names = texts(list(activity), R.id.name);
        List<String> votes = texts(list(activity), R.id.votes);
        List<String> shown = new ArrayList<>();
        for (SlamPoet poet : poets)
            shown.add(votes.get(names.indexOf(SlamTest.fullName(poet))));
        return shown;
    }

    private static void rate(CrowdVoteActivity activity, SlamPoet poet, int rating) {
        // Clicking the votes view opens a list dialog whose item index is the rating minus one, so
        // a rating of 5 clicks item 4. idle() then runs what the click posted to the main looper.
        int position = texts(list(activity), R.id.name).indexOf(SlamTest.fullName(poet));
        row(list(activity), position).itemView.findViewById(R.id.votes).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(rating - 1);
        idle();
    }

    private static void leave(CrowdVoteActivity activity) throws Exception {
        // Leaving can take more than one pass of the looper, so waitUntil keeps running it until
        // the activity is finishing or 20 seconds pass.
        activity.onBackPressed();
        waitUntil(activity::isFinishing);
    }

    @Test
    public void ratingsAreSummedWhenTheAdminClosesTheVote() throws Exception {
        String admin = logIn(true).getUsername();
        CrowdVote vote = saveVote();
        SlamPoet first = SlamTest.savePoet();
        SlamPoet second = SlamTest.savePoet();
        saveCandidate(vote, first);
        saveCandidate(vote, second);

        logIn(false);
        CrowdVoteActivity voting = open(vote);
        // A non-admin voter sees none of the admin controls.
        for (int id : new int[]{R.id.toggle, R.id.open_vote, R.id.fab})
            assertEquals(View.GONE, voting.findViewById(id).getVisibility());
        rate(voting, first, 5);
        rate(voting, second, 3);
        assertEquals(Arrays.asList("5", "3"), votes(voting, first, second));
        // Each rating goes to one poet: giving 5 to the second poet takes it from the first.
        rate(voting, second, 5);
        // The first poet's rating is taken away and its votes view shows an empty string, not "0".
        assertEquals(Arrays.asList("", "5"), votes(voting, first, second));
        leave(voting);
        assertEquals("Rate 5 poets", ShadowToast.getTextOfLatestToast());

        logIn(false);
        CrowdVoteActivity other = open(vote);
        rate(other, first, 4);
        leave(other);

        // The shared password comes from logIn, which gives every user "secret".
        ParseUser.logIn(admin, "secret");
        CrowdVoteActivity closing = open(vote);
        ((ToggleButton) closing.findViewById(R.id.open_vote)).setChecked(false);
        // With the vote just closed, both rows show "0", while the voters' ratings are being
        // summed.
        assertEquals(Arrays.asList("0", "0"), votes(closing, first, second));
        leave(closing);

        CrowdVoteActivity results = open(vote);
        // Summed: the first voter ended with 5 on the second poet and nothing on the first, and
        // the other voter gave the first poet 4. That makes 5 against 4, so the second poet is
        // listed first.
        assertEquals(Arrays.asList(SlamTest.fullName(second), SlamTest.fullName(first)), texts(list(results), R.id.name));
        assertEquals(Arrays.asList("5", "4"), texts(list(results), R.id.votes));
    }

    @Test
    public void adminAddsACandidateThroughThePicker() throws Exception {
        logIn(true);
        CrowdVote vote = saveVote();
        SlamPoet poet = SlamTest.savePoet();
        CrowdVoteActivity activity = open(vote);
        activity.findViewById(R.id.fab).performClick();
        // Robolectric records the start of the picker but does not launch it, so the test builds
        // the picker from that intent.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        PickSlamPoetActivity picker = Robolectric.buildActivity(PickSlamPoetActivity.class, intent).setup().get();
        SlamTest.pick(picker, poet);
        shadowOf(picker).clickMenuItem(R.id.action_save);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirms the pick. idle() lets the picker save the candidate and set its result.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // The result goes back by hand with no data intent. The vote screen then lists the picked
        // poet as its only row.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList(SlamTest.fullName(poet)), texts(list(activity), R.id.name));
    }
}
