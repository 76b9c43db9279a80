package com.sylania.ui.scanactivity;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * 扫码上机的取景页，NetbarDetailActivity 通过 IntentIntegrator 打开，结果按 IntentIntegrator 的格式返回
 */
public class NewScanQRCodeActivity extends CaptureActivity {
}
