// Stand-in for the outside dispatch-centre server: taking a task (cars and crew, acceptance of
// rescue and diversion tasks), car deletion requests, remote start and adding cars.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

final class TaskRoutes {

    private final Store store;

    TaskRoutes(Store store) {
        this.store = store;
    }

    void mount(Router r) {
        r.route("/kg_fksc/app/getcarsandusersbyteamid", q -> Resp.json(store.carsAndUsers(q.q("teamId"))));
        r.route("/kg_fksc/app/getcarsandisonlinebyteamid", q -> Resp.json(store.carsAndUsers(q.q("teamId"))));
        r.route("/kg_fksc/app/getResuceCarsByTeamId", q -> Resp.json(store.deptCars(q.q("teamId"))));
        r.route("/kg_fksc/app/getPicCount", q -> Resp.json(String.valueOf(store.deptCars(q.q("teamId")).size())));
        r.route("/kg_fksc/app/acceptRescueTask", q -> Resp.text(store.accept(q.json(), false)));
        r.route("/kg_fksc/badweather/acceptFenliuTask", this::acceptFenliu);
        r.route("/kg_fksc/carmanage/applydeltecar", q -> Resp.json(store.requestCarDeletion(q.json())));
        r.route("/kg_fksc/appremote/start", q -> Resp.json(store.remoteStart(q.json().getString("plate"))));
        r.route("/kg_fksc/app/addResuceCar", this::addCar);
    }

    /** {resCode 10000, result success|accepted|samecar}, or {resCode 20000, resDesc}. */
    private Resp acceptFenliu(Req q) {
        String result = store.accept(q.json(), true);
        JSONObject o = new JSONObject();
        if (result.startsWith("fail:")) {
            o.put("resCode", 20000);
            o.put("resDesc", result.substring(5));
        } else {
            o.put("resCode", 10000);
            o.put("resDesc", "samecar".equals(result) ? "当前选择车辆已出车" : "接收成功");
            o.put("result", result);
        }
        return Resp.json(o);
    }

    /** Form fields pic (base64 JPEG) and param (the RecuseCarBean JSON). */
    private Resp addCar(Req q) {
        JSONObject p;
        try {
            p = JSON.parseObject(q.q("param"));
        } catch (Exception e) {
            p = null;
        }
        return Resp.text(p == null ? "fail:参数错误" : store.addCar(p, q.q("pic")));
    }
}
