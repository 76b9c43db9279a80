/*
 * Runs the Wi-Fi application for a new device end to end under Robolectric. Location is granted
 * and the Wi-Fi shadow gets a DHCP gateway, then the third main tab's one_net button must start an
 * SMS screen whose message is a fixed prefix plus the issued key. The test delivers that SMS to
 * the auth service itself, as the SMS network would. It then opens the SMS screen with the same
 * intent and waits for the success dialog and a stored uidx.
 */
package com.sylania.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylania.AppTest;
import com.sylania.R;
import com.sylania.ui.MainActivity;
import com.sylania.ui.messageactivity.SendMessageActivity;
import com.sylania.util.HttpUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Job 12.6: applying for the netbar's Wi-Fi, with the SMS check of a new device. */
public class WifiTest extends AppTest {

    @Test
    public void newDeviceIsCheckedBySmsAndLetOn() throws Exception {
        chooseCity(0);
        logIn();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 192 | 168 << 8 | 10 << 16 | 1 << 24;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) ((ViewGroup) a.findViewById(R.id.main_tab)).getChildAt(0)).getChildAt(2).performClick();
        // Runs the posted tab switch so one_net is in the hierarchy before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        a.findViewById(R.id.one_net).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent sms = shadowOf(a).getNextStartedActivity();
        String key = sms.getStringExtra("key");
        // The message is the prefix followed by the key, so the inbound request below rebuilds
        // exactly the text the user would send.
        assertEquals("6330100" + key, sms.getStringExtra("message"));
        assertEquals("10690000001", sms.getStringExtra("number"));

        // The user sends the SMS by hand; the SMS network hands it to the auth service.
        HttpUtil.execute("GET", "http://auth.netbar.example.com/sms/inbound?from=13800000000&to=10690000001&text=6330100" + key, null, null);
        // Built with the very intent the app started, so the screen gets the same key, message and
        // number extras.
        SendMessageActivity s = Robolectric.buildActivity(SendMessageActivity.class, sms).setup().get();
        s.findViewById(R.id.auth_message).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && "申请上网成功".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
        // Success must leave a non-empty uidx in the "unionid" preferences; the empty default
        // makes a missing value fail.
        assertFalse(s.getSharedPreferences("unionid", 0).getString("uidx", "").isEmpty());
    }
}
