/*
 * Binds a pay-amount list in which every entry except the last is a PayTextModel preset shown as a
 * TextView, and the last position is an EditText for a custom amount. Typing parses the text into
 * AppData's custom pay value. After 500 ms with no further change, mHandler resets every preset's
 * state to "0", sends 510 to the caller's handler and redraws the list. Clearing the box sets the
 * stored amount back to 0 and, after the same delay, sends only 510.
 */
package com.sylania.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.sylania.R;
import com.sylania.data.AppData;
import com.sylania.data.model.pay.PayTextModel;

import java.util.List;

/**
 * Edit支付金额输入设置 数据list的补充和适配
 */
public class PayMoneyAdapter extends BaseAdapter {
    /**
     * Only indices below size() - 1 are ever read and cast to PayTextModel; the last entry just
     * reserves the position of the amount box.
     */
    private List listData;
    private Context context;
    /**
     * The caller's handler gets an empty message with what 510 each time a typed amount settles or
     * the box is cleared.
     */
    private Handler handler;
    /**
     * Both codes travel only between the two runnables and mHandler below.
     */
    int EDIT_OK = 1200;
    int EDIT_OK2 = 1201;

    /**
     * @param context  上下文
     * @param listData 修改类型的list
     * @param handler  消息传递hanlder
     */
    public PayMoneyAdapter(Context context, List listData, Handler handler) {
        this.listData = listData;
        this.context = context;
        this.handler = handler;
    }

    //handle消息处理
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (EDIT_OK == msg.what) {
                // The bound excludes the last index, so only presets are reset; with 4 entries,
                // indices 0 to 2 get state "0" and getView then draws them disabled.
                for (int i = 0; i < listData.size() - 1; i++) {
                    ((PayTextModel) listData.get(i)).setState("0");
                }
                handler.sendEmptyMessage(510);
                notifyDataSetChanged();
                Log.d("handleMessage() returned:", "输入完成 ");
            } else if (msg.what == EDIT_OK2) {
                handler.sendEmptyMessage(510);
            }
        }
    };
    //mhandler传递的消息
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Posted with a delay from onTextChanged, so EDIT_OK arrives 500 ms after the last
            // keystroke.
            mHandler.sendEmptyMessage(EDIT_OK);
        }
    };
    //mhandler传递的消息
    private Runnable mRunnable2 = new Runnable() {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(EDIT_OK2);
        }
    };

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    // Presets and the amount box are two kinds of row, so a recycled row is only handed back to
    // a row of its own kind.
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // With 4 entries, positions 0 to 2 are type 0 (preset) and position 3 is type 1 (amount
        // box).
        return position < listData.size() - 1 ? 0 : 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (position < listData.size() - 1) {
            ViewHodler viewHodler;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text_view, parent, false);
                viewHodler = new ViewHodler();
                viewHodler.textView = convertView.findViewById(R.id.pay_money_text);
                convertView.setTag(viewHodler);
            } else {
                viewHodler = (ViewHodler) convertView.getTag();
            }
            PayTextModel payTextModel = (PayTextModel) listData.get(position);
            viewHodler.textView.setText(payTextModel.getText());
            // Only state "1" enables the preset; "0", which the reset in mHandler writes, or any
            // other value disables it.
            if (payTextModel.getState().equals("1")) {
                viewHodler.textView.setEnabled(true);
            } else {
                viewHodler.textView.setEnabled(false);
            }
        } else {
            ViewHodler viewHodler;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_edit_view, parent, false);
                viewHodler = new ViewHodler();
                viewHodler.editText = convertView.findViewById(R.id.pay_money_edit);
                convertView.setTag(viewHodler);
            } else {
                viewHodler = (ViewHodler) convertView.getTag();
            }
            // The box is emptied only while the stored amount is 0; that setText("") fires
            // onTextChanged with empty text, but the stored 0 makes the else branch do nothing.
            if (AppData.getCoustomPay() == 0) {
                viewHodler.editText.setText("");
            }
            viewHodler.editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (!TextUtils.isEmpty(s)) {
                        // "" + s turns the CharSequence into a String; parseInt throws
                        // NumberFormatException for text that is not a decimal int, such as digits
                        // beyond Integer.MAX_VALUE.
                        AppData.setCoustomPay(Integer.parseInt("" + s));
                        // Removing the pending runnable before posting restarts the 500 ms wait,
                        // so typing "1", "2", "3" quickly stores 1, 12, then 123 but triggers
                        // EDIT_OK only once.
                        mHandler.removeCallbacks(mRunnable);
                        mHandler.postDelayed(mRunnable, 500);
                    } else {
                        // Comparing with 0 means a second empty callback after the amount is
                        // already 0 schedules nothing.
                        if (AppData.getCoustomPay() != 0) {
                            AppData.setCoustomPay(0);
                            mHandler.postDelayed(mRunnable2, 500);
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
        return convertView;
    }

    /**
     * Preset rows fill only textView and the amount row only editText, matching the two view
     * types.
     */
    class ViewHodler {
        TextView textView;
        EditText editText;

    }

}
