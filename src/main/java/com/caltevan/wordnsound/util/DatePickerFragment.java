package com.caltevan.wordnsound.util;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Date picker that hands the activity (an OnDateInteractionListener) a copy of the given Calendar
 * with the picked year, month and day.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    private static final String ARG_CODE = "code";
    private static final String ARG_CALENDAR = "calendar";

    public static DatePickerFragment newDatePickerInstance(int code, Calendar calendar) {
        DatePickerFragment fragment = new DatePickerFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CODE, code);
        args.putSerializable(ARG_CALENDAR, (Calendar) calendar.clone());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = (Calendar) getArguments().getSerializable(ARG_CALENDAR);
        return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar c = (Calendar) getArguments().getSerializable(ARG_CALENDAR);
        c.set(year, month, dayOfMonth);
        ((OnDateInteractionListener) getActivity()).setDate(getArguments().getInt(ARG_CODE), c);
    }
}
