package core.main;

import android.content.Context;

/**
 * The screen side of one payment: PayActivity implements it and PayPresenterImpl drives it.
 */
public interface PayView {

    Context getContext();

    /**
     * Sets the screen's content; called once a channel has been found.
     */
    void initView();

    /**
     * Ends the payment with its outcome code, message and trade numbers.
     */
    void setPayResult(short code, String msg, String tradeNo, String outTradeNo);
}
