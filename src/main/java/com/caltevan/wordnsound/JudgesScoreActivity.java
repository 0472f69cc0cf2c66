/*
 * Shows a slam score's performances as a list under a header of up to five judge columns and a
 * deductions column, for the SlamScore whose id arrives in the intent. Admin users can tap the
 * header to change the judge count and deductions. They can also add a performance through
 * PickSlamPoetActivity, which reloads the list when it returns RESULT_OK, and flip whether the
 * score is visible. Back and Up both go through saveScores, which stores the visibility change and
 * the adapter's poet positions on a background thread and then finishes. columnSpace must run
 * whenever the score's setup changes, so the header matches it.
 */
package com.caltevan.wordnsound;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.caltevan.wordnsound.data.Event;
import com.caltevan.wordnsound.data.SlamPerformance;
import com.caltevan.wordnsound.data.SlamScore;
import com.caltevan.wordnsound.util.PendingDialog;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseException;
import com.parse.ParseUser;

public class JudgesScoreActivity extends AppCompatActivity {
    /**
     * Request code for the add-performance screen; onActivityResult matches it to know the list
     * must be reloaded.
     */
    private static final int REQUEST_ADD_SLAM_PERFORMANCE = 1;

    public static final String ARG_SLAM_SCORE = "slamScore";
    /**
     * Intent extra key for the SlamScore id; PickSlamPoetActivity reads the same key to know which
     * score a new performance belongs to.
     */
    public static final String ARG_SLAM_SCORE_ID = "slamScoreId";

