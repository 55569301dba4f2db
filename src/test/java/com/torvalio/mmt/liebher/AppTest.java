package com.torvalio.mmt.liebher;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;


import com.torvalio.mmt.liebher.Activity.DashBoardActivity;
import com.torvalio.mmt.liebher.Activity.SplashScreenActivity;
import com.torvalio.mmt.liebher.Dao.DaoFunc;
import com.google.android.gms.location.LocationResult;
import com.torvalio.mmt.liebher.Map.LocationTacking;
import com.torvalio.mmt.liebher.Map.LocationUpdateIntentService;
import com.torvalio.mmt.liebher.Model.Liebherr;
import com.torvalio.mmt.liebher.Service.AddUser;
import com.torvalio.mmt.liebher.Util.DbHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import standin.Backend;
import standin.MapHost;

/**
 * Starts each test as the phone would: a fresh app, the stand-in backend, the map host stand-in,
 * location permission, a last known fix and a geocoder (PhoneGeocoder).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneGeocoder.class)
public abstract class AppTest {

    protected Backend backend;
    private ServerSocket slow;

    @Before
    public void startPhone() throws Exception {
        // Clears singletons a previous test left, before anything reads them.
        freshProcess();
        backend = Backend.start();
        MapHost.install();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // Tests expect the map picker to start at this fix.
        fix(12.9716, 77.5946);
    }

    /** Drops the app's in-memory state, as when its process ends; the database stays. */
    protected static void freshProcess() throws Exception {
        // Only static fields typed as their own class are cleared, i.e. the singleton instances.
        // The database file stays, and so does the backend's state.
        for (Class<?> c : new Class<?>[] {Liebherr.class, DbHelper.class, LocationTacking.class,
                LocalBroadcastManager.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    @After
    public void stopBackend() throws Exception {
        Backend.stop();
        if (slow != null) {
            slow.close();
        }
    }

    /** A slow network in place of the backend: each connection gets no answer for three seconds. */
    protected void slowNetwork() throws Exception {
        Backend.stop();
        // Accepts connections on loopback port 443 but never writes, so a client waits until its
        // timeout or the close.
        slow = new ServerSocket(443, 50, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            try {
                while (true) {
                    Socket s = slow.accept();
                    new Thread(() -> {
                        // try-with-resources closes the socket after three seconds, ending the
                        // wait with no answer.
                        try (s) {
                            Thread.sleep(3000);
                        } catch (Exception ignored) {
                        }
                    }).start();
                }
            } catch (Exception closed) {
            }
        }).start();
    }

    /** The phone's last known fix. */
    protected static void fix(double lat, double lng) {
        Context app = RuntimeEnvironment.getApplication();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // The current time makes the fix recent.
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(location);
    }

    /** A fix as Play services' fused provider sends it, through LocationUpdateIntentService. */
    protected static void feed(double lat, double lng) {
        Location location = new Location("fused");
        location.setLatitude(lat);
        location.setLongitude(lng);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationUpdateIntentService.class);
        // LocationResult.extractResult reads the result from this extra.
        intent.putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT",
                LocationResult.create(Collections.singletonList(location)));
        Robolectric.buildIntentService(LocationUpdateIntentService.class, intent).create().handleIntent();
        // Delivers the local broadcasts that were posted to the main looper.
        idle(0);
    }

    /** Waits up to ten seconds for the app's background work, running what it hands to the main thread. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 50 ms make ten seconds. The loop returns without failing if done never
        // holds, so callers must assert afterwards.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle(0);
        }
    }

    /** Runs what the main thread has posted for the next given milliseconds. */
    protected static void idle(long millis) {
        // Advances the paused main looper's clock, so postDelayed work runs without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Launches the app from its launcher icon and runs the splash's delay. */
    protected Activity launch() {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // 3000 ms covers the splash's delay before it opens the next screen.
        idle(3000);
        return splash;
    }

    /** Opens the screen that the given one started last, as Android would. */
    protected <T extends Activity> T next(Activity from, Class<T> expected) {
        return open(from, expected).get();
    }

    protected <T extends Activity> ActivityController<T> open(Activity from, Class<T> expected) {
        try {
            // The screen may be started from background work, so wait for it first.
            await(() -> shadowOf(from).peekNextStartedActivity() != null);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // getNextStartedActivity consumes the intent, so each started screen can be opened only
        // once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume with the started intent and its extras.
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /** Clicks a view of the screen. */
    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Text typed into a field of the screen. */
    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Rows of a table of the app's database. */
    protected static int rows(String table) {
        // The table name is concatenated into the SQL, so only table names written in the tests
        // belong here.
        try (Cursor c = DbHelper.getInstance().getReadableDatabase().rawQuery("SELECT * FROM " + table, null)) {
            return c.getCount();
        }
    }

    /** A value of the first row of a table. */
    protected static String value(String table, String column) {
        try (Cursor c = DbHelper.getInstance().getReadableDatabase().rawQuery("SELECT " + column + " FROM " + table, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** The user the server knows, as after registration on another phone. */
    protected void registered() throws Exception {
        Liebherr lib = Liebherr.getInstance();
        lib.getUserDetails().setUsrMobile("5550001111");
        lib.getUserDetails().setUsrName("Asha");
        lib.getUserDetails().setUsrEmail("asha@example.com");
        lib.getUserDetails().setUsrPwd("secret");
        lib.getUserDetails().setAction("Add");
        // The server must accept the user.
        assertEquals(200, (int) new AddUser().execute().get());
    }

    /** The dashboard, as the app opens it for a stored user. */
    protected DashBoardActivity dashboard() throws Exception {
        storedUser();
        // Drops in-memory state, so the dashboard must read the user from the database.
        freshProcess();
        return next(launch(), DashBoardActivity.class);
    }

    /** A registered user stored on the phone, as after registration. */
    protected void storedUser() throws Exception {
        registered();
        // The helper must exist before DaoFunc writes the user.
        DbHelper.createDbHelper(RuntimeEnvironment.getApplication());
        new DaoFunc().addUserDetails();
    }
}
