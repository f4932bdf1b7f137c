/*
 * Runs the login screen, which supports a phone-number and password login and a WeChat login
 * through ShareSDK. Both paths post to the server through HttpHelper, then store the returned
 * token in the default SharedPreferences, set the current User and open MainActivity. The WeChat
 * path runs in steps: a button tap authorizes the platform, and the ShareSDK callbacks post a code
 * to a Handler. The Handler then calls loginWithPlatform, which reuses the Platform stored in a
 * field by the tap. On a first launch, or after an upgrade, the splash screen is shown once.
 */
package com.galbenix.gq.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.galbenix.gq.R;
import com.galbenix.gq.bean.RegistResponse;
import com.galbenix.gq.bean.User;
import com.galbenix.gq.listener.DebouncedClickListener;
import com.galbenix.gq.manager.HttpHelper;
import com.galbenix.gq.util.GsonUtils;
import com.galbenix.gq.util.LogUtils;
import com.galbenix.gq.util.MaskUtils;
import com.galbenix.gq.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class LoginActivity extends BaseActivity implements Handler.Callback, View.OnClickListener, PlatformActionListener {
	private EditText usernameInput;
	private EditText passwordInput;
	private Button loginButton;
	private Button wechatButton;
	private Button sinaButton;
	private TextView registView;
	private TextView forgetView;
	/**
	 * Holds the token, the last username and the last seen version code that the login paths and
	 * onCreate read and write.
	 */
	private SharedPreferences prefs;
	private String updateDate;
	/**
	 * Created in initViews, so it delivers the ShareSDK callback results to the thread that ran
	 * onCreate.
	 */
	private Handler handler;
	/**
	 * Set while a password login request is in flight, so that a second tap on the login button
	 * sends nothing until the request succeeds or fails.
	 */
	private boolean requesting;
	/**
	 * Set by the WeChat button and read later by loginWithPlatform once authorization reports
	 * success.
	 */
	private Platform platform;
	private Intent thirdPartyIntent;
	
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		ShareSDK.initSDK(this);
		initShareSdk(this);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		initViews();

		// The stored value defaults to -1, so a fresh install always passes this test; for
		// example, with 3 stored and 4 installed, the splash opens once and 4 is saved, so it does
		// not open again.
		if (prefs.getInt("versionCode", -1) < getVersionCode()) {
			prefs.edit().putInt("versionCode", getVersionCode()).apply();
			startActivity(new Intent(this, SplashActivity.class));
		}
	}

	/*获取版本号*/
	public int getVersionCode(){
		PackageManager pm = getPackageManager();
		PackageInfo pi = null;
		try {
			pi = pm.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return pi.versionCode;
	}


	/**
	 * 授权
	 * @param plat
	 */
	private void authorize(Platform plat) {
		if (plat != null) {
			// The results of showUser come back through onComplete, onError or onCancel with
			// ACTION_USER_INFOR, which turn them into Handler messages.
			plat.setPlatformActionListener(this);
			// true不使用SSO授权，false使用SSO授权
			plat.SSOSetting(true);
			//获取用户资料
			plat.showUser(null);
		}
	}

	public void initViews() {
		handler = new Handler(this);
		
		usernameInput = (EditText) findViewById(R.id.et_username);
		// Prefills the mobile number saved by the last successful password login, or leaves the
		// field empty.
		usernameInput.setText(prefs.getString("username", ""));
		passwordInput = (EditText) findViewById(R.id.et_password);

		loginButton = (Button) findViewById(R.id.btn_login);
		registView = (TextView) findViewById(R.id.tv_regist);
		wechatButton = (Button) findViewById(R.id.wechat);
		sinaButton = (Button) findViewById(R.id.sina);
		forgetView = (TextView) findViewById(R.id.tv_forget);
		
		wechatButton.setOnClickListener(new DebouncedClickListener() {

			@Override
			public void onSafeClick(View v) {
				// The account is removed before authorize, so each tap starts WeChat authorization
				// over.
				platform = ShareSDK.getPlatform(Wechat.NAME);
				platform.removeAccount(true);
				authorize(platform);
			}
		});
		
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both inputs are trimmed, so "  138 " is sent as "138" and input that is only
				// spaces counts as empty.
				String userName = usernameInput.getText().toString().trim();
				String pwd = passwordInput.getText().toString().trim();
				if (TextUtils.isEmpty(userName)) {
					ToastUtil.show("请输入手机号");
					return;
				}
				if (TextUtils.isEmpty(pwd)) {
					ToastUtil.show("请输入密码");
					return;
				}
				login(userName, pwd);
			}
		});
		registView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, RegistActivity.class));
				// Finishes this screen, so going back from registration does not return here.
				finish();
			}
		});

		forgetView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, ForgetPasswordActivity.class));
			}
		});
		updateDate = prefs.getString("updateDate", "");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 登陆接口
	 * 
	 * @param userName 用户名
	 * @param pwd 密码
	 */
	protected void login(String userName, String pwd) {
		LogUtils.verbose("TAG---LoginActivity", "userName:" + userName);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("identifier", userName));
		params.add(new BasicNameValuePair("password", pwd));
		// The guard sits after the parameters are built, so while a request is pending a tap
		// builds the list and sends nothing.
		if (!requesting){
			requesting = true;
			MaskUtils.show(this);
			HttpHelper.getHttpHelper().sendPost(HttpHelper.LOGIN,
					params, new HttpHelper.OnSuccess() {
						@Override
						public void parseJson(String json) {
							handleLoginResponse(json);
						}
					}, new HttpHelper.OnFailure() {
						@Override
						public void error(Exception error) {
							// The mask is dismissed and the flag cleared here too; otherwise a
							// network error would leave the screen blocked and the button with no
							// effect.
							error.printStackTrace();
							MaskUtils.dismiss();
							requesting = false;
							ToastUtil.show("网络错误，登录失败");
						}
					});	
		}
										
	}

	/**
	 * 处理登录接口返回
	 * @param content 接口返回的内容，应该是json格式
	 */
	private void handleLoginResponse(String content) {
		// Unlocks before parsing, so a malformed reply that throws below still lets the user try
		// again.
		MaskUtils.dismiss();
		requesting = false;
		LogUtils.verbose("TAG---LoginActivity", "json:" + content);
		
		try {
			JSONObject json = new JSONObject (content);
			// The success flag is read from the raw JSON first; only a true value leads to the
			// full parse into RegistResponse.
			if (json.getBoolean("success")) {
				RegistResponse loginResponse = GsonUtils.getGson().fromJson(content, RegistResponse.class);
				if (loginResponse != null) {
					prefs.edit().putString("token", loginResponse.token).apply();
					// Saves the mobile number that initViews puts back into the username field on
					// the next visit.
					prefs.edit().putString("username", loginResponse.user.getMobile()).apply();
					
					User.setCurrentUser(loginResponse.user);
					startActivity(new Intent(LoginActivity.this, MainActivity.class));
					finish();
				}
			} else {
				String message = json.getString("message");
				// One known server error text is replaced by a local message; any other message is
				// shown unchanged.
				if (message.contains("username is erro/email or password")) {
					message = "账号或密码错误";
				}
				ToastUtil.show(message);
			}
		} catch (Exception e) {
			// Catches a missing success or message key and any JSON or Gson failure, all shown as
			// one generic toast.
			ToastUtil.show("数据错误，登录失败");
			e.printStackTrace();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// The codes 2, 3 and 4 come from onCancel, onError and onComplete below.
		switch (msg.what) {
			case 2:// 取消授权
				Toast.makeText(this, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
				LogUtils.verbose("auth_cancel", "取消授权" + msg);
				break;
			case 3:// 授权失败
				Toast.makeText(this, R.string.auth_error, Toast.LENGTH_SHORT).show();
				LogUtils.verbose("auth_error", "授权失败" + msg);
				break;
			case 4:// 授权成功
				Toast.makeText(this, R.string.auth_complete, Toast.LENGTH_SHORT).show();
				loginWithPlatform();
				break;
		}
		// Returning false lets the Handler's own handleMessage run after this one.
		return false;
	}
	
	/**
	 * 微信登陆接口
	 */
	private void loginWithPlatform() {
		// Stays null if the WeChat button was never tapped, which leads to the failure toast in
		// the else branch.
		if (platform != null) {
			//openID 和token都要用
			String openID = platform.getDb().getUserId();
			String token = platform.getDb().getToken();

			String userName = platform.getDb().getUserName();
			String sex = platform.getDb().getUserGender();

			LogUtils.verbose("TAG---LoginActivity", "platform.getDb().getUserId()=" + openID + "。");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("openid", openID));
			params.add(new BasicNameValuePair("access_token", token));
			HttpHelper.getHttpHelper().sendPost(HttpHelper.WEIXINAUTH,
					params, new HttpHelper.OnSuccess() {

						@Override
						public void parseJson(String content) {
							LogUtils.verbose("TAG---LoginActivity", "loginActivityWechatInfo::" + content);							
							// A reply without the word "success" is rejected before JSON parsing.
							if (content.contains("success")) {
								try {
									JSONObject json = new JSONObject (content);
									if (json.getBoolean("success")) {
										User user = GsonUtils.getGson().fromJson(json.getJSONObject("user").toString(), User.class);
										User.setCurrentUser(user);
										prefs.edit().putString("token", json.getString("token")).apply();
										startActivity(new Intent(LoginActivity.this, MainActivity.class));
										finish();								
									} else {
										// When the server reports no success, the four WeChat
										// values go to ThirdPartyActivity and this screen closes.
										thirdPartyIntent = new Intent();
										thirdPartyIntent.putExtra("token", token);
										thirdPartyIntent.putExtra("openid", openID);
										thirdPartyIntent.putExtra("userName", userName);
										thirdPartyIntent.putExtra("sex", sex);
										thirdPartyIntent.setClass(LoginActivity.this, ThirdPartyActivity.class);
										startActivity(thirdPartyIntent);
										finish();									
									}
									
								} catch (Exception e) {
									e.printStackTrace();
									ToastUtil.show("数据错误，登录失败");
								}
							} else {
								ToastUtil.show("数据错误，登录失败");
							}
						}
					}, new HttpHelper.OnFailure() {

						@Override
						public void error(Exception error) {
							error.printStackTrace();
							ToastUtil.show("网络异常,操作失败");
						}
					});
		} else {
			LogUtils.verbose("TAG---LoginActivity", "platformplatform::"
					+ platform);
			ToastUtil.show("用户信息获取失败，无法登录");
		}
	}

	@Override
	public void onClick(View v) {

	}
	/* 初始化ShareSDK */
	private void initShareSdk(Context context) {
		ShareSDK.initSDK(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		//如果授权成功，获取用户信息
		if (action == Platform.ACTION_USER_INFOR) {
			// Only the user-info action is forwarded. The platform name and result map ride along
			// in obj, but the success path reads its data from the platform field.
			Message msg = new Message();
			msg.what = 4;
			msg.obj = new Object[] {  platform.getName(), res};
			handler.sendMessage(msg);
			LogUtils.verbose("TAG---COMPLETE_TAG", "COMPLETE_TAG" + msg);

		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		// 错误就取消登录
		if (action == Platform.ACTION_USER_INFOR) {
			// An error in any other action is only printed below and never reaches the Handler.
			handler.sendEmptyMessage(3);
			LogUtils.verbose("TAG---ERRO_TAG", "ERRO_TAG" + t);
		}
		t.printStackTrace();
	}

	@Override
	public void onCancel(Platform platform, int action) {
		// 取消
		if (action == Platform.ACTION_USER_INFOR) {
			// A cancel in any other action is ignored.
			handler.sendEmptyMessage(2);
			LogUtils.verbose("TAG---CANCLE_TAG", "CANCLE_TAG");
		}
	}
}
