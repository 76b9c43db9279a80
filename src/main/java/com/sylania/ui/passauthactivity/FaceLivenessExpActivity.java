/*
 * Stand-in for the face-liveness SDK's capture screen: the SDK and a camera can't be had on this
 * machine. The "camera frame" is the picture file that the system property camera.frame names; it
 * is shown and handed Base64-encoded to the callback (authSuccess). Without a frame the capture
 * times out: TimeoutDialog offers to collect again or to return (authError). No liveness check is
 * made.
 */
package com.sylania.ui.passauthactivity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylania.R;
import com.sylania.ui.BaseActivity;
import com.sylania.ui.otheractivity.SendCertActivity;
import com.sylania.util.interfaces.BaiDuAuthResultInterface;
import com.sylania.view.TimeoutDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class FaceLivenessExpActivity extends BaseActivity {

    /** Names the picture file the stand-in camera gives. */
    static final String FRAME_PROPERTY = "camera.frame";

    private static BaiDuAuthResultInterface baiDuAuthResultInterface;

    TextView face_tip;
    ImageView face_image;
    TimeoutDialog timeoutDialog;

    /** The screen that starts this one sets where the result goes; each result is handed on once. */
    public static void setBaiDuAuthResultInterface(BaiDuAuthResultInterface resultInterface) {
        baiDuAuthResultInterface = resultInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_liveness);
        findViewById(R.id.cancleBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fail();
            }
        });
        ((TextView) findViewById(R.id.toobar_title)).setText("人脸采集");
        face_image = findViewById(R.id.face_image);
        face_tip = findViewById(R.id.face_tip);
        collect();
    }

    private void collect() {
        face_tip.setText("请正对屏幕");
        byte[] frame = readFrame();
        if (frame == null) {
            face_tip.setText("人脸采集超时");
            timeoutDialog = new TimeoutDialog(this, "人脸采集超时");
            timeoutDialog.setDialogListener(new TimeoutDialog.OnTimeoutDialogClickListener() {
                @Override
                public void onRecollect() {
                    timeoutDialog.dismiss();
                    collect();
                }

                @Override
                public void onReturn() {
                    timeoutDialog.dismiss();
                    fail();
                }
            });
            timeoutDialog.setCancelable(false);
            timeoutDialog.show();
            return;
        }
        face_tip.setText("采集成功");
        String image = Base64.encodeToString(frame, Base64.NO_WRAP);
        BaiDuAuthResultInterface resultInterface = baiDuAuthResultInterface;
        baiDuAuthResultInterface = null;
        if (resultInterface != null) {
            resultInterface.authSuccess(image);
        }
        if ("auth".equals(getIntent().getStringExtra("livefrom"))) {
            Intent intent = new Intent(this, SendCertActivity.class);
            intent.putExtra("photoData", image);
            intent.putExtra("cert", getIntent().getStringExtra("cardNumber"));
            intent.putExtra("name", getIntent().getStringExtra("nameText"));
            intent.putExtra("phone", getIntent().getStringExtra("phoneNumber"));
            startActivity(intent);
        }
        finish();
    }

    /** The frame's bytes, or null when there is no picture to be had. */
    private byte[] readFrame() {
        String path = System.getProperty(FRAME_PROPERTY);
        if (path == null || path.isEmpty() || !new File(path).isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            byte[] frame = out.toByteArray();
            Bitmap bitmap = BitmapFactory.decodeByteArray(frame, 0, frame.length);
            if (bitmap == null) {
                return null;
            }
            face_image.setImageBitmap(bitmap);
            return frame;
        } catch (Exception e) {
            return null;
        }
    }

    private void fail() {
        BaiDuAuthResultInterface resultInterface = baiDuAuthResultInterface;
        baiDuAuthResultInterface = null;
        if (resultInterface != null) {
            resultInterface.authError();
        }
        finish();
    }
}
