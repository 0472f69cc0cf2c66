/*
 * Tests the judges' score screens and the poet picker against the server. Helpers save a poet and
 * a SlamScore, open JudgesScoreActivity by the score's id, and add performances by picking a poet
 * and typing marks into the picker's dialog, then passing the picker's result back. The tests
 * cover the column setup dialog, what is saved on leaving, averaging and ordering, creating a poet
 * from the picker, and the top-ten list. fullName and pick are shared with CrowdVoteTest.
 */
package com.caltevan.wordnsound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.caltevan.wordnsound.data.Event;
import com.caltevan.wordnsound.data.SlamPerformance;
import com.caltevan.wordnsound.data.SlamPoet;
import com.caltevan.wordnsound.data.SlamScore;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

public class SlamTest extends AppTest {

    /**
     * A unique first name keeps the row findable by full name among poets earlier runs left on the
     * server.
     */
    static SlamPoet savePoet() throws Exception {
        SlamPoet poet = new SlamPoet();
        poet.setName(unique("Maya"));
        poet.setSurname("Verse");
        poet.save();
        return poet;
    }

    /**
     * Joined with one space. This is the exact text a poet row shows in R.id.name, and both row
     * lookups rely on it.
     */
    static String fullName(SlamPoet poet) {
        return poet.getSlamName() + " " + poet.getSurname();
    }

