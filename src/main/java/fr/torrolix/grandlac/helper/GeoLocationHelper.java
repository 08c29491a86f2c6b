/*
 * Shared, static location and map helper for the whole app. It keeps two separate positions:
 * mLocation, filled from the fused provider's last known location and posted to the ticket web
 * service, and lastLocation, fed by update callbacks and used to centre the map. initMapView
 * configures the map, places the camera, loads the stations once, computes their bounding box and
 * draws their markers. Every fused-location call is gated by the permission check, and
 * geolocation-driven entry points also check the feature flag. Because all state is static,
 * stations, bounds, the location request and the marker bitmap are shared by every map.
 */
package fr.torrolix.grandlac.helper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import fr.torrolix.grandlac.App;
import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.listeners.FragmentMapListener;
import fr.torrolix.ticketvirtuelle.library.callback.CompletListener;
import fr.torrolix.ticketvirtuelle.library.models.stations.Stations;
import fr.torrolix.ticketvirtuelle.library.resthelper.RestWSCalls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rebus.permissionutils.FullCallback;
import rebus.permissionutils.PermissionEnum;
import rebus.permissionutils.PermissionManager;

public class GeoLocationHelper {
    /**
     * Built lazily once in getThemedMarket and reused as the icon for every station marker.
     */
    private static Bitmap themedMarker;

    /**
     * Starts from configuration and is replaced by the stations' extremes once they load; isOnCity
     * reads these four bounds.
     */
    private static double maxLat = ConfigurationHelper.getGeoLocalisationMaxLatitude();
    private static double minLat = ConfigurationHelper.getGeoLocalisationMinLatitude();
    private static double maxLng = ConfigurationHelper.getGeoLocalisationMaxLongitude();
    private static double minLng = ConfigurationHelper.getGeoLocalisationMinLongitude();

    /**
     * Written only by updateLastKnownLocation; independent of lastLocation below.
     */
    private static Location mLocation;
    private static FusedLocationProviderClient mFusedLocationProviderClient;
    /**
     * Keyed by stop id and shared by every map, so once filled, later initMapView calls skip the
     * network fetch.
     */
    private static Map<String, Stations> stationsById = new HashMap<>();
    private static LocationRequest mLocationRequest;
    /**
     * The single long-lived update callback from startLocationUpdates, kept so it can be removed
     * before another is registered.
     */
    private static LocationCallback mUpdatesCallback;
    private static String TAG = "GeoLocationHelper";
    /**
     * Last position delivered by an update callback; used only for camera placement.
     */
    private static Location lastLocation = null;

    public static Map<String, Stations> getStations() {
        return stationsById;
    }

    public static void getLastKnownLocationAndSendToWS() {
        if(!FeaturesHelper.isGeolocalisationEnabled()) {
            return;
        }

        // With no listener, a fetched location is posted to the web service with type "BUY".
        getLastKnownLocationAndSendToWS(null);
    }

    /**
     * With a listener, the location is handed to it and nothing is sent. Without one, the location
     * is posted and errors are dropped. If geolocation is disabled, updateLastKnownLocation
     * returns without calling back, so the listener gets neither callback.
     */
    public static void getLastKnownLocationAndSendToWS(final CompletListener listener) {
        updateLastKnownLocation(new CompletListener() {
            @Override
            public void onComplete(Object... args) {
                if (listener != null) {
                    // mLocation was just set to the non-null location by the success handler, so
                    // the two are the same object here.
                    listener.onComplete(mLocation);
                } else {
                    sendLocationWS(mLocation, "BUY");
                }
            }

            @Override
            public void onError(String error) {
                if (listener != null) {
                    listener.onError(error);
                }
            }
        });
    }

    /**
     * Created once from the application context, so it is not tied to any fragment's lifetime.
     */
    private static FusedLocationProviderClient getFusedLocationProviderClient() {
        if(mFusedLocationProviderClient == null) {
            mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(App.getContext());
        }

        return mFusedLocationProviderClient;
    }

