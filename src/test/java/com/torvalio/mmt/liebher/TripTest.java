/*
 * Follows a trip from the dashboard through the map to upload. Starting saves a TravelDetails row
 * with status 1 and sync 0; samples reach TripSample only while that trip runs; stopping returns
 * to the dashboard with the purpose dialog; completing uploads the trip and then its samples to
 * backend and empties both tables. A failed upload leaves the trip at status 2 with sync 1, which
 * the splash and the resend dialog retry.
 */
package com.torvalio.mmt.liebher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.torvalio.mmt.liebher.Activity.DashBoardActivity;
import com.torvalio.mmt.liebher.Dao.DaoFunc;
import com.torvalio.mmt.liebher.Map.MapsActivity;
import com.torvalio.mmt.liebher.Model.Liebherr;
import com.torvalio.mmt.liebher.Util.LocationMonitoringService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;
import standin.MapHost;

public class TripTest extends AppTest {

    /** The trip started from the dashboard, its map shown and its sample recorder running. */
    private MapsActivity runningTrip() throws Exception {
        DashBoardActivity dashboard = dashboard();
        // Robolectric only records the dashboard's request for LocationMonitoringService, so the
        // service is created and started here by hand so that it records samples.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LocationMonitoringService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(LocationMonitoringService.class, service).create().startCommand(0, 1);
        click(dashboard, R.id.tripStart);
        return next(dashboard, MapsActivity.class);
    }

