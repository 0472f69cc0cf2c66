package com.caltevan.wordnsound.util;

import java.util.Calendar;

/**
 * Implemented by the activities that open the date and time pickers; each picker calls back with
 * the code it was given and a copy of its Calendar holding the picked value.
 */
public interface OnDateInteractionListener {
    void setTime(int code, Calendar calendar);

    void setDate(int code, Calendar calendar);
}
