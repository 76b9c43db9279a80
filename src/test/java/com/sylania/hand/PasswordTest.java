/*
 * Tests the PC login password screens: showing the stored password, changing it, and resetting it
 * through the forgot link after a pattern or liveness check. The first record of the server's
 * pcpasswords section holds the password, which starts as "654321". The forgot link confirms a
 * dialog and starts a check screen; once it passes, resuming the manager resets the password to
 * 1234. reset clears the camera property and the AppData flags after each test.
 */
package com.sylania.hand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sylania.AppTest;
import com.sylania.R;
import com.sylania.data.AppData;
import com.sylania.ui.hand.YZHandActivity2;
import com.sylania.ui.passauthactivity.FaceLivenessExpActivity;
import com.sylania.ui.passauthactivity.PassWordManagerActivity;
import com.sylania.ui.passauthactivity.PasswordActivity;
import com.sylania.util.PerferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Jobs 10.1-10.3: the PC login password kept by the stand-in for the user's cert. */
public class PasswordTest extends AppTest {

    @Before
    public void logInToCity() {
        chooseCity(0);
        logIn();
    }

    @After
    public void reset() {
        System.clearProperty("camera.frame");
        AppData.setChangePwd(false);
        AppData.setTouchChangePWD(false);
    }

    /**
     * Reads the password straight from the server data, so tests can check what was stored rather
     * than what a screen shows.
     */
    private String stored() {
        JsonObject r = server.section("pcpasswords").get(0).getAsJsonObject();
        return r.get("password").getAsString();
    }

    /**
     * Fills the old password, the new one and its repeat, then submits.
     */
    private PassWordManagerActivity change(String old, String pwd, String pwd2) {
        PassWordManagerActivity a = Robolectric.buildActivity(PassWordManagerActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.after_pwd)).setText(old);
        ((EditText) a.findViewById(R.id.new_pwd)).setText(pwd);
        ((EditText) a.findViewById(R.id.new_pwd2)).setText(pwd2);
        a.findViewById(R.id.submit_Auth).performClick();
        return a;
    }

    /** Confirms the reset dialog of the forgot link. */
    private ActivityController<PassWordManagerActivity> forgot() {
        ActivityController<PassWordManagerActivity> c = Robolectric.buildActivity(PassWordManagerActivity.class).setup();
        c.get().findViewById(R.id.fogetPwdText).performClick();
        // Confirms the reset dialog, then idles the main looper so the check screen is started
        // before the caller looks for it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    /**
     * Consumes the next intent from started and checks that it targets the given screen.
     */
    private static Intent started(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void resetsTo1234(ActivityController<PassWordManagerActivity> c) {
        // Pausing and resuming the manager stands for coming back from the check screen; only then
        // is the reset to 1234 run and stored.
        c.pause().resume();
        waitFor(() -> "密码初始化为：1234".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1234", stored());
    }

    @Test
    public void showsThePasswordNetbarAndDate() {
        PasswordActivity a = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        TextView pwd = a.findViewById(R.id.txt_password_value);
        waitFor(() -> pwd.getText().length() > 0);
        assertEquals("654321", pwd.getText().toString());
        assertEquals("星海网咖", ((TextView) a.findViewById(R.id.txt_netbar_name_value)).getText().toString());
        assertEquals("2024-05-01", ((TextView) a.findViewById(R.id.txt_date_value)).getText().toString());
    }

    @Test
    public void changeChecksTheOldPasswordThenStoresTheNew() {
        PassWordManagerActivity a = change("654321", "123", "123");
        waitFor(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("123", stored());
        // Runs 2 seconds of main-looper time so that the delayed close after success has come due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(a.isFinishing());
    }

    @Test
    public void wrongOldPasswordIsRefused() {
        change("111111", "123", "123");
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("654321", stored());
    }

    @Test
    public void newPasswordShorterThan3IsRefused() {
        // The length check runs without any wait, before a request is sent, so the stored password
        // stays "654321".
        change("654321", "12", "12");
        assertEquals("新密码长度不能小于3位", ShadowToast.getTextOfLatestToast());
        assertEquals("654321", stored());
    }

    @Test
    public void forgotWithTheLockOnAsksForThePattern() {
        // With a pattern set and turned on, the forgot link asks for the pattern instead of
        // liveness.
        PerferenceUtil.set(app, PerferenceUtil.KEY_HAND, "0-1-2-5");
        PerferenceUtil.set(app, PerferenceUtil.KEY_HAS_HAND, "1");
        ActivityController<PassWordManagerActivity> c = forgot();
        Intent intent = started(c.get(), YZHandActivity2.class);
        YZHandActivity2 y = Robolectric.buildActivity(YZHandActivity2.class, intent).setup().get();
        Draw.pattern(y.findViewById(R.id.pattern_lock_view), 0, 1, 2, 5);
        assertTrue(y.isFinishing());
        resetsTo1234(c);
    }

    @Test
    public void forgotWithTheLockOffPassesLiveness() throws Exception {
        ActivityController<PassWordManagerActivity> c = forgot();
        // Without the lock, liveness is asked for, and the camera frame must be set before that
        // screen is built.
        Draw.cameraFrame();
        Robolectric.buildActivity(FaceLivenessExpActivity.class, started(c.get(), FaceLivenessExpActivity.class)).setup();
        resetsTo1234(c);
    }
}
