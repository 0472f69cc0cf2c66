/*
 * Lets the user choose a poet from every stored SlamPoet and attach them to a slam score as a
 * performance with judges' scores, or to a crowd vote as a candidate. The mode depends on whether
 * the intent carries the CrowdVoteActivity.ARG_CROWD_VOTE extra, and entityId holds the matching
 * score or crowd-vote id. The floating button opens CreateSlamPoetActivity, and a RESULT_OK from
 * it reloads the poet list. The Save menu item reads the adapter's selection, asks for scores or
 * confirmation in a dialog, saves the new record and finishes with RESULT_OK.
 */
package com.caltevan.wordnsound;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.caltevan.wordnsound.data.CrowdVote;
import com.caltevan.wordnsound.data.SlamPerformance;
import com.caltevan.wordnsound.data.SlamPoet;
import com.caltevan.wordnsound.data.SlamScore;
import com.caltevan.wordnsound.data.VoteCandidate;
import com.parse.ParseException;

public class PickSlamPoetActivity extends AppCompatActivity {
    /**
     * Request code for creating a poet; onActivityResult checks it before reloading the list.
     */
    private static final int REQUEST_ADD_SLAM_POET = 1;
    private SlamPoetAdapter mSlamPoetAdapter;
    /**
     * Holds the slam score id in judges mode and the crowd-vote id in vote mode.
     */
    private String entityId;
    /**
     * True when launched for a crowd vote; set once in onCreate.
     */
    private boolean slamVote = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_slam_poet);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The screen needs at least one of the two id extras.
        if (!getIntent().hasExtra(JudgesScoreActivity.ARG_SLAM_SCORE_ID)
                && !getIntent().hasExtra(CrowdVoteActivity.ARG_CROWD_VOTE_ID)) {
            Toast.makeText(PickSlamPoetActivity.this, "Failed to load slam scores", Toast.LENGTH_SHORT).show();
            finish();
        }
        // The mode is keyed on ARG_CROWD_VOTE, but the id is read from ARG_CROWD_VOTE_ID, so a
        // crowd-vote caller must set both. Without ARG_CROWD_VOTE the slam score id is used.
        slamVote = getIntent().hasExtra(CrowdVoteActivity.ARG_CROWD_VOTE);
        if (!slamVote) {
            entityId = getIntent().getStringExtra(JudgesScoreActivity.ARG_SLAM_SCORE_ID);
        } else {
            entityId = getIntent().getStringExtra(CrowdVoteActivity.ARG_CROWD_VOTE_ID);
        }

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PickSlamPoetActivity.this, CreateSlamPoetActivity.class);
                startActivityForResult(intent, REQUEST_ADD_SLAM_POET);
            }
        });

        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView listView = (RecyclerView) findViewById(R.id.list);
        listView.setLayoutManager(new LinearLayoutManager(this));

        // The adapter gets every poet, the entity id and this activity; getSelectedSlamPoet later
        // reports the user's pick.
        mSlamPoetAdapter = new SlamPoetAdapter(SlamPoet.getAllEntities(), entityId, this);
        listView.setAdapter(mSlamPoetAdapter);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_pick_slam_poet, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        // Handle item selection
        int id = item.getItemId();
        if (id == R.id.action_save) {
            // With no poet selected, no dialog opens and a toast says so.
            final SlamPoet selected = mSlamPoetAdapter.getSelectedSlamPoet();
            if (selected != null) {
                if (!slamVote) {
                    LayoutInflater inflater = LayoutInflater.from(PickSlamPoetActivity.this);
                    final View dialogView = inflater.inflate(R.layout.dialog_slam_performance_input, null);

                    // The five judge fields map in order to audience reaction, writing,
                    // performance, subject matter and judge 5.
                    final EditText audienceReaction = (EditText) dialogView.findViewById(R.id.judge_1);
                    final EditText writing = (EditText) dialogView.findViewById(R.id.judge_2);
                    final EditText performance = (EditText) dialogView.findViewById(R.id.judge_3);
                    final EditText subjectMatter = (EditText) dialogView.findViewById(R.id.judge_4);
                    final EditText judge5 = (EditText) dialogView.findViewById(R.id.judge_5);
                    final EditText deductions = (EditText) dialogView.findViewById(R.id.deductions);

                    AlertDialog.Builder builder = new AlertDialog.Builder(PickSlamPoetActivity.this);
                    builder.setTitle("Judges scores...");
                    builder.setView(dialogView);
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton("Save", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SlamPerformance slamPerformance = new SlamPerformance();
                            slamPerformance.setSlamPoet(selected.getParseObject());
                            // The score is looked up again by id at save time to link the new
                            // performance to it.
                            slamPerformance.setSlamScore(SlamScore.getEntityById(entityId).getParseObject());

                            // Every field must hold a number, including judge 5 and deductions
                            // even when those columns are hidden; otherwise nothing is saved.
                            try {
                                slamPerformance.setAudienceReaction(Double.parseDouble(audienceReaction.getText().toString()));
                                slamPerformance.setWriting(Double.parseDouble(writing.getText().toString()));
                                slamPerformance.setPerformance(Double.parseDouble(performance.getText().toString()));
                                slamPerformance.setSubjectMatter(Double.parseDouble(subjectMatter.getText().toString()));
                                slamPerformance.setJudge5(Double.parseDouble(judge5.getText().toString()));
                                slamPerformance.setDeduction(Double.parseDouble(deductions.getText().toString()));
                            } catch (NumberFormatException e) {
                                // Builder buttons dismiss the dialog when clicked, so after this
                                // toast the user must press Save again and re-enter the scores.
                                Toast.makeText(PickSlamPoetActivity.this, "Every score must be a number", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            try {
                                slamPerformance.save();
                                // RESULT_OK tells JudgesScoreActivity to reload its performance
                                // list; on a failed save the dialog closes with a toast and the
                                // activity stays open without a result.
                                setResult(RESULT_OK);
                                finish();
                            } catch (ParseException e) {
                                e.printStackTrace();
                                Toast.makeText(PickSlamPoetActivity.this, "Failed to save performance", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    // Back and outside touches cannot close the dialog; only Cancel or Save end
                    // it.
                    builder.setCancelable(false);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PickSlamPoetActivity.this);
                    builder.setTitle("Poet will be running for crowd favourite");
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton("Save", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            VoteCandidate voteCandidate = new VoteCandidate();
                            voteCandidate.setSlamPoet(selected.getParseObject());
                            // Links the chosen poet to the crowd vote named by entityId; this mode
                            // asks for no scores.
                            voteCandidate.setCrowdVote(CrowdVote.getEntityById(entityId).getParseObject());
                            try {
                                voteCandidate.save();
                                // RESULT_OK reports success to the caller; on a failed save the
                                // activity stays open and shows a toast.
                                setResult(RESULT_OK);
                                finish();
                            } catch (ParseException e) {
                                e.printStackTrace();
                                Toast.makeText(PickSlamPoetActivity.this, "Failed to save candidate", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    builder.setCancelable(false);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            } else {
                Toast.makeText(this, "No selection was made", Toast.LENGTH_SHORT).show();
            }
            // The Save item counts as handled even when nothing was selected or the dialog is
            // later cancelled.
            returnValue = true;
        } else if (id == android.R.id.home) {
            // Up finishes without setting a result, so the caller receives the pick as cancelled.
            finish();
            returnValue = true;
        } else {
            returnValue = super.onOptionsItemSelected(item);
        }

        return returnValue;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("SlamDebug", "The stuff " + requestCode + "-" + resultCode);
        // Only a poet created with RESULT_OK triggers a reload.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_ADD_SLAM_POET:
                    Log.d("SlamDebug", "Swaping data...");
                    // Reloads the full poet list so the newly created poet appears.
                    mSlamPoetAdapter.swapData(SlamPoet.getAllEntities());
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
