/*
 * Tests the pattern lock set up from HandManagerActivity and checked by HandActivity and
 * YZHandActivity, with the pattern and its on flag kept in preferences. Tests seed preferences
 * through lockWith, take the intent a screen just started (hand also checks its from purpose), get
 * through liveness with a camera frame from Draw, and draw patterns with Draw.pattern. A pattern
 * is stored as its cells joined by hyphens, so OLD {0, 1, 2, 5} becomes "0-1-2-5", and the flag is
 * "1" when on and "0" when off. reset clears the camera property and the AppData flags so that no
 * test leaks them into the next one.
 */
package com.sylania.hand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Switch;

import com.sylania.AppTest;
import com.sylania.R;
import com.sylania.data.AppData;
import com.sylania.ui.hand.HandActivity;
import com.sylania.ui.hand.HandManagerActivity;
import com.sylania.ui.hand.YZHandActivity;
import com.sylania.ui.passauthactivity.FaceLivenessExpActivity;
import com.sylania.util.PerferenceUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 9.1-9.5: the pattern lock, kept on the phone. */
public class HandTest extends AppTest {

    /**
     * Cells are numbered 0 to 8 row by row on the 3x3 grid; NEW differs from OLD in its cells and
     * length.
     */
    private static final int[] OLD = {0, 1, 2, 5};
    private static final int[] NEW = {6, 3, 0, 1, 2};

    @After
    public void reset() {
        System.clearProperty("camera.frame");
        AppData.setIsBefore(false);
        AppData.setChangePwd(false);
    }

    /**
     * Writes the stored pattern and its on flag directly, as if a pattern had been set earlier.
     */
    private void lockWith(String hand, String on) {
        PerferenceUtil.set(app, PerferenceUtil.KEY_HAND, hand);
        PerferenceUtil.set(app, PerferenceUtil.KEY_HAS_HAND, on);
    }

    private String pref(String key) {
        return PerferenceUtil.get(app, key);
    }

    private HandManagerActivity manager() {
        return Robolectric.buildActivity(HandManagerActivity.class).setup().get();
    }

    /** The pattern screen that from started, with its purpose checked. */
    private HandActivity hand(Activity from, String purpose) {
        // Consumes the intent that from started, so each call reads the next started screen only
        // once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(purpose, intent.getStringExtra("from"));
        return Robolectric.buildActivity(HandActivity.class, intent).setup().get();
    }

    /** Passes the liveness screen that from started. */
    private void liveness(Activity from) throws Exception {
        // The camera frame must be set before the liveness screen is built, since that screen
        // reads it during setup.
        Draw.cameraFrame();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(FaceLivenessExpActivity.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(FaceLivenessExpActivity.class, intent).setup();
    }

    private static void draw(Activity a, int... cells) {
        Draw.pattern(a.findViewById(R.id.pattern_lock_view), cells);
    }

    @Test
    public void firstSwitchOnPassesLivenessThenSetsThePattern() throws Exception {
        HandManagerActivity m = manager();
        m.findViewById(R.id.switch_hand).performClick();
        liveness(m);
        HandActivity h = hand(m, "set_hand");
        // A new pattern is drawn twice: the first draw records it and the second confirms it.
        draw(h, OLD);
        draw(h, OLD);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("0-1-2-5", pref(PerferenceUtil.KEY_HAND));
        assertEquals("1", pref(PerferenceUtil.KEY_HAS_HAND));
        assertTrue(h.isFinishing());
    }

    @Test
    public void switchOffThenOnAgainChecksThePattern() {
        lockWith("0-1-2-5", "1");
        HandManagerActivity m = manager();
        Switch sw = m.findViewById(R.id.switch_hand);
        assertTrue(sw.isChecked());
        // Switching off needs the stored pattern; after it the flag is "0" while the pattern
        // itself stays stored.
        sw.performClick();
        draw(hand(m, "close_hand"), OLD);
        assertEquals("0", pref(PerferenceUtil.KEY_HAS_HAND));
        // Switching on again is checked against the pattern still stored, not set anew.
        sw.performClick();
        HandActivity h = hand(m, "open_hand");
        draw(h, OLD);
        assertEquals("验证通过", ShadowToast.getTextOfLatestToast());
        assertEquals("1", pref(PerferenceUtil.KEY_HAS_HAND));
    }

    @Test
    public void changeTakesTheOldPatternThenTheNewOneTwice() {
        lockWith("0-1-2-5", "1");
        HandManagerActivity m = manager();
        m.findViewById(R.id.change_hand).performClick();
        HandActivity h = hand(m, "change_hand");
        // Change mode takes the old pattern once, then the new one twice.
        draw(h, OLD);
        draw(h, NEW);
        draw(h, NEW);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("6-3-0-1-2", pref(PerferenceUtil.KEY_HAND));
    }

    @Test
    public void forgottenPatternIsReplacedAfterLiveness() throws Exception {
        lockWith("0-1-2-5", "1");
        HandManagerActivity m = manager();
        m.findViewById(R.id.forget_hand).performClick();
        liveness(m);
        HandActivity h = hand(m, "forget_hand");
        // After liveness the old pattern is not asked for; the new one is drawn twice.
        draw(h, NEW);
        draw(h, NEW);
        assertEquals("6-3-0-1-2", pref(PerferenceUtil.KEY_HAND));
    }

    @Test
    public void checkModeTakesOnlyTheStoredPattern() {
        lockWith("0-1-2-5", "1");
        Intent intent = new Intent(app, HandActivity.class).putExtra("from", "yz_hand");
        HandActivity h = Robolectric.buildActivity(HandActivity.class, intent).setup().get();
        // Check mode never records a pattern: NEW drawn twice is refused each time and the screen
        // stays open.
        draw(h, NEW);
        draw(h, NEW);
        assertEquals("手势绘制错误，请重新绘制", ShadowToast.getTextOfLatestToast());
        assertFalse(h.isFinishing());
        draw(h, OLD);
        assertEquals("验证通过", ShadowToast.getTextOfLatestToast());
        assertTrue(h.isFinishing());
    }

    @Test
    public void returningToTheForegroundAsksForThePattern() {
        lockWith("0-1-2-5", "1");
        ActivityController<HandManagerActivity> c = Robolectric.buildActivity(HandManagerActivity.class).setup();
        // Stopping and restarting the screen brings the app back to the foreground, which starts
        // YZHandActivity from the application.
        c.pause().stop();
        c.start();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(YZHandActivity.class.getName(), intent.getComponent().getClassName());
        YZHandActivity y = Robolectric.buildActivity(YZHandActivity.class, intent).setup().get();
        // Back is consumed, returning true without finishing, so the check cannot be skipped.
        assertTrue(y.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(y.isFinishing());
        draw(y, OLD);
        assertTrue(y.isFinishing());
        // A correct pattern finishes the screen and sets AppData.changePwd.
        assertTrue(AppData.changePwd);
    }

    @Test
    public void wrongPatternIsRefused() {
        lockWith("0-1-2-5", "1");
        YZHandActivity y = Robolectric.buildActivity(YZHandActivity.class).setup().get();
        // Differs from the stored 0-1-2-5 only in its last cell, and is still refused.
        draw(y, 0, 1, 2, 4);
        assertEquals("手势绘制错误，请重新绘制", ShadowToast.getTextOfLatestToast());
        assertFalse(y.isFinishing());
        assertFalse(AppData.changePwd);
    }
}
