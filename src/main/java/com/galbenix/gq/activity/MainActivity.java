/*
 * Shows a map around the device location, searches a store endpoint around a centre point, and
 * shows the results both as map markers and as pages in a bottom ViewPager. Markers and pages
 * share indexes into the static stores list. Location fixes are stored in Store.getMyLocation().
 * searchStores reads that point, or the custom point set when the camera settles, and builds the
 * query from the current filters and radius. A reply leads either to addStoreMarkers plus
 * refreshViewPager or to showEmptyState. Selecting a page recolours markers and tapping a marker
 * selects its page. The side drawer's pending menu choice is launched in onDrawerClosed.
 */
package com.galbenix.gq.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.nineoldandroids.view.ViewHelper;
import com.galbenix.gq.R;
import com.galbenix.gq.adapter.StorePagerAdapter;
import com.galbenix.gq.bean.Store;
import com.galbenix.gq.bean.Stores;
import com.galbenix.gq.bean.User;
import com.galbenix.gq.holder.MenuHolder;
import com.galbenix.gq.manager.HttpHelper;
import com.galbenix.gq.ui.MyRelativeLayout;
import com.galbenix.gq.util.ImageUtils;
import com.galbenix.gq.util.LogUtils;
import com.galbenix.gq.util.ToastUtil;

import java.util.ArrayList;

/**
 * Acts as its own listener for drawer, map, location-source and bottom-panel swipe events, so
 * every callback works on the same fields below.
 */
