/*
 * Side menu for the main activity's drawer. createView inflates item_menu, injects the annotated
 * views, makes the holder the click listener of each row and fills in the current user's name,
 * mobile number and avatar. A row tap records the chosen entry in MainActivity's static
 * pendingMenu and then asks the activity to close the drawer.
 */
package com.galbenix.gq.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galbenix.gq.R;
import com.galbenix.gq.activity.MainActivity;
import com.galbenix.gq.bean.User;
import com.galbenix.gq.util.ImageUtils;
import com.galbenix.gq.util.LogUtils;
import com.galbenix.gq.util.ToastUtil;

public class MenuHolder extends BaseHolder<User> implements View.OnClickListener{
	//个人信息
	@ViewInject(R.id.user_layout)
	private RelativeLayout userLayout;

	//兴趣爱好
	@ViewInject(R.id.hobby_layout)
	private RelativeLayout hobbyLayout;

	//积分
	@ViewInject(R.id.score_layout)
	private RelativeLayout scoreLayout;

	//设置
	@ViewInject(R.id.setting_layout)
	private RelativeLayout settingLayout;

	//意见反馈
	@ViewInject(R.id.feedback_layout)
	private RelativeLayout feedbackLayout;

	//关于
	@ViewInject(R.id.about_layout)
	private RelativeLayout aboutLayout;

	@ViewInject(R.id.photo_layout)
	private RelativeLayout photoLayout;

	@ViewInject(R.id.image_photo)
	private ImageView avatarImage;
	
	@ViewInject(R.id.user_name)
	private TextView nameText;
	
	@ViewInject(R.id.user_email)
	private TextView emailText;

	private MainActivity mainActivity;

	/**
	 * The superclass constructor has already run createView before this assignment, so
	 * mainActivity is still null while the view is built; it is read only later, in onClick.
	 */
	public MenuHolder(MainActivity mainActivity){
		this.mainActivity = mainActivity;

	}

	@Override
	public View createView() {
		View view=ToastUtil.inflate(R.layout.item_menu);

		// Fills the @ViewInject fields from the inflated view; the setOnClickListener calls below
		// depend on this having run first.
		ViewUtils.inject(this, view);

		photoLayout.setOnClickListener(this);
		userLayout.setOnClickListener(this);
		hobbyLayout.setOnClickListener(this);
		scoreLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		settingLayout.setOnClickListener(this);
		
		bindUser(User.getCurrentUser());
		return view;
	}
	
	public void bindUser(User user){
		LogUtils.verbose("User", "User="+user.getNikeName());
		nameText.setText(user.getNikeName());
		emailText.setText(user.getMobile());
		loadAvatar(User.getCurrentUser());
	}	
	
	/**
	 * With no head image the bundled user icon is shown; otherwise loadIconImage uses the cached
	 * file or downloads it first.
	 */
	public void loadAvatar(User user) {
		if (user.getHeadImg() == null)
			avatarImage.setImageResource(R.drawable.user_icon);
		else
			ImageUtils.loadIconImage(avatarImage, user.getHeadImg());
	}

	@Override
	public void onClick(View v) {
		// photo_layout has no case here, so tapping it leaves pendingMenu unchanged and only
		// closes the drawer.
		switch(v.getId()){
		case R.id.user_layout:
			MainActivity.pendingMenu=MainActivity.Seleted.USER;			
			break;	
		case R.id.hobby_layout:
			MainActivity.pendingMenu=MainActivity.Seleted.HOBBY;			
			break;	
		case R.id.score_layout:
			MainActivity.pendingMenu=MainActivity.Seleted.SCORE;			
			break;	
		case R.id.setting_layout:
			MainActivity.pendingMenu=MainActivity.Seleted.SETTING;			
			break;	
		case R.id.feedback_layout:	
			MainActivity.pendingMenu=MainActivity.Seleted.FEED_BACK;				
			break;
		case R.id.about_layout:		
			MainActivity.pendingMenu=MainActivity.Seleted.ABOUT;				
			break;			
		default:
			break;
		}
		mainActivity.closeDrawer();
	}
}
