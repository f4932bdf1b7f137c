/*
 * Holds one store's fields as parsed from search answers, plus two extras kept only in memory: a
 * map position and a map marker. getmLatLng builds the position from lat and lng on its first call
 * and keeps it. The two static instances exist once per process and are shared by every caller, so
 * a position set on either is seen everywhere.
 */
package com.galbenix.gq.bean;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.ArrayList;

/**
 * A store as the search answers give it. Two shared instances stand for the device fix and the
 * camera's search point; they carry only mLatLng.
 */
public class Store {

	/**
	 * Created when the class loads and never replaced.
	 */
	private static Store myLocation = new Store();
	private static Store customPoint = new Store();

	public int id;
	public String displayName;
	public String address;
	public String displayAddress;
	public String contact1;
	public String contact2;
	public String[] images;
	public String tag;
	public int score;
	/** brand code, also the name of its map icon */
	public String brand;
	/**
	 * These are boxed so a value missing from the answer stays null, which getmLatLng checks
	 * before building a position.
	 */
	public Double lat;
	public Double lng;
	/** metres, as text */
	public String distance;
	public boolean inline;
	public ArrayList<Discount> ViewPromos;

	// transient: not serialized
	private transient LatLng mLatLng;
	/**
	 * Kept so the map marker drawn for this store can be found from the store.
	 */
	private transient Marker marker;

	public static Store getMyLocation() {
		return myLocation;
	}

	public static Store getCustomPoint() {
		return customPoint;
	}

	public int getId() {
		return id;
	}

	public String getAddress() {
		return address;
	}

	public String getContact1() {
		return contact1;
	}

	/**
	 * The position set last, else the one from lat/lng, else null.
	 */
	public LatLng getmLatLng() {
		// The position is built once. After that, changes to lat or lng are not seen, and only
		// setmLatLng changes what is returned.
		if (mLatLng == null && lat != null && lng != null) {
			mLatLng = new LatLng(lat, lng);
		}
		return mLatLng;
	}

	public void setmLatLng(LatLng mLatLng) {
		this.mLatLng = mLatLng;
	}

	public Marker getMarker() {
		return marker;
	}

	public void setMarker(Marker marker) {
		this.marker = marker;
	}
}
