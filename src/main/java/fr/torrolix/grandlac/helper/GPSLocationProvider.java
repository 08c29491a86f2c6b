/*
 * Tracks the device position through Android's LocationManager and caches the latest fix and its
 * coordinates for callers. getLocation must be called first. It obtains the LocationManager and
 * prefers the network provider. It falls back to checkWithGPSProvider when that provider is off or
 * neither location permission is held. Either path registers this object for updates and seeds loc
 * from the provider's last known location. onLocationChanged then replaces loc, and the getters
 * read from loc when present, otherwise from the stored doubles, which stay 0.0 until a fix
 * arrives.
 */
package fr.torrolix.grandlac.helper;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

public class GPSLocationProvider implements LocationListener {

    private final Context mContext;

    boolean isGPSEnabled = false;
    boolean isNetworkEnabled = false;
    /**
     * Set to true once an enabled provider is found, and never reset to false afterwards.
     */
    boolean canGetLocation = false;

    Location loc;
    double latitude;
    double longitude;

    /**
     * Passed with MIN_TIME_BW_UPDATES to requestLocationUpdates for both providers, as minimum
     * distance in metres and minimum time in milliseconds (60000).
     */
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 mètres
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1; // 1 minute

    protected LocationManager locationManager;

    public GPSLocationProvider(Context context) {
        this.mContext = context;
    }

    public void getLocation() {
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

        isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (isNetworkEnabled) {
            // Set before the permission check, so it stays true even when the code falls back to
            // the GPS path below.
            this.canGetLocation = true;

            if(ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                // Without permission the GPS path's requestLocationUpdates throws a
                // SecurityException, which that method catches, leaving loc unchanged.
                checkWithGPSProvider();
                return;
            }

            locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER,
                    MIN_TIME_BW_UPDATES,
                    MIN_DISTANCE_CHANGE_FOR_UPDATES, this );

            if (locationManager != null) {
                loc = locationManager
                        .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                if (loc != null) {
                    latitude = loc.getLatitude();
                    longitude = loc.getLongitude();
                }
            }
        } else {
            checkWithGPSProvider();
        }
    }

    private void checkWithGPSProvider() {
        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (isGPSEnabled) {
            this.canGetLocation = true;

            // GPS is queried only when no fix is cached; a fix from an earlier getLocation call
            // skips the request entirely.
            if (loc == null) {
                try {
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            MIN_TIME_BW_UPDATES,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    if (locationManager != null) {
                        loc = locationManager
                                .getLastKnownLocation(LocationManager.GPS_PROVIDER);

                        if (loc != null) {
                            latitude = loc.getLatitude();
                            longitude = loc.getLongitude();
                        }
                    }
                } catch (SecurityException se) {

                }
            }
        }
    }

    /**
     * Prefers the cached fix; with no fix it returns the last stored value, 0.0 if none was ever
     * set.
     */
    public double getLongitude() {
        if(loc != null) {
            longitude = loc.getLongitude();
        }
        return longitude;
    }

    public double getLatitude() {
        if(loc != null) {
            latitude = loc.getLatitude();
        }

        return latitude;
    }

    public boolean canGetLocation() {
        return this.canGetLocation;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each update replaces the cached fix, so later getter calls return the newest
        // coordinates.
        this.loc = location;
        latitude = this.loc.getLatitude();
        longitude = this.loc.getLongitude();
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }
}
