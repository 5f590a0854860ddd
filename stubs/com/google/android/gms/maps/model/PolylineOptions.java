// Stand-in for the Google Maps client API (the renderer lives in Google Play services, which is not here).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** A line through its points, in its colour and width (edges are drawn straight on screen). */
public final class PolylineOptions {
    private final List<LatLng> points = new ArrayList<>();
    private float width = 10;
    private int color = 0xff000000;

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public PolylineOptions addAll(Iterable<LatLng> more) {
        for (LatLng point : more) {
            points.add(point);
        }
        return this;
    }

    public PolylineOptions width(float pixels) {
        width = pixels;
        return this;
    }

    public PolylineOptions color(int argb) {
        color = argb;
        return this;
    }

    /**
     * Ignored here, while Maps would draw segments as great-circle arcs.
     */
    public PolylineOptions geodesic(boolean geodesic) {
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }
}
