// Stand-in for the outside dispatch-centre server: severe weather (report parameters and roads,
// position lookup, weather reports) and the diversion task (detail, photo steps, leave notice).
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

final class WeatherRoutes {

    private final Store store;

    WeatherRoutes(Store store) {
        this.store = store;
    }

    void mount(Router r) {
        r.route("/kg_fksc/badweather/getparamandroads", this::paramsAndRoads);
        r.route("/kg_fksc/mc/getCoordToKMm", this::coordToKMm);
        r.route("/kg_fksc/evcr/event/recBadWether", this::report);
        r.route("/kg_fksc/badweather/queryDetailByEid", q -> RescueRoutes.orEmpty(store.fenliuDetail(q.q("eventId"))));
        r.route("/kg_fksc/badweather/queryisnoticeleave", q -> Resp.json(store.noticeLeave(q.q("eventId"))));
        r.route("/kg_fksc/badweather/updatefenliutaskstu", this::upload);
    }

    private Resp paramsAndRoads(Req q) {
        JSONObject u = store.user(q.q("userid"));
        JSONArray roads = new JSONArray();
        if (u != null) {
            roads.addAll(store.managedRoads(u.getString("deptid")));
        }
        JSONObject params = new JSONObject();
        params.put("cpList", store.weatherParams());
        JSONObject o = new JSONObject();
        o.put("roads", roads);
        o.put("params", params);
        return Resp.json(o);
    }

    private Resp coordToKMm(Req q) {
        double lon = q.qDouble("lon", Double.NaN);
        double lat = q.qDouble("lat", Double.NaN);
        if (Double.isNaN(lon) || Double.isNaN(lat)) {
            JSONObject o = new JSONObject();
            o.put("code", "3");
            o.put("msg", "坐标错误");
            return Resp.json(o);
        }
        return Resp.json(store.coordToKMm(lon, lat));
    }

    private Resp report(Req q) {
        String err = store.recordWeather(q.json());
        JSONObject o = new JSONObject();
        o.put("resultCode", err == null ? "200" : "400");
        o.put("resultDesc", err == null ? "上报成功" : err);
        return Resp.json(o);
    }

    /** Multipart: query "data" and the photo part(s); answers {"result": AppFenliuDetailBean}. */
    private Resp upload(Req q) {
        JSONObject cond;
        try {
            cond = JSON.parseObject(q.q("data"));
        } catch (Exception e) {
            cond = null;
        }
        JSONObject detail = cond == null ? null : store.fenliuStep(cond, q.files());
        if (detail == null) {
            return Resp.empty();
        }
        JSONObject o = new JSONObject();
        o.put("result", detail);
        return Resp.json(o);
    }
}
