package com.caltevan.wordnsound.util;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.caltevan.wordnsound.R;

/**
 * Wait message shown while a screen saves in the background.
 */
public class PendingDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getString(R.string.wait));
        return dialog;
    }
}
