package com.dorlarel.utils;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * The device's current location from its GPS and network providers. Each fix is recorded in the
 * route history and broadcast to this app (Utilities).
 */
public class GetLocationUsingGoogleApi implements LocationListener {
    /** Fixes received and update requests made in the current round of location attempts. */
    public static int locationCallCount = 0;
    public static int locationRequestCount = 0;
    /** While set, the round ends at its first fix: updates then stop until the next request. */
    public static boolean checkLocationForCount = false;

    private final Context context;
    private final LocationManager locationManager;
    private final Utilities utilities;
    private Location location;

    public GetLocationUsingGoogleApi(Activity activity, Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        utilities = new Utilities(context);
        try {
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public boolean canGetLocation() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /** The last fix, or null before the first one. */
    public Location getLocation() {
        return location;
    }

    public void mRequestLocationUpdates() {
        locationRequestCount++;
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLocationChanged(Location fix) {
        location = fix;
        locationCallCount++;
        utilities.addLocationToRouteHistory(fix.getLatitude(), fix.getLongitude());
        utilities.broadcastLocation(context, fix.getLatitude(), fix.getLongitude());
        if (checkLocationForCount) {
            checkLocationForCount = false;
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
