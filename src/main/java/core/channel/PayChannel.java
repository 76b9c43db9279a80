package core.channel;

import android.os.Bundle;

import core.main.PayPresenter;

/**
 * One way to pay. The presenter starts it with the launching intent's extras; it hands its
 * outcome back through the presenter (a page to load, the WeChat api, or a result code).
 */
public interface PayChannel {

    void startPay(PayPresenter presenter, Bundle extras);

    void release();
}
