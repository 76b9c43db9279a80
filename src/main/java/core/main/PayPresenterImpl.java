/*
 * Drives a payment for a PayView. parseIntent validates the launch intent, keeps its extras and
 * trade numbers, and looks up a PayChannel by the "channel" extra. startPay shows the layout and
 * posts a delayed message whose handler calls channel.startPay with this presenter and the extras.
 * Channels may then load a pay page in a PayWebView or report results, and every result reaches
 * view.setPayResult with the stored trade numbers. release cancels the pending start, releases the
 * channel and web view, and clears all references.
 */
package core.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import core.channel.ChannelRegistry;
import core.channel.PayChannel;

import java.lang.ref.WeakReference;

public class PayPresenterImpl implements PayPresenter {

    private PayView view;
    private Bundle payExtras;
    private String tradeNo;
    private String outTradeNo;
    private PayWebView payWebView;
    private IWXAPI wxApi;

    private boolean waitingResult = false;

    private PayChannel channel;

    /**
     * Attaches the trade numbers read in parseIntent; they are null when parsing failed or the
     * extras lacked them.
     */
    private void sendResult(short code, String message) {
        view.setPayResult(code, message, tradeNo, outTradeNo);
    }

    private WeakHandler startHandler = new WeakHandler(PayPresenterImpl.this);

    // Holds the presenter weakly so a pending start message does not leak it
    private static class WeakHandler extends Handler {

        WeakReference<PayPresenterImpl> presenterRef;

        WeakHandler(PayPresenterImpl presenter) {

            this.presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            PayPresenterImpl presenter = presenterRef.get();

            // A presenter that has already been collected drops the message instead of starting
            // the channel.
            if (presenter == null) {
                return;
            }

            // This id must match the one posted in startPay and removed in release.
            if (msg.what == 65535) {
                presenter.startSdk();
            }
        }
    }

    /**
     * Accepts only intents whose data URI has a non-empty scheme and contains "/pay?source=", and
     * that carry extras, since parseIntent reads the trade numbers and channel from those extras.
     */
    private boolean isValidPayIntent(Intent checkIntent) {

        return checkIntent != null &&
                checkIntent.getData() != null &&
                checkIntent.getData().getScheme() != null &&
                !checkIntent.getData().getScheme().isEmpty() &&
                checkIntent.getData().toString().contains("/pay?source=") &&
                checkIntent.getExtras() != null;
    }

    private void startSdk() {

        Log.v("paycore", "-----------> startSDK()");

        // Start pay sdk here
        channel.startPay(PayPresenterImpl.this, payExtras);
    }

    public PayPresenterImpl() {

    }

    @Override
    public Context getContext() {
        return view.getContext();
    }

    @Override
    public void parseIntent(Intent checkIntent) {

        if (!isValidPayIntent(checkIntent)) {
            // Reports code 4 with no trade numbers; payExtras stays null, which makes startPay
            // return at once.
            view.setPayResult((short) 4, "Plz QueryParam Pay Data !", null, null);
            return;
        }

        payExtras = checkIntent.getExtras();
        tradeNo = payExtras.getString("trade_no");
        outTradeNo = payExtras.getString("out_trade_no");

        String channelKey = payExtras.getString("channel");
        // If the registry yields null here, startPay reports code 3 instead of starting.
        channel = ChannelRegistry.getInstance().getChannel(channelKey);
    }

    @Override
    public void setWxApi(IWXAPI wxApi) {
        this.wxApi = wxApi;
    }

    @Override
    public void attachView(PayView yseView) {
        this.view = yseView;
    }

    private String payUrl;
    private byte[] payData;

    @Override
    public void loadPayPage(String url, byte[] postData) {

        payUrl = url;
        payData = postData;
        // Marks a page as open so checkPendingResult reports code 5 on the next resume.
        waitingResult = true;

        payWebView = new PayWebView(view.getContext());

        payWebView.setResultListener(new ResultListener() {

        });

        payWebView.loadData(url, postData);
    }

    @Override
    public void reportResult(short resultCode, String msg) {
        sendResult(resultCode, msg);
    }

    @Override
    public void startPay() {

        if (payExtras == null) {
            return;
        }

        if (channel == null) {
            sendResult((short) 3, "OOPS ! We Get An Error , QueryParam The Message Then You Want More Information : NULL CHANNEL ! You MUST Designated A Channel For Pay !");
            return;
        }

        view.initView();

        // Starts the channel 10 ms later through the handler rather than directly; release removes
        // this message if the Activity is destroyed first.
        startHandler.sendEmptyMessageDelayed(65535, 10);
    }

    @Override
    public void handleWxResponse(Intent intent) {

        // Reads the Activity's intent, which PayActivity.onNewIntent has already replaced with the
        // new one; wxApi must have been set through setWxApi before this runs.
        wxApi.handleIntent(((Activity) view.getContext()).getIntent(), new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq baseReq) {
            }

            @Override
            public void onResp(BaseResp baseResp) {

                Log.i("_wxapi_resp", "errCode --> " + baseResp.errCode);
                Log.i("_wxapi_resp", "errStr --> " + baseResp.errStr);

                int respType = baseResp.getType();

                // Only response type 5 is mapped from errCode: 0 gives code 0, -1 gives code 1,
                // and -2 or any other errCode gives code 2. Every other type reports code 5.
                if (respType == 5) {
                    Short code = (short) 2;
                    String message = "支付结束";
                    switch (baseResp.errCode) {
                        case 0:
                            code = (short) 0;
                            message = "支付成功";
                            break;
                        case -1:
                            code = (short) 1;
                            message = "支付错误：可能的原因：签名错误、未注册APPID、项目设置APPID不正确、注册的APPID与设置的不匹配、其他异常等";
                            break;
                        case -2:
                            code = (short) 2;
                            message = "支付取消";
                            break;
                    }

                    sendResult(code, "微信支付渠道消息 ： " + message);
                } else {
                    sendResult((short) 5, "出现了错误回调");
                }
            }
        });
    }

    @Override
    public void checkPendingResult() {

        // Reports only after loadPayPage has created a web view. waitingResult is cleared only in
        // release, so each resume after that sends code 5 again.
        if (payWebView == null) {
            return;
        }

        if (!waitingResult) {
            return;
        }

        sendResult((short) 5, "Plz QueryParam Result From Services Api !");
    }

    @Override
    public boolean handleBackPressed() {

        if (payWebView == null) {
            return false;
        }

        // Returns true only when the web view moved back, which stops PayActivity from finishing.
        if (payWebView.canGoBack()) {
            Log.v("paycore", "goBack");
            payWebView.goBack();
            return true;
        }

        return false;
    }

    @Override
    public void release() {

        // startHandler is null after a first release, and each member here is checked for null, so
        // release can run twice.
        if (startHandler != null) {
            startHandler.removeMessages(65535);
        }

        startHandler = null;
        waitingResult = false;
        view = null;
        payExtras = null;

        if (channel != null) {
            channel.release();
        }

        channel = null;

        if (payWebView != null) {
            payWebView.release();
        }

        payWebView = null;
        wxApi = null;
        payUrl = null;
        payData = null;
    }
}