    /** Taps the poet's row in a pick list. */
    static void pick(PickSlamPoetActivity activity, SlamPoet poet) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        // indexOf gives -1 for a missing poet, which makes row() return no holder.
        row(list, texts(list, R.id.name).indexOf(fullName(poet))).itemView.performClick();
    }

    /**
     * A null event leaves the score unlinked, for tests that never check the event.
     */
    private static SlamScore saveScore(Event event, int judges) throws Exception {
        SlamScore score = new SlamScore();
        if (event != null)
            score.setEvent(event.getParseObject());
        score.setJudgeCount(judges);
        score.save();
        return score;
    }

    private static JudgesScoreActivity open(SlamScore score) {
        Intent intent = new Intent().putExtra("slamScoreId", score.getObjectId());
        return Robolectric.buildActivity(JudgesScoreActivity.class, intent).setup().get();
    }

    /**
     * The result is in the same order as ids. Every id must exist in the view, or findViewById
     * returns null and throws.
     */
    private static List<Boolean> shown(View row, int... ids) {
        Boolean[] shown = new Boolean[ids.length];
        for (int i = 0; i < ids.length; i++)
            shown[i] = row.findViewById(ids[i]).getVisibility() == View.VISIBLE;
        return Arrays.asList(shown);
    }

    /**
     * marks must hold six strings, in the order judge 1 to 5 and then deductions. Fewer makes the
     * loop throw.
     */
    private static void addPerformance(JudgesScoreActivity scores, SlamPoet poet, String... marks) {
        scores.findViewById(R.id.fab).performClick();
        Intent intent = shadowOf(scores).getNextStartedActivityForResult().intent;
        PickSlamPoetActivity picker = Robolectric.buildActivity(PickSlamPoetActivity.class, intent).setup().get();
        pick(picker, poet);
        shadowOf(picker).clickMenuItem(R.id.action_save);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        int[] ids = {R.id.judge_1, R.id.judge_2, R.id.judge_3, R.id.judge_4, R.id.judge_5, R.id.deductions};
        for (int i = 0; i < ids.length; i++)
            ((EditText) dialog.findViewById(ids[i])).setText(marks[i]);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Hands the result back by hand so that the score list reloads with the new performance.
        shadowOf(scores).receiveResult(intent, Activity.RESULT_OK, null);
    }

    @Test
    public void adminSetsUpTheColumnsAndSavesVisibilityAndPositionsOnLeaving() throws Exception {
        logIn(true);
        Event event = ViewEventTest.saveEvent();
        SlamScore score = saveScore(event, 5);
        SlamPoet poet = savePoet();
        JudgesScoreActivity scores = open(score);
        // Five judges' marks and a deduction of -1.
        addPerformance(scores, poet, "6", "7", "8", "9", "10", "-1");

        int[] columns = {R.id.column_1, R.id.column_2, R.id.column_3, R.id.column_4, R.id.column_5, R.id.column_d};
        scores.findViewById(R.id.header).performClick();
        AlertDialog setup = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) setup.findViewById(R.id.judge_count)).setText("");
        ((CheckBox) setup.findViewById(R.id.deductions)).setChecked(true);
        setup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Failed to save judges setup", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(true, true, true, true, true, false), shown(scores.findViewById(R.id.header), columns));

        scores.findViewById(R.id.header).performClick();
        setup = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) setup.findViewById(R.id.judge_count)).setText("3");
        ((CheckBox) setup.findViewById(R.id.deductions)).setChecked(true);
        setup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Three judges with deductions shows columns 1 to 3 and d, and hides 4 and 5.
        List<Boolean> expected = Arrays.asList(true, true, true, false, false, true);
        assertEquals(expected, shown(scores.findViewById(R.id.header), columns));
        View row = row((RecyclerView) scores.findViewById(R.id.list), 0).itemView;
        assertEquals(expected, shown(row, columns));
        // The deduction typed when adding the performance shows in the row's d column.
        assertEquals("-1", ((TextView) row.findViewById(R.id.column_d)).getText().toString());

        ((ToggleButton) scores.findViewById(R.id.toggle)).setChecked(true);
        scores.onBackPressed();
        waitUntil(scores::isFinishing);
        assertTrue(ParseQuery.getQuery("SlamScore").get(score.getObjectId()).getBoolean("visible"));
        assertTrue(ParseQuery.getQuery("Event").get(event.getObjectId()).getBoolean("judgesScoreVisible"));
        ParseObject onServer = ParseQuery.getQuery("SlamPoet").get(poet.getObjectId());
        // After one performance, the poet's top-five and king-of-the-mic counters on the server
        // are each 1.
        assertEquals(1, onServer.getInt(SlamPoet.COLUMN_TOP_5_COUNT));
        assertEquals(1, onServer.getInt(SlamPoet.COLUMN_KING_OF_THE_MIC));
    }

    @Test
    public void performancesAreAveragedOverTheJudgesAndListedHighestFirst() throws Exception {
        logIn(true);
        // Three judges and no event.
        SlamScore score = saveScore(null, 3);
        SlamPoet poet = savePoet();
        JudgesScoreActivity scores = open(score);

        scores.findViewById(R.id.fab).performClick();
        PickSlamPoetActivity picker = Robolectric.buildActivity(PickSlamPoetActivity.class,
                shadowOf(scores).getNextStartedActivityForResult().intent).setup().get();
        // Saving with nothing picked only shows the toast, and the picker stays open.
        shadowOf(picker).clickMenuItem(R.id.action_save);
        assertEquals("No selection was made", ShadowToast.getTextOfLatestToast());
        pick(picker, poet);
        shadowOf(picker).clickMenuItem(R.id.action_save);
        // Confirms the marks dialog with every field left empty.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Every score must be a number", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());

        addPerformance(scores, poet, "6", "7", "8", "0", "0", "0");
        addPerformance(scores, poet, "9", "9", "9", "0", "0", "-3");
        RecyclerView list = (RecyclerView) scores.findViewById(R.id.list);
        // Only the three judges count, and the deduction is added before dividing: (6+7+8+0)/3 =
        // 7.0 and (9+9+9-3)/3 = 8.0. The list shows the higher total first.
        assertEquals(Arrays.asList("8.0", "7.0"), texts(list, R.id.total));
        assertEquals(Arrays.asList(fullName(poet), fullName(poet)), texts(list, R.id.name));
        SlamPoet stored = SlamPoet.getEntityById(poet.getObjectId());
        assertEquals("2", stored.getSlamCount());
        // The poet's stored totals: 2 slams, and 7 + 8 = 15 points.
        assertEquals("15", stored.getTotalPoints());
        List<SlamPerformance> performances = SlamPerformance.getAllEntitiesBySlamScore(score.getParseObject());
        assertEquals(2, performances.size());
        SlamPerformance first = performances.get(0);
        // The total in the list by score matches the one loaded by id, with zero tolerance.
        assertEquals(first.getTotal(), SlamPerformance.getEntityById(first.getObjectId()).getTotal(), 0);
    }

    @Test
    public void aPoetCreatedFromThePickerIsListed() throws Exception {
        logIn(true);
        Intent intent = new Intent().putExtra("slamScoreId", saveScore(null, 3).getObjectId());
        PickSlamPoetActivity picker = Robolectric.buildActivity(PickSlamPoetActivity.class, intent).setup().get();
        picker.findViewById(R.id.fab).performClick();
        // The picker's FAB opens the create screen for a result. The test builds that screen from
        // the recorded intent.
        Intent createIntent = shadowOf(picker).getNextStartedActivityForResult().intent;
        CreateSlamPoetActivity create = Robolectric.buildActivity(CreateSlamPoetActivity.class, createIntent).setup().get();
        String name = unique("Kofi");
        ((EditText) create.findViewById(R.id.slam_poet_name)).setText(name);
        ((EditText) create.findViewById(R.id.slam_poet_surname)).setText("Rhyme");
        create.findViewById(R.id.fab).performClick();
        waitUntil(create::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());

        shadowOf(picker).receiveResult(createIntent, Activity.RESULT_OK, null);
        // After the result, the picker lists the new poet as name plus surname.
        assertTrue(texts((RecyclerView) picker.findViewById(R.id.list), R.id.name).contains(name + " Rhyme"));
        // The toolbar's home item finishes the picker.
        shadowOf(picker).clickMenuItem(android.R.id.home);
        assertTrue(picker.isFinishing());
    }

    @Test
    public void theTopTenListsTheTenPoetsWithMostPoints() throws Exception {
        // Pins eleven local poets with 1 to 11 points. The top ten must drop the one with 1 point
        // and list the rest highest first.
        for (int points = 1; points <= 11; points++) {
            ParseObject poet = ParseObject.create("SlamPoet");
            poet.put(SlamPoet.COLUMN_NAME, "Poet" + points);
            poet.put(SlamPoet.COLUMN_SURNAME, "X");
            poet.put(SlamPoet.COLUMN_TOTAL_POINTS, (double) points);
            poet.pin();
        }
        SeasonTopTenActivity activity = Robolectric.setupActivity(SeasonTopTenActivity.class);
        List<String> totals = texts((RecyclerView) activity.findViewById(R.id.list), R.id.total);
        // Points are stored as doubles but shown without decimals, for example 11.0 as "11".
        assertEquals(Arrays.asList("11", "10", "9", "8", "7", "6", "5", "4", "3", "2"), totals);
    }
}
