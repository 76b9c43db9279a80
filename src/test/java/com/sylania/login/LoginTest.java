/*
 * Drives the login screens with Robolectric against the inherited test server, covering the SMS
 * code and its countdown, code login behind the privacy box, a wrong code, the device-number
 * shortcut, logout and account removal. Most tests first pick city 0, build an activity, click its
 * views and poll with waitFor until background work has landed. Results are checked in three
 * places: the static AppData.userMessage, the JSON stored under PerferenceUtil.KEY_USERDATA, and
 * the server's sections. Confirmation dialogs go through confirm, which presses the newest
 * dialog's positive button and drains the main looper so the work it posted has run before any
 * assertion.
 */
package com.sylania.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.sylania.AppTest;
import com.sylania.R;
import com.sylania.data.AppData;
import com.sylania.data.UserMessage;
import com.sylania.fragment.MyFragment;
import com.sylania.ui.MainActivity;
import com.sylania.ui.MyActivity;
import com.sylania.ui.otheractivity.CheckPhoneActivity;
import com.sylania.ui.otheractivity.LoginActivity;
import com.sylania.util.PerferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import netbarserver.SignInPart;

/** Jobs 2.1-2.5: SMS code, login, the login entry, logout and account removal. */
public class LoginTest extends AppTest {

    /**
     * City 0 is chosen before the activity is built, so the screen starts with a city in place.
     * The phone is typed into the field afterwards, so later clicks read it from the view.
     */
    private LoginActivity loginScreen(String phone) {
        chooseCity(0);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phone_edit)).setText(phone);
        return login;
    }

    /**
     * Only the latest dialog is pressed, so this must come straight after the click that opened
     * the confirmation. Idling the main looper then runs whatever the positive button posted.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void smsCodeIsSentAndCountdownRuns() {
        LoginActivity login = loginScreen("13900000001");
        TextView button = login.findViewById(R.id.auth_time);
        button.performClick();
        // The button text reaching 59s shows the request went out and the timer started. By then
        // the server must hold a six-digit code for this number.
        waitFor(() -> "59s".contentEquals(button.getText()));
        assertTrue(SignInPart.smsCode(server, "13900000001").matches("[0-9]{6}"));
        // A second click inside the countdown is expected to be refused with a toast naming the
        // seconds left, not to send again.
        button.performClick();
        assertEquals("请在59秒后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void codeLogsInAndKeepsTheUserWithAuthPhoto() {
        LoginActivity login = loginScreen("13800000000");
        login.findViewById(R.id.auth_time).performClick();
        waitFor(() -> SignInPart.smsCode(server, "13800000000") != null);
        ((EditText) login.findViewById(R.id.authcert_edit)).setText(SignInPart.smsCode(server, "13800000000"));
        login.findViewById(R.id.login_text).performClick();
        // The first click is made with the privacy radio unchecked and must be rejected. Only
        // after ticking it does the second click log in.
        assertEquals("请先阅读并同意《隐私政策》", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.login_radio_btn).performClick();
        login.findViewById(R.id.login_text).performClick();
        // The wait covers both the screen closing and the auth photo being set, so the checks
        // below see a fully loaded user.
        waitFor(() -> login.isFinishing() && AppData.userMessage.getAuthPhoto() != null);
        assertEquals("u10001", AppData.userMessage.getUserid());
        assertEquals("u10001_userkey16", AppData.userMessage.getUserKey());
        // The stored JSON is parsed back to show the user was persisted with the same auth photo,
        // not only kept in memory.
        UserMessage saved = new Gson().fromJson(PerferenceUtil.get(app, PerferenceUtil.KEY_USERDATA), UserMessage.class);
        assertEquals(AppData.userMessage.getAuthPhoto(), saved.getAuthPhoto());
    }

    @Test
    public void wrongCodeGetsTheServersMessage() {
        LoginActivity login = loginScreen("13800000000");
        ((EditText) login.findViewById(R.id.authcert_edit)).setText("000000");
        login.findViewById(R.id.login_radio_btn).performClick();
        login.findViewById(R.id.login_text).performClick();
        waitFor(() -> "验证码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(AppData.userMessage);
    }

    @Test
    public void devicePhoneLeadsToLoginWithIt() {
        // The permission is granted before the activity starts so it can read the line number. For
        // example, +8613900000003 is shown masked as 139****0003 and passed on without the prefix
        // as 13900000003.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS);
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("+8613900000003");
        CheckPhoneActivity check = Robolectric.buildActivity(CheckPhoneActivity.class).setup().get();
        assertEquals("139****0003", ((TextView) check.findViewById(R.id.phone_text)).getText().toString());
        check.findViewById(R.id.one_rel).performClick();
        Intent next = shadowOf(check).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13900000003", next.getStringExtra("phone"));
    }

    @Test
    public void logoutClearsTheUserAndOffersLogin() {
        chooseCity(0);
        logIn();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The fragment sits in a bare FragmentActivity and is added with commitNow, so its views
        // exist before the click.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyFragment()).commitNow();
        host.findViewById(R.id.my_cancle_login).performClick();
        confirm();
        assertNull(AppData.userMessage);
        // Logout is expected to store an empty string under the user key rather than keep the old
        // JSON, to blank the nickname, and to open the phone check.
        assertEquals("", PerferenceUtil.get(app, PerferenceUtil.KEY_USERDATA));
        assertEquals("", ((TextView) host.findViewById(R.id.nikeNameText)).getText().toString());
        assertEquals(CheckPhoneActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void accountRemovalDeletesTheUserAndCloses() {
        chooseCity(0);
        logIn();
        // MainActivity is built first so the test can check that removal finishes the main screen
        // as well as MyActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        my.findViewById(R.id.remove_acount).performClick();
        confirm();
        waitFor(my::isFinishing);
        assertTrue(main.isFinishing());
        assertNull(AppData.userMessage);
        // The users section is searched as text, so any leftover mention of u10001 fails the test.
        assertFalse(server.section("users").toString().contains("u10001"));
    }
}
