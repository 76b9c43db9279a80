/*
 * Gives the main screen's tab fragments a shared toolkit: a lazily built modal progress dialog,
 * toasts, one-button dialogs, and request helpers that each build a URL and a request id and pass
 * them to HttpUtil through send, with this fragment as the listener. Replies reach onFinish, which
 * does nothing here, so a tab that sends requests overrides it and tells replies apart by the ids
 * used in send (108, 130, 105, and 25 to 29 for the network steps). onError logs the failure,
 * closes the progress dialog and shows a toast. Work meant for the main thread is posted as an
 * empty message with a code to httpHandler and handled in an overridden dealDataInMainThread.
 */
package com.sylania.fragment;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.sylania.data.AppData;
import com.sylania.util.HttpUtil;
import com.sylania.util.LogUtil;
import com.sylania.util.SystemUtil;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the main screen's tabs: the booking AES key, the progress dialog, toasts and dialogs,
 * and the requests the tabs send (same URLs and ids as BaseActivity where both have the request).
 * Replies come back on the main thread to onFinish / onError with the request id.
 */
public class BaseFragment extends Fragment implements HttpUtil.HttpListener {

    /**
     * Booking / netbar channel.
     */
    public byte[] BYTE_KEY2 = "syla_book_key_02".getBytes(StandardCharsets.UTF_8);
    /**
     * The key and IV strings are each 16 ASCII characters, so 16 bytes, which is the AES block
     * size that an IV must match exactly.
     */
    public byte[] BYTE_IV2 = "syla_book_iv__02".getBytes(StandardCharsets.UTF_8);

