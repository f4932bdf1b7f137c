/*
 * Shows the about screen. After the layout is set, initViews finds the shared title-bar views,
 * styles them with a back icon, a fixed title in a reddish colour and a detail background, and
 * makes the back area close the screen.
 */
package com.galbenix.gq.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbenix.gq.R;

public class AboutActivity extends BaseActivity{
    private TextView titleView;
    private RelativeLayout backButton;
    private RelativeLayout titleBar;
    private ImageView backIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout must be set before initViews, because every findViewById in it reads from
        // this layout.
        setContentView(R.layout.activity_about);
        initViews();
    }
    public void initViews(){
        backIcon=(ImageView)findViewById(R.id.iv_toggle);
        titleView=(TextView)findViewById(R.id.tv_actionbar_title);
        titleBar=(RelativeLayout)findViewById(R.id.ll_title);
        backButton=(RelativeLayout)findViewById(R.id.fl_back);

        backIcon.setBackgroundResource(R.drawable.wb_back_btn_normal);
        titleView.setText("关于");
        titleView.setTextColor(Color.parseColor("#ff6666"));
        titleBar.setBackgroundResource(R.drawable.bg_title_detail);
        // Tapping the back area only finishes this activity, which returns to whatever started it.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
