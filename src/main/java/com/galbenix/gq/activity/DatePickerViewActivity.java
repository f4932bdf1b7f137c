/*
 * Lets the user pick a date and hands it back to the caller. onCreate fills the window, bounds the
 * picker from the intent and may hide the day column, then bindListeners wires the back and submit
 * buttons. Submit returns year, month and day as strings with RESULT_OK and closes the screen.
 */
package com.galbenix.gq.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.NumberPicker;

import com.galbenix.gq.R;

import java.lang.reflect.Field;

public class DatePickerViewActivity extends BaseActivity {

    /**
     * 完成
     */
    private Button submitButton;
    /**
     * 上一步
     */
    private ImageButton backButton;
    /**
     * 时间选择器
     */
    private DatePicker datePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.datepicker_view);
        Window win = getWindow();
        // Stretches the window to the full screen in both directions.
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        backButton = (ImageButton) findViewById(R.id.back);
        datePicker = (DatePicker) findViewById(R.id.datepicker);
        submitButton = (Button) findViewById(R.id.submit);
        // The long read from the "minDate" extra, 0 when absent, becomes the picker's latest
        // selectable date.
        long maxDate = getIntent().getLongExtra("minDate", 0);
        datePicker.setMaxDate(maxDate);
        // The "day" extra defaults to true, so only an explicit false hides the day spinner and
        // leaves year and month.
        boolean selectDay = getIntent().getBooleanExtra("day", true);
        if (!selectDay) {
            hideDaySpinner(datePicker);
        }
        bindListeners();
    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Goes through the normal back handling without calling setResult.
                onBackPressed();

            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                // DatePicker months are zero-based, hence the +1. Month and day are zero-padded to
                // two digits, so month index 2 and day 5 come back as "03" and "05".
                i.putExtra("mYear", datePicker.getYear() + "");
                i.putExtra("mMonth", String.format("%02d", (datePicker.getMonth() + 1)));
                i.putExtra("mDay", String.format("%02d", datePicker.getDayOfMonth()));
                setResult(Activity.RESULT_OK, i);
                finish();

            }
        });
    }

    /**
     * Looks through the fields the picker's runtime class declares, by reflection, for one named
     * mDaySpinner and hides it. If the class declares no such field, the loop ends without
     * changing anything.
     */
    private void hideDaySpinner(DatePicker datePicker) {

        //反射操作，获取类中的所有字段
        for (Field datePickerField : datePicker.getClass().getDeclaredFields()) {
            Log.v("main", datePickerField.getName() + "");
            if ("mDaySpinner".equals(datePickerField.getName())) {
                datePickerField.setAccessible(true);
                Object daySpinner = new Object();
                try {
                    //获取日选择器对象
                    daySpinner = datePickerField.get(datePicker);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                ((NumberPicker) daySpinner).setVisibility(View.GONE);
                ((NumberPicker) daySpinner).setDividerDrawable(getResources().getDrawable(R.drawable.ic_launcher));
            }
        }
    }
}
