/*
 * Drives the equity screens through Robolectric against the sections of the test server: netbar
 * activity lists, the card banner and its vouchers, buying a card with Alipay and reading the
 * result, the card wallet, and voucher lists and QR codes. Most tests reach a screen the way the
 * app does: netbarIntent builds the extras a netbar detail passes on, activities waits for that
 * list to load, cardIntent clicks its first row, and purchase goes on to the cashier and back to
 * get the BuyResultActivity intent. Loading is asynchronous, so assertions follow waitFor or
 * waitAdvancing, and row lays the list out before reading a view holder. Some tests edit server
 * sections, such as adding or changing trades and removing the first user, or stop the server to
 * make requests fail.
 */
package com.sylania.equity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.flyco.tablayout.CommonTabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sylania.AppTest;
import com.sylania.R;
import com.sylania.data.AppData;
import com.sylania.data.NetbarModel;
import com.sylania.ui.GoToAliPayActivity;
import com.sylania.ui.equityactivity.AllEquityCardActivity;
import com.sylania.ui.equityactivity.BuyResultActivity;
import com.sylania.ui.equityactivity.EquityCardActivity;
import com.sylania.ui.equityactivity.EquityCardDetailActivity;
import com.sylania.ui.equityactivity.MemberCardActivity;
import com.sylania.ui.equityactivity.NetbarEquityctivity;
import com.sylania.ui.equityactivity.UseVocherctivity;
import com.sylania.ui.equityactivity.VoucherActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Equity activities, cards and vouchers (jobs 7.1-7.7). */
public class EquityTest extends AppTest {

    /**
     * Runs before every test, so each one starts with the first city chosen and a user logged in.
     */
    @Before
    public void member() {
        chooseCity(0);
        logIn();
    }

    @Test
    public void netbarActivitiesOpenTheirCards() throws Exception {
        // Row 0 is the first activity of netbar 1001. Clicking it must start EquityCardActivity
        // with that activity as JSON and the gradle value 1 that netbarIntent put in.
        NetbarEquityctivity screen = activities("1001");
        View row = row(screen.findViewById(R.id.activity_recyclerView), 0);
        assertEquals("开业权益季", text(row.findViewById(R.id.activity_name_text)));
        assertEquals("星海网咖", text(row.findViewById(R.id.activity_netbar_text)));
        row.performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(EquityCardActivity.class.getName(), next.getComponent().getClassName());
        // The activity is checked as a substring of its JSON text, so this holds only for compact
        // output with no space after the colon.
        assertTrue(next.getStringExtra("activityModel").contains("\"aid\":\"501\""));
        assertEquals(1, next.getIntExtra("gradle", -1));
    }

