/*
 * Collects free-text feedback and submits it. initViews finds the title-bar and form views and
 * sets up the send icon, then setupViews fills in the title and back arrow and attaches the text
 * watcher. onClick handles both the back area and the send area. While the user types, the watcher
 * updates the character counter and swaps the send icon's background between its empty and
 * non-empty look. Sending passes the text as a "content" parameter to
 * StoreDetailFeedBackActivity.sendFeedBack.
 */
package com.galbenix.gq.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbenix.gq.R;
import com.galbenix.gq.manager.HttpHelper;
import com.galbenix.gq.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
    private EditText contentEdit;
    private RelativeLayout backButton;
    private TextView titleView;
    private TextView rightText;
    private ImageView toggleView;
    private RelativeLayout sendLayout;
    private TextView countView;
    private ImageView sendIcon;
    private LinearLayout feedLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_feedback);
        // initViews must run first, because setupViews uses the views it finds and shows rightText
        // again after initViews has hidden it.
        initViews();
        setupViews();
    }

    public void initViews() {
        contentEdit = (EditText) findViewById(R.id.feed_content);
        toggleView = (ImageView) findViewById(R.id.iv_toggle);
        backButton = (RelativeLayout) findViewById(R.id.fl_back);
        titleView = (TextView) findViewById(R.id.tv_actionbar_title);
        rightText = (TextView) findViewById(R.id.tv_actionbar_right);
        sendLayout = (RelativeLayout) findViewById(R.id.fl_point);
        countView = (TextView) findViewById(R.id.current_number);
        sendIcon = (ImageView) findViewById(R.id.point);
        feedLayout = (LinearLayout) findViewById(R.id.ll_feed);


        sendIcon.setImageResource(R.drawable.icon_send_2);
        ViewGroup.LayoutParams para = sendIcon.getLayoutParams();
        // These sizes are raw pixels written into the existing layout params, not density-scaled
        // values.
        para.height = 45;
        para.width = 45;
        sendIcon.setLayoutParams(para);
        sendIcon.setVisibility(View.VISIBLE);
        // The send area and the back area share this activity's onClick, which tells them apart by
        // view id.
        sendLayout.setOnClickListener(this);
        rightText.setVisibility(View.GONE);
    }


    public void setupViews() {
        titleView.setText(R.string.app_name);
        rightText.setVisibility(View.VISIBLE);
        toggleView.setBackgroundResource(R.drawable.back_arrow_black);
        feedLayout.setBackgroundResource(R.drawable.bg_title_detail);
        backButton.setOnClickListener(this);
        contentEdit.addTextChangedListener(textWatcher);
    }

    /**
     * Built as a field initializer, so it already exists when setupViews registers it during
     * onCreate.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on every edit, and s is the whole current text, so deleting the last character
            // brings back the empty-state icon and shows 0.
            if (s.length() > 0) {
                sendIcon.setBackgroundResource(R.drawable.icon_send);
            } else {
                sendIcon.setBackgroundResource(R.drawable.icon_send_2);
            }
            countView.setText(s.length()+"");
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_back:
                finish();
                break;
            case R.id.fl_point:
                String feedContent = contentEdit.getText().toString();
                // Trimming is only for this check: whitespace-only text is rejected, but accepted
                // text is sent with its spaces intact.
                if (TextUtils.isEmpty(feedContent.trim())) {
                    ToastUtil.showToast("请填写反馈的内容");
                } else {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("content", feedContent));
                    StoreDetailFeedBackActivity.sendFeedBack(this, HttpHelper.FEED_BACK, params);
                }
                break;
            default:
                break;
        }
    }
}
