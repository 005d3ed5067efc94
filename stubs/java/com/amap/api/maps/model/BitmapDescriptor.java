// Stand-in for the AMap map renderer's marker icon: the drawable resource it stands for (nothing is drawn).
package com.amap.api.maps.model;

public class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
