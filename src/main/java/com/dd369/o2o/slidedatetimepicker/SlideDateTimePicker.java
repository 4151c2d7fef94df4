/*
 * A Builder collects a listener and optional initial, earliest and latest dates into one picker,
 * and show() hands that picker to a retained DialogFragment. The fragment builds a scrolling
 * column with a DatePicker above a 24-hour TimePicker from those settings. On OK it joins the two
 * pickers' values into one Date for the listener. The Cancel button and any other cancel both
 * reach the listener's cancel callback. The fragment reads the picker's fields directly, so they
 * are all set before show().
 */
package com.dd369.o2o.slidedatetimepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * A dialog to pick a date and a time of day, between an optional earliest and latest date.
 * Built with Builder, opened with show(); the listener hears the result.
 */
public class SlideDateTimePicker {
    private static final String TAG = "slideDateTimeDialogFragment";

    private FragmentManager mFragmentManager;
    private SlideDateTimeListener mListener;
    private Date mInitialDate;
    private Date mMinDate;
    private Date mMaxDate;

    private SlideDateTimePicker(FragmentManager fm) {
        mFragmentManager = fm;
    }

    public void show() {
        SlideDateTimeDialogFragment fragment = new SlideDateTimeDialogFragment();
        // The fragment gets no arguments bundle; this reference is its only way to reach the
        // settings.
        fragment.picker = this;
        // Kept across rotation, so the picker and its listener stay with the dialog.
        fragment.setRetainInstance(true);
        fragment.show(mFragmentManager, TAG);
    }

    public static class Builder {
        /**
         * The setters fill this one instance in place, and build() returns that same instance.
         */
        private SlideDateTimePicker picker;

        public Builder(FragmentManager fm) {
            picker = new SlideDateTimePicker(fm);
        }

        public Builder setListener(SlideDateTimeListener listener) {
            picker.mListener = listener;
            return this;
        }

        public Builder setInitialDate(Date initialDate) {
            picker.mInitialDate = initialDate;
            return this;
        }

        public Builder setMinDate(Date minDate) {
            picker.mMinDate = minDate;
            return this;
        }

        public Builder setMaxDate(Date maxDate) {
            picker.mMaxDate = maxDate;
            return this;
        }

        public SlideDateTimePicker build() {
            return picker;
        }
    }

    /** The dialog itself: a date picker above a 24-hour time picker. */
    public static class SlideDateTimeDialogFragment extends DialogFragment {
        /**
         * onCreateDialog reads every setting through this reference, so it is set before the
         * dialog is created.
         */
        SlideDateTimePicker picker;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            // With no initial date, the calendar keeps the current moment, so the pickers open on
            // now.
            if (picker.mInitialDate != null) {
                c.setTime(picker.mInitialDate);
            }
            final DatePicker datePicker = new DatePicker(getActivity());
            final TimePicker timePicker = new TimePicker(getActivity());
            // Each bound is optional; a null leaves that side of the date range open.
            if (picker.mMaxDate != null) {
                datePicker.setMaxDate(picker.mMaxDate.getTime());
            }
            if (picker.mMinDate != null) {
                datePicker.setMinDate(picker.mMinDate.getTime());
            }
            // Calendar.MONTH is zero-based, as DatePicker expects, so no offset is added.
            datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            timePicker.setIs24HourView(true);
            timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(c.get(Calendar.MINUTE));
            LinearLayout layout = new LinearLayout(getActivity());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(datePicker);
            layout.addView(timePicker);
            // The scroll view lets the two stacked pickers fit on a short screen.
            ScrollView scroll = new ScrollView(getActivity());
            scroll.addView(layout);
            return new AlertDialog.Builder(getActivity())
                    .setView(scroll)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Calendar set = Calendar.getInstance();
                            // clear() drops the current seconds and milliseconds, so picking 14:05
                            // yields exactly 14:05:00.000 on the chosen day.
                            set.clear();
                            set.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                    timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                            picker.mListener.onDateTimeSet(set.getTime());
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelled();
                        }
                    })
                    .create();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            // The back key or a touch outside cancels the dialog without pressing a button; this
            // sends those cases to the same callback as the Cancel button.
            cancelled();
        }

        private void cancelled() {
            picker.mListener.onDateTimeCancel();
        }
    }
}
