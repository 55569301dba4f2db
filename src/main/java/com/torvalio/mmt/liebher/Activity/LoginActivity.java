/*
 * Checks the login form, writes the mobile number, password and the "Login" action into the shared
 * Liebherr user object, and one second later runs AddUser and waits for its result. A result of
 * 200 creates the database helper, stores the user details through DaoFunc and swaps this screen
 * for the dashboard. Any other result shows an invalid-credentials toast. An exception while
 * waiting shows a connection toast.
 */
package com.torvalio.mmt.liebher.Activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvalio.mmt.liebher.Dao.DaoFunc;
import com.torvalio.mmt.liebher.Model.Liebherr;
import com.torvalio.mmt.liebher.R;
import com.torvalio.mmt.liebher.Service.AddUser;
import com.torvalio.mmt.liebher.Util.DbHelper;

/**
 * Login with mobile number and password. The server's answer fills the user details, which are
 * then stored locally so that the splash screen finds the user next time.
 */
public class LoginActivity extends AppCompatActivity {
    /**
     * The app-wide singleton. AddUser.execute() is called with no arguments, so the values set on
     * its user details are what the login relies on.
     */
    Liebherr lib_inst;
    EditText mobile, pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        lib_inst = Liebherr.getInstance();
        mobile = findViewById(R.id.contactNo_edit_text);
        pwd = findViewById(R.id.et_password);

        TextView register = findViewById(R.id.registerLink);
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });

        TextView b = findViewById(R.id.loginBtn);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ProgressBar bar = findViewById(R.id.processBar);

                // This counts characters, not digits. A nine-character entry such as 555000111
                // stops here with the field error, and nothing is sent.
                if (mobile.getText().length() != 10) {
                    mobile.setError("Mobile number should be 10 digits");
                    return;
                }

                if (pwd.getText().length() == 0) {
                    pwd.setError("Please enter Password");
                    return;
                }

                // These must be set before the delayed task runs AddUser, because the task reads
                // nothing from the form itself.
                lib_inst.getUserDetails().setUsrMobile(mobile.getText().toString());
                lib_inst.getUserDetails().setUsrPwd(pwd.getText().toString());
                lib_inst.getUserDetails().setAction("Login");
                bar.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // get() below waits for AddUser to finish, so the branches see its final
                        // status.
                        AsyncTask<String, Void, Integer> result = new AddUser().execute();
                        try {
                            if (result.get() == 200) {
                                // DbHelper.getInstance() is null until this call, and DaoFunc
                                // needs it. Calling it again keeps the first helper.
                                DbHelper.createDbHelper(LoginActivity.this);
                                new DaoFunc().addUserDetails();
                                startActivity(new Intent(LoginActivity.this, DashBoardActivity.class));
                                // Finishing keeps the login screen off the back stack behind the
                                // dashboard.
                                finish();
                            } else {
                                Toast.makeText(LoginActivity.this, "Invalid Mobile Number or Password",
                                        Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(LoginActivity.this, "Fail to Login, Check Internet",
                                    Toast.LENGTH_LONG).show();
                        }
                        // This runs after success, refusal and exception alike, so the bar is
                        // always hidden once the attempt ends.
                        bar.setVisibility(View.GONE);
                    }
                }, 1000);
            }
        });
    }
}
