/*
 * Runs recharge and new membership at netbar 1001 through the cashier and back. setUp picks the
 * city, logs in and installs the Alipay package, so the screen offers Alipay without a warning.
 * open builds the netbar extras from the server's netbar 0. pay takes the first tier through the
 * cashier page and returns the result screen, optionally marking the trade paid first. Other tests
 * check the netbar picker, the membership minimum and the missing UnionPay wallet.
 */
package com.sylania.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.flyco.tablayout.CommonTabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sylania.AppTest;
import com.sylania.R;
import com.sylania.adapter.order.PayOrderAdapter;
import com.sylania.data.MemberConfigModel;
import com.sylania.data.NetbarModel;
import com.sylania.data.model.order.PayOrderModel;
import com.sylania.ui.GoToAliPayActivity;
import com.sylania.ui.MemberNetBarActivity;
import com.sylania.ui.PayResultActivity;
import com.sylania.ui.RechargeActivity;
import com.sylania.ui.seatactivity.OrderHistoryActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Recharge and new membership at netbar 1001, paid through the billing stand-in. */
public class RechargeTest extends AppTest {

    @Before
    public void setUp() {
        chooseCity(0);
        logIn();
        // Only the package name is registered, which is what the screen checks for, so no
        // missing-Alipay dialog is shown.
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(app.getPackageManager()).installPackage(alipay);
    }

    /** Opens recharge (tradetype 1) or new membership (7) with the extras NetbarDetailActivity puts. */
    private RechargeActivity open(String tradetype) throws Exception {
        JsonObject bar = server.section("netbars").get(0).getAsJsonObject();
        JsonObject fun = bar.getAsJsonObject("fun");
        NetbarModel netbar = new NetbarModel();
        netbar.setIcafe(bar.get("icafe").getAsString());
        netbar.setName(bar.get("name").getAsString());
        netbar.setOl(1);
        // Pay config and clientpay come from the netbar's fun.pay.config, the member config from
        // fun.member.config, mirroring what the detail screen passes.
        JSONObject config = new JSONObject(fun.getAsJsonObject("pay").get("config").toString());
        netbar.setPayConfig(config);
        netbar.setClientpay(config.getJSONObject("clientpay"));
        netbar.setMemberConfigModel(new Gson().fromJson(fun.getAsJsonObject("member").get("config"), MemberConfigModel.class));
        Intent intent = new Intent(app, RechargeActivity.class)
                .putExtra("paymessage", new Gson().toJson(netbar))
                .putExtra("tradetype", tradetype)
                .putExtra("type", "7".equals(tradetype) ? "1" : "2");
        if ("1".equals(tradetype)) {
            // Only recharge carries a grade; new membership has none yet.
            intent.putExtra("grade", "1");
        }
        RechargeActivity a = Robolectric.buildActivity(RechargeActivity.class, intent).setup().get();
        GridView grid = a.findViewById(R.id.payGridView);
        // The tier grid fills asynchronously; callers may use it once its adapter is set.
        waitFor(() -> grid.getAdapter() != null);
        return a;
    }

    /** Pays the first tier; the trade is marked paid (test code only) when paid is set. */
    private PayResultActivity pay(RechargeActivity a, boolean paid) {
        GridView grid = a.findViewById(R.id.payGridView);
        // Tier 0 is 50.00元, and the summary must follow the tap.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertEquals("50.00元", ((TextView) a.findViewById(R.id.pay_money)).getText().toString());
        a.findViewById(R.id.go_to_pay).performClick();
        ShadowActivity sa = shadowOf(a);
        waitFor(() -> sa.peekNextStartedActivityForResult() != null);
        // The cashier is started for result; its intent both builds the page and is handed back in
        // receiveResult.
        Intent cashier = sa.getNextStartedActivityForResult().intent;
        GoToAliPayActivity page = Robolectric.buildActivity(GoToAliPayActivity.class, cashier).setup().get();
        WebView web = page.findViewById(R.id.go_to_alipay);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://cashier."));
        page.findViewById(R.id.cancleBtn).performClick();
        if (paid) {
            // Must happen before the result is delivered, since the result screen reads the
            // trade's state, not the result code.
            markLastTradePaid();
        }
        // The cashier returns RESULT_CANCELED either way, so only the trade's status decides
        // success.
        sa.receiveResult(cashier, Activity.RESULT_CANCELED, null);
        Intent result = sa.getNextStartedActivity();
        assertEquals(PayResultActivity.class.getName(), result.getComponent().getClassName());
        return Robolectric.buildActivity(PayResultActivity.class, result).setup().get();
    }

