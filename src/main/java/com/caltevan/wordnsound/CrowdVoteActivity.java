/*
 * Shows the candidates of one crowd vote, chosen by the id extra, in a list backed by
 * VoteCandidateAdapter, titled by whether voting is open. Non-anonymous users whose "admin" flag
 * is true get toggles for visibility and open voting. Users with that flag also get a button that
 * opens PickSlamPoetActivity to add candidates, and the list reloads when it returns RESULT_OK.
 * Leaving by back or up goes through saveScores. For admins, it saves changed settings and the
 * adapter's ratings in the background before closing. For other users, it only checks how many
 * votes they cast.
 */
package com.caltevan.wordnsound;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.caltevan.wordnsound.data.CrowdVote;
import com.caltevan.wordnsound.data.Event;
import com.caltevan.wordnsound.data.SlamVote;
import com.caltevan.wordnsound.data.VoteCandidate;
import com.caltevan.wordnsound.util.PendingDialog;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseException;
import com.parse.ParseUser;

public class CrowdVoteActivity extends AppCompatActivity {

    /**
     * Request code for the candidate picker, matched in onActivityResult.
     */
    private static final int REQUEST_ADD_SLAM_VOTE=1;

    /**
     * Key of a boolean extra sent to PickSlamPoetActivity together with the id.
     */
    public static final String ARG_CROWD_VOTE="crowdVote";
    /**
     * Extra holding the id of the crowd vote to show.
     */
    public static final String ARG_CROWD_VOTE_ID="crowdVoteId";

    private VoteCandidateAdapter mVoteCandidateAdapter;

    /**
     * Kept so the same id can be passed on to the candidate picker.
     */
    private String crowdVoteId;
    private CrowdVote mCrowdVote;
    /**
     * A reused dialog, shown while an admin save runs.
     */
    private PendingDialog wait;
    private ToggleButton visibleToggle;
    private ToggleButton openVote;

