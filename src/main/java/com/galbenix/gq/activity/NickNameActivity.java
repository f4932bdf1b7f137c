/*
 * Lets the signed-in user change their nickname. The submit listener rejects a blank name, then
 * sends it as the "nikename" field in a PUT to the current user's resource built by buildUserUrl.
 * A reply that maps to a User with a positive id becomes the current user, and the screen closes
 * with result code 4 and the new name under "Nkname". Any other reply, including one that fails to
 * parse, is reported as the name already being taken.
 */
package com.galbenix.gq.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbenix.gq.R;
import com.galbenix.gq.bean.User;
import com.galbenix.gq.util.ContextToast;
import com.galbenix.gq.util.GsonUtils;
import com.galbenix.gq.util.LogUtils;
import com.galbenix.gq.util.MaskUtils;
import com.galbenix.gq.util.ToastUtil;
import com.galbenix.gq.manager.HttpHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class NickNameActivity extends BaseActivity {

	private EditText nicknameInput;
	private TextView submitButton;
	private Intent resultIntent;
	private ImageView backIcon;
	private TextView titleText;
	private RelativeLayout titleLayout;
	private RelativeLayout backLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_nick_name);
		// These two are bound before initViews because initViews attaches a listener to
		// submitButton, which would otherwise still be null.
		nicknameInput = (EditText) findViewById(R.id.change_nickname);
		submitButton = (TextView) findViewById(R.id.contain_tv);
		initViews();
	}

	public void initViews() {

		backIcon = (ImageView) findViewById(R.id.iv_toggle);
		titleText = (TextView) findViewById(R.id.tv_actionbar_title);
		titleLayout = (RelativeLayout) findViewById(R.id.ll_title);
		backLayout = (RelativeLayout) findViewById(R.id.fl_back);
		backIcon.setBackgroundResource(R.drawable.wb_back_btn_normal);
		titleText.setText("修改昵称");
		titleText.setTextColor(Color.parseColor("#ff6666"));
		titleLayout.setBackgroundResource(R.drawable.bg_title_detail);
		backLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Declared final so the anonymous success callback can put it into the result
				// intent; trimming makes a spaces-only name count as empty.
				final String name = nicknameInput.getText().toString().trim();
				if (TextUtils.isEmpty(name)) {
					ContextToast.show(NickNameActivity.this, "昵称不能为空");
					return;
				} else {
					System.out.println("name======" + name);
					List list = new ArrayList<BasicNameValuePair>();
					// The trimmed name is the only field in the request body.
					list.add(new BasicNameValuePair("nikename", name));

					HttpHelper.getHttpHelper().sendPut(buildUserUrl(), list, new HttpHelper.OnSuccess() {
						@Override
						public void parseJson(String response) {
							LogUtils.verbose("NickNameInfo", "NikenameInfo:::::::::::" + response);
							try {
								User user = GsonUtils.getGson().fromJson(response, User.class);
								// Throwing here sends an id-less reply into the same catch as a
								// Gson parse failure, so both cases show one message.
								if (user == null || user.getId() <= 0) {
									throw new Exception();
								}
								User.setCurrentUser(user);
								LogUtils.verbose("ResponseInfo", "ResponseInfo=======" + user);
								resultIntent = new Intent();
								resultIntent.putExtra("Nkname", name);
								// Result code 4 is used instead of RESULT_OK. The extra carries
								// the name that was sent, not the nickname returned in the reply.
								setResult(4, resultIntent);
								ToastUtil.show("昵称修改成功");
								finish();
							} catch (Exception e) {
								// Every failure inside the try, not only a duplicate name, ends
								// here with this message.
								ToastUtil.show("昵称已存在");
							}
						}

					}, new HttpHelper.OnFailure() {
						@Override
						public void error(Exception e) {
							MaskUtils.dismiss();
							ToastUtil.show("修改失败,请重试");
						}
					});

				}

			}
		});
	}

	/**
	 * Calls getId on the current user, so one must be set; e.g. id 7 gives BASE_URL + "user/7".
	 */
	private String buildUserUrl() {
		return HttpHelper.BASE_URL + "user/" + User.getCurrentUser().getId();
	}

}
