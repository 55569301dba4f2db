/*
 * Lets the user pick a from date and a to date, neither later than now, and passes both to
 * NewIncentiveActivity once they are in order. showDialog builds the views and resets the
 * selection flags. Each date button opens a DatePickerDialog whose callback stores a d/M/yyyy
 * string and marks that side as chosen. The OK handler checks both flags, parses the two strings
 * and compares them. The activity passed in must be a NewIncentiveActivity, because OK casts it in
 * order to call UpdateDateRange.
 */
package com.torvalio.mmt.liebher.Util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.torvalio.mmt.liebher.Activity.NewIncentiveActivity;
import com.torvalio.mmt.liebher.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateRangeNewDialog {

    private Activity mActivity;
    private Dialog mDialog;


    private TextView mOKButton;
    private TextView mCancel;

    /**
     * Scratch fields shared by both pickers: each button click overwrites them with today's date,
     * and each pick overwrites them with the chosen day and a 1-based month.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private Button fromDate,toDate;
    /**
     * Each flag is 0 until the matching date has been picked during the current showing, then 1.
     */
    private int fromSel, toSel;
    private String fromDateStr, toDateStr;


    public DateRangeNewDialog(Activity activity) {
        mActivity = activity;
    }

    public void showDialog() {
        if (mDialog == null) {
            mDialog = new Dialog(mActivity,
                    R.style.CustomDialogTheme);
            mDialog.setCancelable(false);
        }
        mDialog.setContentView(R.layout.dialog_complete_trip);
        mDialog.show();
        // Resetting the flags on every show forces both dates to be picked again, even though
        // fromDateStr and toDateStr keep their old text.
        fromSel = 0;
        toSel = 0;
        mOKButton = mDialog.findViewById(R.id.dialog_media_ok);
        mCancel = mDialog.findViewById(R.id.dialog_media_cancel);
        fromDate = mDialog.findViewById(R.id.fromDate);
        toDate = mDialog.findViewById(R.id.toDate);

        initDialogButtons();

    }


    private void initDialogButtons() {

        fromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar cal = Calendar.getInstance();
                // Reading the fields through a UTC calendar means the default date can differ from
                // the local day near midnight.
                cal.setTimeZone(TimeZone.getTimeZone("UTC"));

                mYear = cal.get(Calendar.YEAR);
                mMonth = cal.get(Calendar.MONTH);
                mDay = cal.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog dp = new DatePickerDialog(mActivity,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month,
                                                  int day) {
                                mDay = day;
                                // DatePicker months are 0-based, so index 2 becomes 3; picking day
                                // 5 in that month yields "5/3/" followed by the year, without zero
                                // padding.
                                mMonth = month + 1;
                                mYear = year;
                                String strDay = Integer.toString(mDay);
                                String strMonth = Integer.toString(mMonth);
                                String strYear = Integer.toString(mYear);

                                fromDateStr = strDay + "/" + strMonth + "/" + strYear;
                                fromDate.setText(fromDateStr);
                                fromSel = 1;
                            }
                        }, mDay, mMonth, mYear);
                // updateDate sets the picker's initial selection to today's UTC fields, where the
                // month is still the 0-based value.
                dp.updateDate(mYear, mMonth, mDay);
                dp.setTitle("Select Date");
                // The upper bound is the current time, so no future day can be selected.
                dp.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
                dp.show();

            }
        });
        toDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Calendar cal = Calendar.getInstance();
                cal.setTimeZone(TimeZone.getTimeZone("UTC"));

                mYear = cal.get(Calendar.YEAR);
                mMonth = cal.get(Calendar.MONTH);
                mDay = cal.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog dp = new DatePickerDialog(mActivity,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month,
                                                  int day) {
                                mDay = day;
                                mMonth = month + 1;
                                mYear = year;
                                String strDay = Integer.toString(mDay);
                                String strMonth = Integer.toString(mMonth);
                                String strYear = Integer.toString(mYear);

                                toDateStr = strDay + "/" + strMonth + "/" + strYear;
                                toSel = 1;
                                toDate.setText(toDateStr);
                            }
                        }, mDay, mMonth, mYear);
                dp.updateDate(mYear, mMonth, mDay);
                dp.setTitle("Select Date");
                dp.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
                dp.show();

            }
        });

        mOKButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The from date is checked first, so when neither date is chosen only the from
                // prompt appears.
                if (fromSel == 0) {
                    Toast.makeText(mActivity, "Select From Date", Toast.LENGTH_LONG).show();
                } else if (toSel == 0) {
                    Toast.makeText(mActivity, "Select To Date", Toast.LENGTH_LONG).show();
                } else {
                    try {
                        // The two-letter day and month patterns still parse the unpadded
                        // single-digit values the pickers produce.
                        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy");
                        Date dateObject1 = dateFormatter.parse(fromDateStr);
                        Date dateObject2 = dateFormatter.parse(toDateStr);
                        // Equal dates are accepted, because only a strictly later from date is
                        // rejected. On rejection the dialog stays open for another pick.
                        if (dateObject1.after(dateObject2)) {
                            Toast.makeText(mActivity, "To Date should be higher than from date", Toast.LENGTH_LONG).show();
                        } else {

                            // The dialog is closed before the activity receives the two Date
                            // objects.
                            mDialog.dismiss();

                            ((NewIncentiveActivity) mActivity).UpdateDateRange(dateObject1, dateObject2);

                        }
                    } catch (Exception e) {

                    }

                }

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
