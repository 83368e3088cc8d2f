// Stand-in for the outside dispatch-centre server: fee collection on its side (fee rows, unpaid
// records, saving and deleting a record, the fee configuration and the fee calculation).
package standin;

final class PayRoutes {

    private final Store store;

    PayRoutes(Store store) {
        this.store = store;
    }

    void mount(Router r) {
        r.route("/kg_fksc/apppaycof/queryPayList", q -> Resp.json(store.payList(q.q("eventId"))));
        r.route("/kg_fksc/apppaycof/queryToBePaidList", q -> Resp.json(store.toBePaid(q.q("deptId"), q.q("unitId"))));
        r.route("/kg_fksc/apppaycof/queryToBePaidDetail", q -> Resp.json(store.toBePaidDetail(q.json())));
        r.route("/kg_fksc/apppaycof/updateAppPayInfo", q -> Resp.text(String.valueOf(store.updatePayInfo(q.json()))));
        r.route("/kg_fksc/apppaycof/queryCofByUnitId", q -> Resp.json(store.payConfigs(q.q("unitId"))));
        r.route("/kg_fksc/apppaycof/intelligentCalculate", q -> Resp.json(store.calculate(q.json())));
    }
}
