/*
 * Tests real-name authentication with pictures drawn on the JVM by ImageIO and ZXing and handed to
 * the app through the camera.frame and gallery.picture system properties. The After method clears
 * both properties, so no picture leaks into the next test. face draws a fixed face, card lays a QR
 * code of the name and ID over it, and png writes either into the rule's temporary folder. In
 * these tests, flows run from NoAuthActivity to FaceLivenessExpActivity, which either completes
 * auth or forwards the face to SendCertActivity. Outcomes are read from AppData.userMessage and
 * from the server's auths and users sections.
 */
package com.sylania.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sylania.AppTest;
import com.sylania.R;
import com.sylania.data.AppData;
import com.sylania.data.UserMessage;
import com.sylania.ui.otheractivity.AuthMessageActivity;
import com.sylania.ui.otheractivity.SendCertActivity;
import com.sylania.ui.passauthactivity.FaceLivenessExpActivity;
import com.sylania.ui.passauthactivity.NoAuthActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;

import javax.imageio.ImageIO;

/** Jobs 2.6-2.9: real-name auth by record and liveness, by ID card and face, and the auth photo. */
public class RealNameAuthTest extends AppTest {

    /**
     * fill types NAME and CERT, assertAuthPassed expects them back, and record matches on CERT.
     */
    private static final String NAME = "李雷";
    private static final String CERT = "11010519491231002X";
    /**
     * Every picture is SIZE by SIZE pixels. QR is the QR block's side, so the block fills columns
     * and rows 180 to 319.
     */
    private static final int SIZE = 320;
    private static final int QR = 140;

