/*
 * Takes text feedback about one store and posts it as "store" and "content" form fields. The store
 * id comes from the launch extras, and the send press is refused when the text is blank after
 * trimming. sendFeedBack shows a mask and closes the screen once the server has replied. A network
 * error keeps the screen open so the user can retry.
 */
package com.galbenix.gq.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbenix.gq.R;
import com.galbenix.gq.util.MaskUtils;
import com.galbenix.gq.util.ToastUtil;
import com.galbenix.gq.manager.HttpHelper;
import com.galbenix.gq.ui.ScoreStarsHorizontal;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class StoreDetailFeedBackActivity extends BaseActivity implements View.OnClickListener {

    private ImageView sendButton;
    private EditText contentEdit;
    private int storeId;
    private TextView countText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_detail_feedback);
        Bundle bundle = getIntent().getExtras();
        // getExtras must not be null here; a missing "storeID" key gives 0.
        storeId = bundle.getInt("storeID");
        ScoreStarsHorizontal stars = (ScoreStarsHorizontal) findViewById(R.id.stars);
        stars.setCanClick(true);
        initViews();
        initData();
    }


    private void initData() {
    }

    private void initViews() {
        ImageView backIcon = (ImageView) findViewById(R.id.iv_toggle);
        RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.fl_back);
        RelativeLayout pointLayout = (RelativeLayout) findViewById(R.id.fl_point);
        TextView titleText = (TextView) findViewById(R.id.tv_actionbar_title);
        TextView rightText = (TextView) findViewById(R.id.tv_actionbar_right);
        contentEdit = (EditText) findViewById(R.id.fed_content);
        countText = (TextView) findViewById(R.id.current_num);
        sendButton = (ImageView) findViewById(R.id.point);
        RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.ll_title);

        // Styles the title bar and wires the back and send layouts to onClick.
        backIcon.setBackgroundResource(R.drawable.wb_back_btn_normal);
        titleText.setText(R.string.app_name);
        titleText.setTextColor(Color.parseColor("#ff6666"));
        titleLayout.setBackgroundResource(R.drawable.bg_title_detail);
        rightText.setVisibility(View.VISIBLE);
        pointLayout.setOnClickListener(this);

        backLayout.setOnClickListener(this);
        contentEdit.addTextChangedListener(textWatcher);
        sendButton.setImageResource(R.drawable.icon_send_2);
        // Layout params are in pixels, so the send icon is 45 by 45 px.
        ViewGroup.LayoutParams layoutParams = sendButton.getLayoutParams();
        layoutParams.height = 45;
        layoutParams.width = 45;
        sendButton.setLayoutParams(layoutParams);
        sendButton.setVisibility(View.VISIBLE);
        pointLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_back:
                this.onBackPressed();
                break;
            case R.id.fl_point:
                String feedContent = contentEdit.getText().toString();
                // Trimmed, so text of only spaces is refused even though the watcher lights the
                // icon for it.
                if(TextUtils.isEmpty(feedContent.trim())){
                    ToastUtil.showToast("请填写反馈的内容");
                }else {
                    String url = HttpHelper.STORE_FEED_BACK;
                    // Values are sent as strings; the store id is turned into text, e.g. 12
                    // becomes "12".
                    List<org.apache.http.NameValuePair> params = new ArrayList<org.apache.http.NameValuePair>();
                    params.add(new BasicNameValuePair("store",storeId+""));
                    params.add(new BasicNameValuePair("content",feedContent));
                    sendFeedBack(this, url, params);
                }

                break;
        }
    }

    /** Posts the feedback; the screen closes once the server has answered. */
    static void sendFeedBack(final Activity screen, String url, List<org.apache.http.NameValuePair> params) {
        // The mask is dismissed in both callbacks, so it never stays up after a reply or an error.
        MaskUtils.show(screen);
        HttpHelper.getHttpHelper().sendPost(url,params, new HttpHelper.OnSuccess() {
            @Override
            public void parseJson(String httpResponse) {
                MaskUtils.dismiss();
                // Success is judged only by the reply containing "createdAt".
                if(httpResponse.contains("createdAt")){
                    ToastUtil.showToast("提交成功，谢谢您的反馈");
                }else{
                    ToastUtil.showToast("提交失败");
                }
                // Runs for any reply, so the screen also closes after a rejected submission; only
                // the error callback leaves it open.
                screen.finish();
            }
        }, new HttpHelper.OnFailure() {
            @Override
            public void error(Exception e) {
                MaskUtils.dismiss();
                ToastUtil.showToast("网络错误，提交失败");
            }
        });
    }

    private TextWatcher textWatcher = new TextWatcher() {


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Uses the untrimmed length, so spaces alone light the icon.
            if(s.length() > 0){
                sendButton.setBackgroundResource(R.drawable.icon_send);
            }else {
                sendButton.setBackgroundResource(R.drawable.icon_send_2);
            }
            // Shows the current character count.
            countText.setText("" + s.length());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


}
