package com.caltevan.wordnsound;

import android.app.Application;
import android.util.Log;

import com.caltevan.wordnsound.data.CrowdVote;
import com.caltevan.wordnsound.data.Event;
import com.caltevan.wordnsound.data.EventComment;
import com.caltevan.wordnsound.data.SlamPerformance;
import com.caltevan.wordnsound.data.SlamPoet;
import com.caltevan.wordnsound.data.SlamScore;
import com.caltevan.wordnsound.data.SlamVote;
import com.caltevan.wordnsound.data.VoteCandidate;
import com.caltevan.wordnsound.data.Youtube;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

/**
 * Connects Parse, with its local datastore, to the server named by the string resources, and keeps
 * a current user at all times: an anonymous one until somebody logs in.
 */
public class WordNSoundApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .enableLocalDataStore()
                .build());
        ParseUser.enableAutomaticUser();
    }

    /**
     * Pins every table's rows changed on the server since the newest local one. Blocks, so it runs
     * off the UI thread; a failure is logged and leaves the local store as it was.
     */
    public static void syncAll() {
        try {
            ParseObject.pinAll(Event.sync());
            ParseObject.pinAll(EventComment.sync());
            ParseObject.pinAll(CrowdVote.sync());
            ParseObject.pinAll(VoteCandidate.sync());
            ParseObject.pinAll(SlamVote.sync());
            ParseObject.pinAll(SlamScore.sync());
            ParseObject.pinAll(SlamPerformance.sync());
            ParseObject.pinAll(SlamPoet.sync());
            ParseObject.pinAll(Youtube.sync());
        } catch (ParseException e) {
            Log.e("WordNSound", "Sync failed", e);
        }
    }
}
