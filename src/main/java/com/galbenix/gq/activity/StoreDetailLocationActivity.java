/*
 * Shows one store on an AMap map, centred at zoom 18 with a custom marker, along with the user's
 * location dot. The store comes from MainActivity.stores at the "position" extra. Two location
 * proxies run: one is started in onResume and stopped in onPause, and the other is created when
 * the map calls activate and destroyed in deactivate. Fixes from both arrive in
 * onLocationChanged(AMapLocation), which moves the map's dot and updates the shared
 * Store.getMyLocation(). MapView's lifecycle calls are forwarded from the activity.
 */
package com.galbenix.gq.activity;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.galbenix.gq.R;
import com.galbenix.gq.bean.Store;
import com.galbenix.gq.util.LogUtils;
import com.galbenix.gq.util.ImageUtils;

import java.util.LinkedList;

/**
 * 店铺详情定位页面，显示店铺在地图上的位置
 *
 */

public class StoreDetailLocationActivity extends BaseActivity implements AMapLocationListener, AMap.OnInfoWindowClickListener, AMap.OnMapLoadedListener, AMap.OnMarkerClickListener, LocationSource {

    private TextView titleText;
    private RelativeLayout titleLayout;
    private Double longitude;
    private Double latitude;
    //AMap是地图对象
    private AMap aMap;
    private MapView mapView;
    //定位需要的声明
    private LocationManagerProxy locationProxy;  //定位管理类
    private UiSettings uiSettings;

    private LinkedList<Store> storeList;
    private Store store = new Store();
    private int position;
    private boolean locationEnabled;
    private LocationSource.OnLocationChangedListener locationChangedListener = null;
    private Marker storeMarker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        storeList = new LinkedList<Store>();
        Intent intent = getIntent();
        // With no extra, position 0 is used; it must be a valid index into MainActivity.stores or
        // get throws.
        position = intent.getIntExtra("position", 0);
        //获取要传递的数据
        store = MainActivity.stores.get(position);
        storeList.add(store);

        setContentView(R.layout.activity_store_detail_location);
        mapView = (MapView) findViewById(R.id.store_detail_map);
        // MapView needs the saved state passed in before getMap is used.
        mapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mapView.getMap();
            uiSettings = aMap.getUiSettings();
        }
        initTitleBar();
        initMap();
        // Also called from onResume and onMapLoaded; the guard inside lets only the first call
        // with a known LatLng add the marker.
        addStoreMarker();
    }

    public void initTitleBar() {
        titleLayout = (RelativeLayout) findViewById(R.id.ll_title);
        ImageView backIcon = (ImageView) findViewById(R.id.iv_toggle);
        RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.fl_back);
        titleText = (TextView) findViewById(R.id.tv_actionbar_title);
        backIcon.setBackgroundResource(R.drawable.back_arrow_black);
        titleLayout.setBackgroundResource(R.drawable.bg_title_detail);
        titleText.setText("悠逛");
        titleText.setTextColor(Color.parseColor("#ff6666"));
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void initMap() {
        aMap.setOnMapLoadedListener(this);//设置amap加载成功事件监听器
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setCompassEnabled(false);
        // Registering this as the location source makes the map call activate and deactivate.
        aMap.setLocationSource(this);// 设置定位监听
        uiSettings.setMyLocationButtonEnabled(false);// 设置默认定位按钮不显示
        aMap.setMyLocationEnabled(true);//设置为true表示显示定位蓝点
        uiSettings.setScrollGesturesEnabled(true);
        uiSettings.setZoomGesturesEnabled(true);
        uiSettings.setTiltGesturesEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
    }

    private void addStoreMarker() {
        // No coordinates means no marker; an existing marker stops a second one from being added
        // on later calls.
        if (store.getmLatLng() == null || storeMarker != null) {
            return;
        }
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(store.getmLatLng());
        markerOptions.icon(ImageUtils.createBlackMarker(store));
        // The camera is centred on the store before the marker is added.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(store.getmLatLng(), 18.0F));
        storeMarker = aMap.addMarker(markerOptions);
    }

    //判断GPS是否打开
    private boolean isGpsEnabled() {
        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        // True only when the GPS provider is enabled in system settings.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Forwarded so the map can save its own state.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isGpsEnabled()) {
        }
        // The map is released after the activity's own teardown.
        mapView.onDestroy();
    }

    private LocationManagerProxy networkLocationProxy;

    private void startLocation() {
        //设置定位的监听接口
        networkLocationProxy = LocationManagerProxy.getInstance(this);
        networkLocationProxy.requestLocationUpdates("lbs", 10000, 200, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        startLocation();
        mapView.onResume();
        //设置是否可触发定位图层上的定位按钮
        uiSettings.setMyLocationButtonEnabled(false);
        // Shows the location dot again after onPause turned it off.
        if (!locationEnabled) {
            aMap.setMyLocationEnabled(true);//显示定位蓝点
        }
        addStoreMarker();
    }

    //停止定位
    private void stopLocation() {
        if (networkLocationProxy != null) {
            networkLocationProxy.removeUpdates(this);
            networkLocationProxy.destroy();
        }
        // Nulled so a second stopLocation call does nothing.
        networkLocationProxy = null;
    }

    //activity暂停时同时暂停地图的绘制
    @Override
    protected void onPause() {
        super.onPause();
        stopLocation();
        mapView.onPause();
        // Hiding the dot and calling deactivate on pause stops fixes from reaching the map's
        // listener while the screen is hidden.
        aMap.setMyLocationEnabled(false);//false表示不显示定位蓝点

        deactivate();
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
        // The listener is replaced on every call, but a proxy is created only if none exists, so a
        // repeated activate does not start a second request.
        this.locationChangedListener = onLocationChangedListener;
        if (locationProxy == null) {
            //初始化定位
            locationProxy = LocationManagerProxy.getInstance(this);
            locationProxy.setGpsEnable(true);
            locationProxy.requestLocationData("lbs", 10000, 300, this);
        }
    }

    @Override
    public void deactivate() {
        locationChangedListener = null;
        if (locationProxy != null) {
            locationProxy.removeUpdates(this);
            locationProxy.destroy();
        }
        // Nulled so the next activate creates a new proxy.
        locationProxy = null;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    /**
     * 监听amap地图加载成功事件回调
     */
    @Override
    public void onMapLoaded() {
        addStoreMarker();
    }


    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false leaves the map's default marker-click handling in place.
        return false;
    }

    /**
     * 定位成功后回调函数
     */
    @Override
    public void onLocationChanged(AMapLocation location) {
        // Null fixes are ignored; the map's dot moves only while a listener is set by activate.
        if (location != null) {
            if (locationChangedListener != null) locationChangedListener.onLocationChanged(location);//定位蓝点
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            // Writes to a shared static location object, not only to this screen's fields.
            Store.getMyLocation().setmLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
            LogUtils.verbose("geoLatgeoLng","geoLat:"+latitude+"/n"+"geoLng:"+longitude);
        }
    }
}
