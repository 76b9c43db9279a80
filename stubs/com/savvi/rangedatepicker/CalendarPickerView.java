/*
 * Stand-in for the range date picker (com.savvi.rangedatepicker) CalendarPickerView: a calendar
 * grid, a week a row, of the days from minDate (included) to maxDate (excluded). In RANGE mode the
 * first tap picks the start and a tap on a later day the end, which selects every day between;
 * a tap on an earlier day, or after a whole range, starts again. In SINGLE mode a tap picks one day.
 */
package com.savvi.rangedatepicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarPickerView extends GridView {

    public enum SelectionMode {
        SINGLE,
        RANGE
    }

    private final List<Date> selectedDates = new ArrayList<>();
    private final DayAdapter adapter = new DayAdapter();
    private SelectionMode mode = SelectionMode.SINGLE;
    /** Midnight of the first day shown (the Sunday on or before minDate). */
    private Calendar firstCell;
    /** Midnight of minDate: the first day that can be picked. */
    private Date minDay;
    /** Days (taken at midnight) before this can be picked. */
    private Date maxDay;
    private int cellCount;

    public CalendarPickerView(Context context) {
        this(context, null);
    }

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(7);
        setAdapter(adapter);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectDate(dayAt(position));
            }
        });
    }

    public FluentInitializer init(Date minDate, Date maxDate) {
        minDay = midnight(minDate).getTime();
        maxDay = maxDate;
        firstCell = midnight(minDate);
        firstCell.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - firstCell.get(Calendar.DAY_OF_WEEK));
        int days = 0;
        Calendar day = (Calendar) firstCell.clone();
        while (day.getTime().before(maxDay)) {
            day.add(Calendar.DAY_OF_MONTH, 1);
            days++;
        }
        cellCount = (days + 6) / 7 * 7;
        selectedDates.clear();
        adapter.notifyDataSetChanged();
        return new FluentInitializer();
    }

    public List<Date> getSelectedDates() {
        return new ArrayList<>(selectedDates);
    }

    /** Taps the given day; false (and nothing changes) when it is outside the calendar. */
    public boolean selectDate(Date date) {
        if (minDay == null) {
            return false;
        }
        Calendar day = midnight(date);
        if (day.getTime().before(minDay) || !day.getTime().before(maxDay)) {
            return false;
        }
        if (mode == SelectionMode.RANGE && selectedDates.size() == 1 && day.getTime().after(selectedDates.get(0))) {
            Calendar next = midnight(selectedDates.get(0));
            while (next.before(day)) {
                next.add(Calendar.DAY_OF_MONTH, 1);
                selectedDates.add(next.getTime());
            }
        } else {
            selectedDates.clear();
            selectedDates.add(day.getTime());
        }
        adapter.notifyDataSetChanged();
        return true;
    }

    private Date dayAt(int position) {
        Calendar day = (Calendar) firstCell.clone();
        day.add(Calendar.DAY_OF_MONTH, position);
        return day.getTime();
    }

    private static Calendar midnight(Date date) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    public class FluentInitializer {

        public FluentInitializer inMode(SelectionMode selectionMode) {
            mode = selectionMode;
            selectedDates.clear();
            adapter.notifyDataSetChanged();
            return this;
        }
    }

    private class DayAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return cellCount;
        }

        @Override
        public Object getItem(int position) {
            return dayAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            Date day = dayAt(position);
            return !day.before(minDay) && day.before(maxDay);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
            int pad = (int) (10 * getResources().getDisplayMetrics().density);
            cell.setPadding(0, pad, 0, pad);
            cell.setGravity(Gravity.CENTER);
            Date day = dayAt(position);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(day);
            int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            cell.setText(dayOfMonth == 1 || position == 0
                    ? (calendar.get(Calendar.MONTH) + 1) + "/" + dayOfMonth : String.valueOf(dayOfMonth));
            boolean selected = selectedDates.contains(day);
            cell.setBackgroundColor(selected ? Color.rgb(0x00, 0xBB, 0xFF) : Color.TRANSPARENT);
            cell.setTextColor(selected ? Color.WHITE : isEnabled(position) ? Color.BLACK : Color.LTGRAY);
            return cell;
        }
    }
}
