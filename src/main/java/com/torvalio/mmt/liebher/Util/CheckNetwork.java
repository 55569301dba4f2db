/*
 * Checks for an active network and, when there is none, shows a popup whose OK button closes it
 * and ends the app process.
 */
package com.torvalio.mmt.liebher.Util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import androidx.cardview.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.torvalio.mmt.liebher.R;

public class CheckNetwork {

    private static final String TAG = "CheckNetwork";


    TextView mInternetMes;
    InternetConPopUp mInternetpopup;
    View mInternetView;

    /**
     * The layout is inflated and a new popup is built on every call, even when a network is
     * present. The OK listener is attached either way, and the method returns true on every path,
     * so the popup is the only sign of missing connectivity.
     */
    public boolean isInternetAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        mInternetView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.internet_con_pop_up, null);

        mInternetpopup = new InternetConPopUp(context);

        if (activeNetworkInfo == null) {
            mInternetpopup.setContentView(mInternetView);
            mInternetpopup.show();
        }

        CardView mInternetOk = mInternetView.findViewById(R.id.okButton);
        mInternetOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mInternetpopup.dismiss();
                // System.exit(0) terminates the whole process, not just the current screen.
                System.exit(0);
            }
        });

        return true;
    }
}
