// Stand-in for the Google Maps SDK (play-services-maps): web-mercator projection of one camera onto the map view (256 px tiles, bearing and tilt ignored).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final double world, centerX, centerY, targetX, targetY;
    private final int left, top, right, bottom;

    // width/height: view size in px; the camera target sits in the middle of the area left by the padding.
    Projection(CameraPosition camera, int width, int height, int[] padding) {
        world = 256 * Math.pow(2, camera.zoom);
        int l = padding[0], t = padding[1], r = width - padding[2], b = height - padding[3];
        if (r <= l || b <= t) {
            l = 0;
            t = 0;
            r = width;
            b = height;
        }
        left = l;
        top = t;
        right = r;
        bottom = b;
        centerX = (l + r) / 2.0;
        centerY = (t + b) / 2.0;
        targetX = x(camera.target.longitude) * world;
        targetY = y(camera.target.latitude) * world;
    }

    // Fractions of the world width / height, 0..1.
    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    static double y(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }

    public Point toScreenLocation(LatLng location) {
        double dx = x(location.longitude) * world - targetX;
        if (dx > world / 2) dx -= world;
        else if (dx < -world / 2) dx += world;
        return new Point((int) Math.round(centerX + dx), (int) Math.round(centerY + y(location.latitude) * world - targetY));
    }

    public LatLng fromScreenLocation(Point point) {
        return at(point.x, point.y);
    }

    LatLng at(double screenX, double screenY) {
        return new LatLng(latitude((targetY + screenY - centerY) / world), (targetX + screenX - centerX) / world * 360 - 180);
    }

    // The region left by the padding, as Google Maps reports it.
    public VisibleRegion getVisibleRegion() {
        LatLng nearLeft = at(left, bottom), nearRight = at(right, bottom), farLeft = at(left, top), farRight = at(right, top);
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
    }
}
