/*
 * Covers jobs beside trips and incentives: the dashboard's share and call tiles, the no-network
 * pop-up that ends the app, the local broadcast the activity-transition service sends, and the
 * purpose entered in DateRangeDialog. Each test checks what the app hands to Android, such as
 * started intents, dialogs and broadcasts, rather than what is drawn.
 */
package com.torvalio.mmt.liebher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.gson.Gson;
import com.torvalio.mmt.liebher.Activity.DashBoardActivity;
import com.torvalio.mmt.liebher.Map.DetectedActivitiesIntentService;
import com.torvalio.mmt.liebher.Model.Liebherr;
import com.torvalio.mmt.liebher.Util.DateRangeDialog;
import com.torvalio.mmt.liebher.Util.InternetConPopUp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OtherJobsTest extends AppTest {

    @Test
    public void shareTheAppAndCallTheOffice() throws Exception {
        DashBoardActivity dashboard = dashboard();

        click(dashboard, R.id.share);
        Intent share = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // Only the start of the shared text is checked, not the app id after it.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://play.google.com/store/apps/details?id="));

        click(dashboard, R.id.call);
        Intent call = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:5550100000", call.getDataString());
    }

    @Test
    public void noNetworkPopUpEndsTheApp() throws Exception {
        // This first launch, with the network up, sets the baseline that no dialog shows, so the
        // later pop-up can only come from the missing network.
        storedUser();
        freshProcess();
        next(launch(), DashBoardActivity.class);
        assertNull(ShadowDialog.getLatestDialog());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric's shadow now reports no active network.
        shadowOf(cm).setActiveNetworkInfo(null);
        freshProcess();
        next(launch(), DashBoardActivity.class);
        Dialog popUp = ShadowDialog.getLatestDialog();
        assertTrue(popUp instanceof InternetConPopUp);
        assertTrue(popUp.isShowing());

        // System.exit would end the JVM running the tests, so checkExit turns it into an exception
        // carrying the status. checkPermission allows everything else, since the default manager
        // would refuse calls such as setting the manager back to null in the finally block.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            popUp.findViewById(R.id.okButton).performClick();
            fail("the app did not end");
        } catch (SecurityException e) {
            // Status 0 shows the OK button ends the app normally.
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restored in finally so a failed assertion cannot leave exit blocked for later tests.
            System.setSecurityManager(null);
        }
        // The exit threw before anything after it in the click handler ran, so this proves the
        // pop-up was dismissed before exit.
        assertFalse(popUp.isShowing());
    }

    /** What DetectedActivitiesIntentService broadcasts for the given transition events, if any. */
    private static List<Object> detected(ActivityTransitionEvent... events) {
        List<Object> heard = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each broadcast adds two entries, the moving flag then the log, so one broadcast
                // gives a two-element list.
                heard.add(intent.getBooleanExtra("device_moving", false));
                heard.add(intent.getStringExtra("activity_log"));
            }
        }, new IntentFilter("com.mymap.source.ACTIVITY_RECOGNITION"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetectedActivitiesIntentService.class);
        if (events.length > 0) {
            SafeParcelableSerializer.serializeToIntentExtra(new ActivityTransitionResult(Arrays.asList(events)), intent,
                    "com.google.android.location.internal.EXTRA_ACTIVITY_TRANSITION_RESULT");
        }
        // handleIntent runs the service's work on this thread; LocalBroadcastManager delivers
        // through the main looper, so idle(0) is needed before the receiver sees anything.
        Robolectric.buildIntentService(DetectedActivitiesIntentService.class, intent).create().handleIntent();
        idle(0);
        return heard;
    }

    @Test
    public void activityTransitionsTellWhetherTheDeviceMoves() throws Exception {
        int enter = ActivityTransition.ACTIVITY_TRANSITION_ENTER;
        int exit = ActivityTransition.ACTIVITY_TRANSITION_EXIT;
        // Leaving STILL means the device moves. With IN_VEHICLE then UNKNOWN entering, the
        // expected log names only UNKNOWN and the flag is false, so the last event decides.
        // Without a result the service still broadcasts, with false and an empty log.
        assertEquals(Arrays.asList(true, "Still Exit"),
                detected(new ActivityTransitionEvent(DetectedActivity.STILL, exit, 1)));
        freshProcess();
        assertEquals(Arrays.asList(false, "UNKNOWN Enter"),
                detected(new ActivityTransitionEvent(DetectedActivity.IN_VEHICLE, enter, 1),
                        new ActivityTransitionEvent(DetectedActivity.UNKNOWN, enter, 2)));
        freshProcess();
        assertEquals(Arrays.asList(false, ""), detected());
    }

    @Test
    public void purposeDialogStoresThePurpose() throws Exception {
        DashBoardActivity dashboard = dashboard();
        // The dialog is opened straight on the dashboard, outside the stop-trip flow, so only the
        // storing of the purpose is under test.
        new DateRangeDialog(dashboard).showDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.purpose)).setText("Site survey");
        dialog.findViewById(R.id.dialog_media_ok).performClick();

        // The purpose goes to the server with the trip.
        assertTrue(new Gson().toJson(Liebherr.getInstance().getTravelDetails()).contains("\"purpose\":\"Site survey\""));
        // OK also closes the dialog.
        assertFalse(dialog.isShowing());
    }
}
