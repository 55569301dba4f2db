/*
 * Drives the account screens end to end through AppTest's helpers. Each test starts from the
 * splash or a known stored state, types into fields, clicks, and runs the main looper. It then
 * checks three things: the backend's user list, rows in the app's SQLite tables, and the next
 * screen or toast. freshProcess between steps separates what the server holds from what the phone
 * still has in memory.
 */
package com.torvalio.mmt.liebher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.torvalio.mmt.liebher.Activity.DashBoardActivity;
import com.torvalio.mmt.liebher.Activity.LoginActivity;
import com.torvalio.mmt.liebher.Activity.MyProfileActivity;
import com.torvalio.mmt.liebher.Activity.NewMapsActivity;
import com.torvalio.mmt.liebher.Activity.RegisterActivity;
import com.torvalio.mmt.liebher.Activity.SplashScreenActivity;
import com.torvalio.mmt.liebher.Model.Liebherr;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.MapHost;

public class AccountTest extends AppTest {

    /**
     * Reaches the form the way a new user would. An empty database sends the splash to login, then
     * the register link opens the form. The form is filled with four valid values, so each test
     * changes only what it is checking.
     */
    private RegisterActivity registerForm() {
        LoginActivity login = next(launch(), LoginActivity.class);
        click(login, R.id.registerLink);
        RegisterActivity register = next(login, RegisterActivity.class);
        type(register, R.id.name_edit, "Asha");
        type(register, R.id.contactNo_edit_text, "5550001111");
        type(register, R.id.emailId_edit_text, "asha@example.com");
        type(register, R.id.et_password, "secret");
        return register;
    }

