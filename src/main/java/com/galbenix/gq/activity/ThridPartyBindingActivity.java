/*
 * Shows whether a WeChat account is bound to the signed-in user, and lets the user bind or unbind
 * it. On start it fetches the user's passports and sets the WeChat row's label. A tap on the row
 * either starts WeChat authorization through ShareSDK or asks to confirm an unbind. ShareSDK
 * callbacks are passed through a Handler to the thread that created it, and a successful result
 * posts the openid and token to the bind endpoint. The toggleEnabled flag and the row's label
 * together decide what a tap does, and every successful server reply updates both.
 */
package com.galbenix.gq.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.galbenix.gq.R;
import com.galbenix.gq.bean.Passports;
import com.galbenix.gq.bean.User;
import com.galbenix.gq.listener.DebouncedClickListener;
import com.galbenix.gq.manager.HttpHelper;
import com.galbenix.gq.util.GsonUtils;
import com.galbenix.gq.util.LogUtils;
import com.galbenix.gq.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ThridPartyBindingActivity extends BaseActivity implements Handler.Callback,
		View.OnClickListener,PlatformActionListener{

	private RelativeLayout titleLayout,backLayout,bindWechatLayout;
	private ImageView ivToggle;
	private TextView titleText,sinaText;
	private TextView wechatText;
	/**
	 * Set when a bind is started and read later by bindWechat for the authorized user id and
	 * token, so it must stay the WeChat platform until the bind request is sent.
	 */
	private Platform platform;
	private Handler handler;
	/**
	 * True means a tap should start binding, false means a tap should offer unbinding. It becomes
	 * false when the server reports a weixin passport or a bind succeeds, and true after an unbind
	 * succeeds.
	 */
	private boolean toggleEnabled = true;
	private User user = new User();
	private Dialog bindDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the window feature request is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//初始化SDK
		ShareSDK.initSDK(this);
		initShareSdk(this);
		
		setContentView(R.layout.activity_third_binding_party);
		// Created in onCreate, so ShareSDK results posted to it are handled on this thread, where
		// the views may be touched. It must exist before any authorization callback arrives.
		handler = new Handler(this);
		initViews();
		
		// Runs after initViews because its reply handler writes to wechatText.
		loadBindState();
	}

	private void initShareSdk(Context context) {
		ShareSDK.initSDK(this);
	}
	
	public void initViews(){
		ivToggle = (ImageView) findViewById(R.id.iv_toggle);
		titleText = (TextView) findViewById(R.id.tv_actionbar_title);
		titleLayout = (RelativeLayout) findViewById(R.id.ll_title);
		backLayout = (RelativeLayout) findViewById(R.id.fl_back);
		titleText.setText("第三方帐号绑定");
		sinaText = (TextView) findViewById(R.id.binding_sina);
		bindWechatLayout = (RelativeLayout) findViewById(R.id.bind_wechat_rl);
		wechatText = (TextView) findViewById(R.id.binding_wechat);

		titleText.setTextColor(Color.parseColor("#ff6666"));
		ivToggle.setBackgroundResource(R.drawable.wb_back_btn_normal);
		titleLayout.setBackgroundResource(R.drawable.bg_title_detail);
		backLayout.setOnClickListener(this);

		// Taps within 3 seconds of the last accepted one are ignored. If the flag and the label
		// agree, the tap either authorizes or opens the unbind dialog. If they disagree, the flag
		// is flipped so that the next tap takes the other branch.
		bindWechatLayout.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onSafeClick(View view) {
				String text = wechatText.getText().toString();
				if(toggleEnabled){
					if(text.equals("未绑定")){
						platform = ShareSDK.getPlatform(Wechat.NAME);
						// Drops any authorization ShareSDK has stored, so the token used by
						// bindWechat comes from a new authorization.
						platform.removeAccount(true);
						authorizePlatform(platform);
						return;
					}
				}else {
					if(text.equals("已绑定")){
						showUnbindDialog();
						return;
					}
				}
				// Example: the flag is true but the label reads "已绑定" (bound). The flag becomes
				// false, so the next tap opens the unbind dialog.
				toggleEnabled = !toggleEnabled;
			}
		});
	}

	private void bindWechat() {
		if (platform != null) {
			// These values come from the authorization just completed and are sent to the server
			// as openid and access_token.
			String id = platform.getDb().getUserId();
			String token=platform.getDb().getToken();
			LogUtils.verbose("TAG---ThirdPartyBindingActivity", "platform.getDb().getUserId()："+
					 platform.getDb().getUserId()+"...");
			List<NameValuePair> nameValuePairs=new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("access_token",token));
			nameValuePairs.add(new BasicNameValuePair("openid",id));
			HttpHelper.getHttpHelper().sendPost(getBindWeixinUrl(), nameValuePairs, new HttpHelper.OnSuccess() {
						@Override
						public void parseJson(String response) {
							LogUtils.verbose("TAG---ThirdPartyBindingActivity", "bindWechatInfo::" +
									 response);
							// Replies without the substring "success" are dropped with no message
							// to the user. If parsing fails, result stays false and json stays
							// null, so nothing is shown either.
							if(response.contains("success")){
								boolean result = false;
								JSONObject json = null;
								try {
									json = new JSONObject(response);
									result = json.getBoolean("success");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// Only a true "success" marks the row as bound; a false one shows
								// the server's "message" text instead.
								if (result) {
									toggleEnabled = false;
									wechatText.setText("已绑定");
									wechatText.setTextColor(getResources().getColor(R.color.line_color));

								} else if (json != null) {
									try {
										ToastUtil.show(json.getString("message"));
									} catch (JSONException e) {
										e.printStackTrace();
									}

								}
							}
						}
					},
					new HttpHelper.OnFailure() {
						@Override
						public void error(Exception e) {
							ToastUtil.show("网络错误,操作失败");
						}
					});
		} else {
			ToastUtil.show("绑定失败");
		}
	}


	/**
	 * 第三方登录
	 * @param platform 第三方
	 */
	private void authorizePlatform(Platform platform) {
		if (platform == null) {
			ToastUtil.show("登陆平台为空");
		} else {
			// Routes the outcome to onComplete, onError or onCancel. showUser(null) requests the
			// current user's info, and those callbacks only act on ACTION_USER_INFOR.
			platform.setPlatformActionListener(this);
			platform.SSOSetting(true);
			platform.showUser(null);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// The codes come from onComplete (4), onError (3) and onCancel (2). Only 4 leads to the
		// bind request.
		switch (msg.what) {
			//成功
			case 4:
				// 成功登录
				bindWechat();
				break;
			//失败
			case 3:
				LogUtils.verbose("auth_error","授权失败"+msg);
				ToastUtil.show(R.string.ssdk_wechat_client_inavailable);
				break;
			//取消
			case 2:
				LogUtils.verbose("auth_cancel","取消授权"+msg);
				break;
		}
		return false;
	}
	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
		if (action == Platform.ACTION_USER_INFOR) {
			Message msg = new Message();
			msg.what = 4;
			// handleMessage does not read this payload; only msg.what is used.
			msg.obj = new Object[]{platform.getName(), hashMap};
			handler.sendMessage(msg);
			LogUtils.verbose("TAG---Bind_COMPLETE_TAG", "COMPLETE_TAG"+msg);
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		if(action == Platform.ACTION_USER_INFOR){
			handler.sendEmptyMessage(3);
			LogUtils.verbose("TAG---Bind_ERRO_TAG", "ERRO_TAG"+throwable);
		}
		// Printed for every failed action, not just user-info requests.
		throwable.printStackTrace();
	}

	@Override
	public void onCancel(Platform platform, int action) {
		if(action == Platform.ACTION_USER_INFOR){
			handler.sendEmptyMessage(2);
			LogUtils.verbose("TAG---Bind_CANCLE_TAG", "CANCLE_TAG");
		}
	}

	protected void showUnbindDialog() {
		// A new dialog is built on every call and kept in the field so that both buttons can
		// dismiss it. Confirm dismisses the dialog first, then sends the unbind request.
		bindDialog = new Dialog(ThridPartyBindingActivity.this, R.style.personal_dialog);
		LayoutInflater inflater = LayoutInflater.from(ThridPartyBindingActivity.this);
		View dialogView = inflater.inflate(R.layout.bind_dialog, null);
		RelativeLayout bindSureLayout = (RelativeLayout) dialogView.findViewById(R.id.bind_sure_rl);
		RelativeLayout bindCancleLayout = (RelativeLayout) dialogView.findViewById(R.id.bind_cancle_rl);
		bindSureLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bindDialog.dismiss();
				unbindWechat();
			}
		});
		bindCancleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bindDialog.dismiss();
			}
		});
		bindDialog.setContentView(dialogView);
		bindDialog.show();
	}

	/**
	 * 解绑接口
	 */
	private void unbindWechat(){
		// The reply is handled as in bindWechat. On success the flag returns to true and the label
		// to "未绑定" (not bound) in sky blue.
		HttpHelper.getHttpHelper().sendGet(getUnbindWeixinUrl(), new HttpHelper.OnGetSuccess() {
			@Override
			public void parseJson(String response) {
				LogUtils.verbose("TAG---ThirdPartyBindingActivity", "已解绑：" + response);
				if(response.contains("success")){
					boolean result = false;
					JSONObject json = null;
					try {
						json = new JSONObject(response);
						result = json.getBoolean("success");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (result) {
						toggleEnabled = true;
						wechatText.setText("未绑定");
						wechatText.setTextColor(getResources().getColor(R.color.skyblue));
					} else if (json != null) {
						try {
							ToastUtil.show(json.getString("message"));
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}
			}
		},
				new HttpHelper.OnGetFailure() {
					@Override
					public void error(Exception e) {
						ToastUtil.show("网络错误,操作失败");
						LogUtils.logError("TAG---ThirdPartyBindingActivity", "fillInStackTrace:" +
								e.fillInStackTrace());
					}
				});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			//微信
			case R.id.bind_wechat_rl :
				String text = wechatText.getText().toString();
				if(toggleEnabled){
					if(text.equals("未绑定")){
						platform = ShareSDK.getPlatform(Wechat.NAME);
						platform.removeAccount(true);
						authorizePlatform(platform);
						break;
					}
				}else {
					if(text.equals("已绑定")){
						showUnbindDialog();
						break;
					}
				}
				toggleEnabled = !toggleEnabled;
				break;
			// The back area closes the activity.
			case R.id.fl_back:
				finish();
				break;

			default:
				break;
		}
	}

	/**
	 * 获取绑定状态
	 */
	private void loadBindState(){
		HttpHelper.getHttpHelper().sendGet(getUserInfoUrl(),
				new HttpHelper.OnGetSuccess() {
					@Override
					public void parseJson(String response) {
						LogUtils.verbose("TAG---ThirdPartyBindingActivity", "bindsate:" + response);
						// Replaces the field with the server's copy. A reply that Gson cannot map,
						// or that has no passports list, is not guarded against here.
						user = GsonUtils.getGson().fromJson(response, User.class);
						List<Passports> passports=user.getPassports();




						// The label is reset before the scan, so a list with no weixin entry,
						// including an empty one, shows not bound. The flag is left as it was in
						// that case.
						wechatText.setText("未绑定");
						wechatText.setTextColor(getResources().getColor(R.color.skyblue));

						for(int i=0;i<passports.size();i++){
							// Any passport with protocol "weixin" marks the row as bound and
							// disables binding. Duplicate entries just repeat the same update.
							if("weixin".equals(passports.get(i).getProtocol())){
								toggleEnabled = false;
								wechatText.setText("已绑定");
								wechatText.setTextColor(getResources().getColor(R.color.line_color));

							}
						}

					}
				}, new HttpHelper.OnGetFailure() {
					@Override
					public void error(Exception e) {
						// On failure the reply is only logged, and the label keeps its layout
						// text.
						LogUtils.verbose("TAG---ThirdPartyBindingActivity", "ee::" + e);

					}
				});
	}

	/**
	 * These three getters return fixed endpoints defined on HttpHelper.
	 */
	private String getUnbindWeixinUrl() {
		return HttpHelper.UNBINDWECHATURL;
	}

	private String getBindWeixinUrl() {
		return HttpHelper.BINDWECHATURL;
	}

	private String getUserInfoUrl() {
		return HttpHelper.GETWECHATSTATE;
	}


}
