/*
 * Tests the game page. The activity is expected to load its gameUrl extra into a WebView, and when
 * its WebViewClient is asked for a game's APK link, to intercept it, show a popup with the game's
 * name and description, download the file into files/apk and start an install intent. The test
 * calls shouldOverrideUrlLoading itself instead of loading the link. A second call for the same
 * link, with the file already on disk, must start an install for the same URI.
 */
package com.sylania.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sylania.AppTest;
import com.sylania.R;
import com.sylania.ui.GameDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

/** Job 12.5's game side: the game page, an APK link, the game's popup, the download and install. */
public class GameDetailTest extends AppTest {

    @Test
    public void apkLinkShowsTheGameDownloadsAndInstalls() {
        // The game comes from the server's first games entry, and its url, name, des and size
        // fields drive every check below.
        JsonObject game = server.section("games").get(0).getAsJsonObject();
        String page = "http://netbar.example.com/game/index.html";
        Intent start = new Intent(app, GameDetailActivity.class).putExtra("gameUrl", page).putExtra("gameName", "游戏");
        GameDetailActivity a = Robolectric.buildActivity(GameDetailActivity.class, start).setup().get();
        WebView web = a.findViewById(R.id.gameWebView);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());

        // true means the WebView does not load the link itself.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, game.get("url").getAsString()));
        // The popup is expected once the activity's handler has message 332 queued. Advancing two
        // seconds of main-looper time lets that message run.
        waitFor(() -> a.httpHandler.hasMessages(332));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals(game.get("name").getAsString(), ((TextView) popup.findViewById(R.id.game_name)).getText().toString());
        assertEquals(game.get("des").getAsString(), ((TextView) popup.findViewById(R.id.game_detail_text)).getText().toString());
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // Progress must read 100% by the time install starts, and the file on disk must match the
        // game's size field.
        assertEquals("100%", ((TextView) popup.findViewById(R.id.progress_text)).getText().toString());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(game.get("size").getAsLong(), new File(app.getFilesDir(), "apk/starfield.apk").length());

        // Once downloaded, the link installs the APK at once.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, game.get("url").getAsString());
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // Both installs point at the same file URI.
        assertEquals(install.getData(), shadowOf(app).getNextStartedActivity().getData());
    }
}
