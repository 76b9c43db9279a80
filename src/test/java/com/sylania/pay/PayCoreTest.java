/*
 * Checks the payment core against the test server's trades section. trade adds trade T100/O100
 * waiting for payment, pay builds the web-payment intent for it, and PayActivity or the query
 * provider report on that trade. A result comes only after the activity is paused and resumed, and
 * back before that cancels. The last test edits the trade's status and removes the trade, showing
 * the query follows the server's current state.
 */
package com.sylania.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.sylania.AppTest;

import core.main.PayActivity;
import core.query.YSEPayServiceProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The embedded payment core (core.*) against the billing stand-in. */
public class PayCoreTest extends AppTest {

    /**
     * Names the same out_trade_no and trade_no that trade adds, so the query finds that trade.
     */
    private static final String QUERY = "{\"out_trade_no\":\"O100\",\"trade_no\":\"T100\","
            + "\"partner_id\":\"YOUR_PARTNER_ID\",\"password_partner_pacs12\":\"netbar-standin\"}";

    /** A trade as the gateway opened it (test code writing the stand-in's state). */
    private JsonObject trade() {
        JsonObject t = new JsonObject();
        t.addProperty("out_trade_no", "O100");
        t.addProperty("trade_no", "T100");
        t.addProperty("total_amount", "50.00");
        t.addProperty("trade_status", "WAIT_BUYER_PAY");
        server.section("trades").add(t);
        return t;
    }

    /** The web payment of trade T100 on its cashier page. */
    private Intent pay() {
        return new Intent(app, PayActivity.class)
                .setData(Uri.parse("netbar://core/pay?source=recharge"))
                .putExtra("channel", "web")
                .putExtra("url", "https://cashier.ysepay.example/cashier?trade_no=T100")
                .putExtra("trade_no", "T100")
                .putExtra("out_trade_no", "O100");
    }

    @Test
    public void payActivityReportsUnpaidResult() {
        trade();
        ActivityController<PayActivity> c = Robolectric.buildActivity(PayActivity.class, pay()).setup();
        // Lets the activity's delayed start-up work run before it is paused and resumed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // Returning to the front makes the activity check the trade and finish with its result.
        c.pause().resume();
        assertTrue(c.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(c.get()).getResultCode());
        Intent result = shadowOf(c.get()).getResultIntent();
        // An unpaid trade yields code 5 with both trade numbers returned.
        assertEquals(5, result.getShortExtra("code", (short) -1));
        assertEquals("T100", result.getStringExtra("orderId"));
        assertEquals("O100", result.getStringExtra("outOrderId"));
        // A direct query on the same waiting trade gives resultCode "50".
        assertEquals("50", com.alibaba.fastjson.JSON.parseObject(new YSEPayServiceProvider().fetchCheckResult(QUERY)).getString("resultCode"));
    }

    @Test
    public void backKeyBeforeAResultCancels() {
        trade();
        ActivityController<PayActivity> c = Robolectric.buildActivity(PayActivity.class, pay()).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // Back before any result finishes the activity with RESULT_CANCELED.
        c.get().onBackPressed();
        assertTrue(c.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(c.get()).getResultCode());
    }

    @Test
    public void tradeQueryReadsTheStandInsState() {
        JsonObject t = trade();
        t.addProperty("trade_status", "TRADE_SUCCESS");
        // Once the trade is marked paid, the query returns "00" with the success message.
        assertEquals("{\"resultCode\":\"00\",\"resultMsg\":\"支付成功\"}", new YSEPayServiceProvider().fetchCheckResult(QUERY));
        server.section("trades").remove(t);
        // With the trade removed, the query gives "88".
        assertEquals("88", com.alibaba.fastjson.JSON.parseObject(new YSEPayServiceProvider().fetchCheckResult(QUERY)).getString("resultCode"));
    }
}
