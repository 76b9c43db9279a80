/*
 * Drives the booking screens one at a time, each opened with the extras its predecessor would hand
 * on, against a server whose JSON sections a test may edit before the screen opens. Each test
 * waits for the screen's network answer with waitFor, then checks what the screen did through the
 * next started activity (started) or the latest toast. Orders go through submit or placeOrder, and
 * their effect is read back from the server's reserveOrders section. Every test begins logged in
 * as the member that BookingTest's @Before sets up.
 */
package com.sylania.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sylania.data.AppData;
import com.sylania.R;
import com.sylania.data.model.main.NearNetBarModel;
import com.sylania.ui.NetBarSearchActivity;
import com.sylania.ui.seatactivity.BSPhotoActivity;
import com.sylania.ui.seatactivity.OrderDetailActivity;
import com.sylania.ui.seatactivity.ReservationActivity;
import com.sylania.ui.seatactivity.SeatsDetailActivity;
import com.sylania.ui.seatactivity.SeatsTypeActivity;
import com.sylania.ui.seatactivity.SelectTypeActivity;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Calendar;
import java.util.Iterator;

/** Jobs 5.2 to 5.7: from the booking netbars to a placed order. */
public class BookingFlowTest extends BookingTest {

    @Test
    public void reservationListsBookingNetbarsAndBlocksASecondOrder() {
        ReservationActivity a = Robolectric.buildActivity(ReservationActivity.class).setup().get();
        ListView list = a.findViewById(R.id.netbar_list);
        // The seed data has two netbars that take bookings, and the adapter count reaches 2 only
        // once the list request has answered.
        waitFor(() -> list.getAdapter().getCount() == 2);
        list.performItemClick(null, 0, 0);
        Intent next = started(a);
        assertEquals(SelectTypeActivity.class.getName(), next.getComponent().getClassName());
        // The row hands on the netbar id and its 240-minute limit; balance "-1" is the unfetched
        // value that the mode chooser replaces (see modeChooserFetchesBalanceAndGrade).
        assertEquals("1001", next.getStringExtra("icafe"));
        assertEquals("240", next.getStringExtra("maxtime"));
        assertEquals("-1", next.getStringExtra("balance"));

        // With an open order on A01, a second tap on the same row ends in the toast that blocks
        // another order.
        placeOrder("A01");
        list.performItemClick(null, 0, 0);
        waitFor(() -> "您当前有未结束的订单,暂时不能继续下单".equals(toast()));

        // Ten more netbars take bookings: a refresh after the last page lets the list load more,
        // and the second page is added to the first.
        SmartRefreshLayout refresh = a.findViewById(R.id.SmartRefreshLayout);
        // With only the two seeded rows, load-more is off and autoLoadMore reports false.
        assertFalse(refresh.autoLoadMore());
        for (int i = 0; i < 10; i++) {
            // Each copy keeps every field of the first netbar and gets a new icafe from 1900 to
            // 1909, which makes twelve booking netbars.
            JsonObject bar = server.section("netbars").get(0).getAsJsonObject().deepCopy();
            bar.addProperty("icafe", "190" + i);
            server.section("netbars").add(bar);
        }
        assertTrue(refresh.autoRefresh());
        waitFor(() -> !refresh.isRefreshing());
        // The refresh loads only the first page: 10 of the 12.
        assertEquals(10, list.getAdapter().getCount());
        assertTrue(refresh.autoLoadMore());
        waitFor(() -> !refresh.isLoading());
        // Load-more appends the remaining 2 (10 + 2 = 12), and row 0 is still 1001, so the second
        // page was added after the first rather than replacing it.
        assertEquals(12, list.getAdapter().getCount());
        assertEquals("1001", ((NearNetBarModel) list.getAdapter().getItem(0)).getNetbar_icafe());
    }

