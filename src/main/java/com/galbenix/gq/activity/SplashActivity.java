/*
 * Runs a swipeable guide of three images followed by a blank page, with a top caption image and a
 * row of dots for the image pages. A page change swaps the caption, shows the start button only on
 * the last image page and moves the selected dot. Settling on the blank page hides every view and
 * finishes, as does the start button. Back presses are ignored, so those two are the only ways
 * out.
 */
package com.galbenix.gq.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galbenix.gq.R;
import com.galbenix.gq.adapter.ViewListPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends BaseActivity {

	private ViewPager viewPager;

	private ViewListPagerAdapter pagerAdapter;
	/**
	 * 引导界面的图片
	 */
	private static final int[] guideImages = new int[] {
			R.drawable.splash1,
			R.drawable.splash2,
			R.drawable.splash3
	};

	/**
	 * Indexed by pager position, so it needs one entry per page, including the trailing blank
	 * page, which gets a transparent colour.
	 */
	private static final int[] topTextImages = new int[]{
			R.drawable.toptext1,
			R.drawable.toptext2,
			R.drawable.toptext3,
			R.color.transparent
	};
	// 管理引导界面的view
	private List<View> pageViews;
	private ImageView topTextView;
	private Button startButton;
	// 引导界面的小点
	private ImageView dotViews[];
	// 记录小点的父布局
	private LinearLayout dotLayout;
	// 记录当前的索引值
	private int currentPage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		// Stretches the window to the full screen in both directions.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		initViews();
	}
	private void initViews(){
		// 存放引导界面的view
		pageViews = new ArrayList<>();
		for (int i=0;i<guideImages.length;i++){
			ImageView image=new ImageView(this);
			image.setBackgroundResource(guideImages[i]);
			pageViews.add(image);
		}
		// The blank last page exists only so that swiping past the last image closes the guide.
		pageViews.add(new View(this));

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		topTextView= (ImageView) findViewById(R.id.iv_toptext);
		startButton= (Button) findViewById(R.id.btn_start);
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finishSplash();
			}
		});

		pagerAdapter=new ViewListPagerAdapter(pageViews);
		viewPager.setAdapter(pagerAdapter);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Set only while the blank page is selected, so that an idle scroll state ends the
			// guide only after the user has landed there.
			private boolean onLastPage=false;
			@Override
			public void onPageSelected(int position) {
				topTextView.setBackgroundResource(topTextImages[position]);
				if (position==(guideImages.length-1)) {
					startButton.setVisibility(View.VISIBLE);
				}else{
					startButton.setVisibility(View.INVISIBLE);
				}

				if(position==pageViews.size()-1){
					dotLayout.setVisibility(View.GONE);
					onLastPage=true;
				}else{
					dotLayout.setVisibility(View.VISIBLE);
					onLastPage=false;
					// 设置底部小点选中状态
					selectDot(position);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Example: from the third image, a swipe selects position 3, setting the flag, and
				// the following SCROLL_STATE_IDLE finishes the activity.
				if(onLastPage&&state==ViewPager.SCROLL_STATE_IDLE){
					viewPager.setVisibility(View.GONE);
					dotLayout.setVisibility(View.GONE);
					topTextView.setVisibility(View.GONE);
					startButton.setVisibility(View.GONE);
					finishSplash();
				}
			}
		});
		initDots();
	}
	private void finishSplash(){
		finish();
	}
	@Override
	public void onBackPressed() {

	}

	/**
	 * 初始化底部小点
	 */
	private void initDots() {
		// The dot layout must hold at least one ImageView child per guide image, read by index.
		dotLayout = (LinearLayout) findViewById(R.id.ll);

		dotViews = new ImageView[guideImages.length];

		// 循环取得小点图片
		for (int i = 0; i < guideImages.length; i++) {
			dotViews[i] = (ImageView) dotLayout.getChildAt(i);
			dotViews[i].setEnabled(true);
			dotViews[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each dot's tag is its page index, set below, which is read back here to jump
					// to that page.
					int position=(Integer)v.getTag();
					goToPage(position);
					selectDot(position);
				}
			});
			dotViews[i].setTag(i);// 设置位置tag，方便取出与当前位置对应
		}
		currentPage = 0;
		// A disabled dot marks the current page; page 0 starts selected.
		dotViews[currentPage].setEnabled(false);
	}

	// 跳转到指定的引导页
	private void goToPage(int position){
		// Only image pages can be reached from the dots; the blank page is excluded.
		if (position>=0&&position<guideImages.length)
			viewPager.setCurrentItem(position);
	}

	private void selectDot(int currentPos){
		// Positions outside the image pages, such as the blank page, leave the dots unchanged.
		if (currentPos<0||currentPos>guideImages.length-1)
			return;
		if(currentPage!=currentPos){//如果已经选择改页时，不执行
			dotViews[currentPos].setEnabled(false);//当前要选中的设为false
			dotViews[currentPage].setEnabled(true);//上一次存的设为true
			currentPage=currentPos;
		}
	}
}
