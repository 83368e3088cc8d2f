/*
 * Converts coordinates between WGS-84 and GCJ-02. The forward direction adds an offset computed by
 * delta from two polynomial-plus-sine series (transformLat, transformLon) centred on 105°E, 35°N,
 * then scales it from meters to degrees on the Krasovsky ellipsoid. The reverse has no closed
 * form, so gcj_To_Gps84 repeatedly runs the forward conversion and subtracts the miss. Points
 * outside a rough China bounding box pass through unchanged in both directions.
 */
package cn.obribex.jsdljyrrs.utils;

/**
 * Description: 坐标转换, WGS-84(GPS) 与 GCJ-02(高德、国测局) 互转。
 * 中国境外两者相同, 原样返回。
 */
public class PositionUtil {

    private static final double PI = 3.1415926535897932384626;
    // 克拉索夫斯基椭球长半轴与偏心率平方
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    /**
     * WGS-84 转 GCJ-02
     */
    public static Gps gps84_To_Gcj02(double lat, double lon) {
        if (outOfChina(lat, lon)) {
            return new Gps(lat, lon);
        }
        double[] d = delta(lat, lon);
        return new Gps(lat + d[0], lon + d[1]);
    }

    /**
     * GCJ-02 转 WGS-84: 以偏移量反推, 迭代几次使误差小于约 1e-7 度
     */
    public static Gps gcj_To_Gps84(double lat, double lon) {
        if (outOfChina(lat, lon)) {
            return new Gps(lat, lon);
        }
        // The search starts from the GCJ-02 point itself. Each pass moves the guess by how far its
        // forward image misses the target, and the loop stops after 10 passes or once both misses
        // fall under 1e-7 degrees.
        double wgLat = lat;
        double wgLon = lon;
        for (int i = 0; i < 10; i++) {
            Gps g = gps84_To_Gcj02(wgLat, wgLon);
            double dLat = g.getWgLat() - lat;
            double dLon = g.getWgLon() - lon;
            wgLat -= dLat;
            wgLon -= dLon;
            if (Math.abs(dLat) < 1e-7 && Math.abs(dLon) < 1e-7) {
                break;
            }
        }
        return new Gps(wgLat, wgLon);
    }

    private static double[] delta(double lat, double lon) {
        double dLat = transformLat(lon - 105.0, lat - 35.0);
        double dLon = transformLon(lon - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // Converts meters to degrees. Latitude divides by the meridian radius of curvature
        // A(1-EE)/(1-EE·sin²φ)^1.5, and longitude by the parallel radius A·cosφ/sqrt(1-EE·sin²φ).
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * PI);
        dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * PI);
        return new double[]{dLat, dLon};
    }

    private static boolean outOfChina(double lat, double lon) {
        // This is a plain rectangle in degrees; a point lying exactly on an edge counts as inside.
        return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y
                + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * PI) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * PI) + 320 * Math.sin(y * PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1
                * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * PI) + 40.0 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;
        return ret;
    }
}
