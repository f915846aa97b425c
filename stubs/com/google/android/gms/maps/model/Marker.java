// Stand-in for the Google Maps SDK (play-services-maps): a marker shown as an ImageView (its icon) on the map view; the view's tag is this Marker.
package com.google.android.gms.maps.model;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

public final class Marker {
    private final ImageView view;
    private LatLng position;
    private final String title, snippet;
    private Object tag;
    private boolean draggable;

    public Marker(MarkerOptions options, ImageView view) {
        if (options.position == null) throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        this.view = view;
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        BitmapDescriptor icon = options.icon != null ? options.icon : BitmapDescriptorFactory.defaultMarker();
        if (icon.bitmap != null) {
            view.setImageBitmap(icon.bitmap);
        } else {
            // The default marker is a coloured oval of the given hue here, unlike the SDK's pin
            // image.
            GradientDrawable pin = new GradientDrawable();
            pin.setShape(GradientDrawable.OVAL);
            pin.setColor(Color.HSVToColor(new float[]{icon.hue, 1f, 1f}));
            pin.setSize(36, 54);
            view.setImageDrawable(pin);
        }
        view.setZ(options.zIndex);
        view.setContentDescription(title);
        view.setTag(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latlng) {
        position = latlng;
        view.requestLayout();
    }

    public String getTitle() {
        return title;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }
}