    /**
     * Hands each message's what to dealDataInMainThread on the main thread.
     */
    public Handler httpHandler = new Handler(Looper.getMainLooper()) {
        // Only msg.what is used, so arg1, arg2, obj and any bundle on the message are ignored and
        // a sender can pass only an int code.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dealDataInMainThread(msg.what);
        }
    };

    /**
     * Built on the first showAlert and reused afterwards; alertText is the label inside it and
     * stays null until that first call.
     */
    private AlertDialog alertDialog;
    private TextView alertText;

    /**
     * Closing the dialog first keeps a showing progress dialog from staying on the activity's
     * window after this tab is gone.
     */
    @Override
    public void onDestroy() {
        hideAlert();
        super.onDestroy();
    }

    /**
     * Empty hook that subclasses override to act on the codes posted to httpHandler.
     */
    public void dealDataInMainThread(int what) {
    }

    /**
     * Empty here, so any reply whose id the tab does not switch on in its own override is dropped.
     */
    @Override
    public void onFinish(String response, int id, boolean isSuccess) {
    }

    @Override
    public void onError(int id, Exception e) {
        // The empty-string concatenation turns a null exception message into the text null instead
        // of passing a null.
        LogUtil.e("请求失败(type:" + id + ")", "" + e.getMessage());
        // The progress dialog opened for the failed request is closed before the toast, so it does
        // not keep spinning.
        hideAlert();
        showToast("网络请求失败(type:" + id + "):" + e.getMessage());
    }

    /**
     * Modal progress dialog with the given text; a second call while it shows only changes the
     * text.
     */
    public void showAlert(String msg) {
        // A detached fragment has no activity to build or show the dialog with, so the call does
        // nothing.
        if (getActivity() == null) {
            return;
        }
        if (alertDialog == null) {
            // Converts 20 dp to pixels; for example, a density of 2.0 gives 40 px of padding.
            int padding = (int) (20 * getResources().getDisplayMetrics().density);
            LinearLayout layout = new LinearLayout(getActivity());
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            layout.setPadding(padding, padding, padding, padding);
            layout.addView(new ProgressBar(getActivity()));
            alertText = new TextView(getActivity());
            alertText.setPadding(padding, 0, 0, 0);
            layout.addView(alertText);
            alertDialog = new AlertDialog.Builder(getActivity()).setView(layout).create();
            // Only taps outside are blocked; the back key can still cancel it because cancelable
            // keeps its default.
            alertDialog.setCanceledOnTouchOutside(false);
        }
        alertText.setText(msg);
        // No show while the host activity is finishing; an already showing dialog only gets its
        // text changed above.
        if (!alertDialog.isShowing() && !getActivity().isFinishing()) {
            alertDialog.show();
        }
    }

    public void hideAlert() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    public void showToast(String msg) {
        // Without an attached activity there is no context for the toast, so the message is
        // dropped.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    public void showDialogX(String msg, DialogInterface.OnClickListener onClickListener) {
        // Unlike showAlert and showToast, this does not check getActivity, so call it only while
        // the fragment is attached.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(msg);
        builder.setPositiveButton("确定", onClickListener);
        builder.create().show();
    }

    /**
     * Single exit for this fragment's requests; the id given here is the one that comes back in
     * onFinish or onError.
     */
    private void send(String method, String url, int id, Map<String, String> params) {
        new HttpUtil(method, url, id, params, this).sendCommand();
    }

    /**
     * 附近场所列表（info = BYTE_KEY2 加密的 {latitude, longitude, type "1", pagesize, pageindex}）
     */
    public void getNearNetbar(String info) {
        // info is appended to the query string here without escaping.
        send("get", AppData.getBookingUrl() + "/netbar/list?info=" + info, 108, null);
    }

    /**
     * 我的权益卡
     */
    public void memberEquityCard(String citycode, String muid) {
        Map<String, String> params = new HashMap<>();
        params.put("citycode", citycode);
        params.put("muid", muid);
        send("get", AppData.getBookingUrl() + "/equity/member/card", 130, params);
    }

    /**
     * 修改用户信息（info = userKey 加密）
     */
    public void changeUserMessage(String info, String userid) {
        Map<String, String> params = new HashMap<>();
        params.put("info", info);
        params.put("userid", userid);
        send("post", AppData.getBookingUrl() + "/user/update", 105, params);
    }

    /*------------------------------ 一键上网 ------------------------------*/

    /**
     * 从网关获取场所信息
     */
    public void getPlace(String gatewayIp) {
        // Asks the local gateway at the given address on port 2060, not the booking server; the
        // reply comes back with id 25.
        send("get", "http://" + gatewayIp + ":2060/wifidog/place", 25, null);
    }

    /**
     * 获取认证服务器地址和短信号码
     */
    public void getServceDetail() {
        // Reads AppData.chooseCity, so a city must be chosen before this is called or this line
        // throws.
        send("get", "http://" + AppData.chooseCity.getApp_hostip() + "/appauth/api/v2/service/" + AppData.getNetCityCode(), 27, null);
    }

    /**
     * 获取开关状态信息
     */
    public void getSwitchCard() {
        // The path is the net city code followed by the unit code, both read from AppData at call
        // time; the reply comes back with id 28.
        send("get", "http://" + AppData.getServceIP() + "/appauth/api/v2/unitparam/" + AppData.getNetCityCode()
                + "/" + AppData.getUnitcode(), 28, null);
    }

    /**
     * 获取验证key
     */
    public void getKEY() {
        // The key is requested for the device MAC that SystemUtil.getNewMac returns; the reply
        // comes back with id 29.
        send("get", "http://" + AppData.getServceIP() + "/appauth/api/v2/key/" + SystemUtil.getNewMac(), 29, null);
    }

    /**
     * 申请上网
     */
    public void getNet() {
        // Sent to the gateway at AppData.getNetIP on port 2060 with the device MAC; the network
        // steps use ids 25 to 29, which an overriding onFinish must tell apart.
        send("get", "http://" + AppData.getNetIP() + ":2060/wifidog/applynet?mac=" + SystemUtil.getNewMac(), 26, null);
    }
}