    private ToggleButton visibleToggle;
    private String slamScoreId;
    /**
     * Progress dialog shown while saveScores works in the background, dismissed just before the
     * activity finishes.
     */
    private PendingDialog wait = new PendingDialog();
    private SlamPerformanceAdapter mSlamPerformanceAdapter;
    private SlamScore mSlamScore;
    private LinearLayout headerView;
    /**
     * Header cells for judges one to five, filled in order in onCreate; columnSpace shows only the
     * first judge-count of them.
     */
    private View[] columns = new View[5];
    /**
     * Header cell for deductions, shown only when the score uses deductions.
     */
    private View columnD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_slam_score);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (!getIntent().hasExtra(ARG_SLAM_SCORE_ID)) {
            Toast.makeText(getApplicationContext(), "Failed to load slam scores", Toast.LENGTH_SHORT).show();
            finish();
        }
        slamScoreId = getIntent().getStringExtra(ARG_SLAM_SCORE_ID);
        // Every later step reads this SlamScore, including the column layout, the toggle state and
        // the adapter.
        mSlamScore = SlamScore.getEntityById(slamScoreId);

        headerView = (LinearLayout) findViewById(R.id.header);
        columns[0] = findViewById(R.id.column_1);
        columns[1] = findViewById(R.id.column_2);
        columns[2] = findViewById(R.id.column_3);
        columns[3] = findViewById(R.id.column_4);
        columns[4] = findViewById(R.id.column_5);
        columnD = findViewById(R.id.column_d);

        // The header is laid out from the loaded setup before any user check, so viewers also see
        // the right columns.
        columnSpace();

        final ParseUser user = ParseUser.getCurrentUser();
        if (user == null) {
            finish();
            return;
        }

        visibleToggle = (ToggleButton) findViewById(R.id.toggle);
        // The visibility toggle needs a non-anonymous user whose admin flag is true; everyone else
        // never sees it, and for admins its checked state starts from the stored score.
        if (ParseAnonymousUtils.isLinked(user) || !user.has("admin") || !user.getBoolean("admin")) {
            visibleToggle.setVisibility(View.GONE);
        } else {
            visibleToggle.setChecked(mSlamScore.isVisible());
        }

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        // Adding performances and editing the judge setup depend only on the admin flag; the
        // anonymous check used for the toggle is not applied here.
        if (!user.has("admin") || !user.getBoolean("admin")) {
            fab.setVisibility(View.GONE);
        } else {
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), PickSlamPoetActivity.class);
                    // The score id is passed on so the picker knows which score the new
                    // performance belongs to.
                    intent.putExtra(ARG_SLAM_SCORE_ID, slamScoreId);
                    startActivityForResult(intent, REQUEST_ADD_SLAM_PERFORMANCE);
                }
            });

            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LayoutInflater inflater = LayoutInflater.from(JudgesScoreActivity.this);
                    final View dialogView = inflater.inflate(R.layout.dialog_judge_score_setup, null);

                    final EditText judgeCount = (EditText) dialogView.findViewById(R.id.judge_count);
                    final CheckBox deductions = (CheckBox) dialogView.findViewById(R.id.deductions);

                    // The dialog opens pre-filled with the current judge count and deductions
                    // flag.
                    judgeCount.setText(mSlamScore.getJudgeCount());
                    deductions.setChecked(mSlamScore.getDeductions());

                    AlertDialog.Builder builder = new AlertDialog.Builder(JudgesScoreActivity.this);
                    builder.setTitle("Judges Score Setup");
                    builder.setView(dialogView);
                    builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                mSlamScore.setDeductions(deductions.isChecked());
                                // Deductions is set before the count is parsed, so a count that is
                                // not a number still leaves deductions changed until the revert in
                                // the catch block.
                                mSlamScore.setJudgeCount(Integer.parseInt(judgeCount.getText().toString()));
                                // The header and row columns are refreshed only after a successful
                                // save; a failed save or a count that is not a number drops the
                                // changes and leaves the old layout on screen.
                                mSlamScore.save();
                                columnSpace();
                                // The adapter also takes the new setup so each row's columns line
                                // up with the header.
                                mSlamPerformanceAdapter.updateColumnSpace();
                            } catch (ParseException | NumberFormatException e) {
                                e.printStackTrace();
                                mSlamScore.getParseObject().revert();
                                Toast.makeText(JudgesScoreActivity.this, "Failed to save judges setup", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            });
        }

        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView listView = (RecyclerView) findViewById(R.id.list);
        listView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        // The adapter is built from the loaded score; savePoetPositions and swapData later act on
        // this same instance.
        mSlamPerformanceAdapter = new SlamPerformanceAdapter(mSlamScore);
        listView.setAdapter(mSlamPerformanceAdapter);
    }

    /**
     * Matches the header to the score's setup: column_d for deductions and the first N of the five
     * judge columns. With a judge count of 3, columns 0 to 2 are visible and 3 and 4 are gone; a
     * count above 5 shows all five, and zero or less hides them all.
     */
    public void columnSpace() {
        if (mSlamScore.getDeductions()) {
            columnD.setVisibility(View.VISIBLE);
        } else {
            columnD.setVisibility(View.GONE);
        }

        int judgeCount = mSlamScore.getJudgeCountInt();
        for (int i = 0; i < 5; i++) {
            if (i < judgeCount) {
                columns[i].setVisibility(View.VISIBLE);
            } else {
                columns[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Saves pending changes and closes the screen. Anonymous or non-admin users leave at once with
     * nothing saved. For admins the toggle state is read on the calling thread before the task
     * starts, and the task finishes the activity whether or not the saves succeed.
     */
    public void saveScores() {
        final ParseUser user = ParseUser.getCurrentUser();
        final boolean isChecked = visibleToggle.isChecked();

        if (ParseAnonymousUtils.isLinked(user) || !user.has("admin") || !user.getBoolean("admin")) {
            finish();
            return;
        }
        wait.show(getFragmentManager(), "Log Out");

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // The score and its event are saved only when the toggle differs from the
                    // stored flag, which keeps both visibility flags in step. If the score save
                    // throws, the event and the poet positions are skipped and the failure toast
                    // is shown.
                    if (mSlamScore.isVisible() != isChecked) {
                        mSlamScore.setVisible(isChecked);
                        mSlamScore.save();

                        Event event = new Event(mSlamScore.getEvent());
                        event.setJudgesScoreVisible(isChecked);
                        event.save();
                    }

                    // Poet positions are saved on every admin exit, even when visibility did not
                    // change.
                    mSlamPerformanceAdapter.savePoetPositions();

                    // Toasts and finishing are posted to the UI thread because doInBackground runs
                    // on a worker thread.
                    JudgesScoreActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Changes saved", Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (ParseException e) {
                    e.printStackTrace();
                    JudgesScoreActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Failed to save", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                JudgesScoreActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This runs after both success and failure, so the screen always closes.
                        wait.dismiss();
                        finish();
                    }
                });

                return null;
            }

        }.execute();
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; saveScores decides when to finish, and it saves
        // first for admins.
        saveScores();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up takes the same save-then-finish path as Back.
            saveScores();
            returnValue = true;
        } else {
            returnValue = super.onOptionsItemSelected(item);
        }

        return returnValue;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("SlamDebug", "The stuff");
        // Only a RESULT_OK from the add-performance picker reloads the list; a cancelled pick
        // leaves the list as it is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_ADD_SLAM_PERFORMANCE:
                    Log.d("SlamDebug", "Swaping data...");
                    // Fetches every performance for this score again and hands them to the
                    // adapter.
                    mSlamPerformanceAdapter.swapData(SlamPerformance.getAllEntitiesBySlamScore(mSlamScore.getParseObject()));
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
