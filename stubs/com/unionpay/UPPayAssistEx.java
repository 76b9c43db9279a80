/*
 * Stand-in for the UnionPay payment SDK (com.unionpay.UPPayAssistEx): a plain stand-in of a billing
 * service, not a payment. No UnionPay wallet app is on this machine: checkWalletInstalled asks
 * Android's PackageManager for the package "com.unionpay". startPay pays nothing: as a payment the
 * user could not make, it comes back to the calling activity's onActivityResult, on the main
 * thread after startPay returns, with pay_result "fail".
 */
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class UPPayAssistEx {

    private static final String WALLET_PACKAGE = "com.unionpay";
    private static final int PAY_REQUEST_CODE = 10;

    public static boolean checkWalletInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(WALLET_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Returns 0: the payment was handed on (and will come back unpaid). */
    public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
        if (!(context instanceof Activity)) {
            return 0;
        }
        final Activity activity = (Activity) context;
        final Intent result = new Intent();
        result.putExtra("pay_result", "fail");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method onActivityResult = Activity.class.getDeclaredMethod(
                            "onActivityResult", int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    onActivityResult.invoke(activity, PAY_REQUEST_CODE, Activity.RESULT_CANCELED, result);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("cannot return the payment result", e);
                }
            }
        });
        return 0;
    }
}
