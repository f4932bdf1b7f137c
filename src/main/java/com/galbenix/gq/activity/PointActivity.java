/*
 * Shows the current user's score in a centred image area that closes on any tap. The cached user's
 * score is shown at once. A GET for the user then replaces the current user and rewrites the score
 * when the reply parses, while a network failure leaves the cached score and shows a toast.
 */
package com.galbenix.gq.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbenix.gq.R;
import com.galbenix.gq.bean.User;
import com.galbenix.gq.manager.HttpHelper;
import com.galbenix.gq.util.GsonUtils;
import com.galbenix.gq.util.ToastUtil;

public class PointActivity extends BaseActivity {

    private TextView scoreText;
    private ImageView surfaceImage;
    private RelativeLayout pointLayout;

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point);

        scoreText =(TextView)findViewById(R.id.tv_score);
        surfaceImage=(ImageView)findViewById(R.id.iv_surface);

        // Integer maths with the multiply first, so the image is 48% of screen height and 75% of
        // width; a 1920 by 1080 screen gives 921 by 810.
        int height = getResources().getDisplayMetrics().heightPixels * 48 / 100;
        int width = getResources().getDisplayMetrics().widthPixels * 75 / 100;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.addRule( RelativeLayout.CENTER_IN_PARENT );
        surfaceImage.setLayoutParams(layoutParams);

        pointLayout = (RelativeLayout)findViewById(R.id.rl_point);
        pointLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the layout behaves like the back key.
                onBackPressed();
            }
        });
        loadUserFromServer();
        // Shows the cached score right away; loadUserFromServer calls showScore again from its
        // success callback.
        showScore();
    }
    // 加载用户从服务器,刷新用户信息
    private void loadUserFromServer() {
        HttpHelper.getHttpHelper().sendGet(HttpHelper.GET_USER, new HttpHelper.OnGetSuccess() {
            @Override
            public void parseJson(String json) {
                // Any exception while parsing or showing is printed and swallowed, so the last
                // shown score stays.
                try {
                    User user = GsonUtils.getGson().fromJson(json, User.class);
                    User.setCurrentUser(user);
                    showScore();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new HttpHelper.OnGetFailure() {
            @Override
            public void error(Exception e) {
                e.printStackTrace();
                ToastUtil.show("网络异常，请检查网络信息后重新进入");
            }
        });
    }

    //积分
    private void showScore(){
        // Joining with an empty string turns the score into text, so setText does not take a
        // number as a resource id.
        scoreText.setText("" + User.getCurrentUser().getScores());
    }
}