    @Test
    public void searchFindsMemberNetbarByName() {
        NetBarSearchActivity a = Robolectric.buildActivity(NetBarSearchActivity.class).setup().get();
        EditText edit = a.findViewById(R.id.search_edit);
        // The search runs on the keyboard's search action, and one netbar in the seed data matches
        // this name.
        edit.setText("星海");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView list = a.findViewById(R.id.netbar_list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        Intent next = started(a);
        assertEquals(SelectTypeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1001", next.getStringExtra("icafe"));
        // Besides the netbar id, the search result also hands on openPhoto.
        assertEquals("1", next.getStringExtra("openPhoto"));
    }

    @Test
    public void modeChooserFetchesBalanceAndGrade() {
        // Member "0" and balance "-1" are the values the screen must replace with what the server
        // returns.
        Intent extras = booking(SelectTypeActivity.class).putExtra("balance", "-1").putExtra("member", "0")
                .putExtra("openPhoto", "1").putExtra("openType", "1");
        SelectTypeActivity a = Robolectric.buildActivity(SelectTypeActivity.class, extras).setup().get();
        a.findViewById(R.id.book_seat).performClick();
        Intent next = started(a);
        assertEquals(SeatsTypeActivity.class.getName(), next.getComponent().getClassName());
        // 5800 is the seeded member's 58 元 balance in hundredths, and member turns to "1" because
        // the user belongs to netbar 1001.
        assertEquals("5800", next.getStringExtra("balance"));
        assertEquals("1", next.getStringExtra("member"));

        // Opened by its actionStart, with no extras, it shows both ways.
        SelectTypeActivity.actionStart(a);
        // actionStart only records an intent on a, and building a screen from that intent
        // exercises the path with no extras.
        SelectTypeActivity bare = Robolectric.buildActivity(SelectTypeActivity.class, started(a)).setup().get();
        assertEquals(View.VISIBLE, bare.findViewById(R.id.photo_seat).getVisibility());
    }

    @Test
    public void sceneBookingPricesTheChoiceAndTheServerAssignsAFreeSeat() {
        // booking supplies the extras the mode chooser would pass on, including maxtime 240 and
        // balance 5800.
        SeatsTypeActivity a = Robolectric.buildActivity(SeatsTypeActivity.class, booking(SeatsTypeActivity.class)).setup().get();
        TextView free = a.findViewById(R.id.kx_textx);
        // The free-seat text is filled after the screen's requests answer, and with the seed data
        // two hall seats are free.
        waitFor(() -> free.getText().toString().startsWith("空闲:大厅"));
        assertEquals("空闲:大厅2个;", free.getText().toString());
        Calendar start = Calendar.getInstance();
        // Three minutes ahead, so the start is still in the future when the order reaches the time
        // check.
        start.add(Calendar.MINUTE, 3);
        ((DatePicker) a.findViewById(R.id.datePic)).updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) a.findViewById(R.id.time_Pic)).setHour(start.get(Calendar.HOUR_OF_DAY));
        ((TimePicker) a.findViewById(R.id.time_Pic)).setMinute(start.get(Calendar.MINUTE));
        GridView grid = a.findViewById(R.id.my_gridView);
        // Tapping the first grid item selects that seat type, and add_1 on that item's view raises
        // its count to one.
        grid.performItemClick(null, 0, 0);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.add_1).performClick();
        // timeBtn3 picks 30 minutes, which the order carries as tmlen 30, and one seat for 30
        // minutes totals 2.00 元.
        a.findViewById(R.id.timeBtn3).performClick();
        assertEquals("费用总计:2.00元", ((TextView) a.findViewById(R.id.all_money)).getText().toString());
        a.findViewById(R.id.submit_Btn).performClick();
        Intent order = started(a);
        // Code 2 marks a scene booking, while seat-map orders built by seatOrder use code 1; pjt
        // is only checked to be positive.
        assertEquals(2, order.getIntExtra("code", 0));
        assertEquals(30, order.getIntExtra("tmlen", 0));
        assertTrue(order.getIntExtra("pjt", 0) > 0);

