// Stands in for com.amap.api.location.AMapLocationClient of the AMap location SDK (not served by any
// package registry): a small working replacement handing on to Android's GPS provider.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

public class AMapLocationClient {

    private final LocationManager locationManager;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final android.location.LocationListener gpsListener = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (!started) { // a fix already queued when stopped
                return;
            }
            if (option.isOnceLocation()) {
                stopLocation();
            }
            if (listener != null) {
                listener.onLocationChanged(new AMapLocation(location, AMapLocation.LOCATION_SUCCESS));
            }
        }

        // abstract before API 30
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    /** GPS fixes every option interval, on the main thread; without permission one error location. */
    public void startLocation() {
        try {
            // Only the GPS provider here, whatever the location mode; AMap's client also positions
            // by network.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.getInterval(), 0f,
                    gpsListener, Looper.getMainLooper());
            started = true;
        } catch (SecurityException e) {
            if (listener != null) {
                listener.onLocationChanged(new AMapLocation(new Location(LocationManager.GPS_PROVIDER),
                        AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION));
            }
        }
    }

    public void stopLocation() {
        started = false;
        locationManager.removeUpdates(gpsListener);
    }
}
