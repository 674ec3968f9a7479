/*
 * Builds a DatePickerDialog from its arguments. The initial date comes from the given map, or
 * today when the map is empty. The maximum date is the location date, or now when that cannot be
 * read. The minimum date lies a set number of days before the location date, or before today. The
 * chosen date goes to the DateSetListener with a 1-based month.
 */
package com.drarato.compass.ui.custom;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.drarato.compass.R;
import com.drarato.compass.util.DateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class DatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener, DialogInterface.OnCancelListener, DialogInterface.OnClickListener {

    public static final String TAG = DatePickerDialogFragment.class.getSimpleName();
    private DateSetListener listener;

    @Nullable
    private DatePickerDialog datePickerDialog;
    /**
     * Set in newInstance and also stored in the Bundle; onCreateDialog reads it back from there,
     * so the value survives recreation of the fragment.
     */
    private boolean minDateEnabled = true;

    @NonNull
    public static DatePickerDialogFragment newInstance(Boolean isMinDateNeeded, String weeksLimit, HashMap<String, Integer> date, String locationDate) {
        DatePickerDialogFragment datePickerDialogFragment = new DatePickerDialogFragment();
        datePickerDialogFragment.minDateEnabled = isMinDateNeeded;

        Bundle bundle = new Bundle();
        bundle.putString("date_picker_dialog_min_date", weeksLimit);
        bundle.putSerializable("date_picker_dialog_default_date", date);
        bundle.putString("date_picker_dialog_location_date", locationDate);
        bundle.putBoolean("date_picker_dialog_min_date_enabled", isMinDateNeeded);
        datePickerDialogFragment.setArguments(bundle);
        return datePickerDialogFragment;
    }

    public void setListener(DateSetListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
       // Do nothing in click listener this is just for overriding
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = this.getArguments();
        String minDateWeeksLimit = args.getString("date_picker_dialog_min_date");
        String locationDate = args.getString("date_picker_dialog_location_date");
        this.minDateEnabled = args.getBoolean("date_picker_dialog_min_date_enabled", true);
        HashMap<String, Integer> defaultDate = (HashMap) args.getSerializable("date_picker_dialog_default_date");
        Calendar calendar = Calendar.getInstance();
        int year = !defaultDate.isEmpty() ? defaultDate.get("year") : calendar.get(Calendar.YEAR);
        int month = !defaultDate.isEmpty() ? defaultDate.get("month") : calendar.get(Calendar.MONTH);
        int day = !defaultDate.isEmpty() ? defaultDate.get("day") : calendar.get(Calendar.DATE);
        this.datePickerDialog = new DatePickerDialog(this.getActivity(), R.style.DatePickerDialogTheme, this, year, month, day);
        // -1 from getMillis is treated as "no date", and the maximum becomes the current time.
        long millis = DateUtils.getMillis(locationDate);
        this.datePickerDialog.getDatePicker().setMaxDate(millis == -1L ? System.currentTimeMillis() : millis);
        // calendar still holds the current time unless the location date parses, so the minimum
        // date counts back from the location date or from now.
        Date date = DateUtils.parseDate(locationDate, DateUtils.DatePattern.SHORT_DATE_MONTH_YEAR);
        if (date != null) {
            calendar.setTime(date);
        }

        // The parsed value is subtracted as days. A null or non-numeric string makes parseInt
        // throw, which falls back to 35. Example: "28" with a location date of 30 Jan gives a
        // minimum of 2 Jan.
        int weeklyLimit;
        try {
            weeklyLimit = Integer.parseInt(minDateWeeksLimit);
        } catch (Exception ex) {
            weeklyLimit = 35;
        }

        calendar.add(Calendar.DAY_OF_MONTH, -weeklyLimit);
        if (this.minDateEnabled) {
            this.datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
        }

        return this.datePickerDialog;
    }


    @Override
    public void onDateSet(@NonNull DatePicker view, int year, int month, int day) {
        // DatePicker months run from 0 to 11, so 1 is added; the listener must be set before a
        // date is chosen.
        this.listener.onDateSet(year, month + 1, day);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the reference to the dialog once the fragment's view is destroyed.
        this.datePickerDialog = null;
    }
}
