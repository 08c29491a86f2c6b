/*
 * Map callback contract that extends OnMapReadyCallback, so implementers also receive onMapReady.
 * It adds camera center, zoom and position getters and setters, plus station-click,
 * location-update and Retrofit call registration hooks.
 */
package fr.torrolix.grandlac.listeners;

import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

import retrofit2.Call;

public interface FragmentMapListener extends OnMapReadyCallback {

    void mapClicked();

    LatLng getMapCenter();

    float getMapZoom();

    void stationClicked(String libelle);

    void updateCurrentLocation();

    void setMapsFocus(LatLng center, float zoom);

    void addRetrofitCall(Call money);

    int getCameraPosition();

    void setCameraPosition(int camera);
}
