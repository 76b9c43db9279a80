/*
 * Tests the about screen, which is expected to show version 1.0, open the privacy page, dial
 * customer service after a confirmation, and handle updates. The newest version is taken from the
 * static AppData.versonData, which about sets before building the activity. version writes the
 * version code into the server data's version object and returns it. dialog, message and confirm
 * always act on the newest dialog, so each must follow the click that opened it. Install and
 * failure checks read intents started from the application context.
 */
package com.sylania.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sylania.AppTest;
import com.sylania.R;
import com.sylania.data.AppData;
import com.sylania.data.VersionResult;
import com.sylania.ui.otheractivity.AboutActivity;
import com.sylania.ui.otheractivity.PrivacyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 12.4-12.5: the about screen, customer service and the app update. */
public class AboutTest extends AppTest {

    /** The about screen, with the newest version as the main screen leaves it. */
    private AboutActivity about(JsonObject version) {
        // Gson returns null for a null element, so about(null) leaves versonData null.
        AppData.versonData = new Gson().fromJson(version, VersionResult.class);
        return Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    private JsonObject version(String code) {
        JsonObject v = server.data().getAsJsonObject("version");
        v.addProperty("version", code);
        return v;
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void confirm() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the positive button posted before the test reads intents.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsVersionPrivacyAndDialsService() {
        AboutActivity a = about(null);
        assertEquals("Version:1.0", ((TextView) a.findViewById(R.id.about_version_text)).getText().toString());
        a.findViewById(R.id.privacy).performClick();
        assertEquals(PrivacyActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.customer_service).performClick();
        // Only after the confirmation is a dial intent started, with the number as a tel: URI.
        confirm();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:000-00000000", dial.getDataString());
    }

    @Test
    public void newerVersionIsDownloadedAndInstalled() {
        // Version 2 is above the shown 1.0, so update asks before downloading. The install intent
        // is started from the application, hence shadowOf(app).
        AboutActivity a = about(version("2"));
        a.findViewById(R.id.update).performClick();
        assertEquals("检测到新版本：2,是否更新？", message());
        confirm();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void currentVersionNeedsNoUpdate() {
        // Version 1 matches the installed one, so no download is offered.
        AboutActivity a = about(version("1"));
        a.findViewById(R.id.update).performClick();
        assertEquals("当前已经是最新版本", message());
    }

    @Test
    public void failedDownloadIsReportedAndNotInstalled() {
        JsonObject v = version("2");
        // The download URL is changed to a missing APK path. The test expects a toast starting
        // with 下载失败 and no install intent.
        v.addProperty("downloadurl", "http://netbar.example.com/app/missing.apk");
        AboutActivity a = about(v);
        a.findViewById(R.id.update).performClick();
        confirm();
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("下载失败"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
