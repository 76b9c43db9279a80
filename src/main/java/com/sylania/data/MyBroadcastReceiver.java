/*
 * Logs every broadcast it is given: onReceive builds one message with the intent's action and its
 * intent-scheme URI and writes it at debug level through LogUtil under this receiver's tag. It
 * does nothing else with the intent.
 */
package com.sylania.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sylania.util.LogUtil;

public class MyBroadcastReceiver extends BroadcastReceiver {
private static final String TAG = "MyBroadcastReceiver";
@Override
        public void onReceive(Context context, Intent intent) {
        StringBuilder sb = new StringBuilder();
        sb.append("Action: " + intent.getAction() + "\n");
        // URI_INTENT_SCHEME turns the whole intent, including its extras, into one "intent:"
        // string.
        sb.append("URI: " + intent.toUri(Intent.URI_INTENT_SCHEME).toString() + "\n");
        String log = sb.toString();
        LogUtil.d(TAG, log);
        }
}
