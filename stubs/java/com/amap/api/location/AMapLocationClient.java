// Stand-in for the AMap location service's client: the platform's last known location (LocationManager) with its Geocoder address, or a failure; callbacks on the main looper.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class AMapLocationClient {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;

    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            AMapLocation location = locate();
            // Scheduled before the callback, so a listener that stops location also stops the repeat.
            if (!option.isOnceLocation()) {
                handler.postDelayed(this, option.getInterval());
            }
            if (listener != null) {
                listener.onLocationChanged(location);
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        handler.removeCallbacks(locate);
        handler.post(locate);
    }

    public void stopLocation() {
        handler.removeCallbacks(locate);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        // Only the newest last-known fix across all providers is reported; unlike the AMap client,
        // no fresh fix is requested, so each repeat can report the same position.
        for (String provider : manager.getAllProviders()) {
            Location known = manager.getLastKnownLocation(provider);
            if (known != null && (last == null || known.getTime() > last.getTime())) {
                last = known;
            }
        }
        if (last == null) {
            AMapLocation failed = new AMapLocation("");
            failed.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION);
            return failed;
        }
        AMapLocation location = new AMapLocation(last.getProvider());
        location.set(last);
        if (option.isNeedAddress()) {
            try {
                List<Address> addresses = new Geocoder(context, Locale.CHINA)
                        .getFromLocation(last.getLatitude(), last.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    location.setCountry(orEmpty(address.getCountryName()));
                    location.setProvince(orEmpty(address.getAdminArea()));
                    location.setCity(orEmpty(address.getLocality()));
                    location.setDistrict(orEmpty(address.getSubLocality()));
                    location.setRoad(orEmpty(address.getThoroughfare()));
                    location.setAddress(orEmpty(address.getAddressLine(0)));
                }
            } catch (IOException e) {
                // No geocoder answer: the address parts stay empty.
            }
        }
        return location;
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
