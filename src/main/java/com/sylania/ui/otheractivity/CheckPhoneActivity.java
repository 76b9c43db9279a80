/*
 * Decides how the user goes on to LoginActivity. onCreate reads the device number once into
 * devicePhone; when one is found, the one-tap layout replaces the input layout and shows the
 * number masked. Every exit goes through gotoLogin, which passes a number in the "phone" extra and
 * closes this screen. The agreement checkbox only updates canLogin, and the typed number is
 * validated only by the login button.
 */
package com.sylania.ui.otheractivity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sylania.R;
import com.sylania.ui.BaseActivity;
import com.sylania.util.Contant;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * Login entry. One-tap login needs the carrier's SDK, which this build does not have: the screen
 * shows the device's own number where Android gives one, and the tap on it, like "change input",
 * goes on to LoginActivity with that number in the "phone" extra.
 */
public class CheckPhoneActivity extends BaseActivity {

    @BindView(R.id.phone_edit)
    EditText phoneEdit;
    @BindView(R.id.one_login)
    TextView oneLogin;
    @BindView(R.id.login_radio_btn)
    CheckBox loginRadioBtn;
    @BindView(R.id.login_text2)
    TextView loginText2;
    @BindView(R.id.one_rel)
    RelativeLayout oneRel;
    @BindView(R.id.login_rel)
    RelativeLayout loginRel;
    @BindView(R.id.change_input)
    TextView changeInput;
    @BindView(R.id.other_layout)
    LinearLayout otherLayout;
    @BindView(R.id.one_layout)
    LinearLayout oneLayout;
    @BindView(R.id.phone_type_text)
    TextView phone_type_text;
    @BindView(R.id.phone_text)
    TextView phoneText;
    @BindView(R.id.pri_phone_layout)
    LinearLayout priPhoneLayout;

    /** The device's own number, "" when Android gives none. */
    String devicePhone = "";
    /** Mirrors the agreement checkbox state, as on LoginActivity. */
    boolean canLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_phone);
        ButterKnife.bind(this);
        findViewById(R.id.cancleBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.toobar_title)).setText("登录");

        loginText2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CheckPhoneActivity.this, PrivacyActivity.class));
            }
        });
        loginRadioBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                canLogin = isChecked;
            }
        });

        devicePhone = readDevicePhone();
        // The one-tap layout is shown only when readDevicePhone returned a number; otherwise the
        // layout's defaults stay.
        if (devicePhone.length() > 0) {
            oneLayout.setVisibility(View.VISIBLE);
            otherLayout.setVisibility(View.GONE);
            // readDevicePhone gives 11 digits, so 13812345678 is shown as 138****5678.
            phoneText.setText(devicePhone.substring(0, 3) + "****" + devicePhone.substring(7));
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String operator = tm.getSimOperatorName();
            // Without an operator name, only "本机号码" is shown.
            phone_type_text.setText(TextUtils.isEmpty(operator) ? "本机号码" : operator + " 本机号码");
        }
        oneRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes devicePhone, which is "" when no number was read.
                gotoLogin(devicePhone);
            }
        });
        changeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The device number wins over the typed text; typed text is passed on without a
                // format check.
                gotoLogin(devicePhone.length() > 0 ? devicePhone : phoneEdit.getText().toString());
            }
        });
        loginRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneEdit.getText().toString();
                // Only this button checks the typed number's format.
                if (!Contant.isPhoneNumber(phone)) {
                    showToast("手机号格式不正确，请重新输入");
                    return;
                }
                gotoLogin(phone);
            }
        });
    }

    /** The SIM's number as 11 digits (a leading +86 dropped), or "" without one or leave to read it. */
    private String readDevicePhone() {
        // Returns "" only when both permissions are missing; either one is enough to try the read,
        // and a SecurityException still falls back to "".
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String number = tm == null ? null : tm.getLine1Number();
            if (number == null) {
                return "";
            }
            // Keeps digits only. For example, "+86 138-1234-5678" becomes "8613812345678", which
            // has 13 digits and starts with 86, so it becomes "13812345678".
            number = number.replaceAll("[^0-9]", "");
            if (number.startsWith("86") && number.length() == 13) {
                number = number.substring(2);
            }
            // Any result that Contant.isPhoneNumber rejects is replaced by "".
            return Contant.isPhoneNumber(number) ? number : "";
        } catch (SecurityException e) {
            return "";
        }
    }

    private void gotoLogin(String phone) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("phone", phone);
        startActivity(intent);
        // Closing this screen means back from LoginActivity does not return here.
        finish();
    }
}
