/*
 * Declares the contract between PayActivity and the payment logic: intent parsing, starting a
 * channel, loading a pay page, relaying WX responses and results, back handling and release.
 */
package core.main;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;

public interface PayPresenter {

    Context getContext();

    void parseIntent(Intent data);

    void setWxApi(IWXAPI wxapi);

    void attachView(PayView view);

    void loadPayPage(String url, byte[] postData);

    void reportResult(short resultCode, String msg);

    void startPay();

    void handleWxResponse(Intent intent);

    void checkPendingResult();

    boolean handleBackPressed();

    void release();

}
