/*
 * Full-screen activity offering take-photo, pick-photo and cancel buttons. It reports the choice
 * to the calling activity as a result code and closes with a slide animation. A touch that reaches
 * the activity outside the buttons also closes it as a cancel.
 */
package com.galbenix.gq.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.galbenix.gq.R;

public class SelectPicPopupWindow extends Activity implements View.OnClickListener {
    private Button takePhotoButton;
    private Button pickPhotoButton;
    private Button cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_dialog);

        // The window covers the whole screen, so taps outside the buttons land in this activity's
        // onTouchEvent.
        getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);

        takePhotoButton = (Button) findViewById(R.id
                .btn_take_photo);
        pickPhotoButton = (Button) findViewById(R.id
                .btn_pick_photo);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        //添加listener
        cancelButton.setOnClickListener(this);
        pickPhotoButton.setOnClickListener(this);
        takePhotoButton.setOnClickListener(this);
    }

    //实现onTouchEvent触屏函数但点击屏幕时退出Activity
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        setResult(RESULT_CANCELED);
        overridePendingTransition(R.anim.push_bottom_in,
                R.anim.push_bottom_out);
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_take_photo:
                // 1000 means camera and 1001 means gallery; the caller must match these exact
                // values.
                setResult(1000);
                break;
            case R.id.btn_pick_photo:
                setResult(1001);
                break;
            case R.id.btn_cancel:
                setResult(RESULT_CANCELED);
                break;
            default:
                break;
        }
        finish();
        // Called right after finish so the closing uses the slide animation instead of the default
        // one.
        overridePendingTransition(R.anim.push_bottom_in,
                R.anim.push_bottom_out);
    }
}
