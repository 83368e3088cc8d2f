// Part of the stand-in for the outside dispatch-centre server: road geometry (stake <-> coordinate),
// distances and the GCJ-02 -> WGS-84 conversion its position services need.
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public final class Geo {

    private Geo() {
    }

    /** Great-circle distance in km. */
    public static double km(double lon1, double lat1, double lon2, double lat2) {
        double r = 6371.0;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /**
     * Projects a WGS-84 point onto a road's stake line ({@code stakes}: [{km, lon, lat}] in stake
     * order). Returns {stake in km, distance from the line in metres}.
     */
    public static double[] project(JSONArray stakes, double lon, double lat) {
        double best = Double.MAX_VALUE;
        double bestKm = 0;
        double cos = Math.cos(Math.toRadians(lat));
        for (int i = 0; i + 1 < stakes.size(); i++) {
            JSONObject a = stakes.getJSONObject(i);
            JSONObject b = stakes.getJSONObject(i + 1);
            double ax = a.getDoubleValue("lon") * cos * 111320, ay = a.getDoubleValue("lat") * 110540;
            double bx = b.getDoubleValue("lon") * cos * 111320, by = b.getDoubleValue("lat") * 110540;
            double px = lon * cos * 111320, py = lat * 110540;
            double dx = bx - ax, dy = by - ay;
            double len2 = dx * dx + dy * dy;
            double t = len2 == 0 ? 0 : ((px - ax) * dx + (py - ay) * dy) / len2;
            t = Math.max(0, Math.min(1, t));
            double qx = ax + t * dx, qy = ay + t * dy;
            double d = Math.hypot(px - qx, py - qy);
            if (d < best) {
                best = d;
                bestKm = a.getDoubleValue("km") + t * (b.getDoubleValue("km") - a.getDoubleValue("km"));
            }
        }
        return new double[]{bestKm, best};
    }

    /** The WGS-84 point {lon, lat} of a stake on a road's stake line (clamped to its ends). */
    public static double[] at(JSONArray stakes, double km) {
        if (stakes == null || stakes.isEmpty()) {
            return null;
        }
        JSONObject first = stakes.getJSONObject(0);
        double[] p = {first.getDoubleValue("lon"), first.getDoubleValue("lat")};
        for (int i = 0; i + 1 < stakes.size(); i++) {
            JSONObject a = stakes.getJSONObject(i);
            JSONObject b = stakes.getJSONObject(i + 1);
            double ka = a.getDoubleValue("km"), kb = b.getDoubleValue("km");
            double lo = Math.min(ka, kb), hi = Math.max(ka, kb);
            if (km >= lo && km <= hi && ka != kb) {
                double t = (km - ka) / (kb - ka);
                return new double[]{a.getDoubleValue("lon") + t * (b.getDoubleValue("lon") - a.getDoubleValue("lon")),
                        a.getDoubleValue("lat") + t * (b.getDoubleValue("lat") - a.getDoubleValue("lat"))};
            }
            p = new double[]{b.getDoubleValue("lon"), b.getDoubleValue("lat")};
        }
        return p;
    }

    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    /** GCJ-02 (AMap) to WGS-84, {lon, lat}; points outside China are returned unchanged. */
    public static double[] gcjToWgs(double lon, double lat) {
        if (lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return new double[]{lon, lat};
        }
        double dLat = tLat(lon - 105.0, lat - 35.0);
        double dLon = tLon(lon - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{lon - dLon, lat - dLat};
    }

    private static double tLat(double x, double y) {
        double r = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        r += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        r += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        r += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return r;
    }

    private static double tLon(double x, double y) {
        double r = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        r += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        r += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        r += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return r;
    }

    /** Rounds to one decimal. */
    public static double r1(double v) {
        return Math.round(v * 10) / 10.0;
    }
}
