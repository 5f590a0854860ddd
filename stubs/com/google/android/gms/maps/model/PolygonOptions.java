// Stand-in for the Google Maps client API (the renderer lives in Google Play services, which is not here).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** A closed shape, filled and stroked in its colours (edges are drawn straight on screen). */
public final class PolygonOptions {
    private final List<LatLng> points = new ArrayList<>();
    private int strokeColor = 0xff000000;
    private int fillColor = 0;

    public PolygonOptions addAll(Iterable<LatLng> more) {
        for (LatLng point : more) {
            points.add(point);
        }
        return this;
    }

    public PolygonOptions strokeColor(int argb) {
        strokeColor = argb;
        return this;
    }

    public PolygonOptions fillColor(int argb) {
        fillColor = argb;
        return this;
    }

    /**
     * Ignored here, while Maps stacks shapes by it.
     */
    public PolygonOptions zIndex(float zIndex) {
        return this;
    }

    /**
     * Ignored here, while Maps would draw edges along great circles.
     */
    public PolygonOptions geodesic(boolean geodesic) {
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }
}
