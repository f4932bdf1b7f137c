/*
 * Asks the server for the city list and saves it, then always reads the list back from the
 * citylist table. The screen therefore shows the server's list when it arrives, and the last kept
 * list when the request fails or the answer can't be parsed. readCities fills three parallel
 * structures that the adapter and the side bar read. Tapping a row returns its name to the caller
 * and closes the screen. The database helper is opened in onCreate and closed in onDestroy.
 */
package com.galbenix.gq.citylist;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbenix.gq.R;
import com.galbenix.gq.activity.BaseActivity;
import com.galbenix.gq.manager.CitySQLite;
import com.galbenix.gq.manager.HttpHelper;
import com.galbenix.gq.util.CityParser;
import com.galbenix.gq.util.LogUtils;
import com.galbenix.gq.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 城市选择: lists the server's cities under their letters and returns the tapped one as the
 * "cityName" extra. The list is kept in the citylist table, which is shown when the server
 * can't be reached.
 */
public class CityList extends BaseActivity {

	private ListView cityListView;
	private MyLetterListView letterListView;
	private CityAdapter cityAdapter;
	private CitySQLite citySQLite;

	/**
	 * cityNames and cityLetters line up by row. letterPositions maps each letter to its first row.
	 */
	private ArrayList<String> cityNames = new ArrayList<String>();
	private ArrayList<String> cityLetters = new ArrayList<String>();
	private HashMap<String, Integer> letterPositions = new HashMap<String, Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_list);
		citySQLite = new CitySQLite(this, CitySQLite.DB_NAME, null, CitySQLite.DB_VERSION);
		initTitleBar();
		initListViews();
		loadCities();
	}

	private void initTitleBar() {
		ImageView backIcon = (ImageView) findViewById(R.id.iv_toggle);
		TextView titleView = (TextView) findViewById(R.id.tv_actionbar_title);
		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.ll_title);
		RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.fl_back);
		backIcon.setBackgroundResource(R.drawable.wb_back_btn_normal);
		titleView.setText("选择城市");
		titleView.setTextColor(Color.parseColor("#ff6666"));
		titleLayout.setBackgroundResource(R.drawable.bg_title_detail);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initListViews() {
		cityListView = (ListView) findViewById(R.id.public_allcity_list);
		cityListView.setVerticalScrollBarEnabled(false);
		cityAdapter = new CityAdapter();
		cityListView.setAdapter(cityAdapter);
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// The list has no header rows, so position indexes cityNames directly.
				data.putExtra("cityName", cityNames.get(position));
				// Leaving through the title bar back sets no result, so the caller then gets
				// RESULT_CANCELED.
				setResult(RESULT_OK, data);
				finish();
			}
		});
		letterListView = (MyLetterListView) findViewById(R.id.cityLetterListView);
		letterListView.setOnTouchingLetterChangedListener(new MyLetterListView.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String letter) {
				// Letters without cities are ignored.
				if (letterPositions.get(letter) != null) {
					// Scrolls so that the letter's first city is at the top.
					cityListView.setSelection(letterPositions.get(letter));
				}
			}
		});
	}

	private void loadCities() {
		HttpHelper.getHttpHelper().sendGet(HttpHelper.CITYLIST, new HttpHelper.OnGetSuccess() {
			@Override
			public void parseJson(String json) {
				try {
					// A parse or save failure is only printed, and readCities then shows whatever
					// the table still holds.
					saveCities(CityParser.parseCityList(json));
				} catch (Exception e) {
					e.printStackTrace();
				}
				readCities();
			}
		}, new HttpHelper.OnGetFailure() {
			@Override
			public void error(Exception e) {
				LogUtils.logError("CityList", "city list: " + e);
				ToastUtil.show("网络连接失败");
				readCities();
			}
		});
	}

	/**
	 * Replaces the kept cities. The id is the letter's index times 1000 plus the city's place
	 * under it (B's third city is 1002), so the letter can be read back.
	 */
	private void saveCities(com.galbenix.gq.bean.CityList c) {
		// The array order gives each letter its index, from A = 0 to Z = 25. A's ids therefore
		// start at 0 and Z's at 25000.
		String[][] groups = { c.A, c.B, c.C, c.D, c.E, c.F, c.G, c.H, c.I, c.J, c.K, c.L, c.M,
				c.N, c.O, c.P, c.Q, c.R, c.S, c.T, c.U, c.V, c.W, c.X, c.Y, c.Z };
		SQLiteDatabase db = citySQLite.getWritableDatabase();
		// The delete and the inserts share one transaction. If an insert throws, endTransaction
		// without setTransactionSuccessful rolls all of it back and the old list stays.
		db.beginTransaction();
		try {
			db.delete("citylist", null, null);
			for (int i = 0; i < groups.length; i++) {
				// A null group is skipped, so a letter with no cities gets no rows.
				for (int j = 0; groups[i] != null && j < groups[i].length; j++) {
					db.execSQL("insert into citylist(id, name) values(?, ?)",
							new Object[] { i * 1000 + j, groups[i][j] });
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private void readCities() {
		// Each call rebuilds all three structures from the table.
		cityNames.clear();
		cityLetters.clear();
		letterPositions.clear();
		// Ordering by id puts the letters in A–Z order and keeps the server's order within each
		// letter.
		Cursor c = citySQLite.getReadableDatabase().rawQuery("select id, name from citylist order by id", null);
		while (c.moveToNext()) {
			// Integer division recovers the letter's index: id 25003 gives 25, which is Z, and ids
			// 0 to 999 give A.
			String letter = String.valueOf((char) ('A' + c.getInt(0) / 1000));
			if (!letterPositions.containsKey(letter)) {
				// The size before this row is added is this row's index. For example, after two A
				// cities the first B city is row 2.
				letterPositions.put(letter, cityNames.size());
			}
			cityLetters.add(letter);
			cityNames.add(c.getString(1));
		}
		c.close();
		// The adapter reads the lists directly, so it has to be told they changed.
		cityAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The helper is opened once in onCreate and closed here.
		citySQLite.close();
	}

	/**
	 * A row shows its letter above the city when it is the first city of that letter.
	 */
	private class CityAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return cityNames.size();
		}

		@Override
		public Object getItem(int position) {
			return cityNames.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A new row is inflated only when no recycled view is offered.
				convertView = LayoutInflater.from(CityList.this).inflate(R.layout.city_list_item, null);
			}
			TextView alphaView = (TextView) convertView.findViewById(R.id.alpha);
			TextView nameView = (TextView) convertView.findViewById(R.id.city_name);
			String letter = cityLetters.get(position);
			// The letter shows on the first row and wherever the letter changes: with rows A, A,
			// B, rows 0 and 2 show it. Visibility is set both ways because rows are reused.
			if (position == 0 || !letter.equals(cityLetters.get(position - 1))) {
				alphaView.setVisibility(View.VISIBLE);
				alphaView.setText(letter);
			} else {
				alphaView.setVisibility(View.GONE);
			}
			nameView.setText(cityNames.get(position));
			return convertView;
		}
	}
}
