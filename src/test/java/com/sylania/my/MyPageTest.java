/*
 * Tests the My tab of MainActivity and the profile screen. myTab builds the main screen and clicks
 * tab index 2, and tab idles the main looper after each click so the switch completes before views
 * are read. Checks cover the user's nickname and card count, the per-city visibility of the
 * one_net and get_pwd entries, the login gate on the avatar, an avatar picked from the gallery
 * through the gallery.picture property, and the profile fields. The avatar must end up the same in
 * memory, on the server and in the stored JSON.
 */
package com.sylania.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.sylania.AppTest;
import com.sylania.R;
import com.sylania.data.AppData;
import com.sylania.data.UserMessage;
import com.sylania.ui.MainActivity;
import com.sylania.ui.MyActivity;
import com.sylania.ui.equityactivity.MemberCardActivity;
import com.sylania.ui.otheractivity.CheckPhoneActivity;
import com.sylania.util.PerferenceUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Jobs 12.1-12.3: the My tab, the avatar change and the profile. */
public class MyPageTest extends AppTest {

    @After
    public void closeGallery() {
        // The property is JVM-wide, so it is cleared after each test.
        System.clearProperty("gallery.picture");
    }

    /** The main screen with its 我的 tab chosen. */
    private MainActivity myTab() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        tab(a, 2);
        return a;
    }

    private static void tab(MainActivity a, int i) {
        ((ViewGroup) ((ViewGroup) a.findViewById(R.id.main_tab)).getChildAt(0)).getChildAt(i).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void myTabShowsUserCardsAndTheCityEntries() {
        chooseCity(0);
        logIn();
        MainActivity a = myTab();
        assertEquals("小张", text(a, R.id.nikeNameText));
        // The card count arrives after the tab shows, so it is polled. In city 0, both the one_net
        // and get_pwd entries are visible.
        waitFor(() -> text(a, R.id.member_card_number).equals("1张"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.one_net).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.get_pwd).getVisibility());
        a.findViewById(R.id.member_card_number_rel).performClick();
        assertEquals(MemberCardActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Going to tab 0, choosing city 1 and coming back re-reads the city: one_net is hidden
        // while get_pwd stays.
        tab(a, 0);
        chooseCity(1);
        tab(a, 2);
        assertEquals(View.GONE, a.findViewById(R.id.one_net).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.get_pwd).getVisibility());
    }

    @Test
    public void avatarNeedsLogin() {
        chooseCity(0);
        MainActivity a = myTab();
        // Without logIn, the avatar click opens the phone check instead of a picker.
        a.findViewById(R.id.my_icon).performClick();
        assertEquals(CheckPhoneActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void avatarFromTheGalleryIsSentAndSaved() throws Exception {
        chooseCity(0);
        logIn();
        File picture = new File(app.getCacheDir(), "face.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A blank 40x40 JPEG is enough for the upload to produce a non-empty photo string.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        System.setProperty("gallery.picture", picture.getPath());
        MainActivity a = myTab();
        a.findViewById(R.id.my_icon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> AppData.userMessage.getPhoto() != null);
        String photo = AppData.userMessage.getPhoto();
        assertFalse(photo.isEmpty());
        // The same photo string must be on the server's first user and in the stored JSON.
        assertEquals(photo, server.section("users").get(0).getAsJsonObject().get("photo").getAsString());
        assertEquals(photo, new Gson().fromJson(PerferenceUtil.get(app, PerferenceUtil.KEY_USERDATA), UserMessage.class).getPhoto());
    }

    @Test
    public void profileShowsTheStoredUser() {
        chooseCity(0);
        // With no user loaded it shows the city and opens nothing from the auth row.
        MyActivity none = Robolectric.buildActivity(MyActivity.class).setup().get();
        // With no user, the screen shows the chosen city and the auth row starts nothing.
        assertEquals(AppData.chooseCity.getCityname(), text(none, R.id.city_text));
        none.findViewById(R.id.auth_text_relativeLayout).performClick();
        assertNull(shadowOf(none).getNextStartedActivity());
        logIn();
        // A second screen is built after logIn so it reads the logged-in user from the start.
        MyActivity a = Robolectric.buildActivity(MyActivity.class).setup().get();
        assertEquals("小张", text(a, R.id.nick_name));
        assertEquals("男", text(a, R.id.sex_text));
        assertEquals("1990-01-01", text(a, R.id.brithday_text));
        assertEquals("13800000000", text(a, R.id.phone_text));
        assertEquals("是", text(a, R.id.auth_text));
    }
}
