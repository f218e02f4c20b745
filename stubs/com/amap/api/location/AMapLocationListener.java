// Stands in for com.amap.api.location.AMapLocationListener of the AMap location SDK (not served by any
// package registry): a small working replacement.
package com.amap.api.location;

public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
