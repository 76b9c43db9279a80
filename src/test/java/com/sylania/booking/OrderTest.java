/*
 * Checks the screens that show orders once placed: the detail screen, OrderHistoryActivity with
 * its seat, recharge and refund tabs, and SearchActivity. Orders come from placeOrder or are
 * edited directly in the server's sections (status, a seat's login, the placing time, extra
 * copies) before a screen opens. Rows, toasts and dialogs are then compared with what the server
 * holds. The private helpers open a detail screen for one rsid, wait out the history screen's
 * first progress dialog, read view and dialog text, and click a tab by position.
 */
package com.sylania.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sylania.R;
import com.sylania.data.AppData;
import com.sylania.data.model.order.PayOrderModel;
import com.sylania.ui.SearchActivity;
import com.sylania.ui.seatactivity.BSPhotoActivity;
import com.sylania.ui.seatactivity.OrderDetailActivity;
import com.sylania.ui.seatactivity.OrderHistoryActivity;
import com.sylania.util.PerferenceUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.regex.Pattern;

/** Jobs 5.8 to 5.12: an order's detail, the three order lists, cancelling, the old search. */
public class OrderTest extends BookingTest {

    private OrderDetailActivity detail(String rsid) {
        // Opens the detail screen with the rsid, netbar 1001, the user's cert and form set to
        // "ordeList".
        Intent intent = new Intent(app, OrderDetailActivity.class).putExtra("rsid", rsid).putExtra("icafe", "1001")
                .putExtra("cert", AppData.userMessage.getCert()).putExtra("form", "ordeList");
        return Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private OrderHistoryActivity history() {
        OrderHistoryActivity a = Robolectric.buildActivity(OrderHistoryActivity.class).setup().get();
        // The history screen shows a progress dialog while its first list loads, so once that
        // dialog is gone the list is filled; a dialog must have been shown, or getLatestDialog
        // returns null.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return a;
    }

    private static String dialogText() {
        // Reads the message of the most recently shown dialog through the platform's
        // android.R.id.message view.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void tab(View tabs, int index) {
        ((ViewGroup) ((ViewGroup) tabs).getChildAt(0)).getChildAt(index).performClick();
    }

    @Test
    public void detailFollowsTheOrderUntilTheNetbarAcceptsIt() {
        // general is set after placing, and its 420 shows on the detail screen as 4.20 元, that is,
        // in hundredths.
        String rsid = placeOrder("A01");
        server.section("reserveOrders").get(0).getAsJsonObject().addProperty("general", 420);
        OrderDetailActivity a = detail(rsid);
        // Before acceptanceDue, the order is still in its placed state.
        waitFor(() -> text(a.getWindow().getDecorView(), R.id.state_text).equals("已下单"));
        assertEquals("A01;", text(a.getWindow().getDecorView(), R.id.seat_text));
        assertEquals("4.20元", text(a.getWindow().getDecorView(), R.id.money_text));
        assertEquals("3.00元", text(a.getWindow().getDecorView(), R.id.payType_text));
        acceptanceDue();
        // After acceptanceDue has backdated placetm past the netbar's acceptance time, ten seconds
        // of looper time let the screen's timed requests run again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> text(a.getWindow().getDecorView(), R.id.state_text).equals("已接单"));
        // Once the netbar accepts, the detail shows a six-digit code in jihuo_text.
        assertTrue(Pattern.matches("\\d{6}", text(a.getWindow().getDecorView(), R.id.jihuo_text)));
    }

    @Test
    public void failedOrderTellsWhy() {
        String rsid = placeOrder("A02");
        // Seat index 1 is A02 in the seed data, and blogin on it makes the acceptance fail once
        // the time is due.
        server.section("netbars").get(0).getAsJsonObject().getAsJsonArray("seats").get(1).getAsJsonObject()
                .addProperty("blogin", true);
        acceptanceDue();
        OrderDetailActivity a = detail(rsid);
        // The detail finds the order failed, and the error button toasts the server's reason,
        // which names A02.
        waitFor(() -> text(a.getWindow().getDecorView(), R.id.state_text).equals("下单失败"));
        a.findViewById(R.id.showErrorMsg).performClick();
        waitFor(() -> "座位 A02 已有人上机，场所未能接单".equals(toast()));
    }

    @Test
    public void seatOrdersAreListedFilteredAndCancelled() {
        placeOrder("A01");
        placeOrder("B01");
        OrderHistoryActivity a = history();
        ListView list = a.findViewById(R.id.order_list);
        // Two orders, A01 then B01; row 0 is the newer one, since cancelling it changes
        // reserveOrders entry 1.
        assertEquals(2, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).findViewById(R.id.order_cancel_btn).performClick();
        waitFor(() -> "撤销成功!".equals(toast()));
        // Status 5 is what a cancel writes on the server.
        assertEquals(5, server.section("reserveOrders").get(1).getAsJsonObject().get("status").getAsInt());

        // The same row now shows the cancelled state.
        assertEquals("已撤销", text(list.getAdapter().getView(0, null, list), R.id.order_state_text));

        View status = a.findViewById(R.id.stateSpinner);
        status.performClick();
        ((ListPopupWindow) ReflectionHelpers.getField(status, "dropDown")).performItemClick(5);
        waitFor(() -> list.getAdapter().getCount() == 1);
    }

    @Test
    public void anOrderThatEndedCannotBeCancelled() {
        placeOrder("A01");
        // Status 4 makes the order one that can no longer be cancelled.
        server.section("reserveOrders").get(0).getAsJsonObject().addProperty("status", 4);
        OrderHistoryActivity a = history();
        ListView list = a.findViewById(R.id.order_list);
        // Layout creates the list's child views, which the swipe menu needs before it can open.
        layOut(list, 800);
        ((SwipeMenuListView) list).smoothOpenMenu(0);
        ((ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
        // The menu's first item, clicked just above, refuses with a dialog, and the row's cancel
        // button below refuses with a toast.
        assertEquals("当前订单不支持撤销", dialogText());
        list.getAdapter().getView(0, null, list).findViewById(R.id.order_cancel_btn).performClick();
        waitFor(() -> "当前订单不支持撤销".equals(toast()));
        // Neither path sent a cancel, so the status stays 4.
        assertEquals(4, server.section("reserveOrders").get(0).getAsJsonObject().get("status").getAsInt());
    }

    @Test
    public void rechargeOrdersAreListedByState() {
        OrderHistoryActivity a = history();
        // Tab 1 is the recharge list: two recharges in the seed data, of which pay sub-tab 1 keeps
        // one.
        tab(a.findViewById(R.id.order_commonTablayout), 1);
        RecyclerView rows = a.findViewById(R.id.pay_order_recyclerView);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) rows.getAdapter();
        waitFor(() -> adapter.getData().size() == 2);
        tab(a.findViewById(R.id.pay_order_commonTablayout), 1);
        waitFor(() -> adapter.getData().size() == 1);

        // Eighteen newer recharges: the full second page ends its load-more, and the tab opened
        // again starts from the first page.
        for (int i = 10; i < 28; i++) {
            JsonObject o = server.section("payOrders").get(0).getAsJsonObject().deepCopy();
            // sn and the intime seconds both run from 10 to 27, so the copy ending in 27 is the
            // newest, and with the two seeded recharges there are 20.
            o.addProperty("sn", "P2024060100" + i);
            o.addProperty("intime", "2024-06-01 10:00:" + i);
            server.section("payOrders").add(o);
        }
        tab(a.findViewById(R.id.pay_order_commonTablayout), 0);
        // Sub-tab 0 lists every state from page one, 10 per page, newest first.
        waitFor(() -> adapter.getData().size() == 10);
        assertEquals("P202406010027", ((PayOrderModel) adapter.getData().get(0)).getSn());
        SmartRefreshLayout more = a.findViewById(R.id.pay_smartRefreshLayout);
        assertTrue(more.autoLoadMore());
        waitFor(() -> !more.isLoading());
        // Load-more adds the second page (10 + 10 = 20), which is full and also the last.
        assertEquals(20, adapter.getData().size());
        tab(a.findViewById(R.id.order_commonTablayout), 0);
        // Leaving the recharge tab and coming back starts again from the first page, so 10 rows,
        // not 20.
        tab(a.findViewById(R.id.order_commonTablayout), 1);
        waitFor(() -> adapter.getData().size() == 10);
        assertEquals("P202406010027", ((PayOrderModel) adapter.getData().get(0)).getSn());
    }

    @Test
    public void refundOrdersAreListedAndATabTurnsEmpty() {
        OrderHistoryActivity a = history();
        tab(a.findViewById(R.id.order_commonTablayout), 2);
        RecyclerView rows = a.findViewById(R.id.refund_order_recyclerView);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) rows.getAdapter();
        // The seed data has one refund.
        waitFor(() -> adapter.getData().size() == 1);
        // Nineteen refunds more: the tab opened again lists its first page once, and the full
        // second page ends its load-more.
        for (int i = 10; i < 29; i++) {
            JsonObject o = server.section("refundOrders").get(0).getAsJsonObject().deepCopy();
            o.addProperty("session", "T2024060100" + i);
            server.section("refundOrders").add(o);
        }
        tab(a.findViewById(R.id.order_commonTablayout), 0);
        tab(a.findViewById(R.id.order_commonTablayout), 2);
        // Waiting for at least 10 and then asserting exactly 10 catches a first page added twice
        // on reopening.
        waitFor(() -> adapter.getData().size() >= 10);
        assertEquals(10, adapter.getData().size());
        SmartRefreshLayout more = a.findViewById(R.id.refund_smartRefreshLayout);
        assertTrue(more.autoLoadMore());
        waitFor(() -> !more.isLoading());
        // 1 + 19 = 20 refunds, two full pages of 10.
        assertEquals(20, adapter.getData().size());
        tab(a.findViewById(R.id.refund_order_commonTablayout), 2); // 未完成: none
        // An empty list still has one adapter item, the empty view that carries the text checked
        // below.
        waitFor(() -> adapter.getData().isEmpty() && adapter.getItemCount() == 1);
        // Layout makes the RecyclerView create that empty view as its first child.
        layOut(rows, 800);
        assertEquals("暂无数据，点击重试", ((TextView) ((ViewGroup) rows.getChildAt(0)).getChildAt(0)).getText().toString());
    }

    @Test
    public void unfinishedCardPaymentIsLookedUp() throws Exception {
        JsonObject trade = new JsonObject();
        trade.addProperty("out_trade_no", "E100");
        trade.addProperty("trade_no", "T100");
        trade.addProperty("trade_status", "WAIT_BUYER_PAY");
        trade.addProperty("total_amount", "99.00");
        // The trade sits unpaid in the server's trades section, and the saved pay info points at
        // it through out_trade_no and trade_no.
        server.section("trades").add(trade);
        JSONObject pay = new JSONObject().put("partner_id", "YOUR_PARTNER_ID").put("icafe", "1001")
                .put("out_trade_no", "E100").put("trade_no", "T100");
        // With KEY_PAY_INFO saved, the history screen shows the lookup card.
        PerferenceUtil.set(app, PerferenceUtil.KEY_PAY_INFO, pay.toString());
        OrderHistoryActivity a = history();
        View card = a.findViewById(R.id.search_pay_result);
        assertEquals(View.VISIBLE, card.getVisibility());
        card.performClick();
        // The lookup answers with an AlertDialog whose message reports the unpaid state.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && "未完成支付".equals(dialogText()));
    }

    @Test
    public void oldSearchListsAndCancelsOrders() {
        placeOrder("A01");
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // The search button sends the list request.
        a.findViewById(R.id.search_btn).performClick();
        ListView list = a.findViewById(R.id.order_list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        a.findViewById(R.id.search_btn).performClick(); // 查询 again
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // A second search replaces the rows instead of adding to them, so the count stays 1.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("已下单", text(list.getAdapter().getView(0, null, list), R.id.order_state_text));
        list.getAdapter().getView(0, null, list).findViewById(R.id.order_cancel_btn).performClick();
        waitFor(() -> "撤销成功!".equals(toast()));
        // A cancel from this screen writes status 5 on the single order, just as the history list
        // does.
        assertEquals(5, server.section("reserveOrders").get(0).getAsJsonObject().get("status").getAsInt());

        assertEquals(1, list.getChildCount());
        ((RadioButton) a.findViewById(R.id.yijiedan)).setChecked(true); // another state: the rows go
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // After another state is checked, no rows remain shown.
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void emptyOrderListShowsNothingFound() {
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        a.findViewById(R.id.search_btn).performClick();
        // With no orders on the server, the empty view shows and the refresh layout is hidden.
        waitFor(() -> a.findViewById(R.id.none_searchV).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.SmartRefreshLayout).getVisibility());

        server.stop(); // the network fails
        a.findViewById(R.id.search_btn).performClick();
        waitFor(() -> String.valueOf(toast()).startsWith("网络请求失败"));
        // The failure also dismisses the progress dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        SmartRefreshLayout refresh = a.findViewById(R.id.SmartRefreshLayout);
        // A refresh after the failure still starts and ends, so the layout is not left refreshing.
        assertTrue(refresh.autoRefresh());
        waitFor(() -> !refresh.isRefreshing());
    }

    @Test
    public void bookingTooLongOrBeyondAWeekIsRefused() {
        // 241 minutes is one over the 240-minute limit.
        submit(seatOrder("A01", 241, System.currentTimeMillis() + 60_000));
        assertEquals("预留时长须在 1 到 240 分钟之间", toast());
        // 8 × 24 × 3,600,000 ms puts the start eight days ahead, past a week.
        submit(seatOrder("A01", 60, System.currentTimeMillis() + 8 * 24 * 3_600_000L));
        assertEquals("只能预定一周之内的座位", toast());
        // Both refusals come before anything is stored.
        assertEquals(0, server.section("reserveOrders").size());
    }

    @Test
    public void aTakenSeatIsShownTakenAndRefused() {
        placeOrder("A01");
        // The second order (90 s to 31.5 minutes ahead) overlaps the first (60 s to 31 minutes) on
        // the same seat.
        submit(seatOrder("A01", 30, System.currentTimeMillis() + 90_000));
        assertEquals("座位 A01 已被占用", toast());
        // Only the first order was stored.
        assertEquals(1, server.section("reserveOrders").size());
        BSPhotoActivity map = Robolectric.buildActivity(BSPhotoActivity.class, booking(BSPhotoActivity.class)).setup().get();
        // The seat map now counts 3 free seats instead of 4.
        waitFor(() -> ((TextView) map.findViewById(R.id.text1)).getText().toString().startsWith("剩余座位: 3 "));
        map.findViewById(2000).performClick();
        // Tapping the taken seat toasts instead of selecting it.
        assertEquals("该机器暂不可用", toast());
    }
}
