// Stand-in for the AMap map renderer's camera move: the new target.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class CameraUpdate {

    final LatLng target;

    CameraUpdate(LatLng target) {
        this.target = target;
    }
}
