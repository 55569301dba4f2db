/*
 * Collects a user's name, mobile number, email, password and two addresses and registers them
 * through AddUser. The address fields cannot be typed into; tapping one opens NewMapsActivity for
 * office (0) or home (1), and the chosen address is read back from the shared Liebherr instance in
 * onResume. Registering validates the fields in order, copies them into the shared user details
 * and, after a 1 s delay, runs AddUser, whose status code decides between storing the user locally
 * and opening the dashboard, or showing an error. onResume sends the user to the splash screen
 * whenever the shared instance is not initialised.
 */
package com.torvalio.mmt.liebher.Activity;

import android.content.Intent;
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

public class RegisterActivity extends AppCompatActivity{
    Liebherr lib_inst;
    EditText name,mobile,email,pwd,officeAddr,homeAddr;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        CheckNetwork isInternet = new CheckNetwork();
        isInternet.isInternetAvailable(this);
        lib_inst = Liebherr.getInstance();
        name = findViewById(R.id.name_edit);
        mobile = findViewById(R.id.contactNo_edit_text);
        email  = findViewById(R.id.emailId_edit_text);

        pwd = findViewById(R.id.et_password);
        officeAddr = findViewById(R.id.address_edit_text);
        homeAddr = findViewById(R.id.home_addr_edit);
        // TYPE_NULL stops the soft keyboard, so these fields are filled only by the map screen.
        officeAddr.setInputType(InputType.TYPE_NULL);
        officeAddr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RegisterActivity.this,NewMapsActivity.class);
                intent.putExtra("Addr",0);
                startActivity(intent);
            }
        });

        homeAddr.setInputType(InputType.TYPE_NULL);
        homeAddr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent1 = new Intent(RegisterActivity.this,NewMapsActivity.class);
                intent1.putExtra("Addr",1);
                startActivity(intent1);
            }
        });

        // The values are refreshed again in onResume, which brings in the address picked on the
        // map screen.
        officeAddr.setText(lib_inst.getOfficeAddr());
        homeAddr.setText(lib_inst.getHomeAddr());
        TextView b  = findViewById(R.id.regBtn);

        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               final ProgressBar bar=findViewById(R.id.processBar);

                // Checks stop at the first failing field, which gets an error message while the
                // rest are not checked.
                if(name.getText().length() == 0){
                    name.setError("Please enter name");
                    return;
                }

                // Only the length is checked here, so any 10 characters pass.
                if(mobile.getText().length() != 10){
                    mobile.setError("Mobile number should be 10 digits");
                    return;
                }

                email = findViewById(R.id.emailId_edit_text);
                if (!Patterns.EMAIL_ADDRESS.matcher(email.getText().toString()).matches()) {
                    email.setError("Invalid Email Address");
                    return;
                }

                if(pwd.getText().length() == 0){
                    pwd.setError("Please enter Password");
                    return;
                }

                // The values go into the shared user details, which AddUser and
                // DaoFunc.addUserDetails read afterwards.
                lib_inst.getUserDetails().setUsrName(name.getText().toString());
                lib_inst.getUserDetails().setUsrMobile(mobile.getText().toString());
                lib_inst.getUserDetails().setUsrEmail(email.getText().toString());
                lib_inst.getUserDetails().setUsrPwd(pwd.getText().toString());
                lib_inst.getUserDetails().setAction("Add");
                bar.setVisibility(View.VISIBLE);
                // AddUser runs after a 1 s delay, and its answer comes back on the UI thread in
                // onPostExecute, so the progress bar keeps showing meanwhile.
                new Handler().postDelayed(new Runnable(){
                    @Override
                    public void run() {

                        new AddUser() {
                            @Override
                            protected void onPostExecute(Integer response) {
                        // A null response makes the comparison with 200 throw on unboxing; the
                        // catch below then shows the generic failure message.
                        try {
                            // 200 means the user was added: the user is stored in the local
                            // database, the dashboard opens and this screen closes so Back does
                            // not return to it.
                            if(response == 200) {
                                DbHelper.createDbHelper(RegisterActivity.this);
                                DaoFunc df = new DaoFunc();
                                df.addUserDetails();
                                Intent dashboardPage = new Intent(RegisterActivity.this,
                                        DashBoardActivity.class);
                                startActivity(dashboardPage);
                                finish();
                            }else if(response == 201) {
                                Toast.makeText(RegisterActivity.this,"Mobile Number Already Registered",
                                        Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(RegisterActivity.this,"Fail to Register, Check Internt",
                                        Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(RegisterActivity.this,"Fail to Register, Check Internt",
                                    Toast.LENGTH_LONG).show();

                        }
                        // Runs after every outcome, including the exception path, so the progress
                        // bar is hidden each time.
                        bar.setVisibility(View.GONE);
                            }
                        }.execute();
                    }
                }, 1000);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        try{
            Liebherr lib_inst = Liebherr.getInstance();
            officeAddr.setText(lib_inst.getOfficeAddr());
            homeAddr.setText(lib_inst.getHomeAddr());
        }catch (Exception e)
        {

        }
        // Anything other than 1 sends the user to the splash screen; the flags clear the current
        // task, so this screen does not stay underneath it.
        if(lib_inst.getIsInitDone() != 1) {
            Intent splashPage = new Intent(this,SplashScreenActivity.class);
            splashPage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(splashPage);
        }
    }
}
