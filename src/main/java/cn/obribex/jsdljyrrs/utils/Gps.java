/*
 * Immutable latitude/longitude pair in degrees, returned by PositionUtil's conversions; getWgLat
 * gives latitude and getWgLon gives longitude.
 */
package cn.obribex.jsdljyrrs.utils;

/**
 * 一个坐标点(纬度, 经度), 坐标系由产生它的转换决定
 */
public class Gps {

    private double wgLat;
    private double wgLon;

    public Gps(double wgLat, double wgLon) {
        this.wgLat = wgLat;
        this.wgLon = wgLon;
    }

    public double getWgLat() {
        return wgLat;
    }

    public double getWgLon() {
        return wgLon;
    }
}