        // setClass points the started intent's extras at SeatsDetailActivity, so submit opens the
        // order screen with exactly what this screen handed on.
        submit(order.setClass(app, SeatsDetailActivity.class));
        assertEquals("下单成功", toast());
        JsonObject placed = server.section("reserveOrders").get(0).getAsJsonObject();
        // No seat was chosen on this screen, yet the server stored A01: it assigned a free seat
        // itself and recorded the order with rtype 11.
        assertEquals("A01", placed.getAsJsonArray("rmachine_orders").get(0).getAsJsonObject().get("seat").getAsString());
        assertEquals(11, placed.get("rtype").getAsInt());
    }

    @Test
    public void sceneBookingPricesEachHourAtTheRateOfItsDay() {
        // Tomorrow's hall rates for members, unrounded: 3 元 an hour to 8:00, then 4 元.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        // Calendar counts Sunday as 1 and Saturday as 7, so adding 5 and taking mod 7 maps Monday
        // to 0 and Sunday to 6. For example, Wednesday (4) gives 2.
        int wkday = (day.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        JsonObject hall = server.section("netbars").get(0).getAsJsonObject().getAsJsonArray("rates").get(0).getAsJsonObject();
        // With step 0 the totals below come out as exact thirds before display.
        hall.addProperty("step", 0);
        // Removing every other weekday's entries leaves only tomorrow's rates, so the totals do
        // not depend on the day the test runs.
        for (Iterator<JsonElement> it = hall.getAsJsonArray("rate").iterator(); it.hasNext();) {
            if (it.next().getAsJsonObject().get("wkday").getAsInt() != wkday) {
                it.remove();
            }
        }
        SeatsTypeActivity a = Robolectric.buildActivity(SeatsTypeActivity.class, booking(SeatsTypeActivity.class)).setup().get();
        // Waiting for the free text means the rates have arrived before any price is read.
        waitFor(() -> ((TextView) a.findViewById(R.id.kx_textx)).getText().toString().startsWith("空闲:大厅"));
        ((DatePicker) a.findViewById(R.id.datePic)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        GridView grid = a.findViewById(R.id.my_gridView);
        grid.performItemClick(null, 0, 0);
        // One seat of the first type, so every total below is for this single seat.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.add_1).performClick();
        TimePicker clock = a.findViewById(R.id.time_Pic);
        EditText minutes = a.findViewById(R.id.time_edit);
        TextView total = a.findViewById(R.id.all_money);

        // 6:20 for three hours: 40 minutes and 7:00 at 3 元, 8:00 and 20 minutes at 4 元.
        clock.setHour(6);
        clock.setMinute(20);
        minutes.setText("180");
        // Worked: 40 + 60 minutes at 3 元 give 2.00 + 3.00, and 60 + 20 minutes at 4 元 give 4.00 +
        // 1.333, so 10.333 is shown as 10.33.
        assertEquals("费用总计:10.33元", total.getText().toString());
        // 23:30 for two hours goes on into 0:00 and 1:00.
        clock.setHour(23);
        clock.setMinute(30);
        minutes.setText("120");
        // 30 minutes at 4 元 are 2.00 and the 90 minutes after midnight at 3 元 are 4.50, 6.50 in
        // all, so the hours past midnight fall in the early band.
        assertEquals("费用总计:6.50元", total.getText().toString());
        // 14:00 for five minutes.
        clock.setHour(14);
        clock.setMinute(0);
        a.findViewById(R.id.timeBtn1).performClick();
        // timeBtn1 sets five minutes: 4 元 × 5/60 = 0.333, shown as 0.33.
        assertEquals("费用总计:0.33元", total.getText().toString());

        minutes.setText("99999999999");
        // An eleven-digit entry, beyond the range of an int, comes back as the maxtime of 240.
        assertEquals("240", minutes.getText().toString());
        grid.performItemClick(null, 0, 0); // the type taken off again
        a.findViewById(R.id.submit_Btn).performClick();
        // With no type chosen, submit toasts instead of starting the order screen.
        assertEquals("请选择座位类型", toast());
    }

    @Test
    public void sceneBookingGoesOnWhenTheMachineStatesNeverCome() {
        // Even with machinesPending set on the netbar, the screen must still fill its free-seat
        // text.
        server.section("netbars").get(0).getAsJsonObject().addProperty("machinesPending", true);
        SeatsTypeActivity a = Robolectric.buildActivity(SeatsTypeActivity.class, booking(SeatsTypeActivity.class)).setup().get();
        TextView free = a.findViewById(R.id.kx_textx);
        waitFor(() -> {
            // Each poll moves the main looper two seconds ahead, so callbacks the screen posted
            // with a delay can run while waitFor loops.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            return free.getText().toString().startsWith("空闲:");
        });
        // Three hall seats counted free here, against two in
        // sceneBookingPricesTheChoiceAndTheServerAssignsAFreeSeat with the default data.
        assertEquals("空闲:大厅3个;", free.getText().toString());
    }

    @Test
    public void seatMapShowsFreeSeatsAndHandsOnTheChosenOne() throws Exception {
        // The controller is kept so that the lifecycle can later be driven as if returning from
        // the order screen.
        ActivityController<BSPhotoActivity> screen = Robolectric.buildActivity(BSPhotoActivity.class, booking(BSPhotoActivity.class)).setup();
        BSPhotoActivity a = screen.get();
        TextView left = a.findViewById(R.id.text1);
        // The seat count of 4 and the rates array, read by reflection, must both be there before a
        // seat is tapped; without rates the time buttons toast instead, as
        // seatMapWithoutItsRatesTakesNoDuration shows.
        waitFor(() -> left.getText().toString().startsWith("剩余座位: 4 ")
                && ReflectionHelpers.getField(a, "ratesJsonArray") != null);
        // Id 2000 is the view this screen gives seat A01, as seats_text below confirms.
        a.findViewById(2000).performClick();
        // timeBtn2 picks 30 minutes (tmlen 30), priced at 2.00 元 for the one seat.
        a.findViewById(R.id.timeBtn2).performClick();
        assertEquals("订座消费约:2.00元", ((TextView) a.findViewById(R.id.money_text)).getText().toString());
        a.findViewById(R.id.submit_order).performClick();
        Intent order = started(a);
        // Code 1 marks a seat-map order, and seats_text puts 、 after each seat.
        assertEquals(1, order.getIntExtra("code", 0));
        assertEquals("A01、", order.getStringExtra("seats_text"));
        assertEquals(30, order.getIntExtra("tmlen", 0));
        assertEquals("2.00元", order.getStringExtra("allMoney"));

        // Back from the order screen the map is drawn anew, and the seat is chosen once more.
        screen.pause().stop().restart().resume();
        // The restart reloads the map, so the rates are awaited again and the seat is tapped anew
        // rather than relying on the earlier choice.
        waitFor(() -> ReflectionHelpers.getField(a, "ratesJsonArray") != null);
        a.findViewById(2000).performClick();
        EditText minutes = a.findViewById(R.id.custom_time);
        minutes.setText("99999999999");
        // Capped at the maxtime, just as on the scene screen.
        assertEquals("240", minutes.getText().toString());
        a.findViewById(R.id.submit_order).performClick();
        assertEquals("A01、", started(a).getStringExtra("seats_text"));

        // The member hall rate, 3 元 an hour to 8:00 and then 4 元: 6:20 for three hours.
        JSONObject member = ((JSONArray) ReflectionHelpers.getField(a, "ratesJsonArray")).getJSONObject(0).getJSONArray("rate").getJSONObject(7);
        // getMoney returns hundredths: the same 6:20 start for 180 minutes that the scene screen
        // shows as 10.33 元 comes back as "1033".
        assertEquals("1033", a.getMoney(180, 6, 20, member));
    }

    @Test
    public void seatMapWithoutItsRatesTakesNoDuration() {
        // Without rates the scene parse fails and toasts; the seat can still be tapped, but
        // picking a time then toasts that no pricing rule was fetched.
        server.section("netbars").get(0).getAsJsonObject().remove("rates");
        BSPhotoActivity a = Robolectric.buildActivity(BSPhotoActivity.class, booking(BSPhotoActivity.class)).setup().get();
        waitFor(() -> toast() != null && toast().startsWith("解析场景信息异常"));
        a.findViewById(2000).performClick();
        a.findViewById(R.id.timeBtn2).performClick();
        assertEquals("未获取到计费规则，请刷新座位图后重试", toast());
        a.findViewById(R.id.submit_order).performClick();
        // The refused time was never kept, so submit toasts and places nothing.
        assertEquals("请先选择时间！！！", toast());
    }

    @Test
    public void orderIsPlacedAfterTheTimeCheck() {
        // One seat, B01, for 60 minutes starting a minute from now, inside what the time check
        // allows.
        SeatsDetailActivity a = submit(seatOrder("B01", 60, System.currentTimeMillis() + 60_000));
        assertEquals("下单成功", toast());
        Intent next = started(a);
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        JsonObject placed = server.section("reserveOrders").get(0).getAsJsonObject();
        // The order screen receives the rsid the server generated for the stored order.
        assertEquals(placed.get("rsid").getAsString(), next.getStringExtra("rsid"));
        // Status 0 is the placed state, before the netbar accepts the order.
        assertEquals(0, placed.get("status").getAsInt());
        assertEquals(60, placed.get("tmlen").getAsInt());
        // No log line may contain the user's phone number, although seatOrder sends it as tel.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains(AppData.userMessage.getPhone())));
    }
}
