/*
 * Static great-circle distance in metres on a sphere of mean Earth radius, used by LinkVo and
 * RouteUtils.
 */
package com.pelmelix.map;

/**
 * 经纬度距离计算
 */
public final class LatLon {

    /** 地球平均半径（米） */
    public static final double EARTH_RADIUS = 6371000d;

    private LatLon() {
    }

    /**
     * 两点间大圆距离（米，haversine）
     */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // Rounding can push sqrt(a) just above 1; the clamp keeps asin from returning NaN.
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1d, Math.sqrt(a)));
    }
}
