/*
 * Tests the app's start-up path on the splash screen LogoActiivty and on MainActivity. It covers
 * the countdown, skip and back, the privacy consent dialog and its policy link, and ads cached on
 * one launch and shown on the next. It also covers the home grid and banner, the city picker and
 * the reading of location and version. AppData's fields are static and outlive a test, so
 * freshStart clears them first. restartApp imitates a new process by clearing the in-memory values
 * and rerunning the application's onCreate. Time moves only when a test advances the main looper,
 * through pass or idle.
 */
package com.sylania.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.flyco.tablayout.CommonTabLayout;
import com.google.gson.JsonObject;
import com.sylania.AppTest;
import com.sylania.R;
import com.sylania.data.AppData;
import com.sylania.fragment.NetbarFragment;
import com.sylania.ui.GameDetailActivity;
import com.sylania.ui.MainActivity;
import com.sylania.ui.MemberNetBarActivity;
import com.sylania.ui.RechargeActivity;
import com.sylania.ui.hand.YZHandActivity2;
import com.sylania.ui.otheractivity.LogoActiivty;
import com.sylania.ui.otheractivity.PrivacyActivity;
import com.sylania.util.PerferenceUtil;
import com.youth.banner.Banner;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Jobs 1.1-1.5 and 3.1: the splash, the privacy consent, the ads, the home tab, city and location. */
public class StartTest extends AppTest {

    /**
     * Booking host set before each test and on every restart. After restartApp, any other value
     * can only have come from what the app stored.
     */
    private static final String DEFAULT_BOOKING = "https://cloud.netbar.example";

    @Before
    public void freshStart() {
        // Clearing the city list, version and location lets later waits and checks see only values
        // fetched during this test.
        AppData.cityList = null;
        AppData.versonData = null;
        AppData.setLatitude(null);
        AppData.setLongitude(null);
        AppData.setBookingUrl(DEFAULT_BOOKING);
    }

    private LogoActiivty launch() {
        // Runs the splash through create, start and resume.
        return Robolectric.buildActivity(LogoActiivty.class).setup().get();
    }

    private void agreed() {
        // Stores consent as given, the same "1" that privacyIsAskedUntilAgreed shows the agree tap
        // stores.
        PerferenceUtil.set(app, PerferenceUtil.KET_AGREE_PRIVACY, "1");
    }

    /** The process ends and starts again: only what the app saved is left. */
    private void restartApp() {
        // Ad model, chosen city and booking URL are the in-memory values onCreate has to restore
        // from storage.
        AppData.adverModel = null;
        AppData.chooseCity = null;
        AppData.setBookingUrl(DEFAULT_BOOKING);
        app.onCreate();
    }

