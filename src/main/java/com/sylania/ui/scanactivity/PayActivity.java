package com.sylania.ui.scanactivity;

import com.sylania.ui.BaseActivity;

/**
 * 扫码上机的上机费支付（icafe、scankey）
 */
public class PayActivity extends BaseActivity {
}
