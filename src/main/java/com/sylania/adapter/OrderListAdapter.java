/*
 * Binds OrderModel rows from a list owned by the caller into views inflated from resourceID,
 * turning the status code into a name with stateText and putting labels before the order number
 * and time. Rows are reused when the list passes a convertView, but their views are looked up by
 * id on each bind and not cached. The cancel button only reports the row's position; removing or
 * cancelling the order is left to the listener.
 */
package com.sylania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.sylania.R;
import com.sylania.data.model.booking.OrderModel;

import java.util.List;

/**
 * 订座订单列表适配器: netbar, state, order number, time, money and a cancel button that
 * reports its row to the delete listener.
 */
public class OrderListAdapter extends BaseAdapter {

    public interface onItemDeleteListener {
        void onDeleteClick(int position);
    }

    private final Context context;
    private final int resourceID;
    private final List<OrderModel> orderModelList;
    /**
     * Null until setOnItemDeleteClickListener is called; cancel taps are ignored while it is null.
     */
    private onItemDeleteListener onItemDeleteListener;

    public OrderListAdapter(Context context, int resourceID, List<OrderModel> orderModelList) {
        this.context = context;
        this.resourceID = resourceID;
        this.orderModelList = orderModelList;
    }

    public void setOnItemDeleteClickListener(onItemDeleteListener listener) {
        this.onItemDeleteListener = listener;
    }

    @Override
    public int getCount() {
        return orderModelList.size();
    }

    @Override
    public Object getItem(int position) {
        return orderModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so it doesn't stay with an order when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is refilled as it is; only a missing row is inflated, without being
        // attached to the parent.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(resourceID, parent, false);
        }
        OrderModel model = orderModelList.get(position);
        ((TextView) convertView.findViewById(R.id.order_icafe_text)).setText(model.getIcafeName());
        ((TextView) convertView.findViewById(R.id.order_state_text)).setText(stateText(model.getState()));
        ((TextView) convertView.findViewById(R.id.order_number_text)).setText("订单号: " + model.getOrderNumber());
        ((TextView) convertView.findViewById(R.id.order_time_text)).setText("下单时间: " + model.getOrderTime());
        ((TextView) convertView.findViewById(R.id.order_money_text)).setText(model.getOrderMoney());
        Button cancel = convertView.findViewById(R.id.order_cancel_btn);
        // A new listener on each bind captures this bind's position, so a recycled button never
        // reports the row it showed before.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemDeleteListener != null) {
                    onItemDeleteListener.onDeleteClick(position);
                }
            }
        });
        return convertView;
    }

    /** The status names of the order history's status filter (5 is a cancelled order). */
    private static String stateText(String state) {
        // String.valueOf turns null into "null", which matches no case, so a missing state falls
        // to the default instead of throwing in the switch.
        switch (String.valueOf(state)) {
            case "0": return "已下单";
            case "1": return "已接单";
            case "2": return "被拒绝";
            case "3": return "接单超时";
            case "4": return "已结算";
            case "5": return "已撤销";
            case "6": return "等待接单";
            case "99": return "下单失败";
            // An unknown code leaves the status text empty.
            default: return "";
        }
    }
}
