/*
 * Binds the phone_image view of a NetbarDetailActivity from the given root view, or the activity's
 * decor view, and clears it on unbind.
 */
package com.sylania.ui;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sylania.R;

public class NetbarDetailActivity_ViewBinding implements Unbinder {
  private NetbarDetailActivity target;

  public NetbarDetailActivity_ViewBinding(NetbarDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public NetbarDetailActivity_ViewBinding(NetbarDetailActivity target, View source) {
    this.target = target;

    target.phone_image = Utils.findRequiredViewAsType(source, R.id.phone_image, "field 'phone_image'", ImageView.class);
  }

  @Override
  public void unbind() {
    NetbarDetailActivity target = this.target;
    // A second unbind finds target already null and throws, so unbind may run only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.phone_image = null;
  }
}
