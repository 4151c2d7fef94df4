/*
 * Hour-and-minute picker view that inflates a dialog layout holding two number pickers, a title
 * and OK/cancel buttons. The constructor wires each picker's value listener and a shared two-digit
 * formatter, and fixes the minute range at 0 to 59. The hour range is left to the caller's
 * setHourMinValue, setHourMaxValue and optional displayed values. User scrolling updates mHour and
 * mMinute through the listeners, and only hour changes reach the UpData callback. OK and cancel
 * clicks just call the OkButton and NoButton callbacks when set, so closing any surrounding dialog
 * is up to them.
 */
package com.dd369.doying.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.example.doying.R;

public class TimePicker extends FrameLayout {


    /**
     * Cached hour, updated by the hour listener and by setHourValue, and read by getmHour.
     */
    private int mHour;

    /**
     * Cached minute, changed only by the minute listener and setmMinute; setMinuteValue by itself
     * leaves it as it was.
     */
    private int mMinute;

    private final  android.widget.NumberPicker mHourSpinner;

    private final android.widget.NumberPicker mMinuteSpinner;

    private OkButton okButton;
    private NoButton noButton;
    private Button comm_alert_ok;

    private Button comm_alert_cancel;

    private TextView title;

    private UpData upData;

    public TimePicker(@NonNull Context context) {
        super(context);
        inflate(context, R.layout.dialog_timepicker,this);
        mHourSpinner= (android.widget.NumberPicker) findViewById(R.id.time_number1);
        mMinuteSpinner=(android.widget.NumberPicker) findViewById(R.id.time_number2);

        comm_alert_ok=(Button) findViewById(R.id.comm_alert_ok);
        comm_alert_cancel=(Button) findViewById(R.id.comm_alert_cancel);
        title= (android.widget.TextView) findViewById(R.id.comm_alert_title_text);

        // hour picker: value listener and two-digit formatter
        mHourSpinner.setOnValueChangedListener(mOnHourChangedListener);
        mHourSpinner.setFormatter(formatter);

        // minute picker: value listener and two-digit formatter
        mMinuteSpinner.setOnValueChangedListener(mOnMinuteChangedListener);
        mMinuteSpinner.setFormatter(formatter);

        mMinuteSpinner.setMaxValue(59);

        mMinuteSpinner.setMinValue(0);

        // mMinute still holds its default 0 here, so the minute picker starts at 00.
        mMinuteSpinner.setValue((mMinute));

        comm_alert_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (okButton!=null){
                    okButton.event();
                }
            }
        });
        comm_alert_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(noButton!=null){
                    noButton.event();
                }
            }
        });
    }

    private android.widget.NumberPicker.OnValueChangeListener mOnHourChangedListener = new android.widget.NumberPicker.OnValueChangeListener() {
        // called when the hour value changes
        @Override
        public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
            // Programmatic setValue calls do not reach this listener, which is why setHourValue
            // writes mHour itself.
            mHour = mHourSpinner.getValue();

            if (upData!=null){
                upData.event(oldVal,newVal);
            }

        }
    };

    // called when the minute value changes
    private android.widget.NumberPicker.OnValueChangeListener mOnMinuteChangedListener = new android.widget.NumberPicker.OnValueChangeListener() {

        @Override
        public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {

                mMinute = mMinuteSpinner.getValue();

        }

    };

    /**
     * Pads values below 10 with one leading zero: 5 becomes 05, while 12 stays 12. Hours given
     * through setHourDisplayedValues show that text instead.
     */
    private android.widget.NumberPicker.Formatter formatter= new android.widget.NumberPicker.Formatter() {
        @Override
        public String format(int value) {
            String tmpStr = String.valueOf(value);

                if (value < 10) {
                    tmpStr = "0" + tmpStr;
                }
            return tmpStr;
        }
    };


    public void setHourMaxValue(int value){
        this.mHourSpinner.setMaxValue(value);
    }
    /**
     * setValue clamps to the current range and fires no listener, so set the range first; mHour
     * keeps the value as passed.
     */
    public void setHourValue(int value){
        this.mHourSpinner.setValue(value);
        this.mHour=value;
    }
    public void setHourDisplayedValues(String[] value){
        this.mHourSpinner.setDisplayedValues(value);
    }
    public void setHourMinValue(int value){
        this.mHourSpinner.setMinValue(value);
    }

    public void setMinuteMaxValue(int value){
        this.mMinuteSpinner.setMaxValue(value);
    }
    public void setMinuteMinValue(int value){
        this.mMinuteSpinner.setMinValue(value);
    }
    public void setMinuteValue(int value){
        this.mMinuteSpinner.setValue(value);
    }

    /**
     * Returns the cached field, not a fresh read of the picker.
     */
    public int getmMinute() {
        return mMinute;
    }

    /**
     * Changes only the cached field; the minute picker keeps showing its own value.
     */
    public void setmMinute(int mMinute) {
        this.mMinute = mMinute;
    }

    public int getmHour() {
        return mHour;
    }

    public void setTitle(String content){
        this.title.setText(content);
    }

    public void setOkButton(OkButton okButton) {
        this.okButton = okButton;
    }

    public void setNoButton(NoButton noButton) {
        this.noButton = noButton;
    }

    public void setUpData(UpData upData) {
        this.upData = upData;
    }

    public interface UpData{
        public void event(int oldVal, int newVal);
    }
    public interface OkButton{
        public void event();
    }

    public interface NoButton{
        public void event();
    }
}
