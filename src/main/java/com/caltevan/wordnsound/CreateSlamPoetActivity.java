/*
 * Collects a slam poet's name and surname, saves them as a SlamPoet on a background thread when
 * the action button is tapped, and returns RESULT_OK to the caller on success.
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

import com.caltevan.wordnsound.data.SlamPoet;
import com.caltevan.wordnsound.util.PendingDialog;
import com.parse.ParseException;

public class CreateSlamPoetActivity extends AppCompatActivity {

    private EditText mPoetName;
    private EditText mPoetSurname;
    /**
     * Created once per activity, so saveSlamPoet can use isAdded to spot a save still in progress.
     */
    private PendingDialog wait;

    public CreateSlamPoetActivity() {
        wait=new PendingDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_slam_poet);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveSlamPoet();
            }
        });

        mPoetSurname=(EditText)findViewById(R.id.slam_poet_surname);
        mPoetName=(EditText)findViewById(R.id.slam_poet_name);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Reads the fields on the UI thread and saves on a background thread. On success it dismisses
     * the wait dialog, reports RESULT_OK and finishes. On failure the dialog is dismissed, a toast
     * is shown and the screen stays open. A tap while a save is under way is ignored.
     */
    public void saveSlamPoet(){
        if (wait.isAdded())
            return;

        wait.show(getFragmentManager(),"upload");
        // Text is captured on the UI thread. Blank fields are saved as empty strings, since
        // nothing checks them.
        String poetName=mPoetName.getText().toString();
        String surname=mPoetSurname.getText().toString();
        new AsyncTask<Void,Void,Void>(){

            @Override
            protected Void doInBackground(Void... params) {
                // The record is built inside the task so that the blocking save below stays off
                // the main thread.
                SlamPoet slamPoet=new SlamPoet();
                slamPoet.setName(poetName);
                slamPoet.setSurname(surname);
                try {
                    // A blocking save. On ParseException nothing below it runs, so no result is
                    // set and the activity stays open for another try.
                    slamPoet.save();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            wait.dismiss();
                        }
                    });
                    // The result is set before finish, so the caller receives RESULT_OK rather
                    // than the default.
                    setResult(RESULT_OK);
                    finish();
                } catch (ParseException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            wait.dismiss();
                            Toast.makeText(getApplicationContext(),"Failed to save slam poet...",Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                return null;
            }
        }.execute();
    }
}
