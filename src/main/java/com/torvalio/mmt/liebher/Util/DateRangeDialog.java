/*
 * Shows a non-cancelable dialog that collects a trip purpose into the shared Liebherr travel
 * details; Cancel closes it without changing anything.
 */
package com.torvalio.mmt.liebher.Util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torvalio.mmt.liebher.Model.Liebherr;
import com.torvalio.mmt.liebher.R;

/**
 * Dialog that writes the text of mPurpose into the shared travel details as the purpose when OK is
 * pressed.
 */
public class DateRangeDialog {

    private Activity mActivity;
    private Dialog mDialog;


    private TextView mOKButton;
    private TextView mCancel;


    private EditText mPurpose;


    public DateRangeDialog(Activity activity) {
        mActivity = activity;
    }

    /**
     * The Dialog is created once and reused, but its content view is set again on each call. The
     * lookups below therefore bind to freshly inflated widgets, and the listeners are attached to
     * them anew.
     */
    public void showDialog() {
        if (mDialog == null) {
            mDialog = new Dialog(mActivity,
                    R.style.CustomDialogTheme);
            mDialog.setCancelable(false);
        }
        mDialog.setContentView(R.layout.dialog_complete_trip);
        mDialog.show();

        mOKButton = mDialog.findViewById(R.id.dialog_media_ok);
        mCancel = mDialog.findViewById(R.id.dialog_media_cancel);
        mPurpose = mDialog.findViewById(R.id.purpose);

        initDialogButtons();

    }


    private void initDialogButtons() {
        mOKButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Liebherr lib = Liebherr.getInstance();

                // The text is stored exactly as typed, including an empty string; no other travel
                // detail is touched.
                lib.getTravelDetails().setPurpose(DateRangeDialog.this.mPurpose.getText().toString());


                mDialog.dismiss();
            }
        });
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

    }

    // Close the dialog
    public void dismissDialog() {
        // Requires showDialog to have run at least once, because mDialog is only created there.
        mDialog.dismiss();
    }
}
