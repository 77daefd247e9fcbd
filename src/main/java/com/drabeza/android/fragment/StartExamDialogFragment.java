/*
 * Shows a confirmation dialog whose message and two button labels are resource ids set through
 * setDialogText, which must be called before the dialog is shown. Only the positive button gets
 * the caller's listener; the negative button just closes the dialog.
 */
package com.drabeza.android.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class StartExamDialogFragment extends DialogFragment {

    int _msg;
    int _positive;
    int _negative;

    private DialogInterface.OnClickListener _listener;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt by the system after a rotation or a restart, it has neither its texts nor its
        // listener, so it closes instead of showing.
        if (_listener == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(_msg)
                .setPositiveButton(_positive, _listener)
                .setNegativeButton(_negative, null)
                ;

        return builder.create();

    }

    /**
     * Keeps the ids and listener in plain fields rather than fragment arguments, so a
     * system-recreated instance has none of them. The negative label comes first and the message
     * third.
     */
    public void setDialogText(int negative, int positive, int msg, DialogInterface.OnClickListener listener) {

        _msg = msg;
        _positive = positive;
        _negative = negative;

        _listener = listener;
    }


}
