/*
 * Binds twelve views from the phone-check layout into CheckPhoneActivity's fields and releases
 * them again. A constructor looks up each view by id and fails with an exception naming the field
 * if the view is absent or of the wrong type. unbind nulls the same fields.
 */
package com.sylania.ui.otheractivity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sylania.R;

public class CheckPhoneActivity_ViewBinding implements Unbinder {
  private CheckPhoneActivity target;

  public CheckPhoneActivity_ViewBinding(CheckPhoneActivity target) {
    // Uses the window's decor view as the search root, so the layout must already be set when this
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  public CheckPhoneActivity_ViewBinding(CheckPhoneActivity target, View source) {
    this.target = target;

    target.phoneEdit = Utils.findRequiredViewAsType(source, R.id.phone_edit, "field 'phoneEdit'", EditText.class);
    target.oneLogin = Utils.findRequiredViewAsType(source, R.id.one_login, "field 'oneLogin'", TextView.class);
    target.loginRadioBtn = Utils.findRequiredViewAsType(source, R.id.login_radio_btn, "field 'loginRadioBtn'", CheckBox.class);
    target.loginText2 = Utils.findRequiredViewAsType(source, R.id.login_text2, "field 'loginText2'", TextView.class);
    target.oneRel = Utils.findRequiredViewAsType(source, R.id.one_rel, "field 'oneRel'", RelativeLayout.class);
    target.loginRel = Utils.findRequiredViewAsType(source, R.id.login_rel, "field 'loginRel'", RelativeLayout.class);
    target.changeInput = Utils.findRequiredViewAsType(source, R.id.change_input, "field 'changeInput'", TextView.class);
    target.otherLayout = Utils.findRequiredViewAsType(source, R.id.other_layout, "field 'otherLayout'", LinearLayout.class);
    target.oneLayout = Utils.findRequiredViewAsType(source, R.id.one_layout, "field 'oneLayout'", LinearLayout.class);
    target.phone_type_text = Utils.findRequiredViewAsType(source, R.id.phone_type_text, "field 'phone_type_text'", TextView.class);
    target.phoneText = Utils.findRequiredViewAsType(source, R.id.phone_text, "field 'phoneText'", TextView.class);
    target.priPhoneLayout = Utils.findRequiredViewAsType(source, R.id.pri_phone_layout, "field 'priPhoneLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    CheckPhoneActivity target = this.target;
    // target is cleared before the fields, so a second unbind call throws instead of silently
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the activity from holding on to its views after unbinding.
    target.phoneEdit = null;
    target.oneLogin = null;
    target.loginRadioBtn = null;
    target.loginText2 = null;
    target.oneRel = null;
    target.loginRel = null;
    target.changeInput = null;
    target.otherLayout = null;
    target.oneLayout = null;
    target.phone_type_text = null;
    target.phoneText = null;
    target.priPhoneLayout = null;
  }
}
