/*
 * Stand-in for Android-PickerView (com.bigkoo.pickerview): told the date and time the user
 * confirmed in a TimePickerView.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {

    void onTimeSelect(Date date, View v);
}
