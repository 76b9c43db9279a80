/*
 * Drives the netbar detail screen through a QR scan and follows the screen it opens next: the face
 * check, the scan-fee pay page or the SN code page. Another test decodes the member card's QR
 * code. Each scan flow goes through scan, which builds the detail screen, taps the first grid item
 * and hands a scan result back. It then goes through next, which waits for the screen started for
 * a result and pops it. The detail controller is kept in a field so a test can pause and resume it
 * once the child screen is done. Tests then check toasts, AppData and the JSON sections of the
 * server the base class provides.
 */
package com.sylania.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.client.android.Intents;
import com.sylania.AppTest;
import com.sylania.R;
import com.sylania.data.AppData;
import com.sylania.ui.CardQRActivity;
import com.sylania.ui.NetbarDetailActivity;
import com.sylania.ui.otheractivity.SNActivity;
import com.sylania.ui.passauthactivity.FaceLivenessExpActivity;
import com.sylania.ui.scanactivity.NewScanQRCodeActivity;
import com.sylania.ui.scanactivity.PayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import netbarserver.ScanPart;

/** Scanning a PC's QR code to log in there, the scan fee, the SN code and the card QR (jobs 11.1-11.3). */
public class ScanTest extends AppTest {

    /**
     * Controller of the detail screen from the latest scan call. Tests pause and resume it after
     * the face check or payment so the screen runs its resume step, then wait for the login toast.
     */
    private ActivityController<NetbarDetailActivity> detail;

    /**
     * Every test starts with city 0 chosen and a user logged in. The scan order, screen bitmap,
     * pay-success and live-scan-return values in AppData are reset so no earlier test's scan or
     * payment state leaks into this one.
     */
    @Before
    public void setUp() {
        chooseCity(0);
        logIn();
        AppData.setScan_order("");
        AppData.setScreenBitmap("");
        AppData.setPaySuccess(false);
        AppData.setLiveScanReturn(false);
    }

    /**
     * Clears the camera frame path after each test, so only the test that sets it has one.
     */
    @After
    public void noCamera() {
        System.clearProperty("camera.frame");
    }

    @Test
    public void scanLogsInAfterFaceCheck() throws Exception {
        // An 8 by 8 all-black PNG (a new BufferedImage starts with zero pixels) is written to a
        // temp file deleted when the JVM exits. Its path goes into camera.frame, which noCamera
        // clears afterwards.
        File frame = File.createTempFile("frame", ".png");
        frame.deleteOnExit();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", frame);
        System.setProperty("camera.frame", frame.getPath());
        // Netbar 1002 with PC C01: this scan leads to the face check rather than to payment.
        NetbarDetailActivity screen = scan("1002", ScanPart.qrText(server, "1002", "C01"));
        Intent face = next(screen);
        assertEquals(FaceLivenessExpActivity.class.getName(), face.getComponent().getClassName());
        // Setting up the face screen and then pausing and resuming the detail screen imitates the
        // user coming back from the check.
        Robolectric.buildActivity(FaceLivenessExpActivity.class, face).setup();
        detail.pause().resume();
        // Success shows as a toast naming the netbar and PC C01.
        waitFor(() -> "上机成功：云端电竞馆 C01 号电脑".equals(ShadowToast.getTextOfLatestToast()));
        // The first seat of the second netbar in the server data must now carry the logged-in
        // user's cert.
        JsonObject seat = server.section("netbars").get(1).getAsJsonObject().getAsJsonArray("seats").get(0).getAsJsonObject();
        assertEquals(AppData.userMessage.getCert(), seat.get("login_cert").getAsString());
        // The login is also reported: a statistics record with func 44 and result 1 must arrive.
        waitFor(() -> server.statistics().stream().anyMatch(r -> "44".equals(r.get("func").getAsString())
                && "1".equals(r.get("result").getAsString())));
    }

    @Test
    public void scanFeeStaysUnpaidUntilPaidThenLogsIn() throws Exception {
        // Netbar 1001 with PC A01: this scan opens the pay page for the fee first.
        NetbarDetailActivity screen = scan("1001", ScanPart.qrText(server, "1001", "A01"));
        Intent payIntent = next(screen);
        assertEquals(PayActivity.class.getName(), payIntent.getComponent().getClassName());
        assertEquals("1001", payIntent.getStringExtra("icafe"));
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, payIntent).setup().get();
        TextView fee = pay.findViewById(R.id.scan_fee_text);
        TextView result = pay.findViewById(R.id.scan_pay_result);
        // The fee text fills in later, so the test waits for any text before checking it is 2.00.
        waitFor(() -> fee.length() > 0);
        assertEquals("上机费：2.00元", fee.getText().toString());

        // Coming back from the cashier before the trade is paid: the page says payment is not
        // done, stays open and leaves isPaySuccess false.
        shadowOf(pay).receiveResult(cashier(pay), Activity.RESULT_CANCELED, null);
        waitFor(() -> "支付未完成".contentEquals(result.getText()));
        assertFalse(pay.isFinishing());
        assertFalse(AppData.isPaySuccess());

