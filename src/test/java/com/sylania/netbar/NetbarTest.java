/*
 * Covers the netbar lists, search and detail screen against the test server. Each test starts
 * logged out in city 0, and tests that need a user call logIn. Lists load asynchronously, so every
 * check of a count, toast or dialog waits through waitFor. The helpers search, detail and click
 * open or drive screens the way the app's own navigation would, and they read the server's JSON
 * sections. Some tests edit those sections first, which changes what the app then fetches.
 */
package com.sylania.netbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.sylania.AppTest;
import com.sylania.R;
import com.sylania.data.AppData;
import com.sylania.data.NetbarModel;
import com.sylania.fragment.NetbarFragment;
import com.sylania.ui.MainActivity;
import com.sylania.ui.MemberNActivity;
import com.sylania.ui.MemberNetBarActivity;
import com.sylania.ui.NetbarDetailActivity;
import com.sylania.ui.RechargeActivity;
import com.sylania.ui.SearchNetbarActivity;
import com.sylania.ui.equityactivity.NetbarEquityctivity;
import com.sylania.ui.otheractivity.CheckPhoneActivity;
import com.sylania.ui.passauthactivity.NoAuthActivity;
import com.sylania.util.PerferenceUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import netbarserver.NetbarServer;

/** Nearby netbars, netbar search, member netbars and the netbar detail (jobs 3.2-3.7, 4.1, 4.2). */
public class NetbarTest extends AppTest {

    @Before
    public void hangzhou() {
        // Clears any user left by an earlier test, so tests that skip logIn run as a guest.
        AppData.userMessage = null;
        chooseCity(0);
    }

