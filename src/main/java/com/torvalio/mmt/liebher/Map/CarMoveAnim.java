/*
 * Moves a car marker on a Google Map to a new position and leaves a trail behind it. animateCar
 * slides the marker there over a duration with a ValueAnimator, while moveCar jumps it there at
 * once. Both turn the marker to face its direction of travel, aim the camera at the destination at
 * zoom 18, and append points to the given polyline. getBearing supplies the heading for both, and
 * the nested interpolator blends two positions, taking the short way across the 180th meridian.
 */
package com.torvalio.mmt.liebher.Map;

import android.animation.ValueAnimator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.List;

public class CarMoveAnim {
    public static void animateCar(final Marker carMarker, final GoogleMap googleMap, final LatLng endPosition, long duration, final Polyline sensorPath, final GoogleMap.CancelableCallback callback) {
        // A duration of zero is replaced by a default of 5000 ms.
        final long DURATION_MS = duration == 0 ? 5000 : duration;
        Interpolator interpolator = new LinearInterpolator();
        // The start is read once, before the animation runs, so every frame blends from this fixed
        // point rather than from the marker's changing position.
        final LatLng startPosition = carMarker.getPosition();
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setDuration(DURATION_MS);
        LatLngInterpolatorNew latLngInterpolator = new LatLngInterpolatorNew.LinearFixed();
        valueAnimator.setInterpolator(interpolator);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // With the linear interpolator the fraction grows evenly from 0 to 1; at 0.25, a
                // move from latitude 10 to 14 places the marker at 0.25 * 14 + 0.75 * 10 = 11.
                float v = animation.getAnimatedFraction();
                LatLng newPosition = new LatLng(v * endPosition.latitude + (1 - v)
                        * startPosition.latitude, v * endPosition.longitude + (1 - v)
                        * startPosition.longitude);
                carMarker.setPosition(newPosition);
                // Centering the anchor makes the rotation below turn the icon in place around the
                // position.
                carMarker.setAnchor(0.5f, 0.5f);
                // Rotation is measured from the fixed start to the current point, so the heading
                // stays constant along a straight leg. At the start point it keeps its heading.
                carMarker.setRotation(newPosition.equals(startPosition) ? carMarker.getRotation() : getBearing(startPosition, newPosition));
                // The camera is re-aimed on every frame, but always at the final position and with
                // the heading of the whole leg, so it points at the destination while the marker
                // catches up.
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition
                        (new CameraPosition.Builder()
                                .target(endPosition)
                                .bearing(endPosition.equals(startPosition) ? carMarker.getRotation() : getBearing(startPosition, endPosition))
                                .zoom(18).build()));
                // Every frame appends its point to the trail, so one animated move adds as many
                // polyline points as frames were drawn.
                List<LatLng> latLngList = sensorPath.getPoints();
                latLngList.add(newPosition);
                sensorPath.setPoints(latLngList);
            }
        });
        valueAnimator.start();
    }

    public static void moveCar(final Marker carMarker, final GoogleMap googleMap, final LatLng endPosition, final Polyline sensorPath) {
        // The old position is read before the marker is moved, since the heading is computed from
        // it.
        LatLng currentPosition = carMarker.getPosition();
        carMarker.setPosition(endPosition);
        carMarker.setAnchor(0.5f, 0.5f);
        // A car that has not moved keeps its heading.
        float bearing = endPosition.equals(currentPosition) ? carMarker.getRotation() : getBearing(currentPosition, endPosition);
        carMarker.setRotation(bearing);
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition
                (new CameraPosition.Builder()
                        .target(endPosition)
                        .bearing(bearing)
                        .zoom(18).build()));
        // One point is added per call, so the trail records each jump as a straight segment.
        List<LatLng> latLngList = sensorPath.getPoints();
        latLngList.add(endPosition);
        sensorPath.setPoints(latLngList);
    }

    /**
     * Returns a heading in degrees clockwise from north, treating latitude and longitude
     * differences as a flat grid. The angle atan(|dLng| / |dLat|) is placed into the quadrant of
     * travel: from (0,0), going to (1,1) gives 45, to (-1,1) gives 135, to (-1,-1) gives 225, and
     * to (1,-1) gives 315.
     */
    private static float getBearing(LatLng startLatLng, LatLng endLatLng) {
        double lat = Math.abs(startLatLng.latitude - endLatLng.latitude);
        double lng = Math.abs(startLatLng.longitude - endLatLng.longitude);

        // Identical start and end fall into the third branch, where 0 / 0 yields NaN, so the
        // callers keep the current heading for them.
        if (startLatLng.latitude < endLatLng.latitude && startLatLng.longitude < endLatLng.longitude)
            return (float) (Math.toDegrees(Math.atan(lng / lat)));
        else if (startLatLng.latitude >= endLatLng.latitude && startLatLng.longitude < endLatLng.longitude)
            return (float) ((90 - Math.toDegrees(Math.atan(lng / lat))) + 90);
        else if (startLatLng.latitude >= endLatLng.latitude && startLatLng.longitude >= endLatLng.longitude)
            return (float) (Math.toDegrees(Math.atan(lng / lat)) + 180);
        else if (startLatLng.latitude < endLatLng.latitude && startLatLng.longitude >= endLatLng.longitude)
            return (float) ((90 - Math.toDegrees(Math.atan(lng / lat))) + 270);

        return -1;
    }

    /**
     * Initial great-circle bearing from the first point to the second, using atan2(sin dLon * cos
     * lat2, cos lat1 * sin lat2 - sin lat1 * cos lat2 * cos dLon) on angles converted to radians.
     */
    private static double bearingBetweenLocations(LatLng latLng1, LatLng latLng2) {
        double PI = 3.14159;
        double l1 = latLng1.latitude * PI / 180;
        double l2 = latLng1.longitude * PI / 180;
        double l3 = latLng2.latitude * PI / 180;
        double l4 = latLng2.longitude * PI / 180;
        double y = Math.sin(l4 - l2) * Math.cos(l3);
        double x = Math.cos(l1) * Math.sin(l3) - Math.sin(l1) * Math.cos(l3) * Math.cos(l4 - l2);
        double bearing = Math.atan2(y, x);
        bearing = Math.toDegrees(bearing);
        // atan2 gives -180 to 180 degrees; adding 360 and taking the remainder maps that onto 0 up
        // to 360, so -90 becomes 270 and 45 stays 45.
        bearing = (bearing + 360) % 360;
        return bearing;
    }

    /**
     * Implemented by LinearFixed below; a fraction of 0 returns the first point, and the result
     * moves towards the second as the fraction grows.
     */
    public interface LatLngInterpolatorNew {
        public LatLng interpolate(float fraction, LatLng a, LatLng b);

        // Linear interpolation between two positions.
        class LinearFixed implements LatLngInterpolatorNew {
            @Override
            public LatLng interpolate(float fraction, LatLng a, LatLng b) {
                double lat = (b.latitude - a.latitude) * fraction + a.latitude;
                double lngDelta = b.longitude - a.longitude;

                // Take the shortest path across the 180th meridian.
                if (Math.abs(lngDelta) > 180) {
                    // Example: from longitude 170 to -170 the raw delta is -340; adding 360 makes
                    // it 20, so halfway lands at 180 rather than 0.
                    lngDelta -= Math.signum(lngDelta) * 360;
                }
                double lng = lngDelta * fraction + a.longitude;
                return new LatLng(lat, lng);
            }
        }
    }

}
