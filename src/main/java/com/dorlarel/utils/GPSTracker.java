/*
 * Takes a one-time snapshot, at construction, of the last known network and GPS positions. It
 * requests no updates, so a newer reading needs a new instance. Each provider fills its own pair
 * of values, and a provider without a fix, or a missing permission, leaves its pair at 0.
 */
package com.dorlarel.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/** The device's last known network and GPS positions, 0 where there is none. */
public class GPSTracker {
    /**
     * Doubles default to 0, the value a pair keeps when its provider has no last fix.
     */
    private double networkLatitude, networkLongitude, gpsLatitude, gpsLongitude;

    public GPSTracker(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // One try covers both lookups: a SecurityException from the network lookup also skips the
        // GPS lookup.
        try {
            Location network = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (network != null) {
                networkLatitude = network.getLatitude();
                networkLongitude = network.getLongitude();
            }
            // The GPS pair is read separately, so for example a network fix with no GPS fix gives
            // a network pair and a GPS pair of 0.
            Location gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (gps != null) {
                gpsLatitude = gps.getLatitude();
                gpsLongitude = gps.getLongitude();
            }
        } catch (SecurityException e) {
            // no location permission: the positions stay 0
            e.printStackTrace();
        }
    }

    public double getNetworkLatitude() {
        return networkLatitude;
    }

    public double getNetworkLongitude() {
        return networkLongitude;
    }

    public double getGPSLatitude() {
        return gpsLatitude;
    }

    public double getGPSLongitude() {
        return gpsLongitude;
    }
}
