/*
 * Binds a phone number to an account reached through a third-party login: onCreate copies the
 * openid, token, nickname and sex from the launching intent into static fields. The send-code
 * button checks the number against the mobile-check URL. The reply decides which rows show, and
 * unless the number is already bound it starts a 60-second resend countdown and asks HttpHelper to
 * send a code. The complete button branches on the phoneExists flag left by that reply. Both
 * branches post to the create-client URL, and on success they store the user and token and open
 * MainActivity. The PlatformActionListener callbacks only forward results to the handler, which
 * logs them.
 */
package com.galbenix.gq.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.galbenix.gq.R;
import com.galbenix.gq.bean.User;
import com.galbenix.gq.manager.HttpHelper;
import com.galbenix.gq.util.GsonUtils;
import com.galbenix.gq.util.LogUtils;
import com.galbenix.gq.util.MaskUtils;
import com.galbenix.gq.util.PhoneValidator;
import com.galbenix.gq.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing Handler.Callback lets the Handler built in onCreate route messages to
 * handleMessage; OnClickListener serves the back, send-code and complete controls;
 * PlatformActionListener receives the platform callbacks.
 */
public class ThirdPartyActivity extends BaseActivity implements Handler.Callback, View.OnClickListener, PlatformActionListener {

	private EditText vercodeEdit;
	private Button   sendCodeButton;
	/**
	 * Only one countdown drives the send-code button at a time: a new check cancels the old timer
	 * before creating another, and onDestroy cancels the last one.
	 */
	private VerCodeTimer verCodeTimer;
	private ImageView backIcon;
    private TextView titleView;
    private RelativeLayout backLayout;
    private RelativeLayout titleLayout;
	private EditText  phoneEdit;
	private TextView  completeButton;
	private EditText pwdEdit;
	private EditText repwdEdit;
	private RelativeLayout pwdLayout;
	private RelativeLayout repwdLayout;
	private RelativeLayout codeLayout;
	private SharedPreferences prefs;
	/**
	 * These four are static, so every instance shares them; onCreate overwrites them from the
	 * extras "openid", "token", "userName" and "sex", and an absent extra leaves null, which is
	 * then sent as the parameter value.
	 */
	private static String openid = null;
	private static String accessToken = null;
	private static String nickname    = null;
	private static String sex         = null;
	/**
	 * phoneExists takes the "success" field of the mobile-check reply and is read by the complete
	 * button to pick registerWithCode or registerWithPassword; before any check it is false, so
	 * the password path applies. boundWeixin is set only when phoneExists is true.
	 */
	private static boolean phoneExists ;
	private static boolean boundWeixin ;
	private RelativeLayout pwdTextLayout;
	private Handler handler;
	private final String logTag="ThirdPartyActivity:::";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_third_party);
		// The Handler is created on the main thread, so handleMessage runs on the UI thread for
		// messages posted from the platform callbacks.
		handler = new Handler(this);
		prefs=PreferenceManager.getDefaultSharedPreferences(this);
		initViews();
		openid      = getIntent().getStringExtra("openid");
        accessToken = getIntent().getStringExtra("token");
        nickname    = getIntent().getStringExtra("userName");
        sex         = getIntent().getStringExtra("sex");
	}

	public void initViews() {
		backIcon     = (ImageView) findViewById(R.id.iv_toggle);
		titleView    = (TextView) findViewById(R.id.tv_actionbar_title);
		titleLayout  = (RelativeLayout) findViewById(R.id.ll_title);
		backLayout   = (RelativeLayout) findViewById(R.id.fl_back);
		phoneEdit    = (EditText) findViewById(R.id.third_phone_number);
		completeButton = (TextView) findViewById(R.id.complete);
		backIcon.setBackgroundResource(R.drawable.wb_back_btn_normal);
		pwdEdit = (EditText) findViewById(R.id.validate_pwd);
		repwdEdit = (EditText) findViewById(R.id.validate_repwd);
		sendCodeButton  = (Button) findViewById(R.id.send_vercode);
		vercodeEdit  = (EditText) findViewById(R.id.third_vercode);
		pwdLayout    =(RelativeLayout) findViewById(R.id.validate_pwd_rl1);
		repwdLayout  = (RelativeLayout) findViewById(R.id.validate_pwd_rl2);
		codeLayout   = (RelativeLayout) findViewById(R.id.code_rl);
		pwdTextLayout = (RelativeLayout) findViewById(R.id.txt_pwd);
		titleView.setText("绑定手机");
		titleView.setTextColor(Color.parseColor("#ff6666"));
		titleLayout.setBackgroundResource(R.drawable.bg_title_detail);
		backLayout.setOnClickListener(this);
		completeButton.setOnClickListener(this);
		sendCodeButton.setOnClickListener(this);
		// Any edit that makes the number invalid hides the code, password and complete rows again,
		// so the user has to press send-code to bring them back.
		phoneEdit.addTextChangedListener(phoneWatcher);

	}

    private TextWatcher phoneWatcher = new TextWatcher() {
          @Override
         public void onTextChanged(CharSequence s, int start,
                                    int before, int count) {
          }
	 @Override
	 public void beforeTextChanged(CharSequence s, int start, int count,
								   int after) {

	 }
	 @Override
	 public void afterTextChanged(Editable s) {
		 // This watcher only ever hides rows; they become visible only from the reply handled in
		 // checkPhoneBound.
		 boolean phoneFlag = PhoneValidator.isMobile(s.toString().trim());
		 if(!phoneFlag){
			 codeLayout.setVisibility(View.GONE);
			 pwdLayout.setVisibility(View.GONE);
			 repwdLayout.setVisibility(View.GONE);
			 pwdTextLayout.setVisibility(View.GONE);
			 completeButton.setVisibility(View.GONE);
		 }else {
			 if(TextUtils.isEmpty(s.toString().trim())){
				 codeLayout.setVisibility(View.GONE);
				 pwdLayout.setVisibility(View.GONE);
				 repwdLayout.setVisibility(View.GONE);
				 pwdTextLayout.setVisibility(View.GONE);
				 completeButton.setVisibility(View.GONE);
			 }
		 }
	}
	};

	/**
	 * Posts the number as "mobile" and configures the form from the reply. onClick has already
	 * rejected an empty or invalid trimmed number before calling this.
	 */
	private void checkPhoneBound() {
		final String phoneNumber = phoneEdit.getText().toString();
		if (!TextUtils.isEmpty(phoneNumber)) {
			final List<BasicNameValuePair> parList = new ArrayList<>();
			System.out.println("et_number======" + phoneNumber);
			parList.add(new BasicNameValuePair("mobile", phoneNumber));
			HttpHelper.getHttpHelper().sendPost(getValidateMobileUrl(), parList, new HttpHelper.OnSuccess() {

				@Override
				public void parseJson(String json) {
					LogUtils.verbose("TAG","userIsBindWechat::"+ json);
					JSONObject ob;
					try {
						ob = new JSONObject(json);
						// Three outcomes: success false means a new user, and every row including
						// the password rows is shown; success true with weixin true hides the code
						// row and complete button; success true with weixin false shows the code
						// row and complete button but hides the password rows.
						phoneExists = ob.getBoolean("success");
						if (phoneExists) {
							boundWeixin = ob.getBoolean("weixin");
							if (boundWeixin) {
								codeLayout.setVisibility(View.GONE);
								completeButton.setVisibility(View.GONE);
	 						    ToastUtil.show("此帐号已绑定微信");
								// Returning here skips the countdown and sendVerCode, so an
								// already bound number never gets a code.
								return;
							} else {
								LogUtils.verbose(logTag,"手机号存在并且没绑微信:" + phoneExists + "--" + boundWeixin);
								codeLayout.setVisibility(View.VISIBLE);
								pwdLayout.setVisibility(View.GONE);
								repwdLayout.setVisibility(View.GONE);
								completeButton.setVisibility(View.VISIBLE);
							}
						} else {
							LogUtils.verbose(logTag,"新用户:" + phoneExists + "--" + boundWeixin);
							codeLayout.setVisibility(View.VISIBLE);
							pwdLayout.setVisibility(View.VISIBLE);
							repwdLayout.setVisibility(View.VISIBLE);
							pwdTextLayout.setVisibility(View.VISIBLE);
							completeButton.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtil.show("数据错误,操作失败");
						return;
					}
					if (verCodeTimer != null) {
						verCodeTimer.cancel();
					}
					// The timer runs 60000 ms in 1000 ms ticks; with 45300 ms left, onTick shows
					// 45300 / 1000 = "45秒", because integer division truncates.
					verCodeTimer = new VerCodeTimer(60000, 1000);//重新验证需要60s
					verCodeTimer.start();
					// The code is requested only after the rows are updated and the countdown has
					// started, and only for numbers that are not already bound.
					HttpHelper.getHttpHelper().sendVerCode(phoneNumber);
				}
			}, new HttpHelper.OnFailure() {
				@Override
				public void error(Exception e) {
					LogUtils.logError(logTag,"ThirdPartyActivity's Exception is="+e);
					ToastUtil.show("网络异常，操作失败");
				}
			});

		}
	}
	/**
	 * An inner class, so its callbacks can reach sendCodeButton directly.
	 */
	class VerCodeTimer extends CountDownTimer {
		public VerCodeTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// When the countdown ends, the button reads "重新验证" and accepts taps again.
			sendCodeButton.setText("重新验证");
			sendCodeButton.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Clickability is cleared on every tick, so the button stays disabled for the whole
			// countdown.
			sendCodeButton.setClickable(false);
			sendCodeButton.setText(millisUntilFinished / 1000 + "秒");
		}
	}
	/**
	 * The new-user path. It sends the shared fields (mobile, fixed zone "86", code, deviceType
	 * "android", openid, access_token) plus password, sex and nickname. onClick has already
	 * checked the code and the passwords.
	 */
	private void registerWithPassword() {
		String vercode = vercodeEdit.getText().toString().trim();
		String pwd     = pwdEdit.getText().toString().trim();
		String repwd   = repwdEdit.getText().toString().trim();
		String phNumber = phoneEdit.getText().toString().trim();
		System.out.println("vercode======" + vercode);
		List<BasicNameValuePair> parList = new ArrayList<BasicNameValuePair>();
		parList.add(new BasicNameValuePair("mobile", phNumber));
		parList.add(new BasicNameValuePair("zone", "86"));
		parList.add(new BasicNameValuePair("code", vercode));
		parList.add(new BasicNameValuePair("deviceType", "android"));
		parList.add(new BasicNameValuePair("openid", openid));
		parList.add(new BasicNameValuePair("sex", sex));
		parList.add(new BasicNameValuePair("password", pwd));
		parList.add(new BasicNameValuePair("nickname", nickname));
		parList.add(new BasicNameValuePair("access_token", accessToken));
		// The mask appears before the request, and every outcome below dismisses it.
		MaskUtils.show(this);
		HttpHelper.getHttpHelper().sendPost(getCreateClientUrl(), parList, new HttpHelper.OnSuccess() {
			@Override
			public void parseJson(String json) {
				LogUtils.verbose(logTag,"ThirdPartyValidate::::::::" + json);
				JSONObject ob;
				try {
					ob = new JSONObject(json);
					// On success the "user" object is converted with Gson and made the current
					// user, and "token" is saved in the default preferences before MainActivity
					// starts and this screen finishes. Otherwise the server's "message" is shown.
					if (ob.getBoolean("success")) {
						User user = GsonUtils.getGson().fromJson(ob.getJSONObject("user").toString(),
								User.class);
						User.setCurrentUser(user);
						prefs.edit().putString("token", ob.getString("token")).apply();
						Intent intent = new Intent(ThirdPartyActivity.this,MainActivity.class);// 进入主界面
						startActivity(intent);
						MaskUtils.dismiss();
						ThirdPartyActivity.this.finish();
					}else {
						ToastUtil.show(ob.getString("message"));
						MaskUtils.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.show("数据错误,操作失败");
					MaskUtils.dismiss();
				}
			}
		}, new HttpHelper.OnFailure() {
			@Override
			public void error(Exception e) {
				MaskUtils.dismiss();
				ToastUtil.show("网络异常,操作失败");
				LogUtils.logError(logTag,"e.fillInStackTrace()===" + e.fillInStackTrace());
			}
		});
	}
	/**
	 * The existing-number path: the same request as registerWithPassword, without password, sex
	 * and nickname.
	 */
	private void registerWithCode() {
		String vercode = vercodeEdit.getText().toString().trim();
		String phNumber = phoneEdit.getText().toString().trim();
		System.out.println("vercode======" + vercode);
		System.out.println("openid======" + openid);
		System.out.println("phNumber======" + phNumber);
		List<BasicNameValuePair> parList = new ArrayList<BasicNameValuePair>();
		parList.add(new BasicNameValuePair("mobile", phNumber));
		parList.add(new BasicNameValuePair("zone", "86"));
		parList.add(new BasicNameValuePair("code", vercode));
		parList.add(new BasicNameValuePair("deviceType", "android"));
		parList.add(new BasicNameValuePair("openid", openid));
		parList.add(new BasicNameValuePair("access_token", accessToken));
		MaskUtils.show(this);
		HttpHelper.getHttpHelper().sendPost(getCreateClientUrl(), parList, new HttpHelper.OnSuccess() {
			@Override
			public void parseJson(String json) {
				LogUtils.verbose(logTag,"ThirdPartyValidate::::::::" + json);
				JSONObject ob ;
				try {
					ob = new JSONObject(json);
					if (ob.getBoolean("success")) {
						User user = GsonUtils.getGson().fromJson(
								ob.getJSONObject("user").toString(),
								User.class);
						User.setCurrentUser(user);
						prefs.edit().putString("token",	ob.getString("token")).apply();
						Intent intent = new Intent(ThirdPartyActivity.this, MainActivity.class);// 进入主界面
						startActivity(intent);
						MaskUtils.dismiss();
						ThirdPartyActivity.this.finish();
					} else {
						ToastUtil.show(ob.getString("message"));
						MaskUtils.dismiss();
					}
				} catch (Exception e) {
					// If the success branch throws, for example because "user" is missing, the
					// reply is parsed again to show its "message". Only when that also fails does
					// the generic toast appear.
					try {
						ob = new JSONObject(json);
						ToastUtil.show(ob.getString("message"));
						MaskUtils.dismiss();
					} catch (JSONException e1) {
						e1.printStackTrace();
						e.printStackTrace();
						ToastUtil.show("数据错误,操作失败");
						MaskUtils.dismiss();
					}
				}
			}
		}, new HttpHelper.OnFailure() {
			@Override
			public void error(Exception e) {
				MaskUtils.dismiss();
				ToastUtil.show( "网络异常,操作失败");
				LogUtils.logError(logTag,"e.fillInStackTrace()===" + e.fillInStackTrace());
			}
		});
	}
	/**
	 * Both requests read their endpoints from these two getters, which return HttpHelper
	 * constants.
	 */
	public String getCreateClientUrl() {
		return HttpHelper.CALLBACKWECHAT;
	}
	public String getValidateMobileUrl() {
		return HttpHelper.CALLBACKMOBILE;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fl_back:
			// Opens LoginActivity without finishing this screen.
			startActivity(new Intent(this,LoginActivity.class));
			break;
		case R.id.send_vercode://发送验证码
			// The number is trimmed before the empty and format checks. Only a non-empty, valid
			// number reaches checkPhoneBound.
			String phoneNumber = phoneEdit.getText().toString().trim();
			if(TextUtils.isEmpty(phoneNumber)) {
				ToastUtil.show("手机号不能为空");
				break;
			}
			boolean isConform = PhoneValidator.isMobile(phoneNumber);
			if(!isConform) {
				ToastUtil.show("手机号码不正确");
				break;
			}
			checkPhoneBound();
			break;
		case R.id.complete://绑定手机
			String number = phoneEdit.getText().toString();
			String vercode = vercodeEdit.getText().toString().trim();
			// An existing number needs a code and a valid number. A new number needs a code plus a
			// trimmed password of at least eight characters that matches the repeat. For example,
			// " abc1234 " trims to seven characters and is rejected.
			if (phoneExists) {
				if(TextUtils.isEmpty(vercode)) {
					ToastUtil.show("验证码不能为空");
					break;
				}
				if(TextUtils.isEmpty(number)){
					ToastUtil.show("手机号不能为空");
					break;
				}
				boolean isconform = PhoneValidator.isMobile(number);
				if(!isconform){
					ToastUtil.show("手机号码不正确");
					break;
				}
				registerWithCode();
			} else {
				String pwd = pwdEdit.getText().toString().trim();
				String repwd = repwdEdit.getText().toString().trim();
				if(TextUtils.isEmpty(vercode)) {
					ToastUtil.show("验证码不能为空");
					break;
				}
				if(TextUtils.isEmpty(pwd)){
					ToastUtil.show("密码不能为空");
					break;
				}
				if(pwd.length()<8){
					ToastUtil.show("密码最少8位");
					break;
				}
				if(TextUtils.isEmpty(repwd)){
					ToastUtil.show("请再次输入密码");
					break;
				}
				if(!pwd.equals(repwd)){
					ToastUtil.show("两次输入密码不一致");
					break;
				}
				registerWithPassword();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops the timer from updating the button after the screen is destroyed.
		if (verCodeTimer != null) {
			verCodeTimer.cancel();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// what 4 carries a completed user-info result and does nothing here; 2 and 3 log a cancel
		// and an error. Returning false lets the Handler's own handleMessage run as well.
		switch (msg.what) {
			case 4: // 登录授权回调
			break;
			case 2:
				LogUtils.verbose("auth_cancel", "取消授权"+msg);
				break;
			case 3:
				LogUtils.verbose("auth_error", "授权失败"+msg);
				break;
		}
		return false;
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		// Only user-info results are forwarded, with obj holding the platform name and the result
		// map.
		if (action == Platform.ACTION_USER_INFOR) {
		Message msg = new Message();
		msg.what = 4;
		msg.obj = new Object[] { platform.getName(), res };
		handler.sendMessage(msg);
			LogUtils.verbose("COMPLETE_TAG","COMPLETE_TAG"+ msg);
	}}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(3);
			LogUtils.verbose("ERRO_TAG",	"ERRO_TAG"+t);
		}
		t.printStackTrace();
	}

	@Override
	public void onCancel(Platform platform, int action) {
		// Only user-info cancellations are forwarded, as message 2.
		if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(2);
			LogUtils.verbose("CANCLE_TAG","CANCLE_TAG");
		}
	}

}
