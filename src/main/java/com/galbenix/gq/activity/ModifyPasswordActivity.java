/*
 * Form for changing the signed-in user's password. The submit listener trims the three inputs and
 * checks them in a fixed order, stopping at the first failed rule with a toast. Only when all
 * checks pass does it POST the current user's mobile, the old password and the new one to
 * HttpHelper.MODIFYPWD. The reply is read in two stages: a body containing the server's
 * wrong-password error text is reported as such; otherwise its "success" boolean decides between
 * closing the screen and showing a retry toast.
 */
package com.galbenix.gq.activity;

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
import com.galbenix.gq.util.LogUtils;
import com.galbenix.gq.util.MaskUtils;
import com.galbenix.gq.util.ToastUtil;
import com.galbenix.gq.manager.HttpHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPasswordActivity extends BaseActivity {

	private EditText oldPwdInput;
	private EditText newPwdInput;
	private EditText repeatPwdInput;
	private TextView submitButton;
	private RelativeLayout titleLayout;
	private RelativeLayout backLayout;
	private TextView titleText;
	private ImageView backIcon;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_modify_password);
		initViews();
	}

	/**
	 * Binds the views and attaches both listeners; all validation and the request live inside the
	 * submit listener.
	 */
	public void initViews() {

		backIcon = (ImageView) findViewById(R.id.iv_toggle);
		titleText = (TextView) findViewById(R.id.tv_actionbar_title);
		titleLayout = (RelativeLayout) findViewById(R.id.ll_title);
		backLayout = (RelativeLayout) findViewById(R.id.fl_back);
		backIcon.setBackgroundResource(R.drawable.wb_back_btn_normal);
		oldPwdInput = (EditText) findViewById(R.id.oldPwd_et);
		newPwdInput = (EditText) findViewById(R.id.newPwd_et);
		submitButton = (TextView) findViewById(R.id.pwd_btn);
		repeatPwdInput = (EditText) findViewById(R.id.repNewPwd_et);
		titleText.setText("修改密码");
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
				// Trimming makes spaces-only input count as empty and strips edge spaces from the
				// password sent, e.g. " abcdefgh " becomes "abcdefgh" with length 8.
				String oldWord = oldPwdInput.getText().toString().trim();
				String newWord = newPwdInput.getText().toString().trim();
				String repPwd = repeatPwdInput.getText().toString().trim();
				// The first failing rule wins, so an empty new password is reported before its
				// length. Only the new password is length-checked: "abc1234" (7 characters) is
				// rejected. The repeat must equal the new password exactly after trimming.
				if (TextUtils.isEmpty(oldWord)) {
					ContextToast.show(ModifyPasswordActivity.this, "请输入原密码");
					return;
				} else if (TextUtils.isEmpty(newWord)) {
					ContextToast.show(ModifyPasswordActivity.this, "请输入新密码");
					return;
				} else if (newWord.length() < 8) {
					ContextToast.show(ModifyPasswordActivity.this, "密码最少8位");
					return;
				} else if (TextUtils.isEmpty(repPwd)) {
					ContextToast.show(ModifyPasswordActivity.this, "请确认密码");
					return;
				} else if (!newWord.equals(repPwd)) {
					ContextToast.show(ModifyPasswordActivity.this, "两次密码不同");
					return;
				} else {
					System.out.println("phNumber======" + User
							.getCurrentUser().getMobile());
					List list = new ArrayList<BasicNameValuePair>();
					// The account is identified by the current user's mobile, so a current user
					// must be set before submitting.
					list.add(new BasicNameValuePair("mobile", User.getCurrentUser().getMobile()));
					list.add(new BasicNameValuePair("password", oldWord));
					list.add(new BasicNameValuePair("newPassword", newWord));

					HttpHelper.getHttpHelper().sendPost(HttpHelper.MODIFYPWD, list, new HttpHelper.OnSuccess() {

						@Override
						public void parseJson(final String response) {

							LogUtils.verbose("PasswordInfo", "PasswordInfo:::::::::::" + response);
							try {
								// A plain substring test runs before any JSON parsing, so the
								// wrong-password reply is recognised whatever the rest of the body
								// looks like.
								if(response.contains("Error.Passport.Password.Wrong")){
									ToastUtil.show("原密码错误,请重试");
								}else{
									JSONObject json = new JSONObject(response);
									// getBoolean throws JSONException when "success" is missing or
									// not a boolean, which lands in the catch below with the same
									// retry toast.
									boolean success = json.getBoolean("success");
									if(success){
										ToastUtil.show("密码修改成功");
										// finish is called without setResult, so the calling
										// activity receives the default RESULT_CANCELED.
										finish();
									}
									else{
									ToastUtil.show("修改失败,请重试");
								}	
								}
							} catch (JSONException e) {
								ToastUtil.show("修改失败,请重试");
								e.printStackTrace();

							}

						}

					}, new HttpHelper.OnFailure() {

						@Override
						public void error(Exception e) {

							MaskUtils.dismiss();
							ToastUtil.show("网络错误,请重试");

						}

					});
				}
			}
		});
	}
}