    @Test
    public void netbarByNumberTellsAFailedMemberLookup() {
        // Clearing the cert of the logged-in user makes the member lookup fail with the missing-ID
        // toast.
        AppData.userMessage.setCert(null);
        // Opens the screen with only an icafe number and no netbarModel, which is the other way
        // in.
        Intent intent = new Intent(app, NetbarEquityctivity.class).putExtra("icafe", "1001");
        Robolectric.buildActivity(NetbarEquityctivity.class, intent).setup();
        waitFor(() -> "缺少证件号".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the loading dialog must be closed rather than left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void netbarWithoutActivitiesShowsTheEmptyView() throws Exception {
        // Netbar 1002 has no activities, so the test waits for the adapter's empty view; waiting
        // for data would never end.
        NetbarEquityctivity screen = Robolectric.buildActivity(NetbarEquityctivity.class, netbarIntent("1002")).setup().get();
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) ((RecyclerView) screen.findViewById(R.id.activity_recyclerView)).getAdapter();
        waitFor(adapter::hasEmptyView);
        assertEquals(0, adapter.getData().size());
    }

    @Test
    public void cardBannerShowsEachCardsPriceAndVouchers() throws Exception {
        EquityCardActivity screen = Robolectric.buildActivity(EquityCardActivity.class, cardIntent()).setup().get();
        RecyclerView vouchers = screen.findViewById(R.id.vocher_card_recyclerView);
        // The first card's vouchers fill 4 rows; waitForRows moves the clock so delayed loading
        // runs.
        waitForRows(vouchers, 4);
        assertEquals("￥99.00", text(screen.findViewById(R.id.distance_price)));
        assertEquals("月度畅玩卡", text(screen.findViewById(R.id.equity_card_name)));
        // Row 2 of that list shows a voucher count of 2.
        assertEquals("2张", text(row(vouchers, 2).findViewById(R.id.disount_text)));
        ((ViewPager) ((ViewGroup) screen.findViewById(R.id.equityCard_banner)).getChildAt(0)).setCurrentItem(1);
        // Setting the banner's inner ViewPager to page 1 above selects the second card. Waiting
        // for its 2 voucher rows makes sure the switch is done before the price is read again.
        waitForRows(vouchers, 2);
        assertEquals("￥39.00", text(screen.findViewById(R.id.distance_price)));
    }

    @Test
    public void wechatPurchaseSaysItIsNotOffered() throws Exception {
        EquityCardActivity screen = Robolectric.buildActivity(EquityCardActivity.class, cardIntent()).setup().get();
        waitForRows(screen.findViewById(R.id.vocher_card_recyclerView), 4);
        // Picks WeChat as the payment method before pressing pay; the confirm dialog's positive
        // button then places the order.
        screen.findViewById(R.id.weChat).performClick();
        screen.findViewById(R.id.equity_pay).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for any toast first, so that a wrong message fails the equality check below with
        // its text rather than timing out.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("暂不支持微信支付，请选择其他支付方式", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the progress dialog of 正在下单
    }

    @Test
    public void purchaseLeftUnpaidWaitsThenTimesOut() throws Exception {
        // purchase() leaves the new trade unpaid, so the result screen's first query reports it as
        // waiting for payment.
        BuyResultActivity result = Robolectric.buildActivity(BuyResultActivity.class, purchase()).setup().get();
        waitFor(() -> "等待支付".equals(text(result.findViewById(R.id.buy_bottom_title))));
        assertEquals(View.VISIBLE, result.findViewById(R.id.continue_pay).getVisibility());
        // Moves the clock forward on every poll so the screen's delayed re-queries run, until a
        // dialog message mentions the timeout.
        waitAdvancing(() -> text(ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).contains("超时"));
        // The cards section still holds its single starting card, so nothing was added; a paid
        // purchase brings it to 2.
        assertEquals(1, server.section("cards").size());
    }

    @Test
    public void unknownOrClosedTradeFailsAndARefusedQueryOffersARetry() {
        // A trade number the server does not know: the result screen must report failure and offer
        // to pay again.
        Intent intent = new Intent(app, BuyResultActivity.class).putExtra("partner_id", "YOUR_PARTNER_ID")
                .putExtra("out_trade_no", "NO_SUCH_ORDER").putExtra("trade_no", "0").putExtra("icafe", "1001");
        BuyResultActivity result = Robolectric.buildActivity(BuyResultActivity.class, intent).setup().get();
        waitFor(() -> "支付失败".equals(text(result.findViewById(R.id.buy_bottom_title))));
        assertEquals(View.VISIBLE, result.findViewById(R.id.continue_pay).getVisibility());
        // A second case adds trade O200 with status TRADE_CLOSED, which must also end in failure.
        JsonObject closed = new JsonObject();
        closed.addProperty("out_trade_no", "O200");
        closed.addProperty("trade_no", "T200");
        closed.addProperty("trade_status", "TRADE_CLOSED");
        server.section("trades").add(closed);
        // The same intent is reused with the extras changed, so icafe and partner_id carry over to
        // the next two screens.
        intent.putExtra("out_trade_no", "O200").putExtra("trade_no", "T200");
        BuyResultActivity closedResult = Robolectric.buildActivity(BuyResultActivity.class, intent).setup().get();
        waitFor(() -> "支付失败".equals(text(closedResult.findViewById(R.id.buy_bottom_title))));
        // Removing the first user makes the next query fail, and the screen must offer a retry in
        // a dialog instead of a result.
        server.section("users").remove(0);
        Robolectric.buildActivity(BuyResultActivity.class, intent).setup();
        waitFor(() -> text(ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).contains("重试"));
    }

    @Test
    public void paidPurchaseAddsTheCardAndItsVouchers() throws Exception {
        Intent buy = purchase();
        // Marks every trade as TRADE_SUCCESS, including the one purchase() just created, before
        // the result screen queries it.
        for (JsonElement trade : server.section("trades")) {
            trade.getAsJsonObject().addProperty("trade_status", "TRADE_SUCCESS");
        }
        BuyResultActivity result = Robolectric.buildActivity(BuyResultActivity.class, buy).setup().get();
        waitFor(() -> "支付成功".equals(text(result.findViewById(R.id.buy_bottom_title))));
        // A paid trade adds a card: the section goes from 1 card to 2.
        assertEquals(2, server.section("cards").size());
        result.findViewById(R.id.look_vocher).performClick();
        Intent next = shadowOf(result).getNextStartedActivity();
        // The voucher screen is opened with the order number as its salesn extra.
        assertEquals(buy.getStringExtra("out_trade_no"), next.getStringExtra("salesn"));
        VoucherActivity vouchers = Robolectric.buildActivity(VoucherActivity.class, next).setup().get();
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) ((RecyclerView) vouchers.findViewById(R.id.voucher_recyclerView)).getAdapter();
        // Waits until the voucher list built from that intent holds 3 entries.
        waitFor(() -> adapter.getData().size() == 3);
    }