    public CrowdVoteActivity() {
        wait=new PendingDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if(!getIntent().hasExtra(ARG_CROWD_VOTE_ID)){
            Toast.makeText(getApplicationContext(),"Failed to load slam scores",Toast.LENGTH_SHORT).show();
            finish();
        }

        crowdVoteId=getIntent().getStringExtra(ARG_CROWD_VOTE_ID);
        // The crowd vote is looked up by id before the title, toggles and adapter are set from it.
        mCrowdVote=CrowdVote.getEntityById(crowdVoteId);

        if(mCrowdVote.isVoteOpen())
            setTitle("Place Your Vote");
        else
            setTitle("Results");

        final ParseUser user=ParseUser.getCurrentUser();

        if(user==null)
            finish();

        visibleToggle=(ToggleButton)findViewById(R.id.toggle);

        // The toggles are hidden for anonymous users and for anyone whose "admin" flag is missing
        // or false. Otherwise they start at the crowd vote's stored state.
        if(ParseAnonymousUtils.isLinked(user) || !user.has("admin") || !user.getBoolean("admin"))
            visibleToggle.setVisibility(View.GONE);
        else
            visibleToggle.setChecked(mCrowdVote.isVisible());

        openVote=(ToggleButton)findViewById(R.id.open_vote);

        if(ParseAnonymousUtils.isLinked(user) || !user.has("admin") || !user.getBoolean("admin"))
            openVote.setVisibility(View.GONE);
        else
            openVote.setChecked(mCrowdVote.isVoteOpen());

        // The listener is attached after setChecked above, so setting the initial state does not
        // fire it. It fires only on later user changes, and by then the adapter created at the end
        // of onCreate exists.
        openVote.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mVoteCandidateAdapter.updateColumnSpace(isChecked);
                if(isChecked)
                    setTitle("Place Your Vote");
                else{
                    setTitle("Results");
                    Toast.makeText(CrowdVoteActivity.this,"Results will be calculated when you exit Activity",Toast.LENGTH_SHORT).show();
                }
            }
        });

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);

        // Unlike the toggles, the add button checks only the admin flag, not whether the user is
        // anonymous.
        if(user.has("admin") && user.getBoolean("admin")){
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(getApplicationContext(),PickSlamPoetActivity.class);
                    intent.putExtra(ARG_CROWD_VOTE_ID,crowdVoteId);
                    intent.putExtra(ARG_CROWD_VOTE,true);
                    startActivityForResult(intent,REQUEST_ADD_SLAM_VOTE);
                }
            });
        }else
            fab.setVisibility(View.GONE);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView listView= (RecyclerView)findViewById(R.id.list);
        listView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        mVoteCandidateAdapter=new VoteCandidateAdapter(mCrowdVote);
        listView.setAdapter(mVoteCandidateAdapter);
    }

    /**
     * Used in place of a plain finish when leaving. Admins save in the background, and the screen
     * finishes afterwards whether or not the save worked. Other users are warned when their vote
     * count in this crowd vote is not exactly five, then the screen finishes either way.
     */
    public void saveScores(){
        final ParseUser user=ParseUser.getCurrentUser();
        // Toggle states are read on the UI thread before the task starts. On the admin path they
        // are visible and reflect any change made on screen.
        final boolean isVisible=visibleToggle.isChecked();
        final boolean isVoteOpen=openVote.isChecked();
        if(!ParseAnonymousUtils.isLinked(user) && user.has("admin") && user.getBoolean("admin")) {
            wait.show(getFragmentManager(), "CrowdVote");

            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        // The crowd vote and its event are written only when a toggle differs from
                        // the stored value, and the event's crowd-vote visibility mirrors the
                        // toggle. The steps run in order and stop at the first ParseException, so
                        // anything saved before it stays saved.
                        if(mCrowdVote.isVisible()!=isVisible || mCrowdVote.isVoteOpen()!=isVoteOpen) {

                            mCrowdVote.setVisible(isVisible);
                            mCrowdVote.setVoteOpen(isVoteOpen);
                            mCrowdVote.save();

                            Event event=new Event(mCrowdVote.getEvent());
                            event.setCrowdVoteVisible(isVisible);

                            event.save();
                        }

                        // Ratings are saved on every admin exit, even when no toggle changed.
                        mVoteCandidateAdapter.savePoetRatings();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "Changes saved", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } catch (final ParseException e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "Failed to save " + e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    // Runs after both outcomes, so the screen closes even when saving failed,
                    // after the toast has been queued.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            wait.dismiss();
                            finish();
                        }
                    });
                    return null;
                }
            }.execute();
        }else{
            // Example: a user with 3 votes here sees "Rate 5 poets" but still leaves. The count
            // only triggers the reminder.
            if(SlamVote.getAllVotesByUserInCrowdVote(ParseUser.getCurrentUser(),mCrowdVote.getParseObject()).size()!=5)
                Toast.makeText(getApplicationContext(),"Rate 5 poets",Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Replaces the default back behaviour. saveScores does the finish, so on the admin path the
     * screen closes only after the background save ends.
     */
    @Override
    public void onBackPressed(){
        saveScores();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        switch (item.getItemId()) {
            // The up arrow takes the same path as back, so both routes save before closing.
            case android.R.id.home:
                returnValue=true;
                saveScores();
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("Mandla","The stuff");
        // Any other result code, such as a cancelled picker, leaves the list untouched.
        if(resultCode==RESULT_OK)
            switch (requestCode) {
                case REQUEST_ADD_SLAM_VOTE:
                    Log.d("Mandla","Swaping data...");
                    // Reloads all candidates of this crowd vote and replaces the adapter's data,
                    // so newly added poets appear.
                    mVoteCandidateAdapter.swapData(VoteCandidate.getAllEntitiesByCrowdVote(mCrowdVote.getParseObject()));
                    break;
            }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
