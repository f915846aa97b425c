// Stand-in for the Google Maps SDK (play-services-maps): keeps the map's UI flags (nothing is drawn for them).
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean zoomControlsEnabled, mapToolbarEnabled = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }
}
