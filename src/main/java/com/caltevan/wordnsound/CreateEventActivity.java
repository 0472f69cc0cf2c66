/*
 * Lets the user enter a new event's name, description, location and start and end moments, then
 * saves it as an Event on a background thread and closes with RESULT_OK. The two Calendar fields
 * hold the chosen moments, and the four buttons only display them. Each button opens a date or
 * time picker tagged with a code (0 start time, 1 start date, 2 end time, 3 end date). setTime and
 * setDate switch on that code to copy fields into the calendars and relabel the buttons. Changing
 * the start also moves the end to an hour later, and end values are accepted only when the passed
 * moment is later than the start.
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

public class CreateEventActivity extends AppCompatActivity implements OnDateInteractionListener {

    public static final String RESULT_SET="SET";

    /**
     * Pattern for the two date labels: two-digit day and month, four-digit year. Time labels use
     * the separate pattern "HH:mm".
     */
    private static final String DATE_FORMAT = "dd/MM/yyyy";

    /**
     * The moments the event is saved with. The setters below edit them field by field, and
     * saveEvent reads them as they stand when its background task runs.
     */
    private Calendar startTime;
    private Calendar endTime;

    /**
     * Labels only: their text is rewritten whenever the matching calendar fields change, and the
     * shown code never reads it back.
     */
    private Button startDate;
    private Button startTimeButton;
    private Button endDate;
    private Button endTimeButton;

    /**
     * One dialog instance for the life of the activity, so its isAdded check in saveEvent can tell
     * that a save is still running.
     */
    private PendingDialog wait;

    private EditText mEventName;
    private EditText mDescription;
    private EditText mLocation;

    /**
     * Both calendars start at the current moment; onCreate then moves them to their defaults.
     */
    public CreateEventActivity() {
        startTime=Calendar.getInstance();
        endTime=Calendar.getInstance();
        wait=new PendingDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_event);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mEventName=(EditText)findViewById(R.id.event_name);
        mDescription=(EditText)findViewById(R.id.event_description);
        mLocation=(EditText)findViewById(R.id.event_location);

        // The default start is this time tomorrow. Adding past the last day of the month carries
        // into the next month, because Calendar is lenient by default.
        startTime.set(Calendar.DAY_OF_MONTH,startTime.get(Calendar.DAY_OF_MONTH)+1);
        // End is an hour after start. Setting 23 gives hour 24, which Calendar carries into the
        // next day.
        endTime.setTime(startTime.getTime());
        endTime.set(Calendar.HOUR_OF_DAY,startTime.get(Calendar.HOUR_OF_DAY)+1);

        // Formatters use the default locale and are built once, then reused for both the start and
        // the end labels.
        DateFormat df=new SimpleDateFormat(DATE_FORMAT);
        DateFormat tf=new SimpleDateFormat("HH:mm");

        Date timeInstance=startTime.getTime();

        String dateSyntax=df.format(timeInstance);
        String timeSyntax=tf.format(timeInstance);

        startDate=(Button)findViewById(R.id.event_start_date);
        startDate.setText(dateSyntax);
        // Each picker gets a code and the calendar it edits. setDate and setTime switch on the
        // same codes.
        startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //1: start date
                DialogFragment datePickerFragment=DatePickerFragment.newDatePickerInstance(1,startTime);
                datePickerFragment.show(getFragmentManager(), "datePicker");
            }
        });

        startTimeButton=(Button)findViewById(R.id.event_start_time);
        startTimeButton.setText(timeSyntax);
        startTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //0: start time
                DialogFragment timePickerFragment=TimePickerDialogFragment.newTimePickerInstance(0,startTime);
                timePickerFragment.show(getFragmentManager(),"timePicker");
            }
        });

        // Same labelling for the end, which starts one hour after the start.
        timeInstance=endTime.getTime();

        dateSyntax=df.format(timeInstance);
        timeSyntax=tf.format(timeInstance);

        endDate=(Button)findViewById(R.id.event_end_date);
        endDate.setText(dateSyntax);
        endDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //3: end date
                DialogFragment datePickerFragment=DatePickerFragment.newDatePickerInstance(3,endTime);
                datePickerFragment.show(getFragmentManager(),"datePicker");
            }
        });

        endTimeButton=(Button)findViewById(R.id.event_end_time);
        endTimeButton.setText(timeSyntax);
        endTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //2: end time
                DialogFragment timePickerFragment=TimePickerDialogFragment.newTimePickerInstance(2,endTime);
                timePickerFragment.show(getFragmentManager(),"timePicker");
            }
        });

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
     * Reads the three fields on the UI thread, then saves on a background thread. Empty fields are
     * saved as empty strings. The wait dialog is dismissed either way; on failure a toast is shown
     * and the screen stays open. A tap while a save is under way is ignored.
     */
    public void saveEvent(){
        if (wait.isAdded())
            return;
        wait.show(getFragmentManager(),"upload");
        String eventName= mEventName.getText().toString();
        String eventDescription=mDescription.getText().toString();
        String eventLocation=mLocation.getText().toString();
        // Field text is captured above on the UI thread. The calendars are read inside the task,
        // so the event gets their values at the moment it runs.
        new AsyncTask<Void,Void,Void>(){
            @Override
            protected Void doInBackground(Void... params) {
                Event event=new Event();
                event.setName(eventName);
                event.setDescription(eventDescription);
                event.setLocation(eventLocation);
                event.setStartDate(startTime.getTime());
                event.setEndDate(endTime.getTime());
                try {
                    // A blocking save on the background thread. A ParseException skips setResult
                    // and finish, which leaves the screen open with its fields intact.
                    event.save();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            wait.dismiss();
                        }
                    });
                    // RESULT_OK tells the starting activity that an event was created; finish then
                    // closes the screen and delivers it.
                    setResult(RESULT_OK);
                    finish();
                } catch (ParseException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            wait.dismiss();
                            Toast.makeText(getApplicationContext(),"Failed to save event...",Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                return null;
            }
        }.execute();
    }

    /**
     * Applies a picked time. Code 0 copies hour and minute into the start and relabels it, then
     * pushes the end to one hour after the picked time through codes 2 and 3. Code 2 copies hour
     * and minute into the end only when the passed moment is later than the start, then hands the
     * same calendar to code 3 for its date. Codes 1 and 3 do nothing here.
     */
    @Override
    public void setTime(int startOrFinish,Calendar dialogTime) {
        // Works on a copy, so the edits below never change the caller's calendar.
        Calendar time=(Calendar)dialogTime.clone();
        switch (startOrFinish) {
            case 0:
                startTimeButton.setText(new SimpleDateFormat("HH:mm").format(time.getTime()));
                startTime.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
                startTime.set(Calendar.MINUTE, time.get(Calendar.MINUTE));

                //Hour after start time
                time = (Calendar) dialogTime.clone();
                // Example: a start picked at 23:30 gives hour 24 here. When codes 2 and 3 read it,
                // Calendar carries it to 00:30 the next day, so the end also moves to the
                // following date.
                time.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY) + 1);

                // Code 2 sets the end's hour, minute and date, and the code 3 call after it writes
                // the same date again.
                setTime(2, time);
                setDate(3, time);
                break;
            case 2:
                // Compares full instants, so the passed calendar's date counts as well as its
                // time. An equal instant is refused.
                if (startTime.getTimeInMillis() < time.getTimeInMillis()) {
                    endTimeButton.setText(new SimpleDateFormat("HH:mm").format(time.getTime()));
                    endTime.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
                    endTime.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
                    setDate(3,time);
                }else
                    Toast.makeText(getApplicationContext(),"Can't set end time before start time...",Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * Applies a picked date. Code 1 copies year, month and day into the start, then moves the
     * end's date to that of the picked moment plus one hour. The end's hour and minute are left as
     * they were. Code 3 copies the date into the end only when the passed moment, time of day
     * included, is later than the start. Codes 0 and 2 do nothing here.
     */
    @Override
    public void setDate(int startOrFinish,Calendar dialogTime) {
        Calendar time=(Calendar)dialogTime.clone();
        switch (startOrFinish) {
            case 1:
                String date=new SimpleDateFormat(DATE_FORMAT).format(time.getTime());
                startDate.setText(date);

                // Only date fields are copied, so the start keeps its hour and minute.
                startTime.set(Calendar.MONTH,time.get(Calendar.MONTH));
                startTime.set(Calendar.YEAR,time.get(Calendar.YEAR));
                startTime.set(Calendar.DAY_OF_MONTH,time.get(Calendar.DAY_OF_MONTH));
                //Hour after start time
                Calendar after=( Calendar)dialogTime.clone();
                // Example: a passed calendar at 23:30 becomes 00:30 of the next day, so the end
                // date lands one day after the start date.
                after.set(Calendar.HOUR_OF_DAY, after.get(Calendar.HOUR_OF_DAY)+1);
                setDate(3,after);
                break;
            case 3:
                // When the passed moment is not after the start, the end calendar and its label
                // stay unchanged and a toast explains why.
                if(startTime.getTimeInMillis()<time.getTimeInMillis()) {
                    date=new SimpleDateFormat(DATE_FORMAT).format(time.getTime());
                    endDate.setText(date);

                    endTime.set(Calendar.MONTH,time.get(Calendar.MONTH));
                    endTime.set(Calendar.YEAR,time.get(Calendar.YEAR));
                    endTime.set(Calendar.DAY_OF_MONTH,time.get(Calendar.DAY_OF_MONTH));
                }else
                    Toast.makeText(getApplicationContext(),"Can't set end Date before start time...",Toast.LENGTH_LONG).show();
                break;
        }
    }
}
