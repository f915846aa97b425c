// Stand-in for the Google Maps SDK (play-services-maps): the street-view camera orientation.
package com.google.android.gms.maps.model;

public class StreetViewPanoramaCamera {
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public StreetViewPanoramaCamera(float zoom, float tilt, float bearing) {
        this.zoom = zoom;
        // The SDK rejects tilts outside -90 to 90; this stub keeps any.
        this.tilt = tilt;
        this.bearing = (bearing % 360 + 360) % 360;
    }

    public static final class Builder {
        private float bearing;

        public Builder bearing(float bearing) {
            this.bearing = bearing;
            return this;
        }

        public StreetViewPanoramaCamera build() {
            return new StreetViewPanoramaCamera(0f, 0f, bearing);
        }
    }
}
