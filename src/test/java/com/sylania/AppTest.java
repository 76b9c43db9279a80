package com.sylania;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.google.gson.Gson;
import com.sylania.data.AppData;
import com.sylania.data.UserMessage;
import com.sylania.data.model.CityModel;
import com.sylania.util.PerferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import java.util.function.BooleanSupplier;

import netbarserver.NetbarServer;

/**
 * Base of the app's tests: a fresh stand-in server per test on a free local port, with the
 * app's requests pointed at it through the {@code netbar.server} setting.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {

    protected NetbarServer server;
    protected Application app;

    @Before
    public void startServer() {
        server = NetbarServer.start(0);
        System.setProperty("netbar.server", server.url());
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        System.clearProperty("netbar.server");
        server.stop();
    }

    /** Chooses the server's city at {@code index}, as the home tab's city switch leaves it. */
    protected CityModel chooseCity(int index) {
        String json = server.section("cities").get(index).toString();
        PerferenceUtil.set(app, PerferenceUtil.KEY_CURRENT_CITY, json);
        AppData.chooseCity = new Gson().fromJson(json, CityModel.class);
        AppData.setBookingUrl(AppData.chooseCity.getMainfun());
        return AppData.chooseCity;
    }

    /** Leaves the server's first user logged in, as a finished login does. */
    protected UserMessage logIn() {
        String json = server.section("users").get(0).toString();
        PerferenceUtil.set(app, PerferenceUtil.KEY_USERDATA, json);
        AppData.userMessage = new Gson().fromJson(json, UserMessage.class);
        return AppData.userMessage;
    }

    /** Lays v out 480 pixels wide and height high, as a layout pass of its window would. */
    protected static void layOut(View v, int height) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, height);
    }

    /** The user's answer to the permission prompt that {@code screen} opened last: allow or deny all. */
    protected void answerPermissions(Activity screen, boolean allow) {
        ShadowActivity shadow = shadowOf(screen);
        String[] asked = shadow.getLastRequestedPermission().requestedPermissions;
        if (allow) {
            shadowOf(app).grantPermissions(asked);
        }
        int[] answers = new int[asked.length];
        Arrays.fill(answers, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", answers));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until {@code done} holds, while the requests' threads work. */
    protected void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