    @Test
    public void nearbyTabListsNetbarsNearestFirstOnceLocationIsAllowed() {
        // A fresh GPS fix inside Hangzhou, so the rows come back sorted by distance from it.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.2084);
        here.setLongitude(120.2120);
        here.setTime(System.currentTimeMillis());
        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        gps.simulateLocation(here);
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Grants the location request that MainActivity makes at launch; without it the tab has no
        // position to sort by.
        answerPermissions(host, true); // asked on the first launch
        ((ViewGroup) ((ViewGroup) host.findViewById(R.id.main_tab)).getChildAt(0)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        NetbarFragment tab = (NetbarFragment) host.getSupportFragmentManager().findFragmentById(R.id.main_container);
        ListView list = tab.getView().findViewById(R.id.netbar_list_f);
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("杭州市", ((TextView) tab.getView().findViewById(R.id.cityText)).getText().toString());
        assertEquals("云端电竞馆", name(list.getAdapter(), 0));
        assertEquals("星海网咖", name(list.getAdapter(), 1));
        assertEquals("港湾网吧", name(list.getAdapter(), 2));
        View row = list.getAdapter().getView(1, null, list);
        // The distance is in kilometres with exactly three decimals, for example 1050 m shows as
        // 1.050km.
        assertTrue(((TextView) row.findViewById(R.id.netbar_distance_text)).getText().toString().matches("\\d+\\.\\d{3}km"));
        row.findViewById(R.id.showBlance).performClick(); // no listener on this list

        SmartRefreshLayout refresh = tab.getView().findViewById(R.id.SmartRefreshLayout);
        assertFalse(refresh.autoLoadMore()); // 3 rows < a page of 10: nothing more to load
        // A refresh that still leaves 3 rows shows the page replaces the list rather than
        // appending to it.
        assertTrue(refresh.autoRefresh());
        waitFor(() -> !refresh.isRefreshing());
        assertEquals(3, list.getAdapter().getCount());

        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(NetbarDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Row 0, the nearest, is 1002, and the detail screen gets the row's model as JSON in
        // netbarMessage.
        assertTrue(detail.getStringExtra("netbarMessage").contains("\"icafe\":\"1002\""));
        tab.getView().findViewById(R.id.search_View).performClick();
        // The search button passes "main" as the action, the same mode
        // searchFindsNetbarByPartOfItsNameAndKeepsHistory opens search with.
        assertEquals("main", shadowOf(host).getNextStartedActivity().getAction());
    }

    @Test
    public void searchFindsNetbarByPartOfItsNameAndKeepsHistory() {
        SearchNetbarActivity screen = search("main", "电竞");
        ListView list = screen.findViewById(R.id.netbar_List);
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("云端电竞馆", name(list.getAdapter(), 0));
        // History is kept as a JSON array under the "histroyData" preference key.
        assertEquals("[\"电竞\"]", PerferenceUtil.get(screen, "histroyData"));
        list.performItemClick(null, 0, 0);
        assertTrue(shadowOf(screen).getNextStartedActivity().getStringExtra("netbarMessage").contains("\"icafe\":\"1002\""));

        screen.findViewById(R.id.celarBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> PerferenceUtil.get(screen, "histroyData").isEmpty());
    }

    @Test
    public void searchWithoutMatchSaysNoResult() {
        SearchNetbarActivity screen = search("main", "不存在");
        waitFor(() -> "暂无结果".equals(ShadowToast.getTextOfLatestToast()));
        // With no match the toast says "no result yet" and the list stays empty.
        assertEquals(0, ((ListView) screen.findViewById(R.id.netbar_List)).getAdapter().getCount());
    }

    @Test
    public void memberSearchFromMemberNetbarsFindsOneByName() {
        logIn();
        MemberNetBarActivity members = Robolectric.buildActivity(MemberNetBarActivity.class).setup().get();
        members.findViewById(R.id.search_View).performClick();
        Intent opened = shadowOf(members).getNextStartedActivity();
        assertEquals(SearchNetbarActivity.class.getName(), opened.getComponent().getClassName());
        // Reuses the action MemberNetBarActivity set, so the search runs in the member mode it
        // asked for.
        ListView list = search(opened.getAction(), "港湾").findViewById(R.id.netbar_List);
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("港湾网吧", name(list.getAdapter(), 0));
    }

    @Test
    public void memberNetbarsShowBalanceAndReturnThePick() {
        logIn();
        // A copy of the first membership moved to 1002 gives the user a second member netbar in
        // Hangzhou.
        JsonObject member = server.section("members").get(0).getAsJsonObject().deepCopy();
        member.addProperty("icafe", "1002"); // a member netbar without mobile payment
        server.section("members").add(member);
        // With "from" set to "2", tapping a row returns the pick to the caller, as checked at the
        // end of this test.
        Intent in = new Intent(app, MemberNetBarActivity.class).putExtra("from", "2");
        MemberNetBarActivity screen = Robolectric.buildActivity(MemberNetBarActivity.class, in).setup().get();
        ListView list = screen.findViewById(R.id.member_netbar_list);
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(2, list.getAdapter().getCount()); // the Ningbo membership is of another city
        // Row 1 is the 1002 membership; a progress dialog shows first, so the wait is for the
        // dialog that replaces it.
        list.performItemClick(null, 1, 1);
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> ShadowDialog.getLatestDialog() != progress);
        assertEquals("当前网吧没有开通移动支付的功能，快去找老板开通吧", dialogText());
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.showBlance).performClick();
        // Passing row back as convertView makes the adapter rebind it, so the balance fetched
        // after the tap appears.
        waitFor(() -> ((TextView) list.getAdapter().getView(0, row, list).findViewById(R.id.blance2))
                .getText().toString().equals("58.00元"));

        list.performItemClick(null, 0, 0);
        waitFor(screen::isFinishing);
        // The pick finishes with result code 515 and carries the 1001 netbar and its grade.
        assertEquals(515, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("1", result.getStringExtra("grade"));
        assertTrue(result.getStringExtra("paymessage").contains("\"icafe\":\"1001\""));
    }

    @Test
    public void memberNetbarListsEndTheirSpinnersAndSkipNoPage() {
        logIn();
        // Eleven member netbars make one full page of 10 and one row left for the next page.
        tenMoreMemberNetbars();
        MemberNetBarActivity screen = Robolectric.buildActivity(MemberNetBarActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.member_netbar_list);
        SmartRefreshLayout refresh = screen.findViewById(R.id.SmartRefreshLayout);
        waitFor(() -> list.getAdapter().getCount() == 10);
        // Stopping the server makes the next load-more fail; it must still end its spinner.
        server.stop(); // the network fails, then comes back
        assertTrue(refresh.autoLoadMore());
        waitFor(() -> !refresh.isLoading());
        // The field is replaced so later server calls and helpers use the new server, whose URL
        // the app reads from the netbar.server property.
        server = NetbarServer.start(0);
        System.setProperty("netbar.server", server.url());
        // Refills the new server so it has the rows past the first page.
        tenMoreMemberNetbars();
        assertTrue(refresh.autoLoadMore());
        waitFor(() -> !refresh.isLoading());
        // 11 means the failed load did not advance the page, so the retry fetched the row after
        // the first ten.
        assertEquals(11, list.getAdapter().getCount());

        SmartRefreshLayout other = Robolectric.buildActivity(MemberNActivity.class).setup().get()
                .findViewById(R.id.SmartRefreshLayout);
        // MemberNActivity's refresh must also end rather than spin on.
        assertTrue(other.autoRefresh());
        waitFor(() -> !other.isRefreshing());
    }

    /** Ten more netbars in the city where the user is a member: a page of ten and one more. */
    private void tenMoreMemberNetbars() {
        for (int i = 0; i < 10; i++) {
            // Each pass clones netbar 0 and membership 0 under icafe 1900 to 1909, so every new
            // netbar also has a membership.
            JsonObject bar = server.section("netbars").get(0).getAsJsonObject().deepCopy();
            bar.addProperty("icafe", "190" + i);
            server.section("netbars").add(bar);
            JsonObject member = server.section("members").get(0).getAsJsonObject().deepCopy();
            member.addProperty("icafe", "190" + i);
            server.section("members").add(member);
        }
    }

    @Test
    public void detailShowsNetbarPricesAndMemberRecharge() {
        logIn();
        // 1050 m is given as the list distance and must show as 1.050km.
        NetbarDetailActivity screen = detail("1001", 1050);
        // Waits until the loading dialog is closed and the price text is filled.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()
                && ((TextView) screen.findViewById(R.id.money_text)).length() > 0);
        assertEquals("星海网咖", text(screen, R.id.toobar_title));
        assertEquals("杭州市西湖区文三路 1 号", text(screen, R.id.address_text));
        assertEquals("1.050km", text(screen, R.id.distance_text));
        assertEquals("￥6.0-16.0元/小时", text(screen, R.id.money_text));

        // Grid entry 2 is recharge; as a member the user gets grade "1" and the M1001 membership
        // in paymessage.
        Intent recharge = click(screen, 2);
        assertEquals(RechargeActivity.class.getName(), recharge.getComponent().getClassName());
        assertEquals("1", recharge.getStringExtra("grade"));
        assertTrue(recharge.getStringExtra("paymessage").contains("M1001"));
    }

