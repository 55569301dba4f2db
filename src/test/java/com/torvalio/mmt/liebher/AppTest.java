package com.torvalio.mmt.liebher;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;


import com.torvalio.mmt.liebher.Activity.SplashScreenActivity;
import com.torvalio.mmt.liebher.Dao.DaoFunc;
import com.torvalio.mmt.liebher.Map.LocationTacking;
import com.torvalio.mmt.liebher.Model.Liebherr;
import com.torvalio.mmt.liebher.Util.DbHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowGeocoder;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.Locale;

import standin.Backend;
import standin.MapHost;

/**
 * Starts each test as the phone would: a fresh app, the stand-in backend, the map host stand-in,
 * location permission, a last known fix and a geocoder answer.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Backend backend;

    @Before
    public void startPhone() throws Exception {
        for (Class<?> c : new Class<?>[] {Liebherr.class, DbHelper.class, LocationTacking.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        backend = Backend.start();
        MapHost.install();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        fix(12.9716, 77.5946);
    }

    @After
    public void stopBackend() {
        Backend.stop();
    }

    /** The phone's last known fix, with an address for it. */
    protected void fix(double lat, double lng) {
        Context app = RuntimeEnvironment.getApplication();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(location);
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, "Addr " + lat + "," + lng);
        address.setLatitude(lat);
        address.setLongitude(lng);
        ShadowGeocoder geocoder = shadowOf(new android.location.Geocoder(app));
        geocoder.setFromLocation(Collections.singletonList(address));
    }

    /** Runs what the main thread has posted for the next given milliseconds. */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Launches the app from its launcher icon and runs the splash's delay. */
    protected Activity launch() {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        idle(3000);
        return splash;
    }

    /** Opens the screen that the given one started last, as Android would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
        org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** A registered user stored on the phone, as after registration. */
    protected void storedUser() throws Exception {
        DbHelper.createVendorDbHelper(RuntimeEnvironment.getApplication());
        Liebherr lib = Liebherr.getInstance();
        lib.getUserDetails().setUsrMobile("5550001111");
        lib.getUserDetails().setUsrName("Asha");
        lib.getUserDetails().setUsrEmail("asha@example.com");
        lib.getUserDetails().setUsrPwd("secret");
        lib.getUserDetails().setAction("Add");
        org.junit.Assert.assertEquals(200, (int) new com.torvalio.mmt.liebher.Service.AddUser().execute().get());
        new DaoFunc().addUserDetails();
    }
}
