package core.channel;

import android.os.Bundle;
import android.text.TextUtils;

import core.main.PayPresenter;

import java.nio.charset.StandardCharsets;

/**
 * Opens the payment page named by the extras in the pay screen: extra "url", posted with extra
 * "post_data" (form text) when present.
 */
class WebPayChannel implements PayChannel {

    @Override
    public void startPay(PayPresenter presenter, Bundle extras) {

        String url = extras.getString("url");

        if (TextUtils.isEmpty(url)) {
            presenter.reportResult((short) 4, "Plz QueryParam Pay Data !");
            return;
        }

        String postData = extras.getString("post_data");
        presenter.loadPayPage(url, postData == null ? null : postData.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void release() {
    }
}
