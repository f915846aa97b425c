// Stand-in for the Google Maps SDK (play-services-maps): a plain FrameLayout map that keeps camera, markers (clickable ImageView children), type, style, padding, flags and listeners.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1, MAP_TYPE_TERRAIN = 3, MAP_TYPE_HYBRID = 4;
    // View size used for the projection before the map view has been laid out.
    static final int FALLBACK_WIDTH = 1080, FALLBACK_HEIGHT = 1920;
    static final float MIN_ZOOM = 2f, MAX_ZOOM = 21f;

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    final FrameLayout view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final int[] padding = new int[4];
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    private MapStyleOptions style;
    private boolean trafficEnabled, myLocationEnabled, loaded, idlePending;
    private OnCameraIdleListener cameraIdleListener;
    private OnMapLoadedCallback mapLoadedCallback;
    private OnMapLongClickListener mapLongClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMarkerDragListener markerDragListener;

    GoogleMap(Context context) {
        // A long press on the view (touch held, or performLongClick(x, y)) reaches the long-click listener with the point under it.
        view = new FrameLayout(context) {
            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                super.onLayout(changed, left, top, right, bottom);
                placeMarkers();
                if (!loaded) {
                    loaded = true;
                    fireMapLoaded();
                }
            }

            @Override
            public boolean performLongClick(float x, float y) {
                if (mapLongClickListener == null) return false;
                mapLongClickListener.onMapLongClick(getProjection().at(x, y));
                return true;
            }

            @Override
            public boolean performLongClick() {
                return performLongClick(getWidth() / 2f, getHeight() / 2f);
            }
        };
        view.setBackgroundColor(Color.rgb(232, 228, 216));
        view.setLongClickable(true);
    }

    public Marker addMarker(MarkerOptions options) {
        ImageView icon = new ImageView(view.getContext());
        final Marker marker = new Marker(options, icon);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the listener returns false or none is set, this only centres the camera on
                // the marker. The library also opens the marker's info window.
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker))
                    animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
            }
        });
        icon.setOnTouchListener(new MarkerDrag(marker));
        view.addView(icon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        placeMarkers();
        return marker;
    }

    public void clear() {
        for (int i = view.getChildCount() - 1; i >= 0; i--)
            if (view.getChildAt(i).getTag() instanceof Marker) view.removeViewAt(i);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, width(), height(), padding);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(resolve(update));
    }

    /**
     * Behaves exactly like moveCamera, with no animation. The library's overloads that take a
     * callback or a duration are absent.
     */
    public void animateCamera(CameraUpdate update) {
        setCamera(resolve(update));
    }

    /**
     * Always reports success and only keeps the style. The library returns false when the style
     * cannot be parsed and renders it; here the map type, style and traffic flags never change the
     * plain background.
     */
    public boolean setMapStyle(MapStyleOptions style) {
        this.style = style;
        return true;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    /**
     * Only stored. The library throws SecurityException when no location permission is granted and
     * shows the device location; neither happens here.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
        placeMarkers();
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    // Called once the map view has been laid out, or at once (posted) when it already has.
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
        if (loaded) fireMapLoaded();
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    private void fireMapLoaded() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                OnMapLoadedCallback callback = mapLoadedCallback;
                mapLoadedCallback = null;
                if (callback != null) callback.onMapLoaded();
            }
        });
    }

    private int width() {
        return view.getWidth() > 0 ? view.getWidth() : FALLBACK_WIDTH;
    }

    private int height() {
        return view.getHeight() > 0 ? view.getHeight() : FALLBACK_HEIGHT;
    }

    private CameraPosition resolve(CameraUpdate update) {
        if (update.position != null) return update.position;
        if (update.bounds == null)
            return new CameraPosition(update.target, Float.isNaN(update.zoom) ? camera.zoom : update.zoom, camera.tilt, camera.bearing);
        // Fit the bounds into the view minus map padding and update padding.
        LatLngBounds b = update.bounds;
        double spanX = (b.northeast.longitude - b.southwest.longitude + 360) % 360 / 360;
        double south = Projection.y(b.southwest.latitude), north = Projection.y(b.northeast.latitude);
        double w = Math.max(1, width() - padding[0] - padding[2] - 2 * update.padding);
        double h = Math.max(1, height() - padding[1] - padding[3] - 2 * update.padding);
        double zoom = Math.log(Math.min(w / (256 * spanX), h / (256 * (south - north)))) / Math.log(2);
        LatLng center = new LatLng(Projection.latitude((south + north) / 2), b.southwest.longitude + spanX * 180);
        return new CameraPosition(center, (float) zoom, 0, 0);
    }

    // Applies the camera at once; the idle listener follows (posted, once per burst of moves), as on a device.
    private void setCamera(CameraPosition position) {
        // Zoom is clamped to the fixed range 2 to 21 for every map type and place. The library's
        // limits vary with map type and location.
        camera = new CameraPosition(position.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom)), position.tilt, position.bearing);
        placeMarkers();
        if (idlePending) return;
        idlePending = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                idlePending = false;
                if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
            }
        });
    }

    // Anchors each marker view's bottom centre at its projected position.
    void placeMarkers() {
        Projection projection = getProjection();
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (!(child.getTag() instanceof Marker)) continue;
            Point p = projection.toScreenLocation(((Marker) child.getTag()).getPosition());
            ImageView icon = (ImageView) child;
            int w = icon.getWidth() > 0 || icon.getDrawable() == null ? icon.getWidth() : icon.getDrawable().getIntrinsicWidth();
            int h = icon.getHeight() > 0 || icon.getDrawable() == null ? icon.getHeight() : icon.getDrawable().getIntrinsicHeight();
            child.setX(p.x - w / 2f);
            child.setY(p.y - h);
        }
    }

    // Dragging a draggable marker: touch down on it, move past the touch slop, lift.
    private class MarkerDrag implements View.OnTouchListener {
        private final Marker marker;
        private float offsetX, offsetY, downX, downY;
        private boolean dragging;

        MarkerDrag(Marker marker) {
            this.marker = marker;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!marker.isDraggable()) return false;
            float x = v.getX() + event.getX(), y = v.getY() + event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    Point p = getProjection().toScreenLocation(marker.getPosition());
                    offsetX = p.x - x;
                    offsetY = p.y - y;
                    downX = x;
                    downY = y;
                    dragging = false;
                    return false;
                case MotionEvent.ACTION_MOVE:
                    if (!dragging) {
                        // The library starts a marker drag only after a long press. Here, moving
                        // past the touch slop is enough, with no long press needed.
                        if (Math.hypot(x - downX, y - downY) < ViewConfiguration.get(v.getContext()).getScaledTouchSlop()) return false;
                        dragging = true;
                        v.setPressed(false);
                        if (markerDragListener != null) markerDragListener.onMarkerDragStart(marker);
                    }
                    marker.setPosition(getProjection().at(x + offsetX, y + offsetY));
                    placeMarkers();
                    if (markerDragListener != null) markerDragListener.onMarkerDrag(marker);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (!dragging) return false;
                    dragging = false;
                    if (markerDragListener != null) markerDragListener.onMarkerDragEnd(marker);
                    return true;
                default:
                    return dragging;
            }
        }
    }
}