    /**
     * Returns null rather than throwing when the field has no error, so an absent error can be
     * asserted too.
     */
    private static String error(RegisterActivity form, int id) {
        CharSequence error = ((EditText) form.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void registerStoresTheUserAndOpensTheDashboard() {
        RegisterActivity register = registerForm();
        // The non-ASCII name checks that the text reaches both the server and the local table
        // unchanged.
        type(register, R.id.name_edit, "आशा");
        click(register, R.id.regBtn);
        idle(1000);

        next(register, DashBoardActivity.class);
        assertEquals("5550001111", backend.users.get(0).get("usrMobile").getAsString());
        assertEquals("आशा", backend.users.get(0).get("usrName").getAsString());
        // The server-assigned id must be the one stored in the UserDetails row.
        assertEquals(backend.users.get(0).get("usrId").getAsString(), value("UserDetails", "userId"));
        assertEquals("आशा", value("UserDetails", "usrName"));
    }

    @Test
    public void registerShowsEachFieldErrorAndSendsNothing() {
        RegisterActivity register = registerForm();
        // Each row holds a field id, an invalid value and the error message that field must show.
        Object[][] cases = {
                {R.id.name_edit, "", "Please enter name"},
                {R.id.contactNo_edit_text, "555000111", "Mobile number should be 10 digits"},
                {R.id.emailId_edit_text, "asha.example.com", "Invalid Email Address"},
                {R.id.et_password, "", "Please enter Password"}};
        // The valid text is saved, replaced by the bad value, then put back. Each later case can
        // then fail only on its own field.
        for (Object[] c : cases) {
            CharSequence good = ((TextView) register.findViewById((int) c[0])).getText().toString();
            type(register, (int) c[0], (String) c[1]);
            click(register, R.id.regBtn);
            idle(1000);
            assertEquals(c[2], error(register, (int) c[0]));
            type(register, (int) c[0], good.toString());
        }
        // No case may reach the server or open another screen.
        assertTrue(backend.users.isEmpty());
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void registeringAKnownMobileIsRefused() throws Exception {
        // The user exists only on the server. freshProcess clears the in-memory user before the
        // form is filled again.
        registered();
        freshProcess();
        RegisterActivity register = registerForm();
        click(register, R.id.regBtn);
        idle(1000);
        // The refusal arrives from background work, so the test polls for the toast.
        await(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Mobile Number Already Registered", ShadowToast.getTextOfLatestToast());
        assertEquals(1, backend.users.size());
        // A refused registration must store nothing on the phone.
        assertEquals(0, rows("UserDetails"));
    }

    @Test
    public void registerKeepsTheScreenLiveOnASlowNetwork() throws Exception {
        RegisterActivity register = registerForm();
        slowNetwork();
        long start = System.nanoTime();
        click(register, R.id.regBtn);
        idle(1000);

        // The click and the one-second idle must return in under two seconds. The main thread must
        // not wait out the three-second hold.
        assertTrue(System.nanoTime() - start < 2_000_000_000L);
        // The progress bar must show while the request is pending and hide once the failure toast
        // appears.
        assertTrue(register.findViewById(R.id.processBar).isShown());
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Fail to Register, Check Internt", ShadowToast.getTextOfLatestToast());
        assertFalse(register.findViewById(R.id.processBar).isShown());
    }

    @Test
    public void pickOfficeAndHomeOnTheMap() throws Exception {
        LoginActivity login = next(launch(), LoginActivity.class);
        click(login, R.id.registerLink);
        // The test uses open rather than next to keep the controller, so the form can be paused
        // and resumed after each map closes.
        ActivityController<RegisterActivity> form = open(login, RegisterActivity.class);
        String[] picked = new String[2];
        int[] fields = {R.id.address_edit_text, R.id.home_addr_edit};
        // Pass 0 fills the office field and pass 1 the home field. Each opens its own map picker.
        for (int i = 0; i < 2; i++) {
            click(form.get(), fields[i]);
            NewMapsActivity map = next(form.get(), NewMapsActivity.class);
            // The map opens at the last known fix from AppTest's setup, 12.9716,77.5946.
            // PhoneGeocoder turns that into the Addr text checked here.
            MapHost host = MapHost.deliver(map);
            assertEquals("Addr 12.9716,77.5946", ((TextView) map.findViewById(R.id.mapAddress)).getText().toString());

            // The drag moves the marker to 13.0,77.6 for the office and 14.0,77.6 for home.
            host.endDrag(host.markers.get(0), new LatLng(13.0 + i, 77.6));
            picked[i] = ((TextView) map.findViewById(R.id.mapAddress)).getText().toString();
            click(map, R.id.mapOk);
            assertTrue(map.isFinishing());
            // Pausing and resuming lets the form pick up the address the picker left behind.
            form.pause().resume();
        }
        Liebherr lib = Liebherr.getInstance();
        assertEquals("Addr 13.0,77.6", picked[0]);
        assertEquals("13.0", lib.getUserDetails().getOffLat());
        assertEquals("14.0", lib.getUserDetails().getHomeLat());
        assertEquals("77.6", lib.getUserDetails().getHomeLong());
        assertEquals(picked[0], ((TextView) form.get().findViewById(R.id.address_edit_text)).getText().toString());
        assertEquals(picked[1], ((TextView) form.get().findViewById(R.id.home_addr_edit)).getText().toString());
    }

    /**
     * Built directly, as Android would recreate the picker after its process ended. The marker
     * must still start at the last known fix.
     */
    @Test
    public void mapPickerReopenedAfterTheProcessEnded() {
        NewMapsActivity map = Robolectric.buildActivity(NewMapsActivity.class).setup().get();
        MapHost host = MapHost.deliver(map);
        assertEquals(new LatLng(12.9716, 77.5946), host.markers.get(0).getPosition());
    }

    @Test
    public void loginWithTheRightPasswordOnly() throws Exception {
        // The user is registered on the server only, so login must fetch the details.
        registered();
        freshProcess();
        LoginActivity login = next(launch(), LoginActivity.class);
        type(login, R.id.contactNo_edit_text, "5550001111");
        type(login, R.id.et_password, "wrong");
        click(login, R.id.loginBtn);
        idle(1000);
        assertEquals("Invalid Mobile Number or Password", ShadowToast.getTextOfLatestToast());
        // A wrong password must leave the local table empty.
        assertEquals(0, rows("UserDetails"));

        type(login, R.id.et_password, "secret");
        click(login, R.id.loginBtn);
        idle(1000);
        next(login, DashBoardActivity.class);
        assertEquals("Asha", value("UserDetails", "usrName"));
        // registered() sets no rate, so the 4.5 can only have come from the server's login answer.
        assertEquals("4.5", value("UserDetails", "rate"));
    }

    @Test
    public void profileUpdateReachesServerAndPhone() throws Exception {
        DashBoardActivity dashboard = dashboard();
        click(dashboard, R.id.myprofile);
        MyProfileActivity profile = next(dashboard, MyProfileActivity.class);
        assertEquals("Asha", ((TextView) profile.findViewById(R.id.name_edit)).getText().toString());
        type(profile, R.id.name_edit, "Asha Rao");
        click(profile, R.id.regBtn);
        idle(1000);

        next(profile, DashBoardActivity.class);
        assertEquals("Asha Rao", backend.users.get(0).get("usrName").getAsString());
        // The update must keep the registered password on the server even though only the name was
        // retyped.
        assertEquals("secret", backend.users.get(0).get("usrPwd").getAsString());
        assertEquals("Asha Rao", value("UserDetails", "usrName"));
    }

    @Test
    public void logoutClearsThePhoneAndCancelKeepsIt() throws Exception {
        // One row each goes into UserDetails, TripSample and TravelDetails before the relaunch.
        storedUser();
        Liebherr.getInstance().getCurrentSample().setDistance("0.5");
        new com.torvalio.mmt.liebher.Dao.DaoFunc().addTripSample();
        new com.torvalio.mmt.liebher.Dao.DaoFunc().addTravelDetails();
        freshProcess();
        DashBoardActivity dashboard = next(launch(), DashBoardActivity.class);

        click(dashboard, R.id.logout);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancelling the logout dialog must leave all three tables untouched.
        dialog.findViewById(R.id.dialog_media_cancel).performClick();
        assertEquals(1, rows("UserDetails"));
        assertEquals(1, rows("TravelDetails"));
        assertEquals(1, rows("TripSample"));

        click(dashboard, R.id.logout);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_media_ok).performClick();
        // Confirming must empty all three tables.
        assertEquals(0, rows("UserDetails") + rows("TravelDetails") + rows("TripSample"));
        // A new task, so that clearing the task takes the dashboard off the back stack.
        assertTrue((shadowOf(dashboard).peekNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        SplashScreenActivity splash = next(dashboard, SplashScreenActivity.class);
        // After the splash delay, an empty database must lead to login again.
        idle(3000);
        next(splash, LoginActivity.class);
    }
}