        // Second attempt: the trade at index 1 is marked TRADE_SUCCESS and the cashier again
        // returns RESULT_CANCELED, yet the page finishes. So the page goes by the trade's status
        // on the server, not by the result code.
        Intent cashier = cashier(pay);
        JsonElement trade = server.section("trades").get(1);
        trade.getAsJsonObject().addProperty("trade_status", "TRADE_SUCCESS"); // the buyer pays: test code only
        shadowOf(pay).receiveResult(cashier, Activity.RESULT_CANCELED, null);
        waitFor(pay::isFinishing);
        // The trade's out_trade_no becomes the saved scan order, and the same number must appear
        // as sn of the newest pay order.
        String sn = trade.getAsJsonObject().get("out_trade_no").getAsString();
        assertEquals(sn, AppData.getScan_order());
        detail.pause().resume();
        waitFor(() -> "上机成功：星海网咖 A01 号电脑".equals(ShadowToast.getTextOfLatestToast()));
        // The newest pay order holds that sn with tradetype 5; its payresult turns 1 only later,
        // so it is polled rather than checked once.
        JsonObject order = server.section("payOrders").get(server.section("payOrders").size() - 1).getAsJsonObject();
        assertEquals(sn, order.get("sn").getAsString());
        assertEquals(5, order.get("tradetype").getAsInt());
        waitFor(() -> order.get("payresult").getAsInt() == 1);
    }

    @Test
    public void directConnectShowsSnCodeForFiveMinutes() {
        // With city 1 chosen, netbar 2001's scan goes to the SN code page instead of payment or
        // the face check.
        chooseCity(1);
        NetbarDetailActivity screen = scan("2001", ScanPart.qrText(server, "2001", "D01"));
        Intent snIntent = next(screen);
        assertEquals(SNActivity.class.getName(), snIntent.getComponent().getClassName());
        // The code shown must be the first entry of the server's sncodes.
        String sn = server.section("sncodes").get(0).getAsJsonObject().get("sn").getAsString();
        SNActivity a = Robolectric.buildActivity(SNActivity.class, snIntent).setup().get();
        TextView time = a.findViewById(R.id.time_text);
        assertEquals(sn, ((TextView) a.findViewById(R.id.sn_Number)).getText().toString());
        // One second after opening, the five-minute countdown reads 300 - 1 = 299 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("299秒", time.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(305)); // each tick waits for the frame too
        // After 1 + 305 = 306 s in all, past the 300 s, the code reads as expired.
        assertEquals("已失效", time.getText().toString());
    }

    @Test
    public void unreadableQrTextSendsNothing() {
        // A text that is not a PC code: the dialog is closed, no screen opens and no scan reaches
        // the server, so the scans section stays empty.
        NetbarDetailActivity screen = scan("1001", "bm90IGEgcGMgY29kZQ==");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(server.section("scans").isEmpty());
    }

    @Test
    public void scanOfSilentPcTimesOut() {
        // PC V01 never answers the scan key check. The clock moves 2 s at each look until the
        // timeout toast shows, and no dialog is left up.
        scan("1002", ScanPart.qrText(server, "1002", "V01"));
        waitFor(idling(Duration.ofSeconds(2), () -> "验证scankey超时...".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cardQrCodeHoldsTheMembersCert() throws Exception {
        // Reads the card screen's QR bitmap pixel by pixel, binarises it with ZXing and decodes
        // it; the text must be exactly the member's cert.
        CardQRActivity a = Robolectric.buildActivity(CardQRActivity.class).setup().get();
        Bitmap qr = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.vocher2_imageView)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        assertEquals(AppData.userMessage.getCert(), new QRCodeReader().decode(image).getText());
    }

    /** Opens netbar icafe's detail, taps 扫码上机 and returns text as the camera's scan. */
    private NetbarDetailActivity scan(String icafe, String text) {
        // The netbarMessage extra is this JSON, with only icafe set and an empty name.
        JsonObject row = new JsonObject();
        row.addProperty("icafe", icafe);
        row.addProperty("name", "");
        detail = Robolectric.buildActivity(NetbarDetailActivity.class,
                new Intent(app, NetbarDetailActivity.class).putExtra("netbarMessage", row.toString())).setup();
        NetbarDetailActivity screen = detail.get();
        // Waits until the latest dialog has closed, so the grid is not tapped while one is up.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        ((GridView) screen.findViewById(R.id.netbar_detail_gridView)).performItemClick(null, 0, 0);
        // Tapping the first grid item must open NewScanQRCodeActivity. That request is answered
        // with RESULT_OK and the ZXing result text and QR_CODE format extras, as a real capture
        // returns them.
        Intent capture = next(screen);
        assertEquals(NewScanQRCodeActivity.class.getName(), capture.getComponent().getClassName());
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, text).putExtra(Intents.Scan.RESULT_FORMAT, "QR_CODE"));
        // Returns with the scan already handed back; checking what the screen does with it is left
        // to the caller.
        return screen;
    }

    /** Taps the pay button; the cashier page it opens. */
    private Intent cashier(PayActivity pay) {
        pay.findViewById(R.id.scan_pay_btn).performClick();
        return next(pay);
    }

    /** The next screen a starts (the face check starts after half a second). */
    private Intent next(Activity a) {
        // Moves the clock 500 ms at each look, so a start delayed by half a second is seen within
        // a look or two.
        waitFor(idling(Duration.ofMillis(500), () -> shadowOf(a).peekNextStartedActivityForResult() != null));
        // Robolectric records a start for result in both its plain list and its for-result list;
        // popping the plain one too keeps the two lists in step for later calls.
        shadowOf(a).getNextStartedActivity();
        // The intent of that start, which receiveResult needs later to answer it.
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    /** done, with the clock moved on by step at each look. */
    private static BooleanSupplier idling(Duration step, BooleanSupplier done) {
        // Each time the supplier is asked, the main looper first moves on by step so delayed posts
        // run. With 2 s steps, five looks cover 10 s.
        return () -> {
            shadowOf(Looper.getMainLooper()).idleFor(step);
            return done.getAsBoolean();
        };
    }
}
