/*
 * Shows one store's detail screen. It has a pull-to-zoom header with the store's first image, a
 * content area with phone numbers, address, category, score, a sign-in button and tabbed
 * fragments, and a small map with the store's marker that cannot be panned or zoomed. onCreate
 * picks the store from MainActivity.stores by the "position" extra and builds the layout.
 * loadStoreDetails then fills the views after a short delay and asks the server whether the user
 * has already signed in; that reply also installs the first tab's fragment. Signing in is a chain:
 * a click starts a location request, the first fix checks the distance and posts the sign-in, and
 * a 12-second timer (this class as Runnable) gives up if no fix came. The MapView's lifecycle is
 * forwarded from the activity's own callbacks.
 */
package com.galbenix.gq.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.ecloud.pulltozoomview.PullToZoomBase;
import com.ecloud.pulltozoomview.PullToZoomScrollViewEx;
import com.flurry.android.FlurryAgent;
import com.galbenix.gq.R;
import com.galbenix.gq.bean.Store;
import com.galbenix.gq.fragment.BaseFragment;
import com.galbenix.gq.util.FileUtils;
import com.galbenix.gq.util.ImageUtils;
import com.galbenix.gq.util.LogUtils;
import com.galbenix.gq.util.MaskUtils;
import com.galbenix.gq.util.ToastUtil;
import com.galbenix.gq.manager.FragmentFactory;
import com.galbenix.gq.manager.HttpHelper;
import com.galbenix.gq.ui.CategoryLinearLayout2;
import com.galbenix.gq.ui.ScoreStarsHorizontal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreDetailActivity extends BaseActivity implements
        View.OnClickListener, RadioGroup.OnCheckedChangeListener, AMapLocationListener,
        AMap.OnInfoWindowClickListener, AMap.OnMapLoadedListener, AMap.OnMarkerClickListener,
        Runnable {

    /**
     * Holds the store this screen was opened for as its first element; goBack compares the current
     * store's id against element 0 to decide between reloading that store and finishing.
     */
    private LinkedList<Store> storeHistory;
    /**
     * The store whose data every view, the sign-in request, the share sheet and the map marker are
     * built from; loadStoreDetails reads it when its delayed task runs, not when it is called.
     */
    private Store store;
    private TextView titleView;
    private ImageView zoomImage;
    private CategoryLinearLayout2 categoryLayout;
    private TextView addressView;
    private TextView nameView;
    private RadioGroup switchGroup;
    private TextView phoneView1;
    private TextView phoneView2;
    /**
     * Index into MainActivity.stores taken from the "position" extra (0 if absent); it is passed
     * on unchanged when the map area opens StoreDetailLocationActivity.
     */
    private int storePosition;
    private LinearLayout contactLayout;
    private TextView signInView;
    private ScoreStarsHorizontal scoreStars;
    private TextView scoreView;
    private TextView feedInfoView;
    private Button commentsButton;
    /**
     * Set to true when the sign-in check or a sign-in post succeeds; while true, a click on the
     * sign-in view only shows a toast instead of starting a location request.
     */
    public boolean signedIn;
    private ScrollView contentScroll;
    /**
     * Last tab id chosen in the radio group, starting on the rb_zhekou tab that loadStoreDetails
     * also selects.
     */
    private int selectedTabId = R.id.rb_zhekou;
    private PullToZoomScrollViewEx pullToZoomView;
    private ScrollView pullRootScroll;
    private RelativeLayout titleBar;
    /**
     * The clickable area around the map; the map itself has all gestures off, so this view is what
     * opens the full location screen.
     */
    private View mapContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Flurry session opened here is closed in onDestroy, so the two calls pair up over the
        // activity's lifetime.
        FlurryAgent.onStartSession(this);
        storeHistory = new LinkedList<Store>();
        Intent intent = getIntent();
        storePosition = intent.getIntExtra("position", 0);

        // Reads the shared static list directly, so the list must already hold an entry at this
        // index when the activity starts.
        store = MainActivity.stores.get(storePosition);
        storeHistory.add(store);

        // The layout must be set before any findViewById call below, since all of those look up
        // views in it.
        setContentView(R.layout.activity_store_detail1);

        pullToZoomView = (PullToZoomScrollViewEx) findViewById(R.id.refresh_view);
        contentScroll = (ScrollView) pullToZoomView
                .findViewById(R.id.scrollview);

        titleBar = (RelativeLayout) findViewById(R.id.storell_title);
        titleView = (TextView) findViewById(R.id.tv_title);

        findViewById(R.id.iv_back1).setOnClickListener(this);
        findViewById(R.id.iv_back2).setOnClickListener(this);
        titleView.setOnClickListener(this);
        // 设置headview
        View headView = LayoutInflater.from(this).inflate(
                R.layout.store_detail_head, null, false);
        // 设置zoomview
        View zoomView = LayoutInflater.from(this).inflate(
                R.layout.store_detail_zoom, null, false);
        zoomImage = (ImageView) zoomView.findViewById(R.id.iv_zoom);

        // Only the first image is shown; with no images the zoom image keeps whatever the layout
        // gives it.
        if (store.images != null && store.images.length > 0) {
            ImageUtils.loadImage(zoomImage, store.images[0]);
        }
        // 设置contentview
        View contentView = LayoutInflater.from(this).inflate(
                R.layout.store_detail_content, null, false);
        FrameLayout container = (FrameLayout) contentView
                .findViewById(R.id.fl_bottom);

        pullToZoomView.setHeaderView(headView);
        pullToZoomView.setZoomView(zoomView);
        pullToZoomView.setScrollContentView(contentView);
        // The pull root is the scroll view that holds header and content after the three setters
        // above, so the content views below are looked up through it and exist only once
        // setScrollContentView has run.
        pullRootScroll = (ScrollView) pullToZoomView.getPullRootView();
        WindowManager windowMgr = this.getWindowManager();
        Display d = windowMgr.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        d.getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        // The fragment container is fixed to 81% of the screen height; for a 1920-pixel screen
        // that is 1920*81/100 = 1555 pixels in integer arithmetic.
        LinearLayout.LayoutParams scContentParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, screenHeight*81/100);
        container.setLayoutParams(scContentParams);

        // 16:9 header
        LinearLayout.LayoutParams scTopParams = new LayoutParams(screenWidth,
                (int) (9.0F * (screenWidth / 16.0F)));

        pullToZoomView.setHeaderLayoutParams(scTopParams);
        // The header and the title bar take turns: while the header is visible the title bar is
        // hidden, and it appears once the header has scrolled out of view.
        pullToZoomView
                .setOnHeadViewGoneListener(new PullToZoomScrollViewEx.OnHeadViewGoneListener() {

                    @Override
                    public void onHeadViewShown(int heightPercentage) {
                        titleBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onHeadViewGone(int heightPercentage) {
                        titleBar.setVisibility(View.VISIBLE);
                    }
                });

        // Both pull-zoom callbacks are left empty, so pulling only zooms the image and starts no
        // refresh.
        pullToZoomView
                .setOnPullZoomListener(new PullToZoomBase.OnPullZoomListener() {

                    @Override
                    public void onPullZooming(int newScrollValue) {
                    }

                    @Override
                    public void onPullZoomEnd(int newScrollValue) {

                    }
                });
        pullRootScroll.findViewById(R.id.tv_share).setOnClickListener(this);
        contactLayout = (LinearLayout) pullRootScroll.findViewById(R.id.llll);
        mapView = (MapView) pullRootScroll.findViewById(R.id.store_detail1_map);
        // MapView needs the saved state passed through before getMap is used; the other lifecycle
        // calls are forwarded in onResume, onPause, onSaveInstanceState and onDestroy.
        mapView.onCreate(savedInstanceState);

        phoneView1 = (TextView) pullRootScroll.findViewById(R.id.tv_phone);
        phoneView2 = (TextView) pullRootScroll.findViewById(R.id.tv_phone2);
        mapContainer = pullRootScroll.findViewById(R.id.mapView_rls);
        addressView = (TextView) pullRootScroll.findViewById(R.id.tv_address);
        nameView = (TextView) pullRootScroll.findViewById(R.id.tv_store_name);

        categoryLayout = (CategoryLinearLayout2) pullRootScroll
                .findViewById(R.id.category);
        scoreStars = (ScoreStarsHorizontal) pullRootScroll
                .findViewById(R.id.stars);

        scoreView = (TextView) pullRootScroll.findViewById(R.id.tv_score);
        signInView = (TextView) pullRootScroll.findViewById(R.id.tv_qiandao);
        feedInfoView = (TextView) pullRootScroll.findViewById(R.id.tv_feed_info);
        switchGroup = (RadioGroup) pullRootScroll.findViewById(R.id.rg_switch);
        // Unlike the content views, the comments button is looked up from the activity's whole
        // layout rather than through the pull root.
        commentsButton = (Button) findViewById(R.id.btn_comments);

        // The map and its UiSettings are fetched once here; configureMap, addStoreMarker, onResume
        // and onPause all use them and assume they are set.
        if (map == null) {
            map = mapView.getMap();
            uiSettings = map.getUiSettings();
        }
        // Order matters: the title bar and the detail load come first, and the map is configured
        // and marked only after map and uiSettings exist.
        setupTitleBar();
        loadStoreDetails();

        configureMap();
        addStoreMarker();
        mapContainer.setOnClickListener(this);
    }

    /**
     * Scrolls only the inner content scroll view vertically to y, leaving the horizontal position
     * at 0.
     */
    public void scrollContentTo(int y) {
        contentScroll.scrollTo(0, y);
    }

    /**
     * Shows the loading mask and wires all content listeners, then fills the views and checks the
     * sign-in state 50 ms later on the main thread's handler. The mask is dismissed only from the
     * HTTP callbacks, so it stays up until the server answers. goBack calls this again after
     * restoring the first store, which rewires the same listeners and repeats the request.
     */
    public void loadStoreDetails() {
        MaskUtils.show(this);
        commentsButton.setOnClickListener(this);
        signInView.setOnClickListener(this);
        feedInfoView.setOnClickListener(this);
        switchGroup.setOnCheckedChangeListener(this);
        addressView.setOnClickListener(this);
        contactLayout.setOnClickListener(this);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Two numbers arrive packed in contact1 as "first,second". For "123,null" the
                // first view shows 123 and the second shows an empty underlined string, because
                // any part containing "null" is replaced by "".
                if (store.contact1.contains(",")) {
                    phoneView1.setText(Html.fromHtml("<u>"
                            + (store.contact1.split(",")[0].contains("null")?"":store.contact1.split(",")[0])
                            + "</u>"));
                    phoneView1.setVisibility(View.VISIBLE);

                    phoneView2.setText(Html.fromHtml("<u>"
                            + (store.contact1.split(",", -1)[1].contains("null")?"":store.contact1.split(",", -1)[1])
                            + "</u>"));
                    phoneView2.setVisibility(View.VISIBLE);
                } else {
                    // A single number shows only when contact1 is non-empty and has no "null" in
                    // it; otherwise the first phone view is hidden.
                    if (!TextUtils.isEmpty(store.contact1)&&!store.contact1.contains("null")) {
                        String phoneText = "" ;
                        if(store.contact1.contains("null")){
                            phoneText = " ";
                        }else{
                            phoneText = store.contact1;
                        }
                        LogUtils.verbose("StoreDetailActivity", "store.contact1:"
                                + store.contact1 + "---store.contact1.contains(null)="
                                + store.contact1.contains("null")+",phoneText:"+phoneText);
                        phoneView1.setText(Html.fromHtml("<u>" +phoneText
                                + "</u>"));
                        phoneView1.setVisibility(View.VISIBLE);
                    } else {
                        phoneView1.setVisibility(View.GONE);
                    }

                    // contact2 is only consulted when contact1 holds no comma, and the second view
                    // is made visible only when contact2 is non-empty and free of "null".
                    if (!TextUtils.isEmpty(store.contact2)&&!store.contact2.contains("null")) {
                        String phoneText ;
                        if(store.contact2.contains("null")){
                            phoneText=" ";
                        }else{
                            phoneText=store.contact2;
                        }
                        phoneView2.setText(Html.fromHtml("<u>" +phoneText
                                + "</u>"));
                        phoneView2.setVisibility(View.VISIBLE);
                    }
                }
                addressView.setText(store.displayAddress);
                nameView.setText(store.displayName);

                titleView.setText(store.displayName);
                categoryLayout.setBrand(store.tag);
                scoreStars.setScore(store.score);
                // The score is shown both as stars and as text; the text prefix reads "score:" and
                // the suffix "points".
                scoreView.setText("评分：" + store.score + "分");
                // 请求是否签到
                String signInUrl = HttpHelper.CHECK_SIGNIN + "?store=" + store.id;
                LogUtils.verbose("StoreDetailActivity", "签到的url：" + signInUrl);
                HttpHelper.getHttpHelper().sendGet(signInUrl,
                        new HttpHelper.OnGetSuccess() {
                            @Override
                            public void parseJson(String response) {
                                MaskUtils.dismiss();
                                LogUtils.verbose("StoreDetailActivity", "store.id="
                                        + store.id + "查询是否签到的json"
                                        + response);
                                try {
                                    JSONObject obj = new JSONObject(response);
                                    // Only a true "success" field marks the store as signed in; a
                                    // false value, or a body that is not valid JSON, leaves
                                    // signedIn unchanged, and the tab setup below still runs.
                                    if (obj.getBoolean("success")) {
                                        signedIn = true;
                                        signInView
                                                .setBackgroundResource(R.drawable.sign_signed);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // If the group was not already on this tab, check() also fires
                                // onCheckedChanged, which commits its own replace; the transaction
                                // here then replaces the container again with the same tab's
                                // fragment.
                                switchGroup
                                        .check(R.id.rb_zhekou);
                                // Fragments come from FragmentFactory keyed by the radio button id
                                // and are tagged with their class name.
                                BaseFragment fragment = FragmentFactory
                                        .getFragment(R.id.rb_zhekou);
                                getFragmentManager()
                                        .beginTransaction()
                                        .replace(R.id.fl_bottom, fragment,
                                                fragment.getClass().getName())
                                        .commit();
                            }

                        }, new HttpHelper.OnGetFailure() {
                            // On a failed request the mask is dismissed and a "network error"
                            // toast shown; no tab fragment is installed in that case.
                            @Override
                            public void error(Exception e) {
                                ToastUtil.show("网络错误");
                                MaskUtils.dismiss();
                            }
                        });

            }
        }, 50);
    }

    /**
     * Last fix from onLocationChanged, kept as boxed values and used to build the user's point for
     * the distance check.
     */
    private Double latitude;
    private Double longitude;
    /**
     * Guards against posting a second sign-in while one is pending; it is cleared on the too-far
     * path and in both HTTP callbacks.
     */
    private boolean signInInProgress;
    /**
     * Checked in onResume: while true, the map's my-location layer is not switched back on.
     */
    private boolean keepLocationOff;

    /**
     * Sets up the app-wide title bar for this screen: the outer title layout is hidden, the back
     * arrow and right-hand detail icon are set, and both sides route clicks back to onClick.
     */
    private void setupTitleBar() {
        ImageView titleBarToggle = (ImageView) findViewById(R.id.iv_toggle);
        RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.fl_back);
        RelativeLayout titleBarRight = (RelativeLayout) findViewById(R.id.fl_point);

        TextView actionbarTitle = (TextView) findViewById(R.id.tv_actionbar_title);
        ImageView pointImage = (ImageView) findViewById(R.id.point);
        RelativeLayout lltitle = (RelativeLayout) findViewById(R.id.ll_title);

        lltitle.setVisibility(View.GONE);
        titleBarToggle.setBackgroundResource(R.drawable.back_arrow_black);
        actionbarTitle.setText("悠逛");
        actionbarTitle.setTextColor(Color.parseColor("#ff6666"));

        pointImage.setBackgroundResource(R.drawable.icon_title_right_detail);
        pointImage.setVisibility(View.VISIBLE);
        titleBarRight.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        lltitle.setBackgroundResource(R.drawable.bg_title_detail);
    }

    /**
     * Time in milliseconds of the previous click on the title text, read against the current time
     * in the tv_title case.
     */
    long lastTitleClickTime;

    /**
     * One click handler for every view wired in this activity. The sign-in case starts the
     * location chain, the contact layout opens a dial dialog, the address opens an external map
     * search, and the comments and feedback buttons open their screens with the store id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_share:
                shareStore();
                break;
            // The custom back layout uses goBack, which may reload the first store, while the two
            // back icons use the system back path.
            case R.id.fl_back:
                goBack();
                break;
            case R.id.iv_back1:
                onBackPressed();
                break;
            case R.id.iv_back2:
                onBackPressed();
                break;
            case R.id.mapView_rls:
                startActivity(new Intent(this, StoreDetailLocationActivity.class).putExtra("position", storePosition));
                break;
            case R.id.tv_qiandao:
                // An already signed-in user gets a toast saying so; otherwise a location request
                // starts, and the sign-in is posted later from onLocationChanged.
                if (signedIn) {
                    ToastUtil.show("您已经签到了");
                } else {
                    startLocationRequest();
                }
                break;
            // Builds the dialable list the same way the phone views do: "a,b" becomes two entries
            // with any "null" part blanked, a single value becomes one entry, and an empty or
            // "null" value gives an empty list and no dialog.
            case R.id.llll:
                String[] items = null;
                try {
                    if (TextUtils.isEmpty(store.contact1)) {
                        items = new String[0];
                    } else {
                        if (store.contact1.contains(",")) {
                            items = store.contact1.split(",");
                            if (items[0].contains("null")) {
                                items[0] = "";
                            }
                            if (items[1].contains("null")) {
                                items[1] = "";
                            }
                        } else {
                            if (store.contact1.contains("null")) {
                                items = new String[0];
                            } else {
                                items = new String[]{store.contact1};
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (items.length != 0) {
                    LogUtils.verbose("StoreDetailActivity",
                            Arrays.toString(items));
                    final String[] finalNumbers = items;
                    // Choosing an entry closes the dialog and opens the dialer with that number
                    // through ACTION_DIAL, which fills in the number without placing the call.
                    AlertDialog alertDialog = new AlertDialog.Builder(this,
                            AlertDialog.THEME_HOLO_LIGHT).setTitle("请点击拨号")
                            .setSingleChoiceItems(items, 0,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            Intent intent = new Intent(
                                                    Intent.ACTION_DIAL);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            Uri data = Uri
                                                    .parse("tel:"
                                                            + finalNumbers[which]);
                                            intent.setData(data);
                                            startActivity(intent);
                                        }
                                    }).setNegativeButton(android.R.string.cancel, null).create();
                    alertDialog.show();
                }
                break;
            case R.id.tv_address:
                LogUtils.verbose("StoreDetailActivity", "点击了addressgeo:"
                        + store.lat + "," + store.lng + "?q=" + store.address);
                try {
                    // A geo URI with 0,0 coordinates and the encoded address as the query asks any
                    // installed map app to search by address; if none can handle it the thrown
                    // exception is caught and a "no map app found" toast is shown.
                    Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(store.address));
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW,
                            gmmIntentUri);
                    startActivity(mapIntent);
                } catch (Exception e) {
                    ToastUtil.show("没有找到地图应用");
                    e.printStackTrace();
                }
                break;
            case R.id.tv_title:
                long currentTimeMillis = System.currentTimeMillis();

                // Two clicks less than 200 ms apart reset the stored time to 0 first, but the next
                // line stores the current time in either case.
                if (currentTimeMillis - lastTitleClickTime < 200) {
                    lastTitleClickTime = 0;
                }
                lastTitleClickTime = currentTimeMillis;
                break;

            case R.id.btn_comments:
                Intent i = new Intent(ToastUtil.getContext(),
                        StoreDetailCommentsActivity.class);
                i.putExtra("storeID", store.id);
                LogUtils.verbose("StoreDetailActivity",store.toString());
                // Launched with request code 999; onActivityResult is empty, so whatever the
                // comments screen returns is ignored.
                startActivityForResult(i, 999);
                break;

            case R.id.tv_feed_info:
                Intent i1 = new Intent(ToastUtil.getContext(),
                        StoreDetailFeedBackActivity.class);
                i1.putExtra("storeID", store.id);
                startActivity(i1);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a one-key share with the store's name as title, its address as text, a link from
     * HttpHelper.getShareURL and, when the store has images, a local file path. For an image
     * "store/abc.jpg" the path is the comments directory plus "/abc.jpg", so that file must
     * already exist locally for the image to be shared.
     */
    private void shareStore() {
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();

        oks.setTitle(store.displayName);
        oks.setText(store.getAddress());
        if (store.images != null && store.images.length > 0) {
            oks.setImagePath(FileUtils.getCommentsDir()+"/"+store.images[0].replace("store/", "")); // 路径是图片的路径
        }
        oks.setUrl(HttpHelper.getShareURL(store.getId())); // 链接地址
        oks.show(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * If the current store's id differs from the first one in storeHistory, that first store
     * becomes current again and the views reload; otherwise the activity finishes.
     */
    private void goBack() {
        if (storeHistory.get(0).id != store.id) {
            this.store = storeHistory.get(0);
            loadStoreDetails();
        } else {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the MapView keep its own state across recreation; it reads it back through the
        // mapView.onCreate call in onCreate.
        mapView.onSaveInstanceState(outState);
    }

    private AMap map;
    private UiSettings uiSettings;
    private MapView mapView;

    /**
     * The map is display-only: zoom buttons, compass, my-location button and every gesture are
     * turned off, while the my-location layer itself is switched on. Registering this activity as
     * the load listener makes onMapLoaded add the store marker once tiles are ready.
     */
    private void configureMap() {
        map.setOnMapLoadedListener(this);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setCompassEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false); // 设置默认定位按钮是否显示

        map.setMyLocationEnabled(true); // 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false

        uiSettings.setScrollGesturesEnabled(false);
        uiSettings.setZoomGesturesEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FlurryAgent.onEndSession(this);
        mapView.onDestroy();
    }

    public void setStore(Store store) {
        this.store = store;
    }

    public Store getStore() {
        return store;
    }

    /**
     * Does nothing when the store has no coordinates. Otherwise it places a marker with an icon
     * built from the store and moves the camera to the store at zoom level 18 without animation.
     */
    private void addStoreMarker() {
        if (store.getmLatLng() != null) {
            MarkerOptions options = new MarkerOptions();
            options.position(store.getmLatLng());
            options.icon(ImageUtils.createBlackMarker(store));
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(store.getmLatLng(),
                    18));
            map.addMarker(options);
        }
    }

    /**
     * Resumes the MapView and turns the my-location layer back on unless keepLocationOff is set,
     * then adds the store marker again, since the layer was switched off in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        uiSettings.setMyLocationButtonEnabled(false);

        if (!keepLocationOff)
            map.setMyLocationEnabled(true);
        addStoreMarker();
    }

    /**
     * Any pending location request is stopped when the screen leaves the foreground, so a sign-in
     * attempt started before pausing is abandoned.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopLocationUpdates();
        mapView.onPause();
        map.setMyLocationEnabled(false);
    }

    private LocationManagerProxy locationProxy;

    /**
     * The hardware back key always goes through goBack and is reported as handled; every other key
     * falls through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean processed;
        if(keyCode==KeyEvent.KEYCODE_BACK){
            goBack();
            processed = true;
        }else{
            processed = super.onKeyDown(keyCode, event);
        }
        return  processed;
    }

    /**
     * The comments button is visible only on the rb_comments tab. Every change, including the one
     * fired by check() after the sign-in query, replaces the fl_bottom container with the fragment
     * for the new tab.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId != R.id.rb_comments) {
            commentsButton.setVisibility(View.GONE);
        } else {
            commentsButton.setVisibility(View.VISIBLE);
        }
        this.selectedTabId = checkedId;
        BaseFragment fragment = FragmentFactory.getFragment(checkedId);
        getFragmentManager().beginTransaction()
                .replace(R.id.fl_bottom, fragment,
                        fragment.getClass().getName())
                .commit();

    }

    @Override
    public void onInfoWindowClick(Marker marker) {
    }

    /**
     * Returning false leaves the map's default marker click behaviour in place.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public void onMapLoaded() {
        addStoreMarker();
    }

    /**
     * 要求实时定位
     */
    private void startLocationRequest() {
        // Asks for location updates from the "lbs" provider at most every 2000 ms or every 10 m of
        // movement, with this activity as listener. It also posts this activity as a Runnable to
        // run 12 seconds later, where run() gives up if no fix has arrived.
        locationProxy = LocationManagerProxy.getInstance(this);
        locationProxy.requestLocationData("lbs",
                2000, 10, this);
        new Handler().postDelayed(this, 12000);
    }

    /**
     * Safe to call repeatedly: updates are removed and the proxy destroyed only when one exists,
     * and the field is always cleared, so a later sign-in click creates a fresh proxy.
     */
    private void stopLocationUpdates() {
        if (locationProxy != null) {
            locationProxy.removeUpdates(this);
            locationProxy.destroy();
        }
        locationProxy = null;
    }

    /**
     * Set by the first non-null fix and never cleared, so the timeout in run() fires its toast
     * only if no fix was ever received during this activity's life.
     */
    private AMapLocation lastLocation;

    // 得到定位信息
    @Override
    public void onLocationChanged(AMapLocation location) {
        // Null fixes are ignored and leave the request running until the next update or the
        // timeout.
        if (location == null) {
            return;
        } else {
            lastLocation = location;
            // Updates stop on the first fix, so each sign-in click uses exactly one location
            // reading.
            stopLocationUpdates();
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            // The fix is also written into the shared my-location store object, where other
            // screens can read it.
            Store.getMyLocation().setmLatLng(
                    new LatLng(location.getLatitude(), location.getLongitude()));
            if (!signInInProgress) {
                signInInProgress = true;
                LatLng meLatLng = new LatLng(latitude, longitude);
                // Straight-line distance in metres between the user and the store; anything over
                // 1000 ends the attempt with a toast telling the user to come to the store and try
                // again.
                float distance = AMapUtils.calculateLineDistance(meLatLng,
                        store.getmLatLng());

                if (distance > 1000F) {
                    LogUtils.verbose("StoreDetailActivity", "distance="
                            + distance);
                    ToastUtil.show("您不在该店范围内，请到店铺里再尝试签到。");
                    signInInProgress = false;
                    return;
                }
                // The sign-in is a POST with a single "store" form field holding the store id.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("store", "" + store.id));
                HttpHelper.getHttpHelper().sendPost(
                        HttpHelper.SIGNIN,
                        nameValuePairs, new HttpHelper.OnSuccess() {
                            @Override
                            public void parseJson(String json) {
                                LogUtils.verbose("StoreDetailActivity", "签到的json="
                                        + json);
                                // Success is recognised only by a "createdAt" substring in the raw
                                // reply; any other reply just clears the in-progress flag, so the
                                // user can try again.
                                if (json.contains("createdAt")) {
                                    ToastUtil.show("签到成功");
                                    signedIn = true;
                                    signInView
                                            .setBackgroundResource(R.drawable.sign_signed);
                                }
                                signInInProgress=false;
                            }

                        }, new HttpHelper.OnFailure() {
                            @Override
                            public void error(Exception error) {
                                ToastUtil.show("网络错误。");
                                signInInProgress = false;
                            }
                        });
                LogUtils.verbose("geoLatgeoLng", "geoLat:" + latitude
                        + "/ngeoLng:" + longitude);
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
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

    // Location timeout check
    @Override
    public void run() {
        if (lastLocation == null) {
            ToastUtil.show("定位超时...");
            stopLocationUpdates();
        }
    }

    // Intentionally empty click handler
    public void doNothing(View v) {
    }
}
