/*
 * Shows the signed-in user's profile on the registration layout, prefilled from the shared
 * Liebherr singleton, and sends edits back. The address fields cannot be typed into. Tapping one
 * opens NewMapsActivity, and onResume reloads both addresses from the singleton, so a value set
 * there shows on return. The Update button validates the form and writes the fields into the
 * singleton's user details with action "Update". After one second it runs AddUser and waits for
 * its status; on 200 it stores the details locally through DaoFunc and moves to the dashboard.
 */
package com.torvalio.mmt.liebher.Activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.app.AppCompatActivity;
import android.text.InputType;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvalio.mmt.liebher.Dao.DaoFunc;
import com.torvalio.mmt.liebher.Model.Liebherr;
import com.torvalio.mmt.liebher.R;
import com.torvalio.mmt.liebher.Service.AddUser;
import com.torvalio.mmt.liebher.Util.CheckNetwork;
import com.torvalio.mmt.liebher.Util.DbHelper;

public class MyProfileActivity extends AppCompatActivity {
    EditText name, mobile, email, pwd, officeAddr, homeAddr;

    Liebherr lib_inst;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register);
        CheckNetwork isInternetAvailable = new CheckNetwork();
        isInternetAvailable.isInternetAvailable(this);
        lib_inst = Liebherr.getInstance();

        name = findViewById(R.id.name_edit);
        mobile = findViewById(R.id.contactNo_edit_text);
        // The number comes from the stored user details and cannot be edited here, so the
        // 10-character check on update applies to that stored value as loaded.
        mobile.setEnabled(false);
        email = findViewById(R.id.emailId_edit_text);
        pwd = findViewById(R.id.et_password);
        officeAddr = findViewById(R.id.address_edit_text);
        homeAddr = findViewById(R.id.home_addr_edit);

        name.setText(lib_inst.getUserDetails().getUsrName());
        mobile.setText(lib_inst.getUserDetails().getUsrMobile());
        email.setText(lib_inst.getUserDetails().getUsrEmail());
        // Hidden from the user, but its current text is still copied into the user details when
        // Update is pressed.
        pwd.setVisibility(View.GONE);

        // TYPE_NULL keeps the keyboard from opening, so the field acts only as a trigger for the
        // map screen.
        officeAddr.setInputType(InputType.TYPE_NULL);
        officeAddr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyProfileActivity.this, NewMapsActivity.class);
                // The office field sends "Addr" 0; the home field below sends 1, so the map screen
                // can tell which address to set.
                intent.putExtra("Addr", 0);
                startActivity(intent);
            }
        });

        homeAddr.setInputType(InputType.TYPE_NULL);
        homeAddr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyProfileActivity.this, NewMapsActivity.class);
                intent.putExtra("Addr", 1);
                startActivity(intent);
            }
        });


        officeAddr.setText(lib_inst.getOfficeAddr());
        homeAddr.setText(lib_inst.getHomeAddr());

        final TextView regBtn = findViewById(R.id.regBtn);
        // The registration layout is reused, so its submit button is relabelled instead of having
        // a separate update button.
        regBtn.setText("Update");

        regBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ProgressBar processing = findViewById(R.id.processBar);
                // Checks run in order: name non-empty, mobile exactly 10 characters, then email.
                // The first failing field gets an error and the handler returns before anything is
                // written to the singleton.
                if (name.getText().length() == 0) {
                    name.setError("Please enter name");
                    return;
                }

                if (mobile.getText().length() != 10) {
                    mobile.setError("Mobile number should be 10 digits");

                    return;
                }

                // Rebinds the same view that onCreate already assigned to this field.
                email = findViewById(R.id.emailId_edit_text);

                if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email.getText().toString()).matches()) {
                    email.setError("Invalid Email Address");
                    return;
                }
                // The singleton is updated before the network call, so if AddUser fails it still
                // holds the edited values.
                lib_inst.getUserDetails().setUsrName(name.getText().toString());
                lib_inst.getUserDetails().setUsrMobile(mobile.getText().toString());

                lib_inst.getUserDetails().setUsrEmail(email.getText().toString());
                lib_inst.getUserDetails().setUsrPwd(pwd.getText().toString());
                lib_inst.getUserDetails().setAction("Update");

                processing.setVisibility(View.VISIBLE);
                // Runs one second after the tap. get() waits for AddUser to finish. A non-200
                // status and any exception from get() both end in the same toast.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AsyncTask<String, Void, Integer> result = new AddUser().execute();
                        try {
                            if (result.get() == 200) {
                                // The database helper is created before DaoFunc writes the user
                                // details.
                                DbHelper.createDbHelper(MyProfileActivity.this);
                                new DaoFunc().addUserDetails();
                                Intent intent = new Intent(MyProfileActivity.this, DashBoardActivity.class);
                                startActivity(intent);
                                // Finishing removes the profile screen, so Back from the dashboard
                                // does not return here.
                                finish();

                            } else {
                                Toast.makeText(MyProfileActivity.this, "Fail to Register, Check Internt", Toast.LENGTH_LONG).show();

                            }
                        } catch (Exception e) {
                            Toast.makeText(MyProfileActivity.this, "Fail to Register, Check Internt", Toast.LENGTH_LONG).show();

                        }
                        // Reached on success, failure and exception alike, so the progress bar is
                        // always hidden again.
                        processing.setVisibility(View.GONE);
                    }
                }, 1000);
            }

        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Any exception while reloading the addresses is swallowed, so the init check below
            // still runs.
            Liebherr inst = Liebherr.getInstance();

            officeAddr.setText(inst.getOfficeAddr());
            homeAddr.setText(inst.getHomeAddr());
        } catch (Exception e) {

        }
        // Any value other than 1 sends the app back to the splash screen. The flags clear the
        // current task, so this screen is not kept behind it.
        if (lib_inst.getIsInitDone() != 1) {
            Intent i = new Intent(this, SplashScreenActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        }
    }
}
