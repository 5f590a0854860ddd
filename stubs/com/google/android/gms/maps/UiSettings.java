// Stand-in for the Google Maps client API (the renderer lives in Google Play services, which is not here).
package com.google.android.gms.maps;

/** Kept settings of the map's own controls; this plain map view draws none of them. */
public final class UiSettings {
    /**
     * The real UiSettings offers getters such as isCompassEnabled instead of public fields.
     */
    public boolean zoomControlsEnabled;
    public boolean mapToolbarEnabled = true;
    public boolean compassEnabled = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }
}
