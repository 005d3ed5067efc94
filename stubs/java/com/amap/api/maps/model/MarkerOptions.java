// Stand-in for the AMap map renderer's MarkerOptions: what a marker is made from.
package com.amap.api.maps.model;

public class MarkerOptions {

    String title;
    LatLng position;
    /**
     * The icon, draggable and flat settings are only stored; no marker here is drawn or can be
     * dragged.
     */
    BitmapDescriptor icon;
    boolean draggable;
    boolean flat;

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions setFlat(boolean flat) {
        this.flat = flat;
        return this;
    }
}
