/*
 * Serves as a Robolectric shadow of Geocoder that answers every reverse lookup with exactly one
 * address whose line is "Addr lat,lng" in Java's double formatting, so 13.0 prints as "13.0";
 * maxResults is ignored.
 */
package com.torvalio.mmt.liebher;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The phone's geocoder: every point has the address "Addr lat,lng".
 */
@Implements(Geocoder.class)
public class PhoneGeocoder {

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<>();
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, "Addr " + latitude + "," + longitude);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        found.add(address);
        return found;
    }
}