    @Test
    public void cardWalletGroupsCardsByNetbar() {
        MemberCardActivity screen = Robolectric.buildActivity(MemberCardActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.member_card_recyclerView);
        // Every card of the logged-in user belongs to one netbar, so the wallet shows a single
        // group.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        View row = row(list, 0);
        assertEquals("星海网咖", text(row.findViewById(R.id.netbar_text)));
        // The see-more label counts the group's cards, here 1.
        assertEquals("查看全部(1)", text(row.findViewById(R.id.see_more_text)));
        row.findViewById(R.id.see_more_text).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(AllEquityCardActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void cardWalletRefreshEndsWhenItFails() {
        MemberCardActivity screen = Robolectric.buildActivity(MemberCardActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.member_card_recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        SmartRefreshLayout refresh = screen.findViewById(R.id.member_card_smartRefreshLayout);
        // First failure: with the first user removed the refresh request is refused. Second
        // failure: the server is stopped. The refresh indicator must stop after each.
        server.section("users").remove(0);
        refresh.autoRefresh();
        waitFor(() -> !refresh.isRefreshing());
        server.stop();
        refresh.autoRefresh();
        waitFor(() -> !refresh.isRefreshing());
    }

    @Test
    public void allCardsOfANetbarOpenTheCardDetail() {
        // Builds the model a wallet group passes on: the netbar's icafe and name with the whole
        // cards section as its cards.
        JsonObject all = new JsonObject();
        all.addProperty("icafe", "1001");
        all.addProperty("name", "星海网咖");
        all.add("cards", server.section("cards"));
        Intent intent = new Intent(app, AllEquityCardActivity.class).putExtra("allEquityCardModel", all.toString());
        AllEquityCardActivity screen = Robolectric.buildActivity(AllEquityCardActivity.class, intent).setup().get();
        // No wait comes before this row is read, so the list must be filled straight from the
        // intent extra during setup.
        row(screen.findViewById(R.id.all_recyclerView), 0).performClick();
        EquityCardDetailActivity detail = Robolectric.buildActivity(EquityCardDetailActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals("星海网咖", text(detail.findViewById(R.id.netbar_name_text)));
        // The detail loads the same 4 voucher rows the banner shows for the first card.
        waitForRows(detail.findViewById(R.id.vocher_card_recyclerView), 4);
    }

    @Test
    public void voucherTabsFilterByStateAndOpenAnUnusedOne() {
        VoucherActivity screen = Robolectric.buildActivity(VoucherActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.voucher_recyclerView);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        // All 3 of the user's vouchers show before any tab is chosen.
        waitFor(() -> adapter.getData().size() == 3);
        CommonTabLayout tabs = screen.findViewById(R.id.commonTablayout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(2).performClick();
        // The third tab leaves a single voucher, whose use button opens UseVocherctivity with
        // voucher C0001.
        waitFor(() -> adapter.getData().size() == 1);
        row(list, 0).findViewById(R.id.use_text).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(UseVocherctivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("vocherModel").contains("\"cpsn\":\"C0001\""));
    }

    @Test
    public void voucherRefreshThatFailsEndsAndScrollsNoStaleRows() {
        VoucherActivity screen = Robolectric.buildActivity(VoucherActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.voucher_recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // Gives the list a height of 100 pixels so that the scroll below has rows to move.
        layOut(list, 100);
        SmartRefreshLayout refresh = screen.findViewById(R.id.voucher_smartRefreshLayout);
        server.section("users").remove(0);
        refresh.autoRefresh();
        // Scrolls 1000 pixels while the failing refresh is running; the test passes only if this
        // does not throw and the refresh still ends.
        list.scrollBy(0, 1000);
        waitFor(() -> !refresh.isRefreshing());
        server.stop();
        refresh.autoRefresh();
        waitFor(() -> !refresh.isRefreshing());
    }

    @Test
    public void voucherShowsTheQrCodeOfItsNumber() throws Exception {
        // Opens the screen with the first voucher of the server as its vocherModel extra.
        Intent intent = new Intent(app, UseVocherctivity.class).putExtra("vocherModel", server.section("vouchers").get(0).toString());
        UseVocherctivity screen = Robolectric.buildActivity(UseVocherctivity.class, intent).setup().get();
        assertEquals("C0001", text(screen.findViewById(R.id.number_text)));
        Bitmap qr = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.vocher2_imageView)).getDrawable()).getBitmap();
        // Copies the ARGB pixels of the shown bitmap and decodes them with ZXing; the QR content
        // must equal the voucher number.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        assertEquals("C0001", new QRCodeReader().decode(image).getText());
    }

    // ---- the way there ----------------------------------------------------------------------

    /** The netbar as NetbarDetailActivity hands it to its equity grid item once its detail is read. */
    private Intent netbarIntent(String icafe) throws Exception {
        // The last netbar whose icafe matches is kept; if none matches, bar stays null and the
        // next lines throw.
        JsonObject bar = null;
        for (JsonElement e : server.section("netbars")) {
            if (icafe.equals(e.getAsJsonObject().get("icafe").getAsString())) {
                bar = e.getAsJsonObject();
            }
        }
        NetbarModel model = new NetbarModel();
        model.setIcafe(icafe);
        model.setName(bar.get("name").getAsString());
        // The pay config sits under fun.pay.config; without it the model has no pay config and no
        // clientpay.
        JsonElement config = bar.getAsJsonObject("fun").getAsJsonObject("pay").get("config");
        if (config != null) {
            // NetbarModel takes org.json objects, so the Gson tree is turned into text and parsed
            // again.
            JSONObject pay = new JSONObject(config.toString());
            model.setPayConfig(pay);
            model.setClientpay(pay.getJSONObject("clientpay"));
        }
        // The model is sent as Gson JSON under netbarModel, together with gradle 1, which the
        // activity rows then pass on.
        return new Intent(app, NetbarEquityctivity.class).putExtra("netbarModel", new Gson().toJson(model)).putExtra("gradle", 1);
    }

    private NetbarEquityctivity activities(String icafe) throws Exception {
        NetbarEquityctivity screen = Robolectric.buildActivity(NetbarEquityctivity.class, netbarIntent(icafe)).setup().get();
        RecyclerView list = screen.findViewById(R.id.activity_recyclerView);
        // Waits until at least one activity has loaded, so callers can read row 0 right away.
        waitFor(() -> ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() > 0);
        return screen;
    }

    /** EquityCardActivity as the first activity of netbar 1001 opens it. */
    private Intent cardIntent() throws Exception {
        // Clicks the first activity row and returns the intent it started, without starting that
        // activity.
        NetbarEquityctivity screen = activities("1001");
        row(screen.findViewById(R.id.activity_recyclerView), 0).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * Buys the first card with Alipay (an app that handles alipays:// is present) up to the
     * cashier page, comes back from it and returns the BuyResultActivity intent.
     */
    private Intent purchase() throws Exception {
        IntentFilter alipay = new IntentFilter(Intent.ACTION_VIEW);
        alipay.addDataScheme("alipays");
        alipay.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName wallet = new ComponentName("com.eg.android.AlipayGphone", "com.eg.android.AlipayGphone.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(wallet);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(wallet, alipay);
        EquityCardActivity screen = Robolectric.buildActivity(EquityCardActivity.class, cardIntent()).setup().get();
        waitForRows(screen.findViewById(R.id.vocher_card_recyclerView), 4);
        // Pays with the screen's default method, then confirms the order dialog.
        screen.findViewById(R.id.equity_pay).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The order is placed asynchronously, so the test waits until the cashier screen has
        // actually been started.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent cashier = shadowOf(screen).getNextStartedActivity();
        assertEquals(GoToAliPayActivity.class.getName(), cashier.getComponent().getClassName());
        // Returning RESULT_CANCELED from the cashier is the way back; the card screen then starts
        // the result screen, whose intent is returned.
        shadowOf(screen).receiveResult(cashier, Activity.RESULT_CANCELED, null);
        Intent result = shadowOf(screen).getNextStartedActivity();
        assertNotNull(result.getStringExtra("out_trade_no"));
        return result;
    }

    /** Like waitFor, with the clock moving on, so that delayed steps run. */
    private void waitAdvancing(BooleanSupplier done) {
        waitFor(() -> {
            // Each poll runs 250 ms of main-looper time, so postDelayed work comes due while the
            // condition is polled.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return done.getAsBoolean();
        });
    }

    private void waitForRows(RecyclerView list, int rows) {
        waitAdvancing(() -> list.getAdapter().getItemCount() == rows);
    }

    private static View row(RecyclerView list, int position) {
        // Lays the list out 2000 pixels tall first; findViewHolderForAdapterPosition returns null
        // for rows that have no view yet.
        layOut(list, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View v) {
        // A null view gives an empty string, so waitFor conditions can read views that may not
        // exist yet without throwing.
        return v == null ? "" : ((TextView) v).getText().toString();
    }
}
