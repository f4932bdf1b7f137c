/*
 * Collects a phone number, an SMS code and a new password, checks them on the device, and posts
 * them to the url field. A success answer is handed to onSuccess. The layout, title and url fields
 * are read in onCreate, initViews and submit, so a subclass that assigns them earlier gets the
 * same form for another request. The send-code button locks itself behind a 60-second countdown
 * and asks HttpHelper for a code. Submit shows the first failed check as a toast and sends only
 * when all of them pass.
 */
package com.galbenix.gq.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbenix.gq.R;
import com.galbenix.gq.manager.HttpHelper;
import com.galbenix.gq.util.LogUtils;
import com.galbenix.gq.util.MaskUtils;
import com.galbenix.gq.util.PhoneValidator;
import com.galbenix.gq.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 忘记密码: phone, code sent by SMS, new password twice. Opened over LoginActivity, so finishing
 * goes back to it. RegistActivity is the same form sent to another address.
 */
public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {

	private EditText phoneEdit;
	private EditText vercodeEdit;
	private EditText pwdEdit;
	private EditText repwdEdit;
	private Button sendCodeButton;
	private Button submitButton;
	private VerCodeTimer verCodeTimer;
	/**
	 * A subclass instance initializer runs after these field initializers and before onCreate, so
	 * values it assigns replace these three.
	 */
	protected int layout = R.layout.activity_forget_password;
	protected String title = "忘记密码";
	protected String url = HttpHelper.FORGET_PWD;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout);
		initViews();
	}

	public void initViews() {
		ImageView backIcon = (ImageView) findViewById(R.id.iv_toggle);
		TextView titleView = (TextView) findViewById(R.id.tv_actionbar_title);
		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.ll_title);
		RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.fl_back);
		phoneEdit = (EditText) findViewById(R.id.et_phone);
		vercodeEdit = (EditText) findViewById(R.id.et_vercode);
		pwdEdit = (EditText) findViewById(R.id.et_password);
		repwdEdit = (EditText) findViewById(R.id.et_repassword);
		sendCodeButton = (Button) findViewById(R.id.btn_send_code);
		submitButton = (Button) findViewById(R.id.btn_submit);
		backIcon.setBackgroundResource(R.drawable.wb_back_btn_normal);
		titleView.setText(title);
		titleView.setTextColor(Color.parseColor("#ff6666"));
		titleLayout.setBackgroundResource(R.drawable.bg_title_detail);
		// The title bar back goes through onBackPressed, so a subclass that overrides it also
		// controls this button.
		backLayout.setOnClickListener(this);
		sendCodeButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Read once for both buttons and trimmed, so spaces around the number don't fail the
		// mobile check.
		String phone = phoneEdit.getText().toString().trim();
		switch (v.getId()) {
		case R.id.fl_back:
			onBackPressed();
			break;
		case R.id.btn_send_code:
			if (TextUtils.isEmpty(phone)) {
				ToastUtil.show("手机号不能为空");
				break;
			}
			if (!PhoneValidator.isMobile(phone)) {
				ToastUtil.show("手机号码不正确");
				break;
			}
			// 60000 ms counted in 1000 ms ticks. The countdown starts whatever the send's outcome,
			// so the button stays locked even if the request fails.
			verCodeTimer = new VerCodeTimer(60000, 1000);//重新验证需要60s
			verCodeTimer.start();
			HttpHelper.getHttpHelper().sendVerCode(phone);
			break;
		case R.id.btn_submit:
			String vercode = vercodeEdit.getText().toString().trim();
			String pwd = pwdEdit.getText().toString().trim();
			String repwd = repwdEdit.getText().toString().trim();
			// The checks run in this order and stop at the first failure. For example, a
			// 7-character password is refused with 密码最少8位 even when the repeat differs. Trimming
			// means spaces around the password don't count toward the 8.
			if (TextUtils.isEmpty(phone)) {
				ToastUtil.show("手机号不能为空");
			} else if (!PhoneValidator.isMobile(phone)) {
				ToastUtil.show("手机号码不正确");
			} else if (TextUtils.isEmpty(vercode)) {
				ToastUtil.show("验证码不能为空");
			} else if (TextUtils.isEmpty(pwd)) {
				ToastUtil.show("请输入密码");
			} else if (pwd.length() < 8) {
				ToastUtil.show("密码最少8位");
			} else if (TextUtils.isEmpty(repwd)) {
				ToastUtil.show("请再次输入密码");
			} else if (!pwd.equals(repwd)) {
				ToastUtil.show("两次输入密码不一致");
			} else {
				submit(phone, vercode, pwd);
			}
			break;
		default:
			break;
		}
	}

	private void submit(String phone, String vercode, String pwd) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mobile", phone));
		params.add(new BasicNameValuePair("code", vercode));
		params.add(new BasicNameValuePair("password", pwd));
		// The mask stays up until one of the two callbacks dismisses it, and each does so before
		// anything else.
		MaskUtils.show(this);
		HttpHelper.getHttpHelper().sendPost(url, params, new HttpHelper.OnSuccess() {
			@Override
			public void parseJson(String content) {
				MaskUtils.dismiss();
				LogUtils.verbose(getClass().getSimpleName(), "json:" + content);
				try {
					JSONObject json = new JSONObject(content);
					// The answer must be JSON with a boolean success. When it is false, the
					// server's message is shown. Text that isn't JSON, or a missing key, throws
					// into the catch below.
					if (json.getBoolean("success")) {
						// Passes the raw answer on, so an override can parse its own fields from
						// it.
						onSuccess(content);
					} else {
						ToastUtil.show(json.getString("message"));
					}
				} catch (Exception e) {
					ToastUtil.show("数据错误，操作失败");
					e.printStackTrace();
				}
			}
		}, new HttpHelper.OnFailure() {
			@Override
			public void error(Exception e) {
				MaskUtils.dismiss();
				LogUtils.logError(getClass().getSimpleName(), "submit: " + e);
				ToastUtil.show("网络异常,操作失败");
			}
		});
	}

	/** The server took the form. */
	protected void onSuccess(String content) {
		ToastUtil.show("密码已重置，请登录");
		// Closing this screen returns to the one beneath it.
		finish();
	}

	/**
	 * This is an inner class, so it drives the activity's own sendCodeButton.
	 */
	class VerCodeTimer extends CountDownTimer {
		public VerCodeTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			sendCodeButton.setText("重新验证");
			// Restores the button once the full 60 s have run.
			sendCodeButton.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			sendCodeButton.setClickable(false);
			// Integer division drops the fraction, so 59400 ms left shows 59秒. Each tick also
			// re-locks the button.
			sendCodeButton.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
