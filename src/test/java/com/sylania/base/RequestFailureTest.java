/*
 * Logs in, stops the server, then opens the message screen so that its first request fails. The
 * test keeps the progress dialog that screen shows, waits for the failure toast and checks that
 * the dialog has closed.
 */
package com.sylania.base;

import static org.junit.Assert.assertFalse;

import android.app.Dialog;

import com.sylania.AppTest;
import com.sylania.ui.messageactivity.MessageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A request that fails reaches BaseActivity.onError: the progress dialog goes and a toast tells. */
public class RequestFailureTest extends AppTest {

    @Test
    public void failedRequestHidesTheDialogAndToasts() {
        chooseCity(0);
        logIn();
        server.stop();
        Robolectric.buildActivity(MessageActivity.class).setup();
        // Taken right after setup, while the request is still pending, so this is the dialog that
        // the failure must close.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("网络请求失败"));
        assertFalse(progress.isShowing());
    }
}
