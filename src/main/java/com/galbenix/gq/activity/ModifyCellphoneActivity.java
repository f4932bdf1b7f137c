/*
 * Lets the signed-in user replace their mobile number. The click handler checks the number's
 * format, starts a 60-second countdown that locks the send-code button, and asks HttpHelper to
 * send a verification code. On submit, the number and code go out as a PUT to the current user's
 * resource. A reply that parses to a User with a positive id replaces the current user and closes
 * the screen with RESULT_OK; any other reply shows the server's "message" field. countDownTimer is
 * shared between the click handler and onDestroy, which cancels it so ticks stop updating the
 * button once the screen is gone.
 */
package com.galbenix.gq.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galbenix.gq.R;
import com.galbenix.gq.bean.User;
import com.galbenix.gq.util.ContextToast;
import com.galbenix.gq.util.GsonUtils;
import com.galbenix.gq.util.PhoneValidator;
import com.galbenix.gq.util.ToastUtil;
import com.galbenix.gq.manager.HttpHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyCellphoneActivity extends BaseActivity implements View.OnClickListener {
	private static String apiKey = "YOUR_API_KEY";
	private static String apiSecret = "YOUR_API_SECRET";
	private TextView submitButton;
	private EditText phoneInput;
	private EditText vercodeInput;

	private RelativeLayout titleLayout;
	private RelativeLayout backLayout;
	private TextView titleText;
	private ImageView backIcon;
	/**
	 * Null until the first accepted send-code click, after which a new timer is assigned on each
	 * such click; onDestroy relies on this null check.
	 */
	private CodeCountDownTimer countDownTimer;
	private TextView sendCodeButton;  //发送验证码
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_modify_cellphone);
		initViews();
	}

	/**
	 * Must run after setContentView, because findViewById searches the layout that call inflates;
	 * onCreate keeps that order.
	 */
	public void initViews() {
		backIcon = (ImageView) findViewById(R.id.iv_toggle);
		titleText = (TextView) findViewById(R.id.tv_actionbar_title);
		titleLayout = (RelativeLayout) findViewById(R.id.ll_title);
		backLayout = (RelativeLayout) findViewById(R.id.fl_back);
		sendCodeButton=(TextView)findViewById(R.id.get_vercode);
		backIcon.setBackgroundResource(R.drawable.back_arrow_black);
		phoneInput = (EditText) findViewById(R.id.phone_numbers);
		vercodeInput = (EditText) findViewById(R.id.vercode_et);
		submitButton = (TextView) findViewById(R.id.vercode_btn);
		titleText.setText("修改手机号");
		titleText.setTextColor(Color.parseColor("#ff6666"));
		titleLayout.setBackgroundResource(R.drawable.bg_title_detail);
	}

	@Override
	public void onClick(View v) {
		String phone;
		String vercode;
		// One handler dispatches on the view id: back closes the screen, get_vercode requests a
		// code, and vercode_btn submits the change.
		switch (v.getId()) {
		case R.id.fl_back:
			finish();
			break;
		case R.id.get_vercode:
			phone = phoneInput.getText().toString();
			// The format check only guards the send-code path; the submit path below checks only
			// that the fields are not empty.
			if(!PhoneValidator.isMobile(phone)){
				Toast.makeText(ModifyCellphoneActivity.this, "手机号格式不正确",
				Toast.LENGTH_SHORT).show();				
			}else{
				// 60000 ms in 1000 ms steps gives about sixty onTick calls before onFinish. The
				// timer starts before the request, so the button stays locked even if sending
				// fails.
				countDownTimer = new CodeCountDownTimer(60000, 1000);
				countDownTimer.start();
				HttpHelper.getHttpHelper().sendVerCode(phone);
			}			
			break;
		case R.id.vercode_btn:
			phone = phoneInput.getText().toString();
			vercode = vercodeInput.getText().toString();
			 // Each check returns on the first empty field, so only one toast appears; whether the
			 // code matches is decided by the server.
			 if (TextUtils.isEmpty(phone)) {
				 ContextToast.show(ModifyCellphoneActivity.this, "电话号不能为空");
			        return;
			    } 
			 if (TextUtils.isEmpty(vercode)) {
				 ContextToast.show(ModifyCellphoneActivity.this, "验证码不能为空");
			        return;
			    }
			List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
			list.add(new BasicNameValuePair("mobile", phone));
			list.add(new BasicNameValuePair("code", vercode));
			// The path is built from the current user's id, e.g. id 42 gives BASE_URL + "user/42",
			// so a current user must be set.
			HttpHelper.getHttpHelper().sendPut(HttpHelper.BASE_URL + "user/" + User.getCurrentUser().getId(), list,
					new HttpHelper.OnSuccess() {
				@Override
				public void parseJson(String json) {
					// Success is judged by the reply's shape: only a body that maps to a User with
					// an id above zero counts as the updated account. Any other body falls through
					// to the message branch.
					User user = GsonUtils.getGson().fromJson(json, User.class);
					if (user != null && user.getId() > 0) {
						User.setCurrentUser(user);
						ToastUtil.show("手机号修改成功");
						setResult(RESULT_OK);
						finish();
					} else {
						try {
							// If the body is not JSON or has no "message" string, getString throws
							// JSONException and the generic failure toast is shown instead.
							ToastUtil.show(new JSONObject(json).getString("message"));
						} catch (JSONException e) {
							ToastUtil.show("修改失败");
						}
					}
				}
			}, new HttpHelper.OnFailure() {
				@Override
				public void error(Exception e) {
					ToastUtil.show("无法访问网络，修改失败");
				}
			});
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer exists only if a code was requested, hence the null check.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}


	/**
	 * Drives the send-code button label: each tick disables the button and shows the remaining
	 * whole seconds, and onFinish re-enables it with a resend label.
	 */
	class CodeCountDownTimer extends CountDownTimer {
		public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			sendCodeButton.setText("重新发送");
			sendCodeButton.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			sendCodeButton.setClickable(false);
			// Integer division drops the fraction, e.g. 59400 ms left shows "59秒".
			sendCodeButton.setText(millisUntilFinished / 1000 + "秒");
		}
	}

}
