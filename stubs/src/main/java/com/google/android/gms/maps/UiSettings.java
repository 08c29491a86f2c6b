// Stand-in for Google Maps' UiSettings (play-services-maps, not served): the stand-in map draws no controls.
package com.google.android.gms.maps;

public final class UiSettings {
    boolean myLocationButtonEnabled = true;
    boolean zoomControlsEnabled;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
