package cn.obribex.jsdljyrrs.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.CheckBox;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;

import cn.obribex.jsdljyrrs.JobTest;
import cn.obribex.jsdljyrrs.reccuse.RecuseEvaluationActivity;
import cn.obribex.jsdljyrrs.utils.HUD;
import standin.Device;
import standin.StandIns;

/**
 * Fee collection in event mode: 李强 (10002) finishes the overturned-lorry clearance ev-1004, whose
 * road centre collects fees; its rescued cars are rc-4001 (unpaid, ￥280) and rc-4002 (awaiting
 * confirmation, ￥496). The console's screen, so both rows show.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FeeCollectionTest extends JobTest {

    /** From login to the fee screen: the event (row 6 of the home list), then its finish button. */
    private Device openFees() {
        // User 10002 logs in and opens the event. Both steps must happen before the finish button
        // exists.
        login("10002", "lq123456");
        // Row 6 of the home list is ev-1004, the event whose cars this class uses.
        device.item("swipe_listView", 6);
        whileLoading();
        // The helper tap is used so that the fee screen's loading has ended before it is asserted.
        tap("finish_recuse");
        device.activity(F2FPayActivity.class);
        return device;
    }

    /** A tap, then the user waits while the app's loading spinner shows. */
    private void tap(String id) {
        device.tap(id);
        whileLoading();
    }

    private void scan(String code) {
        device.scan(code);
        whileLoading();
    }

    /**
     * Polls every 100 ms while the shown dialog is the app's HUD, for at most 100 rounds (10 s).
     * It returns as soon as the HUD is gone and does not fail if the HUD is still showing.
     */
    private void whileLoading() {
        for (int i = 0; i < 100 && device.dialog() instanceof HUD; i++) {
            device.waitMs(100);
        }
    }

    private List<JSONObject> trades() {
        return store().trades();
    }

    /**
     * Counts the logged requests whose line contains the path. The tests use it to show that a
     * call happened once, or never.
     */
    private static long count(String path) {
        return StandIns.requests().stream().filter(r -> r.contains(path)).count();
    }

    @Test
    public void eventModeListsOneRowPerRescuedCarByPayStateAndPullRefreshes() {
        openFees();
        assertEquals("李强 王芳 ", device.text("r_user"));
        assertEquals("G2京沪高速K1033+200 货车侧翻清障", device.text("e_name"));
        assertEquals("苏E12345", device.text("tx_plate"));
        assertEquals("待付款", device.text("tx_state"));
        // The second row is rc-4002, which awaits confirmation, so its button queries instead of
        // paying.
        assertEquals("待确认", device.text("tx_state#1"));
        assertEquals("查询", device.text("tx_pay#1"));

        // Payresult 3 in the store makes rc-4001's row read 已签字 after a reload.
        store().payRow("rc-4001").put("payresult", 3);
        // The count before the pull makes sure the refresh sent exactly one more list request.
        long before = count("/apppaycof/queryPayList?eventId=ev-1004");
        device.pull("swipe_swipe");
        whileLoading();
        assertEquals(before + 1, count("/apppaycof/queryPayList?eventId=ev-1004"));
        assertEquals("已签字", device.text("tx_state"));
    }

    @Test
    public void calculatorSmartCalculationSavesAndGoesOnToPayment() {
        openFees();
        tap("tx_plate");
        // The mileage is cleared first so that the keypad taps form 25 rather than add to an old
        // value.
        device.type("et_mileage", "");
        tap("num_2");
        tap("num_5");
        // Ticking the box runs the smart calculation; when it succeeds, the box unticks itself.
        tap("check");
        // The stand-in's fee for a class-1 car at rc-nj: 200 + (25 - 10 km) x 8 = 320.
        assertEquals("25.0", device.text("et_mileage"));
        assertEquals("320.00", device.text("et_price"));
        assertFalse(device.find("check", CheckBox.class).isChecked());

        tap("tx_sure");
        JSONObject car = store().rescuedCar("rc-4001");
        assertEquals(320.0, car.getDoubleValue("f_money"), 0.001);
        assertEquals(25.0, car.getDoubleValue("f_mileage"), 0.001);
        // Saving queries the car's coupons exactly once before the payment options show.
        assertEquals(1, count("/pay/queryCarCouponPay?carId=rc-4001"));
        assertNotNull(device.find("tx_wechat"));
        assertEquals("￥320.00", device.text("tx_pay_money"));
        assertEquals("￥320.00", device.text("tx_payment"));
    }

    @Test
    public void calculatorChecksPhoneMileageAndAmountAndReportsAMissingFee() {
        store().rescuedCar("rc-4001").put("f_car_type", 6);
        openFees();
        tap("tx_plate");
        device.type("et_phone_num", "");
        tap("tx_sure");
        assertEquals("请输入手机号", device.lastToast());
        // Ten digits are rejected as a wrong number; the eleven-digit number typed next passes.
        device.type("et_phone_num", "1370515000");
        tap("tx_sure");
        assertEquals("请输入正确手机号", device.lastToast());
        device.type("et_phone_num", "13705150009");
        device.type("et_mileage", "");
        // A mileage of only "." counts as empty, and no calculation request is sent.
        tap("num_dot");
        tap("check");
        tap("tx_sure");
        assertEquals("里程不能为空", device.lastToast());
        assertEquals(0, count("/apppaycof/intelligentCalculate"));
        device.type("et_mileage", "30");
        device.type("et_price", "");
        tap("num_dot");
        tap("tx_sure");
        assertEquals("金额不能为空", device.lastToast());
        // Neither failed save sent an update request.
        assertEquals(0, count("/apppaycof/updateAppPayInfo"));

        // No fee is set for class 6: the stand-in's errmsg is shown and the box stays ticked.
        tap("check");
        tap("check");
        assertEquals("未配置该车型的收费标准", device.lastToast());
        assertTrue(device.find("check", CheckBox.class).isChecked());
        // The failed calculation leaves the price field as the user typed it.
        assertEquals(".", device.text("et_price"));
    }

    @Test
    public void cashTradeAtTheBillingCentreFailsWithItsMessage() {
        openFees();
        tap("tx_pay");
        // This car offers no coupon payment, so that option is absent.
        assertNull(device.find("tx_juan_pay"));
        tap("tx_cash");
        assertEquals("支付失败", device.text("title_text"));
        assertEquals("现金收款待支付中心确认", device.text("content_text"));
        // The first recorded trade is cash (paytype 3) with no code, for rc-4001's ￥280.
        JSONObject request = trades().get(0).getJSONObject("request");
        assertEquals(3, request.getIntValue("paytype"));
        assertEquals("", request.getString("authcode"));
        assertEquals(280.0, request.getDoubleValue("payment"), 0.001);
        // After the failed trade the row waits for the billing centre to confirm.
        assertEquals("待确认", device.text("tx_state"));
        assertTrue(store().unifyLogs().stream().anyMatch(l -> "现金收款".equals(l.getString("action"))));
    }

    @Test
    public void weChatScanSendsThePayersCode() {
        openFees();
        tap("tx_pay");
        tap("tx_wechat");
        // An 18-character code starting with 13 is sent as WeChat, paytype 1.
        scan("134567890123456789");
        JSONObject request = trades().get(0).getJSONObject("request");
        assertEquals(1, request.getIntValue("paytype"));
        assertEquals("134567890123456789", request.getString("authcode"));
        assertEquals("支付失败", device.text("title_text"));
        assertEquals("等待付款人确认支付", device.text("content_text"));
    }

    @Test
    public void scannedCodeMustBeEighteenCharactersWithAWeChatOrAlipayPrefix() {
        openFees();
        tap("tx_pay");
        tap("tx_wechat");
        // Seventeen characters are rejected, as is an 18-character code with prefix 18. An empty
        // scan fails to parse, and none of these made a trade.
        scan("13456789012345678");
        assertEquals("请扫描微信或支付宝付款码", device.lastToast());
        tap("tx_alipay");
        scan("184567890123456789");
        assertEquals("请扫描微信或支付宝付款码", device.lastToast());
        tap("tx_wechat");
        scan("");
        assertEquals("解析二维码失败", device.lastToast());
        assertTrue(trades().isEmpty());
        // "28" is Alipay whichever button opened the scanner.
        tap("tx_wechat");
        scan("284567890123456789");
        // Prefix 28 gives paytype 2 even though the WeChat button opened the scanner.
        assertEquals(2, trades().get(0).getJSONObject("request").getIntValue("paytype"));
    }

    @Test
    public void couponScanTradesTheScannedCouponCode() {
        openFees();
        tap("tx_pay");
        tap("tx_juan_scan");
        // A coupon code has no length or prefix rule and is sent as paytype 4.
        scan("QUAN-0001");
        JSONObject request = trades().get(0).getJSONObject("request");
        assertEquals(4, request.getIntValue("paytype"));
        assertEquals("QUAN-0001", request.getString("authcode"));
        assertEquals("券码无效或已使用", device.text("content_text"));
    }

    @Test
    public void paidTradeOpensTheSuccessScreenWithTheAmount() {
        StandIns.pay().setPaid(true);
        openFees();
        tap("tx_pay");
        tap("tx_cash");
        device.activity(F2FPaySuccessActivity.class);
        assertEquals("￥280.00", device.text("tx_pays_money"));
        tap("tx_pays_fin");
        device.activity(F2FPayActivity.class);
        // Once paid and finished, the row moves to waiting to be sent.
        assertEquals("待发送", device.text("tx_state"));
    }

    @Test
    public void rowAwaitingConfirmationAsksThePayState() {
        openFees();
        // The button of a row awaiting confirmation queries the pay state once. Still unpaid, the
        // fee screen stays.
        tap("tx_pay#1");
        assertEquals(1, count("/pay/getPayState"));
        device.activity(F2FPayActivity.class);
        assertEquals("待确认", device.text("tx_state#1"));

        StandIns.pay().setPaid(true);
        tap("tx_pay#1");
        device.activity(F2FPaySuccessActivity.class);
        assertEquals("￥496.00", device.text("tx_pays_money"));
        // A paid query writes payresult 1 to rc-4002 in the store.
        assertEquals(1, store().payRow("rc-4002").getIntValue("payresult"));
    }

    @Test
    public void menuOpensFeeStandardThroughTheServerDialsAndShowsTheQrCode() {
        openFees();
        device.menu("rl_sfbz");
        // The fee standard page is loaded from the server base in the web view.
        String url = shadowOf(device.find("webView", WebView.class)).getLastLoadedUrl();
        assertEquals(Device.server() + "/kg_pidwx/hsrc/ChargingStandard", url);
        device.back();
        // Back closes the web view.
        assertNull(device.find("webView"));

        device.menu("rl_lxdd");
        // Both numbers are dialled through tel: intents that leave the app, and calling the party
        // is logged.
        assertEquals("tel:02584400110", device.outside().getDataString());
        device.back();
        device.menu("rl_dsr");
        assertEquals("tel:13851000004", device.outside().getDataString());
        assertTrue(store().unifyLogs().stream().anyMatch(l -> "当事人电话".equals(l.getString("action"))));
        device.back();
        device.menu("layout_qrcode");
        // The QR code image is shown.
        assertNotNull(device.find("img_qrcode"));
    }

    @Test
    public void endClearanceOpensTheEvaluation() {
        openFees();
        // This button ends the clearance, which is logged, and opens the evaluation.
        tap("continue_recuse");
        device.activity(RecuseEvaluationActivity.class);
        assertTrue(store().unifyLogs().stream().anyMatch(l -> "结束清障".equals(l.getString("action"))));
    }
}
