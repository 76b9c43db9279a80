/*
 * Tests the message list and detail screens for a user logged in to city 0, using the server's
 * messages section. The list is expected to put unread messages first, show a badge on them, and
 * keep the message key in the saved user JSON. Refresh and load-more are triggered through
 * SmartRefreshLayout and advanced with stepUntil, which runs the main looper one task at a time
 * and compares the ListView's count with its adapter's after each task. Pausing and resuming the
 * activity reloads the list, which is how the tests see read state and paging reset.
 */
package com.sylania.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sylania.AppTest;
import com.sylania.R;
import com.sylania.data.AppData;
import com.sylania.ui.messageactivity.MessageActivity;
import com.sylania.ui.messageactivity.MessageDetailActivity;
import com.sylania.util.PerferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Jobs 8.1-8.2: the user's messages, under the key derived from the phone and muid. */
public class MessageTest extends AppTest {

    @Before
    public void logInToCity() {
        chooseCity(0);
        logIn();
    }

    private static String row(ListView list, int i, int id) {
        // Builds a fresh row from the adapter instead of reading an on-screen child, so it works
        // whether or not the list has laid out.
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
    }

    private static int badge(ListView list, int i) {
        return list.getAdapter().getView(i, null, list).findViewById(R.id.message_state).getVisibility();
    }

    /**
     * Runs the main looper one task at a time until {@code done} holds, checking after each task
     * that the list has been told of every row its adapter holds (or a layout would crash).
     */
    private static void stepUntil(ListView list, BooleanSupplier done) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The loop has a 20-second limit. When the looper is idle it sleeps 10 ms and checks
        // again, since the awaited result has not been posted yet.
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            if (looper.isIdle()) {
                Thread.sleep(10);
            } else {
                looper.runOneTask();
                // A mismatch means the adapter changed without the list being told.
                assertEquals(list.getAdapter().getCount(), list.getCount());
            }
        }
    }

    @Test
    public void listShowsUnreadThenReadMessagesAndRefreshesAndLoadsMore() throws InterruptedException {
        ActivityController<MessageActivity> c = Robolectric.buildActivity(MessageActivity.class).setup();
        MessageActivity a = c.get();
        ListView list = a.findViewById(R.id.messageList);
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("充值到账通知", row(list, 0, R.id.messageTitle));
        assertEquals("2024-05-01 10:00:00", row(list, 1, R.id.messageTime));
        assertEquals("预订成功", row(list, 2, R.id.messageTitle));
        // Row 1 is expected to carry a visible unread badge and row 2 none.
        assertEquals(View.VISIBLE, badge(list, 1));
        assertEquals(View.INVISIBLE, badge(list, 2));
        assertTrue(PerferenceUtil.get(app, PerferenceUtil.KEY_USERDATA).contains(AppData.userMessage.getMessageKey()));

        // Ten more read messages: two pulls to refresh, then 加载更多 adds the read page 2, and
        // coming back from a message lists the unread ones and read page 1 again, with 加载更多
        // open once more.
        for (int i = 0; i < 10; i++) {
            // Copies of the third server message with mids 9100 to 9109 bring the section to
            // thirteen messages.
            JsonObject m = server.section("messages").get(2).getAsJsonObject().deepCopy();
            m.addProperty("mid", "910" + i);
            server.section("messages").add(m);
        }
        SmartRefreshLayout refresh = a.findViewById(R.id.SmartRefreshLayout);
        for (int i = 0; i < 2; i++) {
            assertTrue(refresh.autoRefresh());
            layOut(list, 800);
            stepUntil(list, () -> !refresh.isRefreshing());
            // Twelve rows after each refresh shows that a refresh reloads the first page instead
            // of appending to it.
            assertEquals(12, list.getAdapter().getCount());
        }
        assertTrue(refresh.autoLoadMore());
        stepUntil(list, () -> !refresh.isLoading());
        // Load-more adds the one remaining message to reach 13.
        assertEquals(13, list.getAdapter().getCount());
        // Pause then resume reloads back to the first page of 12, and load-more must still work
        // afterwards.
        c.pause().resume();
        waitFor(() -> list.getAdapter().getCount() == 12);
        assertEquals("充值到账通知", row(list, 0, R.id.messageTitle));
        assertTrue(refresh.autoLoadMore());
        stepUntil(list, () -> !refresh.isLoading());
        assertEquals(13, list.getAdapter().getCount());
    }

    @Test
    public void detailShowsTheTextAndMarksTheMessageRead() {
        ActivityController<MessageActivity> c = Robolectric.buildActivity(MessageActivity.class).setup();
        ListView list = c.get().findViewById(R.id.messageList);
        waitFor(() -> list.getAdapter().getCount() == 3);
        // Position 1 is clicked with a null view, and the intent it starts is replayed into
        // MessageDetailActivity.
        list.performItemClick(null, 1, 1);
        MessageDetailActivity d = Robolectric.buildActivity(MessageDetailActivity.class,
                shadowOf(c.get()).getNextStartedActivity()).setup().get();
        TextView text = d.findViewById(R.id.text);
        waitFor(() -> text.getText().length() > 0);
        assertEquals("实名认证后即可预订座位、扫码上机。", text.getText().toString());
        // After coming back, row 1's badge must be hidden, which shows that opening the message
        // marked it read.
        c.pause().resume();
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("欢迎使用网吧助手", row(list, 1, R.id.messageTitle));
        assertEquals(View.INVISIBLE, badge(list, 1));
    }
}