    /** Stops the trip on its map and completes it with a purpose at the given end point. */
    private DashBoardActivity complete(MapsActivity map, double lat, double lng) {
        click(map, R.id.stopTrip);
        DashBoardActivity dashboard = next(map, DashBoardActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.purpose)).setText("Client visit");
        // The end fix is set before OK so the completed trip ends at lat, lng.
        fix(lat, lng);
        dialog.findViewById(R.id.dialog_media_ok).performClick();
        idle(1000);
        return dashboard;
    }

    @Test
    public void startTripSavesItAndOpensTheMap() throws Exception {
        DashBoardActivity dashboard = dashboard();
        click(dashboard, R.id.tripStart);

        next(dashboard, MapsActivity.class);
        // Status 1 marks the running trip and sync 0 nothing waiting for upload.
        assertEquals("1", value("TravelDetails", "status"));
        assertEquals("0", value("TravelDetails", "sync"));
        assertEquals("12.9716", value("TravelDetails", "startLat"));
        // startTime is a HH:mm:ss clock time with no date part.
        assertTrue(value("TravelDetails", "startTime").matches("\\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void tripTileWithoutLocationOrWithATripUnderway() throws Exception {
        DashBoardActivity dashboard = dashboard();
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With every provider off the tile toasts and saves no TravelDetails row.
        for (String provider : lm.getAllProviders()) {
            shadowOf(lm).setProviderEnabled(provider, false);
        }
        click(dashboard, R.id.tripStart);
        assertEquals("Fail to read location, Check GPS", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows("TravelDetails"));

        // With status 1 the tile reopens the map of the running trip; with status 2, a finished
        // trip not yet uploaded, it refuses with a toast.
        Liebherr.getInstance().getTravelDetails().setStatus("1");
        click(dashboard, R.id.tripStart);
        next(dashboard, MapsActivity.class);

        Liebherr.getInstance().getTravelDetails().setStatus("2");
        click(dashboard, R.id.tripStart);
        assertEquals("Previous trip not completed please check internet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void splashReopensTheMapOfARunningTrip() throws Exception {
        runningTrip();
        freshProcess();
        // A trip still running across a restart sends the splash straight to the map instead of
        // the dashboard.
        next(launch(), MapsActivity.class);
    }

    @Test
    public void mapFollowsTheCarAndStopAsksToComplete() throws Exception {
        MapsActivity map = runningTrip();
        MapHost host = MapHost.deliver(map);
        // Two markers, start then car; the start marker sits on the first fix.
        assertEquals(2, host.markers.size());
        assertEquals(new LatLng(12.9716, 77.5946), host.markers.get(0).getPosition());

        // A new fix moves the car marker, adds the second polyline point and recentres the camera
        // on it.
        feed(12.98, 77.60);
        assertEquals(new LatLng(12.98, 77.60), host.markers.get(1).getPosition());
        assertEquals(2, host.polylines.get(0).getPoints().size());
        assertEquals(new LatLng(12.98, 77.60), host.cameraTarget);
        float heading = host.markers.get(1).getRotation();
        // A second fix at the same point gives no direction to turn to, so the rotation must stay
        // exactly as it was.
        feed(12.98, 77.60);
        assertEquals(heading, host.markers.get(1).getRotation(), 0f);

        click(map, R.id.stopTrip);
        assertTrue(map.isFinishing());
        next(map, DashBoardActivity.class);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.purpose).isShown());
    }

    @Test
    public void samplesAreRecordedOnlyWhileTheTripRuns() throws Exception {
        runningTrip();
        feed(12.98, 77.5946);
        feed(12.99, 77.5946);
        assertEquals(2, rows("TripSample"));
        // 0.0084 degrees of latitude from the start is about 0.93 km
        assertEquals(0.93, Double.parseDouble(value("TripSample", "distance")), 0.01);

        // Each flag stops recording on its own: the first feed runs with the stop flag set, the
        // second with the flag cleared but no running trip, and neither adds a row.
        Liebherr.getInstance().setStopserver(1);
        feed(13.0, 77.5946);
        Liebherr.getInstance().setStopserver(0);
        Liebherr.getInstance().getTravelDetails().setStatus("0");
        feed(13.0, 77.5946);
        assertEquals(2, rows("TripSample"));
    }

    @Test
    @Config(qualifiers = "de")
    public void completedTripIsUploadedWithAllItsSamples() throws Exception {
        MapsActivity map = runningTrip();
        feed(12.98, 77.5946);
        feed(12.99, 77.5946);
        DashBoardActivity dashboard = complete(map, 13.0, 77.6);
        await(() -> backend.samples.size() == 2);

        assertEquals(2, backend.samples.size());
        JsonObject trip = backend.travels.get(0);
        assertEquals(1, backend.travels.size());
        assertEquals("Client visit", trip.get("purpose").getAsString());
        // 3.2 matches the great-circle distance Backend's directions answer gives from
        // 12.9716,77.5946 to 13.0,77.6 (about 3.21 km, shown with one decimal), and 14.4 is 3.2
        // times the 4.5 rate Backend gives new users.
        assertEquals("3.2", trip.get("distance").getAsString());
        assertEquals("14.4", trip.get("total").getAsString());
        assertEquals("13.0", trip.get("endLat").getAsString());
        // Every sample carries the travelId the server assigned, so samples can only have been
        // sent after the trip's Add answered.
        for (JsonObject sample : backend.samples) {
            assertEquals(trip.get("travelId"), sample.get("tripId"));
        }
        // A full upload empties both local tables and sets the tile back to Start.
        assertEquals(0, rows("TravelDetails") + rows("TripSample"));
        assertEquals("Start", ((TextView) dashboard.findViewById(R.id.startTxt)).getText().toString());
    }

    @Test
    public void completedTripStaysPendingOnASlowNetworkThatFails() throws Exception {
        MapsActivity map = runningTrip();
        feed(12.98, 77.5946);
        slowNetwork();
        long start = System.nanoTime();
        complete(map, 13.0, 77.6);

        // Completing must not wait on the slow upload: the whole complete() call returns within 2
        // seconds of real time.
        assertTrue(System.nanoTime() - start < 2_000_000_000L);
        // sync turns 1 once the upload fails; the trip stays at status 2 and its sample is kept
        // for a later retry.
        await(() -> "1".equals(value("TravelDetails", "sync")));
        assertEquals("2", value("TravelDetails", "status"));
        assertEquals("1", value("TravelDetails", "sync"));
        assertEquals(1, rows("TripSample"));
    }

    /** A finished trip with two samples whose upload failed, as the dashboard leaves it. */
    private void pendingTrip() throws Exception {
        storedUser();
        Liebherr lib = Liebherr.getInstance();
        // usrName holds the user id, the field Backend matches trips on.
        lib.getTravelDetails().setUsrName(lib.getUserDetails().getUsrId());
        lib.getTravelDetails().setStartLat("12.9716");
        lib.getTravelDetails().setEndLat("13.0");
        lib.getTravelDetails().setDistance("3.2");
        lib.getTravelDetails().setStatus("2");
        lib.setSyncPending(1);
        DaoFunc dao = new DaoFunc();
        dao.addTravelDetails();
        // Both sample rows copy the current sample, distance 1.5.
        lib.getCurrentSample().setDistance("1.5");
        dao.addTripSample();
        dao.addTripSample();
        freshProcess();
    }

    @Test
    public void splashRetriesAPendingUploadThenOpensTheDashboard() throws Exception {
        pendingTrip();
        Backend.stop();
        next(launch(), DashBoardActivity.class);
        // With the backend down the retry fails, sync stays 1 and the dashboard opens anyway.
        assertEquals("1", value("TravelDetails", "sync"));

        // start() makes a new instance with empty lists, so the field must be reassigned to see
        // the new uploads.
        backend = Backend.start();
        freshProcess();
        next(launch(), DashBoardActivity.class);
        await(() -> backend.samples.size() == 2);
        assertEquals(1, backend.travels.size());
        assertEquals(backend.travels.get(0).get("travelId"), backend.samples.get(1).get("tripId"));
        assertEquals(0, rows("TravelDetails") + rows("TripSample"));
    }

    @Test
    public void resendFromTheDialogUploadsTheTripOnce() throws Exception {
        pendingTrip();
        Backend.stop();
        DashBoardActivity dashboard = next(launch(), DashBoardActivity.class);
        // The splash's retry already failed against the stopped backend, so the upload counted
        // below can only come from the dialog's resend.
        backend = Backend.start();

        dashboard.showDialog();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_media_ok).performClick();
        idle(1000);
        await(() -> backend.samples.size() == 2);
        // Waiting a little longer after the samples arrive gives a second, duplicate upload time
        // to appear before the counts are checked.
        Thread.sleep(200);

        assertEquals(1, backend.travels.size());
        assertEquals(2, backend.samples.size());
        assertEquals(0, rows("TravelDetails") + rows("TripSample"));
    }
}