    @Test
    public void gridGatesEachEntry() {
        // Before logIn, entry 1 sends the guest to phone check first.
        NetbarDetailActivity guest = detail("1002", 0);
        assertEquals(CheckPhoneActivity.class.getName(), click(guest, 1).getComponent().getClassName());

        logIn();
        // Netbar 1 is 1002; scan and reserve are switched off before the screen fetches its
        // functions.
        JsonObject fun = server.section("netbars").get(1).getAsJsonObject().getAsJsonObject("fun");
        fun.addProperty("scan", 0);
        fun.getAsJsonObject("reserve").addProperty("status", 0);
        NetbarDetailActivity screen = detail("1002", 0);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Null means no screen was started; each refused entry shows its own dialog instead.
        assertNull(click(screen, 0));
        assertEquals("当前场所没有开通扫码上机的功能，快去联系场所开通吧", dialogText());
        assertNull(click(screen, 1));
        assertEquals("当前场所没有开通订座功能，快去联系场所开通吧", dialogText());
        assertNull(click(screen, 2));
        assertEquals("您在当前场所不是会员，暂时不能使用充值服务", dialogText());
        assertNull(click(screen, 3));
        assertEquals("当前场所没有开通移动支付功能，快去联系场所开通吧", dialogText());
        Intent equity = click(screen, 4);
        assertEquals(NetbarEquityctivity.class.getName(), equity.getComponent().getClassName());
        // 1002 has no membership for this user, and the equity screen gets gradle -1.
        assertEquals(-1, equity.getIntExtra("gradle", 0));
    }

