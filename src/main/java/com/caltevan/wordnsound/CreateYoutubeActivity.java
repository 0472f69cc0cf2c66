/*
 * Collects a playlist's name, description and link and saves them as a Youtube record on a
 * background thread when the action button is tapped. The screen then closes, or it stays open
 * with a toast if the save fails.
 */
package com.caltevan.wordnsound;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.caltevan.wordnsound.data.Youtube;
import com.caltevan.wordnsound.util.PendingDialog;
import com.parse.ParseException;

public class CreateYoutubeActivity extends AppCompatActivity {

    private EditText mPlaylistDescription;
    private EditText mPlaylistName;
    private EditText mPlaylistLink;

    /**
     * A single instance whose isAdded state stops saveYoutube from starting a second save while
     * one is running.
     */
    private PendingDialog wait;

    public CreateYoutubeActivity() {
        wait=new PendingDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_youtube);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mPlaylistDescription=(EditText)findViewById(R.id.playlist_description);
        mPlaylistName=(EditText)findViewById(R.id.playlist_name);
        mPlaylistLink=(EditText)findViewById(R.id.playlist_link);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveYoutube();
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Reads the fields on the UI thread and saves on a background thread. On success it closes
     * without setting a result, so the caller always gets the default result code. On failure the
     * dialog is dismissed and a toast is shown. A tap while a save is under way is ignored.
     */
    public void saveYoutube(){
        if (wait.isAdded())
            return;
        wait.show(getFragmentManager(), "upload");
        // All three values are read here on the UI thread. Empty text is saved as empty strings,
        // and the link's format is not checked.
        String playlistName= mPlaylistName.getText().toString();
        String playlistDescription=mPlaylistDescription.getText().toString();
        String playlistLink=mPlaylistLink.getText().toString();
        new AsyncTask<Void,Void,Void>(){
            @Override
            protected Void doInBackground(Void... params) {
                // The record is built and saved inside the task, so the blocking save stays off
                // the main thread.
                Youtube youtube=new Youtube();
                youtube.setName(playlistName);
                youtube.setDescription(playlistDescription);
                youtube.setLink(playlistLink);
                try {
                    // Throws ParseException on failure, which skips finish and keeps the entered
                    // text for a retry.
                    youtube.save();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            wait.dismiss();
                        }
                    });
                    finish();
                } catch (ParseException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            wait.dismiss();
                            Toast.makeText(getApplicationContext(),"Failed to save mYoutube...",Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                return null;
            }
        }.execute();
    }
}
