/*
 * ButterKnife binding for OrderHistoryActivity that looks up its tab layouts, containers, recycler
 * views and refresh layouts by ID and assigns them to the activity's fields. The one-argument
 * constructor searches the window's decor view, and the two-argument form searches any given root
 * view. findRequiredViewAsType throws if a view is missing or has the wrong type, so the layout
 * must contain every ID listed. unbind clears the fields and can run only once.
 */
package com.sylania.ui.seatactivity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.flyco.tablayout.CommonTabLayout;
import com.sylania.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class OrderHistoryActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity until unbind. Its null value marks the bindings as already cleared.
   */
  private OrderHistoryActivity target;

  public OrderHistoryActivity_ViewBinding(OrderHistoryActivity target) {
    // Uses the whole window's view tree as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  public OrderHistoryActivity_ViewBinding(OrderHistoryActivity target, View source) {
    this.target = target;

    // The string names the field in the error raised when a view is missing.
    target.order_commonTablayout = Utils.findRequiredViewAsType(source, R.id.order_commonTablayout, "field 'order_commonTablayout'", CommonTabLayout.class);
    target.order_view = Utils.findRequiredViewAsType(source, R.id.order_view, "field 'order_view'", RelativeLayout.class);
    target.pay_view = Utils.findRequiredViewAsType(source, R.id.pay_view, "field 'pay_view'", LinearLayout.class);
    target.payOrderRecyclerView = Utils.findRequiredViewAsType(source, R.id.pay_order_recyclerView, "field 'payOrderRecyclerView'", RecyclerView.class);
    target.paySmartRefreshLayout = Utils.findRequiredViewAsType(source, R.id.pay_smartRefreshLayout, "field 'paySmartRefreshLayout'", SmartRefreshLayout.class);
    target.payOrderCommonTablayout = Utils.findRequiredViewAsType(source, R.id.pay_order_commonTablayout, "field 'payOrderCommonTablayout'", CommonTabLayout.class);
    target.refundOrderCommonTablayout = Utils.findRequiredViewAsType(source, R.id.refund_order_commonTablayout, "field 'refundOrderCommonTablayout'", CommonTabLayout.class);
    target.refundOrderRecyclerView = Utils.findRequiredViewAsType(source, R.id.refund_order_recyclerView, "field 'refundOrderRecyclerView'", RecyclerView.class);
    target.refundSmartRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refund_smartRefreshLayout, "field 'refundSmartRefreshLayout'", SmartRefreshLayout.class);
    target.refundView = Utils.findRequiredViewAsType(source, R.id.refund_view, "field 'refundView'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    OrderHistoryActivity target = this.target;
    // A second unbind call fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so any later unbind hits the check
    // above.
    this.target = null;

    // Nulling each field releases the view references, so the activity no longer holds its views
    // after unbinding.
    target.order_commonTablayout = null;
    target.order_view = null;
    target.pay_view = null;
    target.payOrderRecyclerView = null;
    target.paySmartRefreshLayout = null;
    target.payOrderCommonTablayout = null;
    target.refundOrderCommonTablayout = null;
    target.refundOrderRecyclerView = null;
    target.refundSmartRefreshLayout = null;
    target.refundView = null;
  }
}
