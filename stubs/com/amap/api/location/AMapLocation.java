// Stands in for com.amap.api.location.AMapLocation of the AMap location SDK (not served by any package
// registry): a small working replacement, an Android fix with AMap's error code.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    /** 0: a good fix; 12: no location permission (AMap's codes). */
    public static final int LOCATION_SUCCESS = 0;
    public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;

    private final int errorCode;

    /** Copies the fix: latitude, longitude, speed (m/s), time, accuracy, bearing. */
    public AMapLocation(Location location, int errorCode) {
        super(location);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
