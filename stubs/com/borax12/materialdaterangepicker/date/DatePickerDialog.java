package com.borax12.materialdaterangepicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Stand-in for the material date-range picker's DatePickerDialog: a dialog with a FROM and a TO
 * date picker, both starting on the given date, that hands the chosen range to its listener on OK.
 */
public class DatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth,
                       int yearEnd, int monthOfYearEnd, int dayOfMonthEnd);
    }

    private OnDateSetListener listener;
    /**
     * These fields are not stored in the arguments or the saved state, so a recreated dialog
     * starts from zeros and a null listener. The library's dialog restores its selected dates when
     * it is recreated.
     */
    private int year, monthOfYear, dayOfMonth;

    public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.listener = listener;
        dialog.year = year;
        dialog.monthOfYear = monthOfYear;
        dialog.dayOfMonth = dayOfMonth;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final DatePicker from = new DatePicker(getActivity());
        final DatePicker to = new DatePicker(getActivity());
        from.init(year, monthOfYear, dayOfMonth, null);
        to.init(year, monthOfYear, dayOfMonth, null);
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView fromLabel = new TextView(getActivity());
        fromLabel.setText("FROM");
        TextView toLabel = new TextView(getActivity());
        toLabel.setText("TO");
        layout.addView(fromLabel);
        layout.addView(from);
        layout.addView(toLabel);
        layout.addView(to);
        ScrollView scroll = new ScrollView(getActivity());
        scroll.addView(layout);
        return new AlertDialog.Builder(getActivity())
                .setView(scroll)
                .setPositiveButton("OK", (dialog, which) -> listener.onDateSet(this,
                        from.getYear(), from.getMonth(), from.getDayOfMonth(),
                        to.getYear(), to.getMonth(), to.getDayOfMonth()))
                .setNegativeButton("CANCEL", null)
                .create();
    }
}
