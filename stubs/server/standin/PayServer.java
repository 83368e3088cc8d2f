// Stand-in for the outside payment-centre billing server (https://payment-center.example/payManageSystem/pay/...).
// It answers unpaid: toPay and getPayState never report SUCCESS and no car has a coupon, unless a
// test switches it to paid with setPaid(true).
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

public final class PayServer {

    private final Store store;
    private final AtomicInteger seq = new AtomicInteger();
    private volatile boolean paid;

    public PayServer(Store store) {
        this.store = store;
    }

    /** Only tests call this: true makes the next trades and state queries succeed. */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public boolean isPaid() {
        return paid;
    }

    public void mount(Router r) {
        r.route("/payManageSystem/pay/toPay", this::toPay);
        r.route("/payManageSystem/pay/queryCarCouponPay", this::coupon);
        r.route("/payManageSystem/pay/getPayState", this::payState);
    }

    /**
     * A trade for one fee row. Scanned codes and cash wait for the payer's confirmation (row state
     * 0, USERPAYING); a coupon is refused (FAIL). Paid mode: SUCCESS and row state 1.
     */
    private Resp toPay(Req q) {
        JSONObject b = q.json();
        JSONObject o = new JSONObject();
        synchronized (store) {
            JSONObject row = store.payRow(b.getString("eventcarid"));
            if (row == null) {
                o.put("return_code", "FAIL");
                o.put("return_msg", "费用记录不存在");
                o.put("paylist", new JSONArray());
            } else if (row.getIntValue("payresult") >= 1) {
                o.put("return_code", "FAIL");
                o.put("return_msg", "该车辆费用已支付");
                o.put("paylist", store.payListOfRow(row));
            } else {
                int paytype = b.getIntValue("paytype");
                String worknum = "WK" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", seq.incrementAndGet());
                row.put("worknum", worknum);
                row.put("paytype", paytype);
                if (paid) {
                    row.put("payresult", 1);
                    o.put("return_code", "SUCCESS");
                    o.put("return_msg", "支付成功");
                } else if (paytype == 4) {
                    o.put("return_code", "FAIL");
                    o.put("return_msg", "券码无效或已使用");
                } else {
                    row.put("payresult", 0);
                    o.put("return_code", "USERPAYING");
                    o.put("return_msg", paytype == 3 ? "现金收款待支付中心确认" : "等待付款人确认支付");
                }
                o.put("out_trade_no", worknum);
                o.put("paylist", store.payListOfRow(row));
            }
            JSONObject trade = new JSONObject();
            trade.put("request", b);
            trade.put("return_code", o.getString("return_code"));
            store.logTrade(trade);
        }
        return Resp.json(o);
    }

    /** No car has a coupon. */
    private Resp coupon(Req q) {
        JSONObject o = new JSONObject();
        o.put("code", 200);
        o.put("msg", "该车辆无可用券");
        o.put("data", "");
        return Resp.json(o);
    }

    private Resp payState(Req q) {
        JSONObject b = q.json();
        JSONObject o = new JSONObject();
        synchronized (store) {
            JSONObject row = store.payRowByWorknum(b.getString("outTradeNo"));
            if (row == null) {
                o.put("return_code", "FAIL");
                o.put("return_msg", "订单不存在");
                return Resp.json(o);
            }
            if (paid && row.getIntValue("payresult") <= 0) {
                row.put("payresult", 1);
            }
            int state = row.getIntValue("payresult");
            o.put("return_code", paid ? "SUCCESS" : state == 0 ? "USERPAYING" : state > 0 ? "FINISHED" : "NOTPAY");
            o.put("return_msg", paid ? "支付成功" : state > 0 ? "订单已完成" : "尚未收到付款");
            o.put("payinfo", store.payInfo(row.getString("eventcarid")));
        }
        return Resp.json(o);
    }
}
