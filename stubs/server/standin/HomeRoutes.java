// Stand-in for the outside dispatch-centre server: the home screens (figures, duty on/off, event
// lists, acceptance check) and event creation with its road and position services.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

final class HomeRoutes {

    private final Store store;

    HomeRoutes(Store store) {
        this.store = store;
    }

    void mount(Router r) {
        r.route("/kg_fksc/app/getUserRecuseInfoOfIndex", q -> Resp.json(store.homeInfo(q.q("userId"))));
        r.route("/kg_fksc/app/recuseOnLine", this::online);
        r.route("/kg_fksc/app/recuseOffLine", q -> Resp.text(store.goOffline(q.q("userId"))));
        r.route("/kg_fksc/appEvent/getAllByRoadManage", this::eventsOfDept);
        r.route("/kg_fksc/appEvent/getAllByCenterId", q -> Resp.json(store.eventsForCenter(q.q("roadCenterId"))));
        r.route("/kg_fksc/app/judgeIsAccept", q -> Resp.text(String.valueOf(store.isAccepted(q.q("eventId"), q.q("userId")))));
        r.route("/kg_fksc/app/queryManageRoad", this::manageRoads);
        r.route("/kg_fksc/evcr/event/getDirection", this::direction);
        r.route("/kg_fksc/mc/coordToMi", this::coordToMi);
        r.route("/kg_fksc/evcr/event/saveTempEventInfo", q -> Resp.text(store.createEvent(q.json())));
    }

    private Resp online(Req q) {
        String param = q.q("param");
        JSONObject p = null;
        try {
            p = param != null ? JSON.parseObject(param) : null;
        } catch (Exception ignored) {
            // answered below
        }
        return Resp.text(p == null ? "fail:参数错误" : store.goOnline(p));
    }

    private Resp eventsOfDept(Req q) {
        return Resp.json(store.eventsForDept(q.q("deptId"), q.qBool("queryAcc", true), q.qBool("queryWea", true)));
    }

    private Resp manageRoads(Req q) {
        JSONObject u = store.user(q.q("userId"));
        JSONArray a = new JSONArray();
        if (u != null) {
            a.addAll(store.managedRoads(u.getString("deptid")));
        }
        return Resp.json(a);
    }

    private Resp direction(Req q) {
        JSONObject o = store.direction(q.q("roadid"));
        return o == null ? Resp.empty() : Resp.json(o);
    }

    private Resp coordToMi(Req q) {
        double lon = q.qDouble("f_vc_lon", Double.NaN);
        double lat = q.qDouble("f_vc_lat", Double.NaN);
        if (Double.isNaN(lon) || Double.isNaN(lat)) {
            JSONObject o = new JSONObject();
            o.put("code", "3");
            o.put("msg", "坐标错误");
            return Resp.json(o);
        }
        return Resp.json(store.coordToMi(lon, lat, q.q("f_vc_roadnum")));
    }
}