    @SuppressLint("MissingPermission")
    public static void updateLastKnownLocation(final CompletListener listener) {
        if(!FeaturesHelper.isGeolocalisationEnabled()) {
            return;
        }

        // This is true only when both fine and coarse are denied; either one granted lets the
        // request go ahead.
        if(isLocationPermissionsNotGranted()) {
            if (listener != null) {
                listener.onError("");
            }
            Log.d(TAG, "Don't have permission to send GeoLocation");
        } else {
            Log.d(TAG, "Have permission to send GeoLocation");
            getFusedLocationProviderClient().getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    // A null last location, meaning the provider has none cached, is reported as
                    // an error with an empty message, and mLocation keeps its previous value.
                    if (location != null) {
                        mLocation = location;
                        Logger.INSTANCE.d(TAG, "LOCATION LAST KNOWN : " + location.toString());

                        if (listener != null) {
                            listener.onComplete(location);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError("");
                        }
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    if (listener != null) {
                        // Task failure reports a null message, unlike the empty string used for a
                        // missing permission or location.
                        listener.onError(null);
                    }
                }
            });
        }
    }

    public static void sendLocationWS(final Location location, String typeStation) {
        if(!FeaturesHelper.isGeolocalisationEnabled()) {
            return;
        }

        // Posts the coordinates with the user token to the configured ticket URL; the outcome is
        // only logged.
        RestWSCalls.sendMyCurrentGeoLocation(App.getContext(), LoginHelper.getUserToken(),
                ConfigurationHelper.getVirtuelTicketURL(),
                location.getLatitude(), location.getLongitude(), typeStation,
                new CompletListener() {
                    @Override
                    public void onComplete(Object... args) {
                        Logger.INSTANCE.d(TAG,"LOCATION SENDING OK : Just sent: " + ((location != null) ? location.getLatitude() : "null") + " , " + ((location != null) ? location.getLongitude() : "null"));
                    }

                    @Override
                    public void onError(String error) {
                        Logger.INSTANCE.e(TAG,"LOCATION SENDING NOK : " + error);
                    }
                }
        );
    }

    public static Location getLocation() {
        return mLocation;
    }

    public static String getLatitude() {
        // Null until a location has been fetched; otherwise the decimal text from String.valueOf.
        return mLocation == null ? null : String.valueOf(mLocation.getLatitude());
    }

    public static String getLongitude() {
        return mLocation == null ? null : String.valueOf(mLocation.getLongitude());
    }

    /**
     * Does nothing unless both the view and the listener are given. The map is set up in this
     * order: UI settings, listener notified, my-location layer, camera idle listener, camera
     * placement, then station markers.
     */
    public static void initMapView(final MapView mapView, final FragmentMapListener fragmentMapListener) {
        if(fragmentMapListener == null || mapView == null) {
            return;
        }

        mapView.getMapAsync(new OnMapReadyCallback() {
            @SuppressLint("MissingPermission")
            @Override
            public void onMapReady(GoogleMap googleMap) {
                    if(googleMap == null) {
                        return;
                    }

                    // The built-in recentring button is hidden while the blue position dot below
                    // stays on when permitted.
                    googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                    googleMap.getUiSettings().setZoomControlsEnabled(true);
                    MapsInitializer.initialize(App.getContext());

                    fragmentMapListener.onMapReady(googleMap);

                    // The my-location layer needs at least one location permission.
                    if(!isLocationPermissionsNotGranted()) {
                        googleMap.setMyLocationEnabled(true);
                        googleMap.setBuildingsEnabled(true);
                    }

                    final GoogleMap tmpGoogleMap = googleMap;
                    googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                        @Override
                        public void onCameraIdle() {
                        // Each time the camera settles, its target and zoom are handed to the
                        // listener; the saved centre read just below restores that view on the
                        // next init.
                        fragmentMapListener.setMapsFocus(tmpGoogleMap.getCameraPosition().target, tmpGoogleMap.getCameraPosition().zoom);
                        }
                    });

                    // A saved centre takes priority over the user's position or the city centre.
                    if(fragmentMapListener.getMapCenter() != null) {
                        moveCamera(googleMap, fragmentMapListener.getMapCenter(), fragmentMapListener.getMapZoom());
                    } else {
                        moveToPositonIfInTheCity(fragmentMapListener, googleMap);
                    }

                    // Stations are fetched only while the shared map is empty; on error nothing is
                    // stored, so the next map init retries.
                    if(stationsById.isEmpty()) {
                        fragmentMapListener.addRetrofitCall(RestWSCalls.getAllStations(App.getContext(),
                                ConfigurationHelper.getClientURL(), new CompletListener() {
                                    @Override
                                    public void onComplete(Object... args) {
                                        // An empty result is ignored and no markers are drawn.
                                        if(args.length <= 0) {
                                            return;
                                        }

                                        // Stations and bounds are stored before the listener's
                                        // location update and before markers are drawn from
                                        // stationsById.
                                        saveStationsAndCityBorders((List<Stations>) args[0]);
                                        fragmentMapListener.updateCurrentLocation();
                                        initGoogleMapListenersAndStationMarkers(tmpGoogleMap, fragmentMapListener);
                                    }

                                    @Override
                                    public void onError(String error) {

                                    }
                                }));
                    } else {
                        initGoogleMapListenersAndStationMarkers(tmpGoogleMap, fragmentMapListener);
                    }
                }

        });
    }

    /**
     * getCameraPosition works as a level: 0 means not placed, 1 means city centre, 2 means on the
     * user. The level only rises. For example, the first call with no fix centres on the city and
     * sets 1. A later call with a fix inside the bounds moves to the user and sets 2. After that,
     * neither branch runs.
     */
    public static void moveToPositonIfInTheCity(final FragmentMapListener fragmentMapListener, final GoogleMap googleMap) {
        if(!FeaturesHelper.isGeolocalisationEnabled()) {
            return;
        }

        if(googleMap != null) {
            // Null until an update callback has delivered a position.
            LatLng currentPosition = lastLocation != null ? new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()) : null;

            if(fragmentMapListener.getCameraPosition()  < 2 && lastLocation != null && isOnCity(currentPosition)) {
                // Centre la map sur l'user
                moveCamera(googleMap, new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
                Log.d(TAG, "MoveCamera : le centre de la map est changé vers ma position");
                fragmentMapListener.setCameraPosition(2);

            } else if(fragmentMapListener.getCameraPosition() < 1) {
                // user is not in the city, move to city center
                LatLng cityCenter = new LatLng(ConfigurationHelper.getGeoLocalisationLatitudeCity(), ConfigurationHelper.getGeoLocalisationLongitudeCity());
                Log.d(TAG, "MoveCamera : deplacer en position par défaut de la ville");
                moveCamera(googleMap, cityCenter);
                fragmentMapListener.setCameraPosition(1);
            }
        }
    }

    /**
     * A null list resets the bounds to configuration. A non-null list replaces all stations, and
     * the bounds become the min and max latitude and longitude over its non-null entries. For
     * example, stations at (45.1, 5.7) and (45.3, 5.9) give latitude 45.1–45.3 and longitude
     * 5.7–5.9. A duplicate stop id overwrites the earlier map entry, but both still count toward
     * the bounds.
     */
    private static void saveStationsAndCityBorders(List<Stations> stations) {
        if(stations != null) {
            stationsById.clear();
            // Starts from the opposite extremes so the first station sets all four values.
            // -Double.MAX_VALUE is used because Double.MIN_VALUE is the smallest positive double.
            // With an empty list the sentinels remain, so isOnCity is always false.
            double max = -Double.MAX_VALUE;
            double min = Double.MAX_VALUE;
            double maxLongitude = -Double.MAX_VALUE;
            double minLongitude = Double.MAX_VALUE;

            for (Stations station : stations) {
                if(station == null) {
                    continue;
                }
                // On sauvegarde chaque station dans un tableau
                stationsById.put(station.getStop_id(), station);

                // On border les stations de services
                if (max < station.getLatitude())
                    max = station.getLatitude();

                if (min > station.getLatitude())
                    min = station.getLatitude();

                if (maxLongitude < station.getLongitude())
                    maxLongitude = station.getLongitude();

                if (minLongitude > station.getLongitude())
                    minLongitude = station.getLongitude();
            }

            maxLat = max;
            minLat = min;

            maxLng = maxLongitude;
            minLng = minLongitude;
        } else {
            maxLat = ConfigurationHelper.getGeoLocalisationMaxLatitude();
            minLat = ConfigurationHelper.getGeoLocalisationMinLatitude();

            maxLng = ConfigurationHelper.getGeoLocalisationMaxLongitude();
            minLng = ConfigurationHelper.getGeoLocalisationMinLongitude();
        }
    }

    private static void initGoogleMapListenersAndStationMarkers(final GoogleMap googleMap, final FragmentMapListener fragmentMapListener) {
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // The tag is the stop id set in addMarker. Returning false keeps the map's default
                // behaviour of centring on the marker and showing its info window.
                String stationId = (String) marker.getTag();
                fragmentMapListener.stationClicked(stationId);
                Log.d(TAG, "Marker Triggred : " + stationId);
                return false;
            }
        });

        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                fragmentMapListener.mapClicked();
                Log.d(TAG, "Map Triggred");
            }
        });

        // One marker per stored station, all sharing the cached themed icon.
        for (Map.Entry<String, Stations> entry : stationsById.entrySet()) {
            addMarker(googleMap, entry.getValue());
        }
    }

    /**
     * No-op for a null map or coordinate. The camera jumps without animation.
     */
    public static void moveCamera(final GoogleMap googleMap, final LatLng coordinate, final float zoom) {
        if(googleMap == null || coordinate == null) {
            return;
        }

        final LatLng position = coordinate;
        // A zoom of 0 or less falls back to the configured city zoom; the log below prints the
        // original argument, not mZoom.
        final float mZoom = (zoom <= 0) ? ConfigurationHelper.getGeoLocalisationZoomCity() : zoom;

        final CameraUpdate moveTo = CameraUpdateFactory.newLatLngZoom(position, mZoom);
        Logger.INSTANCE.d(TAG, "Move Camera to :"  + position.latitude + " , " + position.longitude + " , " + zoom);

        googleMap.moveCamera(moveTo);
    }

    public static void moveCamera(final GoogleMap googleMap, final LatLng coordinate) {
        moveCamera(googleMap, coordinate, ConfigurationHelper.getGeoLocalisationZoomCity());
    }

    private static Marker addMarker(final GoogleMap googleMap, final LatLng coordinate, BitmapDescriptor bitmapDescriptor) {
        MarkerOptions options = new MarkerOptions();
        if(bitmapDescriptor != null) {
            options.icon(bitmapDescriptor);
        }
        // Anchor (0,1) pins the icon's bottom-left corner to the coordinate. A null descriptor
        // keeps the default pin.
        options.anchor(0,1)
                .draggable(false)
                .position(coordinate);

        return googleMap.addMarker(options);
    }

    public static Marker addMarker(final GoogleMap googleMap, final Stations station) {
        Marker marker = addMarker(googleMap, new LatLng(station.getLatitude(), station.getLongitude()), BitmapDescriptorFactory.fromBitmap(getThemedMarket()));
        // The click listener reads this tag back to identify the station.
        marker.setTag(station.getStop_id());

        return marker;
    }

    /**
     * Always clears the shared long-lived callback first. A null argument clears only that one;
     * otherwise the caller's callback is removed as well.
     */
    public static void stopLocationUpdates(LocationCallback mLocationCallback) {
        if(mUpdatesCallback != null) {
            getFusedLocationProviderClient().removeLocationUpdates(mUpdatesCallback);
            mUpdatesCallback = null;
        }

        if(mLocationCallback == null) {
            return;
        }

        getFusedLocationProviderClient().removeLocationUpdates(mLocationCallback);
    }

    /**
     * Nothing is asked without a listener. The outcome comes from re-checking permissions rather
     * than from the result lists, so granting either permission counts as success.
     */
    public static void requestLocationPermission(final Fragment fragment, final CompletListener listener) {
        if(listener == null) {
            return;
        }

        if (isLocationPermissionsNotGranted()) {
            PermissionManager.Builder().permission(PermissionEnum.ACCESS_FINE_LOCATION , PermissionEnum.ACCESS_COARSE_LOCATION)
                    .callback(new FullCallback() {
                        @Override
                        public void result(ArrayList<PermissionEnum> permissionGranted, ArrayList<PermissionEnum> permissionDenied, ArrayList<PermissionEnum> permissionDeniedForever, ArrayList<PermissionEnum> permissionAsked) {
                            if (isLocationPermissionsNotGranted()) {
                                listener.onError("");
                            } else {
                                listener.onComplete();
                            }
                        }

                    }).ask(fragment);
        } else {
            listener.onComplete();
        }
    }

    /**
     * True only when both permissions are denied.
     */
    public static boolean isLocationPermissionsNotGranted() {
        return (ActivityCompat.checkSelfPermission(App.getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(App.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Returns a new callback on each call. Each result updates the shared lastLocation and
     * notifies the listener; empty results are skipped.
     */
    public static LocationCallback getLocationCallback(final FragmentMapListener mapListener) {
        return new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null || locationResult.getLastLocation() == null) {
                    return ;
                }

                lastLocation = locationResult.getLastLocation();

                if(mapListener != null) {
                    mapListener.updateCurrentLocation();
                }
            }
        };
    }

    public static void startLocationUpdates(final FragmentMapListener mapListener) {
        if(mapListener == null) {
            return;
        }

         // The listener must be a Fragment, otherwise this cast throws ClassCastException.
         requestLocationPermission((Fragment) mapListener, new CompletListener() {
                @SuppressLint("MissingPermission")
                @Override
                public void onComplete(Object... args) {
                    if(isLocationPermissionsNotGranted()) {
                        return;
                    }

                    // Removes any previous shared callback, so this path has at most one
                    // continuous update stream active.
                    stopLocationUpdates(null);
                    mUpdatesCallback = getLocationCallback(mapListener);
                    getFusedLocationProviderClient().requestLocationUpdates(getLocationRequest(), mUpdatesCallback, null);
                }

                @Override
                public void onError(String error) {
                }
            });
    }

    /**
     * With permission, this makes a one-shot request whose callback removes itself on the first
     * result. Without permission, it hands off to startLocationUpdates, which asks for permission
     * and starts continuous updates instead.
     */
    @SuppressLint("MissingPermission")
    public static void updatePositionInBackground(final FragmentMapListener mapListener) {
        if(isLocationPermissionsNotGranted()) {
            startLocationUpdates(mapListener);
            return;
        }

        // A one-element array lets the anonymous callback refer to itself, which a local variable
        // cannot do inside its own initializer.
        final LocationCallback[] locationCallback = new LocationCallback[1];
        locationCallback[0] = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // Removed before the null check, so even an empty result ends the request.
                getFusedLocationProviderClient().removeLocationUpdates(locationCallback[0]);

                if (locationResult == null) {
                    return ;
                }

                lastLocation = locationResult.getLastLocation();

                if(mapListener != null) {
                    mapListener.updateCurrentLocation();
                }
            }
        };

        getFusedLocationProviderClient().requestLocationUpdates(getLocationRequest(), locationCallback[0], null);
    }

    /**
     * Built once and shared by both continuous and one-shot requests: 20 s interval, 10 s fastest
     * interval, high accuracy.
     */
    public static LocationRequest getLocationRequest() {
        if(mLocationRequest == null) {
            mLocationRequest = new LocationRequest();

            mLocationRequest.setInterval(20000);
            mLocationRequest.setFastestInterval(10000);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        }

        return mLocationRequest;
    }

    public static boolean isOnCity(final LatLng currentPosition) {
        // Comparisons are strict, so a point exactly on a border is outside. With latitude
        // 45.1–45.3, 45.2 passes and 45.1 fails. A null position is always outside.
        return (currentPosition != null
                && currentPosition.latitude < maxLat && currentPosition.latitude > minLat
                && currentPosition.longitude < maxLng && currentPosition.longitude > minLng);
    }

    /**
     * Faire de custom marker
     */
    public static Bitmap getThemedMarket() {
            // Composes the pin once: an empty background with the bus pictogram drawn on it. The
            // SRC_ATOP colour filter tints only the pictogram's opaque pixels. The pictogram is
            // offset by a quarter of the width and a sixth of the height; for an 80×100 background
            // it lands at (20, 16) by integer division.
            if(themedMarker == null) {
                Bitmap bitmap = BitmapFactory.decodeResource(App.getContext().getResources(), R.drawable.poi_map_empty);
                Bitmap poi_theme = BitmapFactory.decodeResource(App.getContext().getResources(), R.drawable.poi_map_picto_bus);

                Paint paint = new Paint();
                paint.setColorFilter(new PorterDuffColorFilter(App.getContext().getResources().getColor(R.color.tickets_c3), PorterDuff.Mode.SRC_ATOP));

                Paint paintPoi = new Paint();

                // Sized to the background, so any part of the pictogram past its edges is clipped.
                Bitmap resultBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas mCanvas = new Canvas(resultBitmap);

                mCanvas.drawBitmap(bitmap, 0, 0, paintPoi);
                mCanvas.drawBitmap(poi_theme, resultBitmap.getWidth()/4, resultBitmap.getHeight()/6, paint);
                themedMarker = resultBitmap;
            }
            return themedMarker;
    }
}
