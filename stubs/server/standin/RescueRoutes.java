// Stand-in for the outside dispatch-centre server: the rescue itself (detail, state check, photo
// steps, automatic set-out, special endings, rescued cars, evaluation figures, remarks) and the
// operation logs.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

final class RescueRoutes {

    private final Store store;

    RescueRoutes(Store store) {
        this.store = store;
    }

    void mount(Router r) {
        r.route("/kg_fksc/appEvent/queryDetailByEid", q -> orEmpty(store.detail(q.q("eventId"))));
        r.route("/kg_fksc/appEvent/getRecuseStu", q -> Resp.text(String.valueOf(store.recuseStu(q.q("eventId")))));
        r.route("/kg_fksc/appEvent/updateRecuseStu", this::upload);
        r.route("/kg_fksc/appEvent/autoRecuseStu", q -> withResult(store.rescueStep(q.json(), null)));
        r.route("/kg_fksc/appEvent/specialRecuseStu", this::special);
        r.route("/kg_fksc/appEvent/addRescuedCar", this::addRescuedCar);
        r.route("/kg_fksc/appEvent/delRescuedCar", q -> list(store.delRescuedCar(q.q("eventId"), q.q("rescuedCarid"))));
        r.route("/kg_fksc/appEvent/queryRecuseInfo", this::rescueInfo);
        r.route("/kg_fksc/appEvent/queryGpsInfo", q -> Resp.json(store.gpsInfo(q.q("eventId"))));
        r.route("/kg_fksc/appEvent/addRemark", this::remark);
        r.route("/kg_fksc/appEvent/addAppOperateRecord", this::operateRecord);
        r.route("/kg_fksc/appEvent/addvehiclelicense", this::vehicleLicence);
        r.route("/kg_fksc/applog/unifyLog", this::unifyLog);
        r.route("/kg_fksc/app/reqtest", q -> {
            store.logOther("reqtest", q.json());
            return Resp.text("success");
        });
    }

    static Resp orEmpty(JSONObject o) {
        return o == null ? Resp.empty() : Resp.json(o);
    }

    /** The detail both flat (an AppEventDetailBean) and under "result", so either reading works. */
    static Resp withResult(JSONObject detail) {
        if (detail == null) {
            return Resp.empty();
        }
        JSONObject o = new JSONObject();
        o.putAll(detail);
        o.put("result", detail);
        return Resp.json(o);
    }

    private static Resp list(JSONArray a) {
        return Resp.json(a != null ? a : new JSONArray());
    }

    /** Multipart: query "data" (the condition JSON) and the photo part(s). */
    private Resp upload(Req q) {
        JSONObject cond;
        try {
            cond = JSON.parseObject(q.q("data"));
        } catch (Exception e) {
            cond = null;
        }
        return cond == null ? Resp.empty() : withResult(store.rescueStep(cond, q.files()));
    }

    private Resp special(Req q) {
        String err = store.specialEnding(q.json());
        JSONObject o = new JSONObject();
        o.put("success", err == null);
        o.put("msg", err == null ? "提交成功" : err);
        return Resp.json(o);
    }

    private Resp addRescuedCar(Req q) {
        return list(store.addRescuedCar(q.q("eventId"), q.q("plateNumber"), q.q("f_category"), q.qInt("f_car_type", 1)));
    }

    private Resp rescueInfo(Req q) {
        JSONObject r = store.rescue(q.q("eventId"));
        return r == null ? Resp.empty() : Resp.json(store.rescueBean(r));
    }

    private Resp remark(Req q) {
        JSONObject b = q.json();
        return Resp.text(store.addRemark(b.getString("f_uid"), b.getString("remark")) ? "success" : "fail");
    }

    private Resp operateRecord(Req q) {
        store.logOp(q.json());
        return Resp.text("success");
    }

    private Resp vehicleLicence(Req q) {
        store.logVehicleLicence(q.json());
        return Resp.text("success");
    }

    private Resp unifyLog(Req q) {
        store.logUnify(q.q("userId"), q.q("action"));
        return Resp.text("success");
    }
}
