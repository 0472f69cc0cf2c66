package com.caltevan.wordnsound.util;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Time picker that hands the activity (an OnDateInteractionListener) a copy of the given Calendar
 * with the picked hour and minute.
 */
public class TimePickerDialogFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    private static final String ARG_CODE = "code";
    private static final String ARG_CALENDAR = "calendar";

    public static TimePickerDialogFragment newTimePickerInstance(int code, Calendar calendar) {
        TimePickerDialogFragment fragment = new TimePickerDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CODE, code);
        args.putSerializable(ARG_CALENDAR, (Calendar) calendar.clone());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = (Calendar) getArguments().getSerializable(ARG_CALENDAR);
        return new TimePickerDialog(getActivity(), this, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        Calendar c = (Calendar) getArguments().getSerializable(ARG_CALENDAR);
        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
        c.set(Calendar.MINUTE, minute);
        ((OnDateInteractionListener) getActivity()).setTime(getArguments().getInt(ARG_CODE), c);
    }
}
