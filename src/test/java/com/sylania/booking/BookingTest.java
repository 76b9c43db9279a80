package com.sylania.booking;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sylania.AppTest;
import com.sylania.R;
import com.sylania.data.AppData;
import com.sylania.data.model.booking.ComputerModel;
import com.sylania.ui.seatactivity.SeatsDetailActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import netbarserver.BookingPart;

/** The seed user, a member of netbar 1001 (balance 58 元), logged in in the first city. */
abstract class BookingTest extends AppTest {

    @Before
    public void member() {
        chooseCity(0);
        logIn();
    }

    static String time(long millis) {
        return BookingPart.TIME.format(java.time.Instant.ofEpochMilli(millis).atZone(java.time.ZoneId.systemDefault()));
    }

    /** The extras SelectTypeActivity hands to a booking screen of netbar 1001. */
    Intent booking(Class<?> screen) {
        return new Intent(app, screen).putExtra("icafe", "1001").putExtra("icafe_name", "星海网咖")
                .putExtra("maxtime", "240").putExtra("member", "1").putExtra("balance", "5800");
    }

    /** The extras BSPhotoActivity hands to the order screen for one seat of netbar 1001. */
    Intent seatOrder(String seat, int minutes, long start) {
        ComputerModel c = new ComputerModel();
        c.setNumber(seat);
        c.setArea("1");
        c.setScene_id("1");
        ArrayList<ComputerModel> seats = new ArrayList<>();
        seats.add(c);
        return new Intent(app, SeatsDetailActivity.class).putExtra("icafe", "1001").putExtra("icafe_name", "星海网咖")
                .putExtra("code", 1).putExtra("btm", time(start)).putExtra("etm", time(start + minutes * 60_000L))
                .putExtra("tmlen", minutes).putExtra("member", 1).putExtra("pjt", 300)
                .putExtra("cert", AppData.userMessage.getCert()).putExtra("name", AppData.userMessage.getName())
                .putExtra("tel", AppData.userMessage.getPhone()).putExtra("seats_text", seat + "、")
                .putExtra("scene_orders", seats);
    }

    /** Opens the order screen with these extras and taps 提交 (time check 39, then order 22). */
    SeatsDetailActivity submit(Intent extras) {
        SeatsDetailActivity a = Robolectric.buildActivity(SeatsDetailActivity.class, extras).setup().get();
        ShadowToast.reset();
        a.findViewById(R.id.submit).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return a;
    }

    /**
     * Places a 30-minute order for a seat of netbar 1001 starting in a minute (the first screen of
     * a run takes long to set up, and the time check allows a start at most 30 s ago); its rsid.
     */
    String placeOrder(String seat) {
        return started(submit(seatOrder(seat, 30, System.currentTimeMillis() + 60_000))).getStringExtra("rsid");
    }

    /** The next activity a started, once it has started one. */
    Intent started(Activity a) {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Lets the netbar's acceptance time of every order pass (the orders were placed long ago). */
    void acceptanceDue() {
        for (JsonElement e : server.section("reserveOrders")) {
            JsonObject o = e.getAsJsonObject();
            o.addProperty("placetm", time(System.currentTimeMillis() - BookingPart.ACCEPT_MS - 1000));
        }
    }
}