    /** What the buyer's payment would do at the gateway: the test's own edit of the stand-in. */
    private void markLastTradePaid() {
        // The trade opened by this payment is the last one in the section.
        JsonElement last = server.section("trades").get(server.section("trades").size() - 1);
        last.getAsJsonObject().addProperty("trade_status", "TRADE_SUCCESS");
    }

    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void rechargeEndsUnpaid() throws Exception {
        pay(open("1"), false);
        waitFor(() -> "充值失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void paidRechargeIsCreditedAndListed() throws Exception {
        pay(open("1"), true);
        waitFor(() -> "充值成功".equals(ShadowToast.getTextOfLatestToast()));
        // trades holds only this payment, so its out_trade_no is the sn the history must show.
        String sn = server.section("trades").get(0).getAsJsonObject().get("out_trade_no").getAsString();
        OrderHistoryActivity orders = Robolectric.buildActivity(OrderHistoryActivity.class).setup().get();
        CommonTabLayout tabs = orders.findViewById(R.id.order_commonTablayout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        RecyclerView list = orders.findViewById(R.id.pay_order_recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        PayOrderModel first = ((PayOrderAdapter) list.getAdapter()).getData().get(0);
        assertEquals(sn, first.getSn());
        assertEquals(1, first.getPayresult().intValue());
        JsonObject member = server.section("members").get(0).getAsJsonObject();
        // The paid recharge credits principal and give on the user's membership.
        assertEquals(10000, member.get("principal").getAsInt());
        assertEquals(1300, member.get("give").getAsInt());
    }

    @Test
    public void netbarPickedFromHomeGivesItsTiersAndIsPaid() {
        // Making 港湾网吧 a city netbar gives the picker a second row to choose first.
        server.section("netbars").get(2).getAsJsonObject().addProperty("citycode", "330100"); // 港湾网吧 too
        // No paymessage is given, so no netbar is chosen and paying must ask for one.
        Intent home = new Intent(app, RechargeActivity.class).putExtra("tradetype", "1").putExtra("type", "2");
        ActivityController<RechargeActivity> screen = Robolectric.buildActivity(RechargeActivity.class, home).setup();
        RechargeActivity a = screen.get();
        assertNull(ShadowDialog.getLatestDialog()); // opened with Alipay installed
        a.findViewById(R.id.weChat).performClick();
        assertEquals("请先选择场所哦", dialogText());
        pick(screen, 1); // 港湾网吧, then the user picks again
        // The second pick replaces the first, and tiers and name follow netbar 1001.
        pick(screen, 0);
        GridView grid = a.findViewById(R.id.payGridView);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
        assertEquals("星海网咖", ((TextView) a.findViewById(R.id.netbar_view)).getText().toString());
        TextView tier = grid.getAdapter().getView(0, null, grid).findViewById(R.id.pay_money_text);
        assertEquals("充50.00元送5.00元", tier.getText().toString());

        a.findViewById(R.id.alipay).performClick();
        pay(a, true);
        waitFor(() -> "充值成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(10000, server.section("members").get(0).getAsJsonObject().get("principal").getAsInt());
    }

    /** Taps the netbar field and picks member netbar row i, as the screen regains the front. */
    private void pick(ActivityController<RechargeActivity> screen, int i) {
        screen.get().findViewById(R.id.netbar_view).performClick();
        // Taps the field, which starts the member picker for result with this intent.
        Intent pick = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        MemberNetBarActivity m = Robolectric.buildActivity(MemberNetBarActivity.class, pick).setup().get();
        ListView rows = m.findViewById(R.id.member_netbar_list);
        waitFor(() -> rows.getAdapter().getCount() > 0);
        rows.performItemClick(null, i, i);
        waitFor(m::isFinishing);
        assertEquals(515, shadowOf(m).getResultCode());
        // Pausing before the result and resuming after it matches a screen returning to the front,
        // so onResume runs after the pick.
        screen.pause();
        shadowOf(screen.get()).receiveResult(pick, 515, shadowOf(m).getResultIntent());
        screen.resume();
    }

    @Test
    public void newMembershipBelowMinimumIsRefused() throws Exception {
        RechargeActivity a = open("7");
        GridView grid = a.findViewById(R.id.payGridView);
        EditText custom = grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).findViewById(R.id.pay_money_edit);
        custom.setText("10");
        // Waits 600 ms so the pending update from the custom amount reaches pay_money.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("10元", ((TextView) a.findViewById(R.id.pay_money)).getText().toString());
        a.findViewById(R.id.go_to_pay).performClick();
        // 10元 is below the membership minimum of 20.00元, so paying is refused.
        assertEquals("当前场所新办会员最小金额为：20.00元", dialogText());
        // No trade was opened for the refused amount.
        assertTrue(server.section("trades").isEmpty());
    }

    @Test
    public void unionPayNotOfferedWithoutWallet() throws Exception {
        RechargeActivity a = open("1");
        a.findViewById(R.id.unionpay).performClick();
        assertEquals("未安装云闪付APP，请先下载云闪付APP或者选择其他支付方式", dialogText());
        // The refusal leaves the UnionPay button unchecked.
        assertFalse(((RadioButton) a.findViewById(R.id.unionpayBtn)).isChecked());
    }
}
