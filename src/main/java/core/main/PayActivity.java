/*
 * Hosts a payment flow as an Activity that acts as the view for a PayPresenterImpl. onCreate marks
 * the result as cancelled, then attaches the presenter, lets it parse the launch intent and starts
 * payment. The presenter reports back through setPayResult, which packs the result and leaves
 * through onBackPressed. Back presses are offered to the presenter first, so its web view can step
 * back before the Activity finishes.
 */
package core.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import haimenghaimengproduct.com.ysepaycore.R;

public class PayActivity extends Activity implements PayView {

    private PayPresenter presenter;

    /**
     * Null until setPayResult runs; whether it is set decides between RESULT_OK and
     * RESULT_CANCELED when leaving.
     */
    private Bundle resultBundle;

    @Override
    public Context getContext() {
        return PayActivity.this;
    }

    @Override
    public void initView() {
        setContentView(R.layout.layout_yspay_core_pay_activity);
    }

    @Override
    public void setPayResult(short code, String msg, String tradeNo, String outTradeNo) {

        resultBundle = new Bundle();
        resultBundle.putShort("code", code);
        resultBundle.putString("message", msg);
        resultBundle.putString("orderId", tradeNo);
        resultBundle.putString("outOrderId", outTradeNo);

        // Finishing goes through the back path; if the presenter's web view can still go back,
        // this only navigates it and the bundle waits for a later back press.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {

        if (!presenter.handleBackPressed()) {

            Intent data = new Intent();

            if (resultBundle != null) {
                data.putExtras(resultBundle);
            }

            // Without a result bundle the cancelled default stays; the extras are then absent.
            setResult(resultBundle != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);

            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setResult(Activity.RESULT_CANCELED);
        presenter = new PayPresenterImpl();
        presenter.attachView(PayActivity.this);
        presenter.parseIntent(getIntent());
        presenter.startPay();
    }

    @Override
    protected void onDestroy() {

        if (presenter != null) {
            presenter.release();
        }

        presenter = null;
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent must come first: handleWxResponse reads the Activity's current
        // intent, not its argument.
        setIntent(intent);
        presenter.handleWxResponse(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.checkPendingResult();
    }
}
