/*
 * Shows the app version and three entries: a privacy page, an update check, and a customer-service
 * dialog whose positive button opens the phone dialer. The update entry asks UpgradeUtil whether a
 * newer release exists and, if so, offers to download it; otherwise it reports that the app is
 * current. aboutAlert is the shared two-button dialog used for the contact details.
 */
package com.sylania.ui.otheractivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.sylania.R;
import com.sylania.data.AppData;
import com.sylania.ui.BaseActivity;
import com.sylania.util.UpgradeUtil;

public class AboutActivity extends BaseActivity {

    TextView about_version_text;
    RelativeLayout privacy,customer_service,update;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initView();
    }

    public void initView(){
        ImageView cancleBtn = findViewById(R.id.cancleBtn);
        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {finish(); }
        });
        TextView mCenter = findViewById(R.id.toobar_title);
        mCenter.setText("关于");

        about_version_text = findViewById(R.id.about_version_text);
        // The label text comes from AppData.getVerName, so it reflects the installed build.
        about_version_text.setText("Version:"+AppData.getVerName(this));

        privacy = findViewById(R.id.privacy);
        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutActivity.this, PrivacyActivity.class);
                startActivity(intent);

            }
        });
        update = findViewById(R.id.update);
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The version shown and the download URL both come from AppData.versonData, not
                // from the boolean that checkUpdate returns.
                if (UpgradeUtil.getInstance(AboutActivity.this).checkUpdate()){
                    new AlertDialog.Builder(AboutActivity.this)
                            .setTitle("更新提示：")
                            .setMessage("检测到新版本：" + AppData.versonData.getVersion() + ",是否更新？")
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The download is started through the same UpgradeUtil
                                    // instance used for the check; the toast only confirms the
                                    // start, not completion.
                                    UpgradeUtil.getInstance(AboutActivity.this).downloadApk(AppData.versonData.getDownloadurl());
                                    Toast.makeText(AboutActivity.this,"正在下载最新版本...",Toast.LENGTH_SHORT).show();
                                }
                            }).create().show();
                }else {
                    showDialogX("当前已经是最新版本", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                }

            }
        });
        customer_service = findViewById(R.id.customer_service);
        customer_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aboutAlert("联系邮箱：support@mail.example\n"
                        +"联系电话：000-00000000", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_DIAL fills in the dialer without placing the call, so no call
                        // permission is needed.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:000-00000000"));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
            }
        });
    }

    /**
     * Builds a dialog around the given message: the negative button only closes it, while the
     * positive button runs the caller's listener. The title and button labels are fixed, so it
     * suits only the contact dialog.
     */
    public void aboutAlert(String string, DialogInterface.OnClickListener onClickListener){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("联系客服");
        builder.setMessage(string);
        builder.setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setPositiveButton("拨号", onClickListener);

        builder.create().show();
    }
}