    /**
     * JUnit creates and deletes this folder around each test. newFile fails on a name already
     * used, so each file name may appear only once per test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void allowCamera() {
        // Every test here starts in city 0 with camera access granted before any liveness screen
        // is built.
        chooseCity(0);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void clearPictures() {
        // The properties are JVM-wide, so they are cleared after each test whether it passed or
        // not.
        System.clearProperty("camera.frame");
        System.clearProperty("gallery.picture");
    }

    /** A face: a light oval with two dark eyes on a blue-grey ground. */
    private static int[] face() {
        int[] px = new int[SIZE * SIZE];
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                // The oval is centred at (160,144) with half-axes 100 and 130, and a pixel is
                // inside when dx²+dy² ≤ 1. For example, (160,270) gives dy≈0.97 and is inside,
                // while (270,144) gives dx=1.1 and is outside.
                double dx = (x - 160) / 100.0, dy = (y - 144) / 130.0;
                // Eyes are radius-14 discs at (115,120) and (205,120), and they win over the oval
                // in the choice below.
                boolean eye = Math.hypot(x - 115, y - 120) < 14 || Math.hypot(x - 205, y - 120) < 14;
                // Pixels are stored row-major at index y*SIZE+x.
                px[y * SIZE + x] = eye ? 0xff202020 : dx * dx + dy * dy <= 1 ? 0xfff0c8a0 : 0xff607d8b;
            }
        }
        return px;
    }

    private File png(String name, int[] px) throws IOException {
        BufferedImage picture = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
        // setRGB copies the whole array with a scan width of SIZE. TYPE_INT_RGB keeps no alpha, so
        // the 0xff prefixes have no effect.
        picture.setRGB(0, 0, SIZE, SIZE, px, 0, SIZE);
        File f = folder.newFile(name);
        ImageIO.write(picture, "png", f);
        return f;
    }

    /** The ID card: the holder's face with a QR code of the card's words over its lower right corner. */
    private File card(String name) throws Exception {
        // The name and ID go on two labelled lines, encoded as UTF-8 so the Chinese text survives.
        // Only the top-left QR by QR cells of the matrix are read below.
        BitMatrix qr = new QRCodeWriter().encode("姓名:" + name + "\n公民身份号码:" + CERT, BarcodeFormat.QR_CODE, QR, QR,
                Map.of(EncodeHintType.CHARACTER_SET, "UTF-8"));
        int[] px = face();
        for (int y = 0; y < QR; y++) {
            for (int x = 0; x < QR; x++) {
                // Each cell lands at row SIZE-QR+y and column SIZE-QR+x. For x=y=0 that is index
                // 180*320+180 = 57780, the block's top-left corner.
                px[(SIZE - QR + y) * SIZE + SIZE - QR + x] = qr.get(x, y) ? 0xff000000 : 0xffffffff;
            }
        }
        return png("card.png", px);
    }

    private static String base64(File f) throws IOException {
        // Standard Base64 with no line breaks, the same form the tests compare against photoData
        // and the saved photo.
        return Base64.getEncoder().encodeToString(Files.readAllBytes(f.toPath()));
    }

    private static void fill(NoAuthActivity auth) {
        ((EditText) auth.findViewById(R.id.name_edit)).setText(NAME);
        ((EditText) auth.findViewById(R.id.card_edit)).setText(CERT);
        // Only submits; callers must wait themselves for what the click starts.
        auth.findViewById(R.id.submit_Auth).performClick();
    }

    private JsonObject record(String from) {
        // Returns the first auths entry from the given source for CERT, or null. Callers chain
        // .get on the result, so a missing record fails with an exception, not an assertion.
        for (JsonElement e : server.section("auths")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("from").getAsString().equals(from) && r.get("cert").getAsString().equals(CERT)) {
                return r;
            }
        }
        return null;
    }

    private void assertAuthPassed() {
        assertEquals("1", AppData.userMessage.getAuth());
        assertEquals(NAME, AppData.userMessage.getName());
        // This reads the first server user, so it relies on the logged-in user being the first
        // entry.
        assertEquals(CERT, server.section("users").get(0).getAsJsonObject().get("cert").getAsString());
    }

    @Test
    public void wechatRecordAndLivenessPassAuth() throws Exception {
        File frame = png("face.png", face());
        JsonObject wechat = new JsonObject();
        wechat.addProperty("from", "wechat");
        wechat.addProperty("name", NAME);
        wechat.addProperty("cert", CERT);
        wechat.addProperty("photo", base64(frame));
        // A wechat auth record carrying the same picture as the later camera frame is seeded
        // before login.
        server.section("auths").add(wechat);
        UserMessage user = logIn();
        // Name, ID and auth are blanked so the flow starts from an unauthenticated user.
        user.setName("");
        user.setCert("");
        user.setAuth("0");
        NoAuthActivity auth = Robolectric.buildActivity(NoAuthActivity.class).setup().get();
        fill(auth);
        waitFor(() -> shadowOf(auth).peekNextStartedActivity() != null);
        // The frame is set only once submit has started the next activity, and that started intent
        // is replayed into the liveness screen.
        System.setProperty("camera.frame", frame.getPath());
        Robolectric.buildActivity(FaceLivenessExpActivity.class, shadowOf(auth).getNextStartedActivity()).setup();
        waitFor(auth::isFinishing);
        assertAuthPassed();
        // This path writes an app record with flag "1", unlike the "4" of the ID-card path.
        assertEquals("1", record("app").get("flag").getAsString());
    }

    @Test
    public void restartTakesTheFaceOnToTheIdCardStep() throws Exception {
        File frame = png("face.png", face());
        logIn();
        // With the restart extra, the face is expected not to finish auth but to be sent to
        // SendCertActivity as Base64, along with the typed name and ID and the user's phone.
        Intent restart = new Intent(app, NoAuthActivity.class).putExtra("message", "restart");
        NoAuthActivity auth = Robolectric.buildActivity(NoAuthActivity.class, restart).setup().get();
        fill(auth);
        System.setProperty("camera.frame", frame.getPath());
        FaceLivenessExpActivity live = Robolectric.buildActivity(FaceLivenessExpActivity.class,
                shadowOf(auth).getNextStartedActivity()).setup().get();
        Intent next = shadowOf(live).getNextStartedActivity();
        assertEquals(SendCertActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(base64(frame), next.getStringExtra("photoData"));
        assertEquals(NAME, next.getStringExtra("name"));
        assertEquals(CERT, next.getStringExtra("cert"));
        assertEquals("13800000000", next.getStringExtra("phone"));
    }

    /** The ID-card step with the user's face, after the auth screen, for a card made out to nameOnCard. */
    private SendCertActivity sendCard(String nameOnCard) throws Exception {
        logIn();
        // NoAuthActivity is built and left open so its static instance exists for the ID-card step
        // to finish, as idCardAndFaceMatchPassAuth checks.
        Robolectric.buildActivity(NoAuthActivity.class).setup();
        // The gallery property points at the card before the pick click, so the picked image is
        // the generated card.
        System.setProperty("gallery.picture", card(nameOnCard).getPath());
        Intent intent = new Intent(app, SendCertActivity.class).putExtra("photoData", base64(png("face.png", face())))
                .putExtra("cert", CERT).putExtra("name", NAME).putExtra("phone", "13800000000");
        SendCertActivity send = Robolectric.buildActivity(SendCertActivity.class, intent).setup().get();
        send.findViewById(R.id.select_cert).performClick();
        return send;
    }

    @Test
    public void idCardAndFaceMatchPassAuth() throws Exception {
        SendCertActivity send = sendCard(NAME);
        waitFor(send::isFinishing);
        assertTrue(NoAuthActivity.instance.isFinishing());
        assertAuthPassed();
        assertEquals("4", record("app").get("flag").getAsString());
    }

    @Test
    public void cardOfAnotherNameIsRefused() throws Exception {
        // The card names someone else, so a showing dialog with the mismatch text is polled for,
        // since it appears only after background work.
        SendCertActivity send = sendCard("韩梅梅");
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView message = d == null ? null : d.findViewById(android.R.id.message);
            return message != null && d.isShowing() && "证件号/姓名与输入不匹配".contentEquals(message.getText());
        });
        assertFalse(send.isFinishing());
        // The user keeps the ID it had at login; the typed CERT is not stored.
        assertEquals("330106199001010018", AppData.userMessage.getCert());
    }

    @Test
    public void authPhotoIsShown() throws Exception {
        // The auth photo is a 320-pixel PNG, so the decoded bitmap must be 320 wide, and a toast
        // reports the picture's size.
        logIn().setAuthPhoto(base64(png("face.png", face())));
        AuthMessageActivity shown = Robolectric.buildActivity(AuthMessageActivity.class).setup().get();
        Bitmap photo = ((BitmapDrawable) ((ImageView) shown.findViewById(R.id.auth_image)).getDrawable()).getBitmap();
        assertEquals(SIZE, photo.getWidth());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("认证图片大小:"));
    }
}