public class MainActivity extends BaseActivity implements
		DrawerLayout.DrawerListener, AMapLocationListener, AMap.InfoWindowAdapter, AMap.OnCameraChangeListener,
		AMap.OnInfoWindowClickListener, AMap.OnMapLoadedListener, AMap.OnMapLongClickListener,
		AMap.OnMarkerClickListener, LocationSource, MyRelativeLayout.OnFilingListener {
	private ViewPager viewPager;
	private AMap aMap;
	private MapView mapView;
	private Handler handler;
	private UiSettings uiSettings;
	private String emptyText = "";
	/**
	 * Stays empty until the first search, which sets it to "20".
	 */
	private String pageLimit = "";
	/**
	 * Search radius in metres, kept as a string for the query; onCameraChangeFinish replaces it
	 * with a value clamped to 1..10000.
	 */
	private String searchRadius = "780";
	private Marker focusedMarker;

	private LocationSource.OnLocationChangedListener locationListener;
	private LocationManagerProxy locationManager;

	private boolean resumed = true;

	private Button locateButton;

	/**
	 * Posted with a 500 ms delay while there is no usable device fix; it clears loading first so
	 * the next searchStores call is not rejected by the guard.
	 */
	private Runnable retryRunnable;
	/**
	 * Blocks overlapping device-location searches. Set in searchStores and cleared by
	 * addStoreMarkers, showEmptyState, the retry runnable, or a custom-mode search with no point.
	 */
	private boolean loading;
	private FrameLayout drawerContainer;
	private DrawerLayout drawerLayout;
	private ImageView backIcon;
	private TextView titleView, titleRightView;
	/**
	 * When true, searches use Store.getCustomPoint() and skip the loading guard. It is set when
	 * the camera settles and after the first device-location search, and cleared by the locate
	 * button.
	 */
	private boolean customLocationMode;

	/**
	 * The highlighted marker and its index in stores, so the next page selection can turn it back
	 * to the black icon.
	 */
	private Marker currentMarker;
	private int currentIndex;

	private StorePagerAdapter storeAdapter;

	private CameraPosition lastCameraPosition;

	private MenuHolder menuHelper;
	/**
	 * Static list that each search reply replaces as a whole; the pager listener, marker lookup
	 * and adapter all index into it.
	 */
	public static ArrayList<Store> stores = new ArrayList<Store>();

	private MyRelativeLayout bottomPanel;
	private boolean pagerShown;
	private View supplyView;

	/**
	 * Current filters; an empty string or -1 means no filter. They are sent to SelectActivity and
	 * read back in onActivityResult.
	 */
	private String gender = "";
	private String brand = "";
	private int kind = -1;
	private int brandPosition = -1;

	private long lastBackPressTime = 0;
	

	/**
	 * Drawer menu choices; NONE means nothing is waiting to be launched.
	 */
	public enum Seleted {
		USER, SETTING, HOBBY, FEED_BACK, ABOUT, SCORE, NONE
	}

	/**
	 * Read and reset to NONE in onDrawerClosed, so a choice opens its screen only after the drawer
	 * has finished closing.
	 */
	public static Seleted pendingMenu = Seleted.NONE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_main);
		handler=new Handler();
		retryRunnable=new Runnable() {
			
			@Override
			public void run() {
				loading=false;
				searchStores();				
			}
		};
		mapView = ((MapView) findViewById(R.id.map));
		// The MapView must receive onCreate before initViews calls getMap on it.
		mapView.onCreate(savedInstanceState);
		initViews();
	}

	protected void initViews() {

		if (aMap == null) {
			aMap = mapView.getMap();
			uiSettings = aMap.getUiSettings();
		}

		locateButton=(Button)findViewById(R.id.btn_mylocation);
		bottomPanel=(MyRelativeLayout)findViewById(R.id.bottomPanel);
		supplyView=findViewById(R.id.supply);
		drawerContainer = (FrameLayout) findViewById(R.id.fl_drawer);

		backIcon = (ImageView) findViewById(R.id.iv_toggle);
		titleView = (TextView) findViewById(R.id.tv_actionbar_title);
		bottomPanel.setOnFilingListener(this);

		menuHelper=new MenuHolder(this);
		View view=menuHelper.getView();
		// The menu holder's view becomes the drawer's content.
		drawerContainer.addView(view);

		drawerLayout = (DrawerLayout) findViewById(R.id.dl_drawer);
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		viewPager = (ViewPager) findViewById(R.id.vp);
		
		// setupTitleBar uses backIcon and drawerLayout, and setupMap uses locateButton, so the
		// views must be looked up before these calls.
		setupPageListener();
		setupTitleBar();
		setupMap();
	}

	private void setupPageListener(){
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
					// A swipe past the last store snaps back to the last real page.
					if (position>=stores.size()) {
						viewPager.setCurrentItem(stores.size()-1);
					}	else {

						// When the last store is selected, the content of the page after it is
						// hidden; the exception is ignored when that view does not exist.
						if (position ==stores.size()-1) {
							try {
								viewPager.findViewWithTag("view"+(position+1)).findViewById(R.id.ll_content).setVisibility(View.GONE);
							} catch (Exception e) {
								
							}							
						}						
						// Pages are found by the tag "view" plus their position, and the card is
						// filled from the store at the same index.
						View current=viewPager.findViewWithTag("view"+position);
						current.findViewById(R.id.ll_content).setVisibility(View.VISIBLE);
						current.findViewById(R.id.tv_vp).setVisibility(View.GONE);
						TextView tv_store_name=(TextView) current.findViewById(R.id.tv_store_name);
						TextView tv_store_phone=(TextView) current.findViewById(R.id.tv_store_phone);
						TextView tv_store_address=(TextView) current.findViewById(R.id.tv_store_address);

						LogUtils.verbose("MainActivity", "position="+position);
						tv_store_name.setText(stores.get(position).displayName);
						tv_store_phone.setText(stores.get(position).getContact1());
						tv_store_address.setText(stores.get(position).getAddress());

						// restore the previous marker's icon and highlight the selected one
						try {
							// Before any marker has been recorded, store 0 is treated as the
							// previous selection.
							if (currentMarker==null) {
								currentMarker=stores.get(0).getMarker();
								currentIndex=0;
							}
							// Example: going from page 2 to page 5 makes store 2's marker black
							// again and store 5's marker red and on top, then sets currentIndex to
							// 5.
							currentMarker.setIcon(ImageUtils.createBlackMarker(stores.get(currentIndex)));
							Marker marker=stores.get(position).getMarker();
							focusedMarker=marker;
							marker.setIcon(ImageUtils.createRedMarker(stores.get(position)));
							marker.setSnippet(stores.get(position).address);
							marker.setToTop();
							currentMarker=marker;
							currentIndex=position;


						} catch (Exception e) {
							e.printStackTrace();
						}											
					}									
			}
			
			@Override
			public void onPageScrolled(int position, float offset, int offsetPx) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int position) {
				
			}
		});
	}
	
	private void setupTitleBar() {

		TextView titleObj = (TextView) findViewById(R.id.tv_actionbar_title);
		RelativeLayout titleBg = (RelativeLayout) findViewById(R.id.ll_title);
		RelativeLayout back = (RelativeLayout) findViewById(R.id.fl_back);
		titleRightView=(TextView) findViewById(R.id.tv_title_right);
		titleRightView.setBackgroundResource(R.drawable.pink_4_radius);
		titleRightView.setTextColor(Color.WHITE);
		titleRightView.setTextSize(12);
		titleRightView.setText("附近门店");
		titleRightView.setVisibility(View.INVISIBLE);
		// Clears every filter, hides this button again and reruns the search without filters.
		titleRightView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				brand="";
				gender="";
				brandPosition=-1;
				kind=-1;
				titleRightView.setVisibility(View.INVISIBLE);
				searchStores();
			}
		});

		backIcon.setBackgroundResource(R.drawable.icon_back2left);
		titleObj.setText(R.string.appname_);
		titleObj.setTextColor(Color.parseColor("#ff6666"));
		titleBg.setBackgroundResource(R.drawable.bg_title_detail);
		titleObj.setTextSize(18);

		// The back area in the title bar toggles the drawer.
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (drawerLayout.isDrawerOpen(drawerContainer)) {
					drawerLayout.closeDrawer(drawerContainer);
				} else {
					drawerLayout.openDrawer(drawerContainer);
				}
			}
		});

		drawerLayout.setDrawerListener(this);
	}


	public void closeDrawer() {
		if (drawerLayout.isDrawerOpen(drawerContainer)) {
			drawerLayout.closeDrawer(drawerContainer);
		}
	}

	private void setupMap() {

		aMap.setOnMapLoadedListener(this);
		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setInfoWindowAdapter(this);
		aMap.setOnMapLongClickListener(this);
		aMap.setOnCameraChangeListener(this);
		uiSettings.setLogoPosition(0);
		uiSettings.setZoomControlsEnabled(false);
		uiSettings.setCompassEnabled(true);
		// The map takes locations through this activity's activate/deactivate; the built-in
		// location button is hidden in favour of locateButton.
		aMap.setLocationSource(this);
		uiSettings.setMyLocationButtonEnabled(false);
		aMap.setMyLocationEnabled(true);

		uiSettings.setScrollGesturesEnabled(true);
		uiSettings.setZoomGesturesEnabled(true);
		uiSettings.setTiltGesturesEnabled(true);
		uiSettings.setRotateGesturesEnabled(true);

		// Leaves custom mode so the next search uses the device fix and moves the camera back to
		// it.
		locateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				aMap.setMyLocationEnabled(true);
				customLocationMode = false;
				searchStores();
			}
		});

	}
	
	/**
	 * When the pager is hidden and results exist, the pager is shown; otherwise SelectActivity
	 * opens with the current filters under request code 0.
	 */
	public void search(View view) {
		if ((!pagerShown)&&stores!=null&&stores.size()>0){
			LogUtils.verbose("MainActivity", "isViewpagerOpen:"+pagerShown+",list:"+stores);
			showViewPager();
		}else {
			Intent intent=new Intent(this, SelectActivity.class);
			intent.putExtra("gender", gender);
			intent.putExtra("brand", brand);
			intent.putExtra("kind", kind);
			intent.putExtra("brandPosition", brandPosition);
			startActivityForResult(intent, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 101 clears the stored token, opens the login screen and finishes this activity.
		if (resultCode==101) {
			
			PreferenceManager.getDefaultSharedPreferences(this).edit().putString("token", "").commit();
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			ToastUtil.showToast("已退出");
		}
		// Result 999 applies the returned filters, or keeps the old ones when data is null, shows
		// the reset button and searches.
		if (resultCode==999) {
			if (data!=null) {
				gender=data.getStringExtra("gender");
				brand=data.getStringExtra("brand");
				brandPosition=data.getIntExtra("brandPosition", -1);
				kind=data.getIntExtra("kind", -1);
			}
			titleRightView.setVisibility(View.VISIBLE);
			searchStores();
		}
	}
	
	public void exitOnBack () {
		// Two presses within 2000 ms finish the activity. Example: a press at t=0 shows the toast,
		// a press at t=1500 finishes, but a press at t=2500 would show the toast again.
		if (System.currentTimeMillis() -lastBackPressTime>2000) {
			Toast.makeText(this, R.string.press_again_exit_app, Toast.LENGTH_SHORT).show();
			lastBackPressTime=System.currentTimeMillis();
		}else {
			MainActivity.this.finish();
		}
	}
	


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// Back closes the drawer first, then the pager, and only then counts toward exiting.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (drawerLayout.isDrawerOpen(drawerContainer)) {
				drawerLayout.closeDrawer(drawerContainer);
			}
			else if (pagerShown) {
				hideViewPager();
			}else {
				exitOnBack();
			}
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	

	/**
	 * Chooses a centre point, builds the search URL and sends it. The reply handlers decide
	 * between drawing markers and pages or showing the empty state.
	 */
	private void searchStores() {
		Double lat = 0.0;
		Double lng = 0.0;
		LogUtils.logError("MainActivity", "isCustom="+customLocationMode);
		// The custom path ignores the loading guard and stops early if no custom point has been
		// set yet.
		if (customLocationMode) {
			if (Store.getCustomPoint().getmLatLng() == null) {
				loading = false;
				return;
			}
			lng = Store.getCustomPoint().getmLatLng().longitude;
			lat = Store.getCustomPoint().getmLatLng().latitude;
		} else {
			if (loading) {
				return;
			}
			loading = true;
			// no location fix yet: try again shortly
			if (Store.getMyLocation().getmLatLng() == null) {
				handler.postDelayed(retryRunnable, 500);
				return;

			}else {
				// A fix with a zero latitude or longitude is treated as no fix and retried after
				// 500 ms.
				if (Store.getMyLocation().getmLatLng().latitude==0||Store.getMyLocation().getmLatLng().longitude==0){
					handler.postDelayed(retryRunnable, 500);
					return;
				}
			}
			// After the first device-location search, the map's location layer is turned off and
			// the mode becomes custom, so later camera moves drive the searches. The camera moves
			// to the fix at zoom 15.5.
			aMap.setMyLocationEnabled(false);
			customLocationMode = true;
			lng = Store.getMyLocation().getmLatLng().longitude;
			lat = Store.getMyLocation().getmLatLng().latitude;
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(Store.getMyLocation().getmLatLng(), 15.5f));
		}
		if (TextUtils.isEmpty(pageLimit)) {
			pageLimit = "20";
		}
		// The centre is sent as longitude,latitude, always for page 1; gender goes in keywords and
		// brand in the filter, both possibly empty.
		String url = ToastUtil.encodeUrl(HttpHelper.BASE_URL + HttpHelper.STORE_SEARCH + "?" +"center=" + lng + "," + lat + "&radius="
				+ searchRadius + "&page=" + "1" + "&limit=" + pageLimit + "&keywords=" + gender + "&filter=brand:"
				+ brand);
		LogUtils.verbose("查询的url", url);
		HttpHelper.getHttpHelper().sendGet(url,
				new HttpHelper.OnGetSuccess() {
					@Override
					public void parseJson(String json) {
						LogUtils.verbose("查询返回的json", json);
						try {
							// A reply that cannot be parsed, or that has no datas list, ends in
							// the catch block below, which leaves an empty list and the empty
							// state.
							Stores tmpStores = new Gson().fromJson(json,Stores.class);
							
							stores = tmpStores.datas;
							if (stores.size()==0) {
								showEmptyState();
							}else {								
								addStoreMarkers();
								refreshViewPager();
							}
						} catch (Exception e) {
							e.printStackTrace();
							stores = new ArrayList<Store>();
							showEmptyState();
						}
					}

				}, new HttpHelper.OnGetFailure() {
					@Override
					public void error(Exception e) {
						// Network failure leaves an empty list, the empty card and a toast.
						stores = new ArrayList<Store>();
						showEmptyState();
						
						ToastUtil.showToast("网络错误");
						LogUtils.logError("查询失败", e.getMessage());
					}
				}
		);
	}

	/**
	 * The first call creates the adapter. Later calls jump to page 0 and fill its card with store
	 * 0 directly, because ViewPager does not fire onPageSelected when the item is unchanged, and
	 * then refresh the pages.
	 */
	protected void refreshViewPager() {
		
		
		if (storeAdapter == null) {
			LogUtils.verbose("MainActivity", "刷新vp adapter==null");
			storeAdapter = new StorePagerAdapter(stores);
			viewPager.setAdapter(storeAdapter);
			
		} else {
			LogUtils.verbose("MainActivity", "刷新vp adapter!=null");
			viewPager.setCurrentItem(0);
			
			try {
				View current=viewPager.findViewWithTag("view0");
				current.findViewById(R.id.ll_content).setVisibility(View.VISIBLE);
				current.findViewById(R.id.tv_vp).setVisibility(View.GONE);
				TextView tv_store_name=(TextView) current.findViewById(R.id.tv_store_name);
				TextView tv_store_phone=(TextView) current.findViewById(R.id.tv_store_phone);
				TextView tv_store_address=(TextView) current.findViewById(R.id.tv_store_address);
				tv_store_name.setText(stores.get(0).displayName);
				tv_store_phone.setText(stores.get(0).getContact1());
				tv_store_address.setText(stores.get(0).getAddress());
				
			} catch (Exception e) {
			}
			
			storeAdapter.refreshPages();
		}
		showViewPager();
	}

	private void addStoreMarkers() {
		// clear also removes the my-position marker, which is why addMyLocationMarker runs
		// afterwards.
		aMap.clear();
		for (int i = 0; i < stores.size(); i++) {
			Store store = stores.get(i);
			LatLng latlng=stores.get(i).getmLatLng();			
				// Each store keeps its marker so page selection and findMarkerIndex can reach it.
				store.setMarker(aMap.addMarker(new MarkerOptions()
				.position(latlng)
				.snippet(store.address)
				.icon(ImageUtils.createBlackMarker(store))
				.title(store.displayName)
				));
		}
		// The first store starts highlighted to match page 0; the catch covers an empty list.
		try {
			Marker marker=stores.get(0).getMarker();
			marker.setIcon(ImageUtils.createRedMarker(stores.get(0)));
			marker.setToTop();
			currentMarker=marker;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		currentIndex=0;
		onMarkersReady();
		addMyLocationMarker();
		loading = false;
	}

	/**
	 * Adds the my-position marker only once a fix is known.
	 */
	private void addMyLocationMarker() {
		if (Store.getMyLocation().getmLatLng()!=null) {			
			MarkerOptions option=new MarkerOptions();
			option.position(Store.getMyLocation().getmLatLng());
			option.icon(BitmapDescriptorFactory.fromResource(R.drawable.my_position));
			aMap.addMarker(option);
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		mapView.onResume();
		uiSettings.setMyLocationButtonEnabled(false);
		// In custom mode the location layer stays off, so returning does not pull the map back to
		// the device.
		if (!customLocationMode){
			aMap.setMyLocationEnabled(true);
		}
		// A retry that onPause removed while a search was still loading is posted again.
		if (loading) {
			handler.postDelayed(retryRunnable, 500);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
		mapView.onPause();
		// Pending retries and location updates are stopped while paused; onResume posts the retry
		// again and turns location back on only outside custom mode.
		handler.removeCallbacks(retryRunnable);
		aMap.setMyLocationEnabled(false);
		deactivate();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(retryRunnable);
		mapView.onDestroy();
		// Empties the static list so that no stale stores remain for the next instance.
		stores.clear();
	}

	@Override
	public void onMapLoaded() {
		// The first search waits until the map has loaded.
		searchStores();
	}
	
	@Override
	public boolean onMarkerClick(Marker marker) {
		if (viewPager.getVisibility()!=View.VISIBLE) {
			showViewPager();
		}
		// Returning true consumes the click, so the map skips its default handling of that marker.
		viewPager.setCurrentItem(findMarkerIndex(marker));
		return true;
	}

	@Override
	public void onInfoWindowClick(Marker marker)
	{

	}

	@Override
	public View getInfoContents(Marker marker)
	{
		// Returning null from both adapter methods leaves the map's default info window in use.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker)
	{
		return null;
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		locationListener = listener;
		if (locationManager == null) {
			locationManager = LocationManagerProxy.getInstance(MainActivity.this);
			locationManager.setGpsEnable(true);
			locationManager.requestLocationData(
					"lbs", 10000, 300, this);
		}
	}

	@Override
	public void deactivate() {
		// Stops and destroys the manager and drops it, so the next activate creates a fresh one.
		locationListener = null;
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destroy();
		}
		locationManager = null;
	}

	@Override
	public void onLocationChanged(Location location) {
		// Only logs; fixes are handled in the AMapLocation overload below.
		LogUtils.verbose("onLocationChanged", "location:"+location.toString());		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		if(location!=null){
			// The fix is written only to Store.getMyLocation(), which searchStores and
			// addMyLocationMarker read; the map's listener is not given the fix.
			Store.getMyLocation().setmLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
			LogUtils.verbose("坐标", "geoLat:"+location.getLatitude()+"--geoLng:"+location.getLongitude());
		}
		if (locationListener != null)
		{
		}
	}

	@Override
	public void onMapLongClick(LatLng latLng) {
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		LogUtils.verbose("侧滑栏关闭了", "关闭了");
		// Launching here rather than from the menu tap lets the drawer close first; USER opens
		// with request code 0, so its result reaches onActivityResult.
		switch (MainActivity.pendingMenu) {
		case USER:
			startActivityForResult(new Intent(MainActivity.this, PersonalDataActivity.class), 0);
			break;
		case SETTING:
			startActivity(new Intent(MainActivity.this, SettingActivity.class));
			break;
		case HOBBY:
			startActivity(new Intent(MainActivity.this, MyCollectionActivity.class));
			break;
		case FEED_BACK:
			startActivity(new Intent(MainActivity.this, FeedBackActivity.class));
			break;
		case ABOUT:
			startActivity(new Intent(MainActivity.this, AboutActivity.class));
			break;
		case SCORE:
			startActivity(new Intent(MainActivity.this, PointActivity.class));
			break;	
		default:
			break;
		}
		MainActivity.pendingMenu=Seleted.NONE;
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		// Rebinds the menu to the current user each time the drawer opens.
		menuHelper.bindUser(User.getCurrentUser());
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
		// Fades the back icon as the drawer opens; for example, offset 0.25 gives alpha 0.75.
		ViewHelper.setAlpha(backIcon, 1 - slideOffset);
	}

	@Override
	public void onDrawerStateChanged(int newState) {
	}

	/**
	 * Linear search by marker equality, returning -1 when no store owns the marker.
	 */
	private int findMarkerIndex(Marker marker) {
		for (int i = 0; i < stores.size(); i++) {
			if (stores.get(i).getMarker().equals(marker)) {
				return i;
			}
		}
		return -1;
	}

	private void onMarkersReady() {
	}

	/**
	 * Slides the panel up from 90% of its own height over 500 ms and shows the supply view once
	 * the animation ends.
	 */
	private void showViewPager() {
		if (!pagerShown) {
			pagerShown=true;
			TranslateAnimation translateAnimation=new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 0.9f,
					TranslateAnimation.RELATIVE_TO_SELF, 0);
			translateAnimation.setDuration(500);
			viewPager.setVisibility(View.VISIBLE);
			bottomPanel.startAnimation(translateAnimation);
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					supplyView.setVisibility(View.VISIBLE);
				}
			}, 500);
		}
	}

	/**
	 * Slides the panel down by its full height and hides the supply view at once; the pager
	 * becomes GONE only after the 500 ms animation.
	 */
	private void hideViewPager() {
		
		if (pagerShown) {
			pagerShown=false;
			TranslateAnimation translateAnimation=new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 1);
			translateAnimation.setDuration(500);
			bottomPanel.startAnimation(translateAnimation);
			supplyView.setVisibility(View.GONE);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					viewPager.setVisibility(View.GONE);
				}
			}, 500);
		}
	}
	
	@Override
	public void onCameraChange(CameraPosition arg0) {
	}

	@SuppressLint("NewApi")
	@Override
	public void onCameraChangeFinish(CameraPosition position) {
		float metersPerPixel = aMap.getScalePerPixel();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		android.graphics.Point outSize = new android.graphics.Point();
		wm.getDefaultDisplay().getSize(outSize);
		
		// search radius: a quarter of the visible map width, between 1 and 10000
		int radius = (int) (outSize.x / 2 * metersPerPixel / 2f);
		if (radius<1) {
			radius=1;
		}
		searchRadius = radius>10000?10000+"":radius + "";
		
		// A settle with the same target and zoom as the last one does not search. Any change makes
		// the camera target the custom point and searches there.
		if (lastCameraPosition!=null&&(position.target.latitude==lastCameraPosition.target.latitude&&position.target.longitude==lastCameraPosition.target.longitude&&lastCameraPosition.zoom == position.zoom)) {
			LogUtils.verbose("MainActivity", "缩放级别没有变化，坐标未变化");
		}else{
			Store.getCustomPoint().setmLatLng(aMap.getCameraPosition().target);
			customLocationMode = true;
			LogUtils.verbose("镜头变化了", "当前屏幕宽度是" + searchRadius + "cameraPosition:"
					+ position.toString());
			lastCameraPosition=position;
			searchStores();
		}
		
	}

	@Override
	public void onSlideUp() {
		LogUtils.verbose("MainActivity", "向上滑");
		// Opens the pager on an upward swipe once an adapter or results exist.
		if (storeAdapter != null||stores.size()>0){
			showViewPager();
		}	
	}

	@Override
	public void onSlideDown() {
		LogUtils.verbose("MainActivity", "向下滑");
		hideViewPager();
	}
	
	/**
	 * Clears markers and loading, then shows the placeholder text on the first card.
	 */
	private void showEmptyState() {
		loading = false;
		aMap.clear();
		if (storeAdapter == null) {
			// The first answer is empty: the pages are made at the pager's first layout, so the
			// empty card is shown after it.
			storeAdapter = new StorePagerAdapter(stores);
			viewPager.setAdapter(storeAdapter);
			viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					viewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					showEmptyState();
				}
			});
			showViewPager();
			return;
		}
		// Later calls return to page 0, restore the my-position marker removed by clear, and hide
		// the content of the first two cards; lookup failures are ignored.
		viewPager.setCurrentItem(0);
		addMyLocationMarker();
		try {
			View current=viewPager.findViewWithTag("view0");
			((TextView) current.findViewById(R.id.tv_vp)).setVisibility(View.VISIBLE);
			current.findViewById(R.id.ll_content).setVisibility(View.GONE);
			viewPager.findViewWithTag("view1").findViewById(R.id.ll_content).setVisibility(View.GONE);
			showViewPager();
		} catch (Exception e) {
		}
	}
}
