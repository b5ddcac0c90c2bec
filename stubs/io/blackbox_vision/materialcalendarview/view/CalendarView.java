package io.blackbox_vision.materialcalendarview.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Stand-in for the material calendar view: one month as a grid of days, with "<" and ">" to move
 * between months (each move is told to the month listener with the new month's first day), and the
 * dates marked as selected shown highlighted.
 */
public class CalendarView extends LinearLayout {

    public interface OnMonthChangeListener {
        void onMonthChange(Date monthDate);
    }

    private final Calendar month = Calendar.getInstance();
    private final Set<String> marked = new HashSet<String>();
    private final SimpleDateFormat dayKey = new SimpleDateFormat("yyyyMMdd", Locale.US);
    private final TextView title;
    private final GridLayout days;
    private OnMonthChangeListener listener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout header = new LinearLayout(context);
        Button previous = new Button(context);
        previous.setText("<");
        previous.setOnClickListener(v -> moveMonth(-1));
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        Button next = new Button(context);
        next.setText(">");
        next.setOnClickListener(v -> moveMonth(1));
        header.addView(previous);
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(next);
        addView(header);
        days = new GridLayout(context);
        days.setColumnCount(7);
        addView(days);
        update(month);
    }

    /** Shows the month of the given date. */
    public void update(Calendar calendar) {
        month.setTime(calendar.getTime());
        month.set(Calendar.DAY_OF_MONTH, 1);
        draw();
    }

    public void markDateAsSelected(Date date) {
        marked.add(dayKey.format(date));
        draw();
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        this.listener = listener;
    }

    private void moveMonth(int by) {
        month.add(Calendar.MONTH, by);
        draw();
        if (listener != null) {
            listener.onMonthChange(month.getTime());
        }
    }

    private void draw() {
        title.setText(new SimpleDateFormat("MMMM yyyy", Locale.US).format(month.getTime()));
        days.removeAllViews();
        Calendar day = (Calendar) month.clone();
        for (int blank = 1; blank < day.get(Calendar.DAY_OF_WEEK); blank++) {
            days.addView(new TextView(getContext()));
        }
        for (int d = 1; d <= month.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
            day.set(Calendar.DAY_OF_MONTH, d);
            TextView cell = new TextView(getContext());
            cell.setText(String.valueOf(d));
            cell.setGravity(Gravity.CENTER);
            cell.setMinWidth(80);
            if (marked.contains(dayKey.format(day.getTime()))) {
                cell.setBackgroundColor(Color.rgb(0, 121, 107));
                cell.setTextColor(Color.WHITE);
            }
            days.addView(cell);
        }
    }
}
