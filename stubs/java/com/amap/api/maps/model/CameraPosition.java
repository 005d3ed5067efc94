// Stand-in for the AMap map renderer's camera position: where the camera looks.
package com.amap.api.maps.model;

public class CameraPosition {

    public final LatLng target;

    public CameraPosition(LatLng target) {
        this.target = target;
    }
}
