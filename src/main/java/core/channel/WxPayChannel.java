package core.channel;

import android.os.Bundle;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import core.main.PayPresenter;

/**
 * Pays in the WeChat app with the prepay data in the extras. WeChat's answer comes back to the
 * pay screen as a new intent, which the presenter reads with the api handed to it here.
 */
class WxPayChannel implements PayChannel {

    private IWXAPI wxApi;

    @Override
    public void startPay(PayPresenter presenter, Bundle extras) {

        PayReq req = new PayReq();
        req.appId = extras.getString("appid");
        req.partnerId = extras.getString("partnerid");
        req.prepayId = extras.getString("prepayid");
        req.packageValue = extras.getString("package");
        req.nonceStr = extras.getString("noncestr");
        req.timeStamp = extras.getString("timestamp");
        req.sign = extras.getString("sign");

        wxApi = WXAPIFactory.createWXAPI(presenter.getContext(), req.appId);
        wxApi.registerApp(req.appId);
        presenter.setWxApi(wxApi);

        // sendReq fails when the data is incomplete or WeChat is missing or too old.
        if (!wxApi.sendReq(req)) {
            presenter.reportResult((short) 1, "微信支付渠道消息 ： 无法调起微信支付");
        }
    }

    @Override
    public void release() {

        if (wxApi != null) {
            wxApi.detach();
        }

        wxApi = null;
    }
}
