/*
 * Edits one stored event. It loads the event named by the "eventId" extra and fills the name,
 * description and location fields and four date and time buttons from it. Start and end are held
 * in two Calendar fields. Each button opens a picker with a numeric code and one of those
 * Calendars, and the answer comes back through setTime or setDate, which change only the
 * time-of-day or only the date fields of the matching Calendar and relabel its button. Picking a
 * new start pushes the end to one hour later, and an end that is not after the start is refused
 * with a toast. The floating button calls saveEvent, which copies everything into the event and
 * saves it on a background thread.
 */
package com.caltevan.wordnsound;

import android.app.DialogFragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.caltevan.wordnsound.data.Event;
import com.caltevan.wordnsound.util.DatePickerFragment;
import com.caltevan.wordnsound.util.OnDateInteractionListener;
import com.caltevan.wordnsound.util.PendingDialog;
import com.caltevan.wordnsound.util.TimePickerDialogFragment;
import com.parse.ParseException;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class EditEventActivity extends AppCompatActivity implements OnDateInteractionListener {

    /**
     * Day first, then month, then a four-digit year; used for both date buttons here and again in
     * setDate, so the labels keep one format.
     */
    private static final String DATE_FORMAT = "dd/MM/yyyy";
    public static final String RESULT_SET = "SET";

    /**
     * One dialog instance is shared by every save, and its added state is what saveEvent checks
     * before starting another save.
     */
    private PendingDialog wait = new PendingDialog();
    private Button startTimeButton;
    private Button endTimeButton;
    private EditText mDescription;
    private EditText mEventName;

    private EditText mLocation;

    /**
     * Loaded once in onCreate and changed by the background task in saveEvent; nothing here
     * reloads it, so every edit goes onto this same object.
     */
    Event mEvent;

    /**
     * The working start and end. The pickers change these in place, and saveEvent reads them only
     * when its task runs, so the last picked values are the ones saved.
     */
    private Calendar startTime = Calendar.getInstance();
    private Calendar endTime = Calendar.getInstance();

    private String objectId;

    private Button startDate;
    private Button endDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Editing needs an event id; without the extra, a toast is shown and the activity is asked
        // to close.
        if (!getIntent().hasExtra("eventId") ) {
            Toast.makeText(getApplicationContext(), "Event failed loading...", Toast.LENGTH_SHORT).show();
            finish();
        }

        objectId = getIntent().getStringExtra("eventId");
        mEvent = Event.getEntityById(objectId);

        setContentView(R.layout.activity_edit_event);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        mEventName = (EditText) findViewById(R.id.event_name);
        mDescription = (EditText) findViewById(R.id.event_description);
        mLocation = (EditText) findViewById(R.id.event_location);

        // Seeds both Calendars from the stored dates, so a picker opened before any change starts
        // at the event's current values.
        startTime.setTime(mEvent.getStartDate());
        endTime.setTime(mEvent.getEndDate());

        // SimpleDateFormat built from a pattern alone uses the device's default locale and time
        // zone; HH gives 24-hour labels, so 2:05 in the afternoon reads "14:05".
        DateFormat df = new SimpleDateFormat(DATE_FORMAT);
        DateFormat tf = new SimpleDateFormat("HH:mm");

        Date timeInstance = startTime.getTime();
        String dateSyntax = df.format(timeInstance);
        String timeSyntax = tf.format(timeInstance);

        startDate = (Button) findViewById(R.id.event_start_date);
        startDate.setText(dateSyntax);
        startDate.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Code 1 marks the start date; the picker's answer comes back to setDate,
                        // which switches on it. Code 0 and code 2 go to setTime, and code 3 goes
                        // to setDate.
                        DialogFragment datePickerFragment = DatePickerFragment.newDatePickerInstance(1, startTime);
                        datePickerFragment.show(getFragmentManager(), "datePicker");
                    }
                });

        startTimeButton = (Button) findViewById(R.id.event_start_time);
        startTimeButton.setText(timeSyntax);
        startTimeButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogFragment timePickerFragment = TimePickerDialogFragment.newTimePickerInstance(0, startTime);
                        timePickerFragment.show(getFragmentManager(), "timePicker");
                    }
                });


        // Reuses the same two formatters for the end labels, now reading from endTime.
        timeInstance = endTime.getTime();
        dateSyntax = df.format(timeInstance);
        timeSyntax = tf.format(timeInstance);

        endDate = (Button) findViewById(R.id.event_end_date);
        endDate.setText(dateSyntax);
        endDate.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogFragment datePickerFragment = DatePickerFragment.newDatePickerInstance(3, endTime);
                        datePickerFragment.show(getFragmentManager(), "datePicker");
                    }
                });

        endTimeButton = (Button) findViewById(R.id.event_end_time);
        endTimeButton.setText(timeSyntax);
        endTimeButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogFragment timePickerFragment = TimePickerDialogFragment.newTimePickerInstance(2, endTime);
                        timePickerFragment.show(getFragmentManager(), "timePicker");
                    }
                });


        mEventName.setText(mEvent.getEventName());
        mDescription.setText(mEvent.getDescription());
        mLocation.setText(mEvent.getLocation());


        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveEvent();
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    /**
     * Shows the pending dialog, reads the text fields on the UI thread, then saves on a background
     * thread so the blocking Parse save does not run on the main thread. A tap while a save is
     * under way is ignored.
     */
    public void saveEvent(){
        if (wait.isAdded())
            return;
        wait.show(getFragmentManager(), "upload");
            final String eventName = mEventName.getText().toString();
            final String eventDescription = mDescription.getText().toString();
            final String eventLocation = mLocation.getText().toString();



            new AsyncTask<Void, Void, Void>(){

                @Override
                protected Void doInBackground(Void... params) {
                    mEvent.setName(eventName);
                    mEvent.setDescription(eventDescription);
                    mEvent.setLocation(eventLocation);
                    // getTime takes both instants when the task runs, not when the button was
                    // tapped.
                    mEvent.setStartDate(startTime.getTime());
                    mEvent.setEndDate(endTime.getTime());
                    try {
                        mEvent.save();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                wait.dismiss();
                            }
                        });
                        // RESULT_OK tells the launching activity that the save went through. The
                        // failure branch sets no result and does not finish, so the user can
                        // retry.
                        setResult(RESULT_OK);
                        finish();
                    } catch (ParseException e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                wait.dismiss();
                                Toast.makeText(getApplicationContext(), "Failed to save event...", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    return null;
                }



            }.execute();
    }


    @Override
    public void setTime(int startOrFinish, Calendar dialogTime) {
        // Works on a copy, so the calendar passed in is never changed by the one-hour step below.
        Calendar time = (Calendar) dialogTime.clone();
        // Only code 0 (start time) and code 2 (end time) are handled; any other code matches no
        // case and does nothing.
        switch (startOrFinish){
            case 0: // start time
                startTimeButton.setText(new SimpleDateFormat("HH:mm").format(time.getTime()));
                // Only hour and minute change, so the start keeps the date the start-date picker
                // last set.
                startTime.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
                startTime.set(Calendar.MINUTE, time.get(Calendar.MINUTE));

                // end defaults to one hour after the new start
                time = (Calendar) dialogTime.clone();
                // One hour past the picked start. A Calendar is lenient by default, so 23:30
                // becomes hour 24, which rolls over to 00:30 on the next day, and the setDate(3)
                // call below then moves the end date with it.
                time.set(Calendar.HOUR_OF_DAY, (time.get(Calendar.HOUR_OF_DAY)+1));

                // Goes through the end-time case, so the after-start check and the label update
                // also apply to this derived end; if the check fails, the end time stays as it was
                // and a toast shows.
                setTime(2, time);
                setDate(3, time);
                break;
            case 2: // end time
                // Compares full instants: the start with its own date against the picked calendar
                // with whatever date it carries. For example, an end of 09:00 against a start of
                // 10:00 on the same day is refused.
                if(startTime.getTimeInMillis() < time.getTimeInMillis()) {
                    endTimeButton.setText(new SimpleDateFormat("HH:mm").format(time.getTime()));
                    endTime.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
                    endTime.set(Calendar.MINUTE, time.get(Calendar.MINUTE));

                    // Also copies the picked calendar's date into the end, so the end date follows
                    // the calendar the time came from.
                    setDate(3, time);
                }else {
                    Toast.makeText(getApplicationContext(), "Can't set end time before start time...", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void setDate(int startOrFinish, Calendar dialogTime) {
        Calendar time = (Calendar) dialogTime.clone();
        switch (startOrFinish) {
            case 1: // start date
                String date = new SimpleDateFormat(DATE_FORMAT).format(time.getTime());
                startDate.setText(date);
                // Copies only year, month and day into the start, so its time of day is kept.
                startTime.set(Calendar.MONTH, time.get(Calendar.MONTH));
                startTime.set(Calendar.YEAR, time.get(Calendar.YEAR));
                startTime.set(Calendar.DAY_OF_MONTH, time.get(Calendar.DAY_OF_MONTH));
                // Builds a candidate one hour after the picked calendar and moves only the end
                // date to it; the end's time of day is not changed. If the candidate is not after
                // the new start, the end date stays as it was and a toast shows.
                time = (Calendar) dialogTime.clone();
                time.set(Calendar.HOUR_OF_DAY, (time.get(Calendar.HOUR_OF_DAY)+1));
                setDate(3, time);
                break;
            case 3: // end date
                // The check uses the whole candidate instant, not only its day, so an end on the
                // same day as the start can pass when the candidate's time is later.
                if(startTime.getTimeInMillis() < time.getTimeInMillis()) {
                    date = new SimpleDateFormat(DATE_FORMAT).format(time.getTime());
                    endDate.setText(date);
                    endTime.set(Calendar.MONTH, time.get(Calendar.MONTH));
                    endTime.set(Calendar.YEAR, time.get(Calendar.YEAR));
                    endTime.set(Calendar.DAY_OF_MONTH, time.get(Calendar.DAY_OF_MONTH));
                }else {
                    Toast.makeText(getApplicationContext(), "Can't set end Date before start time...", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

}
