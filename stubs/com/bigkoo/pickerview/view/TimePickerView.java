/*
 * Stand-in for Android-PickerView (com.bigkoo.pickerview) TimePickerView: a dialog with one number
 * wheel for each field the builder enabled (year, month, day, hour, minute, second), starting at
 * the current time. Confirm ("确定") tells the listener the chosen date, then closes; cancel
 * ("取消") just closes. Fields not shown keep today's date, and a time of 0.
 */
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView {

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final String[] UNITS = {"年", "月", "日", "时", "分", "秒"};

    private final Context context;
    private final boolean[] type;
    private final OnTimeSelectListener listener;

    public TimePickerView(Context context, boolean[] type, OnTimeSelectListener listener) {
        this.context = context;
        this.type = type;
        this.listener = listener;
    }

    public void show() {
        final Calendar start = Calendar.getInstance();
        final NumberPicker[] wheels = new NumberPicker[FIELDS.length];
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        for (int i = 0; i < FIELDS.length; i++) {
            if (i >= type.length || !type[i]) {
                continue;
            }
            NumberPicker wheel = new NumberPicker(context);
            int value = start.get(FIELDS[i]);
            if (FIELDS[i] == Calendar.YEAR) {
                wheel.setMinValue(1900);
                wheel.setMaxValue(2100);
            } else if (FIELDS[i] == Calendar.MONTH) {
                wheel.setMinValue(1);
                wheel.setMaxValue(12);
                value++;
            } else if (FIELDS[i] == Calendar.DAY_OF_MONTH) {
                wheel.setMinValue(1);
                wheel.setMaxValue(31);
            } else {
                wheel.setMinValue(0);
                wheel.setMaxValue(FIELDS[i] == Calendar.HOUR_OF_DAY ? 23 : 59);
            }
            wheel.setValue(value);
            wheels[i] = wheel;
            row.addView(wheel);
            TextView unit = new TextView(context);
            unit.setText(UNITS[i]);
            row.addView(unit);
        }
        // This stub shows a centred AlertDialog, where Android-PickerView by default slides the
        // picker up from the bottom of the screen.
        new AlertDialog.Builder(context)
                .setView(row)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Calendar chosen = (Calendar) start.clone();
                        chosen.set(Calendar.MILLISECOND, 0);
                        chosen.set(Calendar.DAY_OF_MONTH, 1);
                        int day = start.get(Calendar.DAY_OF_MONTH);
                        for (int i = 0; i < FIELDS.length; i++) {
                            if (wheels[i] != null) {
                                int value = wheels[i].getValue();
                                if (FIELDS[i] == Calendar.DAY_OF_MONTH) {
                                    day = value;
                                } else {
                                    chosen.set(FIELDS[i], FIELDS[i] == Calendar.MONTH ? value - 1 : value);
                                }
                            } else if (i >= 3) {
                                chosen.set(FIELDS[i], 0);
                            }
                        }
                        // A day past the month's end (31 in April) becomes its last day.
                        chosen.set(Calendar.DAY_OF_MONTH, Math.min(day, chosen.getActualMaximum(Calendar.DAY_OF_MONTH)));
                        listener.onTimeSelect(chosen.getTime(), ((AlertDialog) dialog).getButton(which));
                    }
                })
                .show();
    }
}