    @Test
    public void unverifiedUserIsSentToRealName() {
        // An auth value of "0" marks the user unverified, so entry 3 leads to real-name
        // verification with a toast.
        logIn().setAuth("0");
        NetbarDetailActivity screen = detail("1001", 0);
        Intent next = click(screen, 3);
        assertEquals(NoAuthActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("此功能需要实名认证之后才能使用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void phoneButtonAsksToCallThenCalls() {
        NetbarDetailActivity screen = detail("1001", 0);
        screen.findViewById(R.id.phone_image).performClick();
        // The call permission is asked first; the confirm dialog only shows after it is granted.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        answerPermissions(screen, true);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dialled number is the netbar's tel field as a tel: URI.
        assertEquals("tel:10000001001", call.getDataString());
    }

    private SearchNetbarActivity search(String action, String term) {
        // The action chooses the search mode; the term is typed and the search icon tapped, and
        // results load later, so callers wait.
        Intent in = new Intent(app, SearchNetbarActivity.class).setAction(action);
        SearchNetbarActivity screen = Robolectric.buildActivity(SearchNetbarActivity.class, in).setup().get();
        ((EditText) screen.findViewById(R.id.search_edit)).setText(term);
        screen.findViewById(R.id.searchImage).performClick();
        return screen;
    }

    /** The detail screen as a list row opens it: the row's model as JSON. */
    private NetbarDetailActivity detail(String icafe, int distance) {
        JsonObject bar = null;
        // Scans the netbars section until icafe matches; an icafe not in the section ends in an
        // index error from get.
        for (int i = 0; bar == null; i++) {
            JsonObject b = server.section("netbars").get(i).getAsJsonObject();
            bar = b.get("icafe").getAsString().equals(icafe) ? b : null;
        }
        JsonObject row = new JsonObject();
        // Only these six fields are copied, the same ones a list row passes, plus a distance in
        // metres.
        for (String k : new String[] {"icafe", "name", "tel", "addr", "imgHead", "ol"}) {
            row.add(k, bar.get(k));
        }
        row.addProperty("distance", distance);
        Intent in = new Intent(app, NetbarDetailActivity.class).putExtra("netbarMessage", row.toString());
        return Robolectric.buildActivity(NetbarDetailActivity.class, in).setup().get();
    }

    /** Taps grid entry i; the screen it started, if any. */
    private static Intent click(NetbarDetailActivity screen, int i) {
        ((GridView) screen.findViewById(R.id.netbar_detail_gridView)).performItemClick(null, i, i);
        // Returns null when the tap started nothing, which is what the refusal checks assert.
        return shadowOf(screen).getNextStartedActivity();
    }

    private static String dialogText() {
        // Reads the message view of the latest dialog; fails if no dialog has been shown.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String name(Adapter adapter, int i) {
        // Adapters of these lists hold NetbarModel items; the cast fails on any other item type.
        return ((NetbarModel) adapter.getItem(i)).getName();
    }
}