    private static void pass(int seconds) {
        // Moves the main looper's clock on, running every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String started(Activity from) {
        // Pops the latest recorded start; null when nothing has been started since the last pop.
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void splashCountsDownIntoMain() {
        agreed();
        LogoActiivty logo = launch();
        // Runs what is due now without moving the clock: the first tick shows 2s and nothing has
        // started yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2s", ((TextView) logo.findViewById(R.id.txt_lastseconds)).getText().toString());
        assertNull(started(logo));

        // After two seconds the countdown ends: MainActivity is started and the splash finishes.
        pass(2);
        assertEquals(MainActivity.class.getName(), started(logo));
        assertTrue(logo.isFinishing());
    }

    @Test
    public void backDuringTheCountdownOpensNothing() {
        agreed();
        ActivityController<LogoActiivty> c = Robolectric.buildActivity(LogoActiivty.class).setup();
        // finish followed by pause, stop and destroy is what Back does to the splash. Three
        // seconds, past the two-second countdown, must then pass without MainActivity starting.
        c.get().finish();
        c.pause().stop().destroy();
        pass(3);
        assertNull(started(c.get()));
    }

    @Test
    public void skipGoesToMainAtOnce() {
        agreed();
        LogoActiivty logo = launch();
        // Skip starts MainActivity at once; the three seconds after it show the countdown does not
        // start it a second time.
        logo.findViewById(R.id.tiaoguo).performClick();
        assertEquals(MainActivity.class.getName(), started(logo));
        assertTrue(logo.isFinishing());
        pass(3);
        assertNull(started(logo));
    }

    @Test
    public void privacyIsAskedUntilAgreed() {
        LogoActiivty first = launch();
        // Without stored consent the dialog shows. Refusing finishes the splash, and nothing
        // starts even after three seconds.
        Dialog asked = ShadowDialog.getLatestDialog();
        assertTrue(asked.isShowing());
        asked.findViewById(R.id.dont_argee).performClick();
        assertTrue(first.isFinishing());
        pass(3);
        assertNull(started(first));

        // The refusal is not stored: the next launch shows a new dialog.
        LogoActiivty second = launch();
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(asked, again);
        assertTrue(again.isShowing());
        // After the agree tap, the splash goes on to MainActivity within five seconds and the
        // consent is saved as "1".
        again.findViewById(R.id.do_argee).performClick();
        pass(5);
        assertEquals(MainActivity.class.getName(), started(second));
        assertEquals("1", PerferenceUtil.get(app, PerferenceUtil.KET_AGREE_PRIVACY));
    }

    @Test
    public void privacyLinkOpensThePolicyPage() {
        LogoActiivty logo = launch();
        // The policy link is the first clickable span of the dialog's text. Clicking it starts
        // PrivacyActivity, whose web view loads an .html page under the policy host's path.
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.read_textView);
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
        Intent intent = shadowOf(logo).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), intent.getComponent().getClassName());

        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get();
        String url = shadowOf((WebView) privacy.findViewById(R.id.privacy_webView)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://www.privacy-host.example/hx_download/") && url.endsWith(".html"));
    }

    @Test
    public void adFetchedOnOneLaunchShowsOnTheNext() {
        agreed();
        launch();
        // The first launch saves the fetched ads under KEY_ADVERDATA. restartApp then drops the
        // in-memory ad model, so the second launch can only show them from that saved copy.
        waitFor(() -> !PerferenceUtil.get(app, PerferenceUtil.KEY_ADVERDATA).isEmpty());
        restartApp();

        LogoActiivty logo = launch();
        shadowOf(Looper.getMainLooper()).idle();
        // The splash ad lasts 5 s: the first tick shows 4 s where the default shows 2 s.
        assertEquals("4s", ((TextView) logo.findViewById(R.id.txt_lastseconds)).getText().toString());
        logo.findViewById(R.id.logo_imageView).performClick();
        // The latest start comes first: the game page, above the main screen started before it.
        Intent game = shadowOf(logo).getNextStartedActivity();
        assertEquals(GameDetailActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), started(logo));
        // The splash ad is the config of the third entry in the server's ads; its url and name go
        // into the gameUrl and gameName extras.
        JsonObject splash = server.section("ads").get(2).getAsJsonObject().getAsJsonObject("config");
        assertEquals(splash.get("url").getAsString(), game.getStringExtra("gameUrl"));
        assertEquals(splash.get("name").getAsString(), game.getStringExtra("gameName"));
    }

    @Test
    public void homeAdsOpenTheirGamePages() {
        agreed();
        launch();
        // The home ads come from the splash's fetch, so the test waits for the ad model before
        // building MainActivity.
        waitFor(() -> AppData.adverModel != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The game entry is labelled 玩游戏 and opens the first ad model's url.
        TextView gameEntry = main.findViewById(R.id.main_game);
        assertEquals("玩游戏", gameEntry.getText().toString());
        gameEntry.performClick();
        Intent game = shadowOf(main).getNextStartedActivity();
        assertEquals(GameDetailActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(AppData.adverModel.getAdverModel1().getUrl(), game.getStringExtra("gameUrl"));

        // Clicking the first page inside the banner opens the first entry of adverModel2List, with
        // 新游上线 as its game name.
        Banner banner = main.findViewById(R.id.main_banner);
        ((ViewGroup) banner.getChildAt(0)).getChildAt(0).performClick();
        game = shadowOf(main).getNextStartedActivity();
        assertEquals(AppData.adverModel.getAdverModel2List().get(0).getUrl(), game.getStringExtra("gameUrl"));
        assertEquals("新游上线", game.getStringExtra("gameName"));
    }

    @Test
    public void gridOpensTheScreensForALoggedInUser() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = main.findViewById(R.id.main_gridView);
        // Grid item 1 is refused with a toast while no city is chosen.
        grid.performItemClick(null, 1, 1);
        assertEquals("请先选择城市", ShadowToast.getTextOfLatestToast());

        chooseCity(0);
        logIn();
        // With a city and a login, item 1 opens RechargeActivity with tradetype 1, type 2 and no
        // paymessage extra.
        grid.performItemClick(null, 1, 1);
        Intent recharge = shadowOf(main).getNextStartedActivity();
        assertEquals(RechargeActivity.class.getName(), recharge.getComponent().getClassName());
        assertEquals("1", recharge.getStringExtra("tradetype"));
        assertEquals("2", recharge.getStringExtra("type"));
        assertFalse(recharge.hasExtra("paymessage"));

        // Item 2 opens MemberNetBarActivity with from set to 1.
        grid.performItemClick(null, 2, 2);
        Intent members = shadowOf(main).getNextStartedActivity();
        assertEquals(MemberNetBarActivity.class.getName(), members.getComponent().getClassName());
        assertEquals("1", members.getStringExtra("from"));

        // With KEY_HAS_HAND stored as "1", item 0 opens YZHandActivity2.
        PerferenceUtil.set(app, PerferenceUtil.KEY_HAS_HAND, "1");
        grid.performItemClick(null, 0, 0);
        assertEquals(YZHandActivity2.class.getName(), started(main));
    }

    @Test
    public void chosenCitySetsTheBookingHostAndSurvivesARestart() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The city picker needs the fetched list, so the test waits for it before tapping the city
        // label.
        waitFor(() -> AppData.cityList != null);
        main.findViewById(R.id.main_city).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picking the second city sets the chosen city and also the booking URL, which takes the
        // city's mainfun.
        picker.getListView().performItemClick(null, 1, 1);

        JsonObject city = server.section("cities").get(1).getAsJsonObject();
        assertEquals(city.get("cityname").getAsString(), AppData.chooseCity.getCityname());
        assertEquals(city.get("mainfun").getAsString(), AppData.getBookingUrl());

        // restartApp puts the default booking URL back in memory. Seeing mainfun again therefore
        // shows onCreate restored both city and URL from storage.
        restartApp();
        assertEquals(city.get("citycode").getAsString(), AppData.chooseCity.getCitycode());
        assertEquals(city.get("mainfun").getAsString(), AppData.getBookingUrl());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The city label shows the city name followed by " ▾".
        assertEquals(city.get("cityname").getAsString() + " ▾", ((TextView) main.findViewById(R.id.main_city)).getText().toString());
    }

    @Test
    public void locationAndVersionAreReadBeforeTheNetbarTabLoads() {
        // Location permissions are granted and a GPS fix at 30.25, 120.16 is simulated before
        // MainActivity starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.25);
        here.setLongitude(120.16);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);
        chooseCity(0);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The version fetch fills versonData; once it has, latitude and longitude must be stored
        // as the text of the fix.
        waitFor(() -> AppData.versonData != null);
        assertEquals(server.data().getAsJsonObject("version").get("version").getAsString(), AppData.versonData.getVersion());
        assertEquals("30.25", AppData.getLatitude());
        assertEquals("120.16", AppData.getLongitude());

        // The second tab shows NetbarFragment, visible and without the location error toast. The
        // first tab then hides it and shows the home view again.
        CommonTabLayout tabs = main.findViewById(R.id.main_tab);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        assertTrue(shown instanceof NetbarFragment);
        assertTrue(shown.isVisible());
        assertNotEquals("定位错误或者请打开手机定位", ShadowToast.getTextOfLatestToast());
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown.isHidden());
        assertTrue(main.findViewById(R.id.main_home).isShown());
    }
}
