/*
 * Keeps server-supplied brands in the local BRAND table and reads them back, filtered by brand
 * type code and gender. syncFromServer fetches brands over HTTP. When the server's updateDate
 * differs from the saved one, it drops and recreates the table through resetTable, inserts the
 * brands with add, closes the connection and saves the new date in the default SharedPreferences.
 * Each instance opens a writable database in its constructor and uses that handle until closeDB.
 * query turns each row from queryTheCursor back into a Brand and rebuilds the gender array from
 * the stored text.
 */
package com.galbenix.gq.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.galbenix.gq.bean.Brand;
import com.galbenix.gq.bean.BrandType;
import com.galbenix.gq.bean.Brands;
import com.galbenix.gq.util.GsonUtils;
import com.galbenix.gq.util.LogUtils;
import com.galbenix.gq.util.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BrandDBManager {
	private BrandDatabaseHelper helper;
	/**
	 * Opened once in the constructor; every read and write of this manager goes through this
	 * handle until closeDB.
	 */
	private SQLiteDatabase db;

	public BrandDBManager(Context context) {
		helper = new BrandDatabaseHelper(context);
		db = helper.getWritableDatabase();
	}

	/**
	 * add Brands
	 */
	public void add(ArrayList<Brand> brands) {
		db.beginTransaction(); // 开始事务
		try {
			for (Brand brand : brands) {
				if (brand.isActive()) {// 只添加可用的
					// The leading null lets SQLite assign _id. The gender column stores
					// Arrays.toString output, so {"Man","Kids"} becomes "[Man, Kids]";
					// getGenderArr and the glob filters later search that text.
					db.execSQL(
							"INSERT INTO BRAND VALUES(null, ?,?,?,?,?,?,?, ?)",
							// 一个问号对应一个占位符
							new Object[] {
									brand.getDisplayName(),
									Arrays.toString(brand.getGender()),
									brand.getMapIcon(),
									brand.getBrandType().getDisplayName(),
									brand.getBrandType().getCode(),
									brand.getSearchIcon(), brand.getId() + "",
									brand.getCode() });
				}
			}
			db.setTransactionSuccessful(); // 设置事务标志为成功，当结束事务时就会提交事务
		} finally {
			// If any insert throws, setTransactionSuccessful is skipped and endTransaction rolls
			// back every insert made in this call.
			db.endTransaction(); // 结束事务
		}
	}

	
	/**
	 * Gender codes as strings, matching the numbers listed for getGenderInt.
	 */
	private final static String MAN_WOMAN_CHILD = "7" ; 
	private final static String MAN_WOMAN = "6" ; 
	private final static String CHILD_MAN = "5" ; 
	private final static String MAN = "4" ; 
	private final static String WOMAN = "3" ; 
	private final static String CHILD_WOMAN = "2" ; 
	private final static String CHILD = "1" ; 
	
	
	/**
	 * Man：4    Woman：3     Kids：1
	 * Woman，Kids：2
	 * Man，Kids：5
	 * Man，Woman：6
	 * Man，Woman，Kids：7
	 * 其它：0
	 * 
	 * **/
	private int getGenderInt(String [] strArr){
		// Only the array length and the text of Arrays.toString decide the result. Any
		// three-element array gives 7, and a length of 0 or more than 3 keeps 0.
		int result = 0 ; 
		if(strArr.length == 3){//Man，Woman，Kids：7
			result = 7 ;
		}else if(strArr.length == 2){
			// For two entries, the missing gender picks the code. For example, {"Man","Kids"}
			// prints "[Man, Kids]", which has no "Woman", so the second test gives 5. The tests
			// are case-sensitive, so "Woman" does not count as containing "Man".
			if(!Arrays.toString(strArr).contains("Man")){//Woman，Kids：2
				result = 2 ; 
			}else if(!Arrays.toString(strArr).contains("Woman")){//Man，Kids：5
				result = 5 ;
			}else if(!Arrays.toString(strArr).contains("Kids")){//Man，Woman：6
				result = 6 ;
			}
		}else if(strArr.length == 1){
			if(Arrays.toString(strArr).contains("Man")){
				result = 4 ;
			}else if(Arrays.toString(strArr).contains("Woman")){
				result = 3; 
			}else if(Arrays.toString(strArr).contains("Kids")){
				result = 1;
			}
		}
		
		return result ; 
	}

	public void resetTable() {
		// Drops every stored row and recreates the empty table through the helper's onCreate,
		// using this instance's open handle.
		db.execSQL("DROP TABLE IF EXISTS " + BrandDatabaseHelper.TABLE_NAME);
		helper.onCreate(db);
	}

	private String [] getGenderArr(String genderStr){
		List<String> arrlist = new ArrayList<String>();
		// Output order is always Man, Woman, Kids, whatever order was stored, so "[Kids, Man]"
		// gives {"Man","Kids"}. Text containing none of the three gives an empty array.
		if(genderStr.contains("Man")){
			arrlist.add("Man") ;
		}
		if(genderStr.contains("Woman")){
			arrlist.add("Woman") ;
		}
		if(genderStr.contains("Kids")){
			arrlist.add("Kids") ;
		}
		String [] result = new String[arrlist.size()] ; 
		for(int i=0; i<result.length; i++){
			result[i] = arrlist.get(i) ;
		}
		return result ; 
	}
	
	/**
	 * Brands are replaced only when the server's updateDate differs from the stored one. Every
	 * path, including failure, ends in done so local brands are still shown.
	 */
	public static void syncFromServer(final Context context, final Runnable done){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// The default applies when no sync date has been saved yet.
		final String date=sp.getString("updateDate", "");
		final SharedPreferences.Editor editor=sp.edit();


		String url=HttpHelper.CHECK_IMAGE_EXIST_URL + "?updateDate=";
		LogUtils.verbose("SelectActivity", url);
		HttpHelper.getHttpHelper().sendGet(url, new HttpHelper.OnGetSuccess() {
			@Override
			public void parseJson(String result) {
				LogUtils.verbose("SelectActivity",result);
				// An empty result can parse to null. The brands.updateDate access below then
				// throws inside the try, and the catch still runs done.
				Brands brands = GsonUtils.getGson().fromJson(result, Brands.class);
				try{
					// A changed date with null or empty data leaves the existing table untouched
					// but still saves the new date.
					if (!date.equals(brands.updateDate)){
						if (brands.data!=null&&brands.data.size()>0) {
							BrandDBManager brandDB=new BrandDBManager(context);
							brandDB.resetTable();
							brandDB.add(brands.data);
							brandDB.closeDB();
						}
						// The date is saved only after the inserts finish. If add throws, the
						// catch runs done and the old date stays, so the next call compares again.
						editor.putString("updateDate", brands.updateDate).apply();
						done.run();
					}else{
						// 数据未更新时也显示本地品牌
						done.run();
					}
				}catch (Exception e){
					done.run();
					e.printStackTrace();
				}
			}
		}, new HttpHelper.OnGetFailure() {
			@Override
			public void error(Exception e) {
				// On network failure, done runs before the error is logged and the toast is shown.
				done.run();
				LogUtils.logError("SelectActivity","\u767b\u5f55\u754c\u9762\u67e5\u8be2brand\u5931\u8d25");
				ToastUtil.show("\u7f51\u7edc\u8fde\u63a5\u5931\u8d25");
			}
		});
	}

	/** query Brands by brandTypeCode and gender */
	public List<Brand> query(String brandTypeCode, String[] gender) {
		ArrayList<Brand> brands = new ArrayList<Brand>();
		// 根据brandTypeCode，gender来查询
		Cursor c = queryTheCursor(brandTypeCode, gender);
		LogUtils.verbose("查询", "c.getCount()=" + c.getCount());
		LogUtils.verbose("查询", "brandTypeCode=" + brandTypeCode
				+ ",gender=" + Arrays.toString(gender));
		while (c.moveToNext()) {
			Brand brand = new Brand();
			brand.name = c.getString(c.getColumnIndex("brandName"));
			brand.gender = getGenderArr(c.getString(c.getColumnIndex("gender")));
			brand.mapIcon = c.getString(c.getColumnIndex("mapIcon"));
			brand.brandType = new BrandType();
			brand.brandType.displayName = c.getString(c
					.getColumnIndex("brandTypeName"));
			brand.brandType.code = c.getString(c
					.getColumnIndex("brandTypeCode"));
			brand.searchIcon = c.getString(c.getColumnIndex("searchIcon"));
			// The id was written as text (getId() + ""), so it is read back as a string.
			brand.id = c.getString(c.getColumnIndex("brandID"));
			brand.code = c.getString(c.getColumnIndex("brandCode"));
			brands.add(brand);
		}
		c.close();
		return brands;
	}

	public Cursor queryTheCursor(String brandTypeCode, String[] gender) {
		Cursor cursor ;
		// One gender matches rows whose gender text contains it, letter case kept (glob, so "Man"
		// does not match "Woman"). Two genders match either one. Any other length, including zero
		// and three, filters only by brandTypeCode. A null gender throws here.
		if (gender.length == 1) {
			cursor = db.rawQuery("SELECT * FROM BRAND where "
					+ "brandTypeCode=? and gender glob ?",
					new String[] { brandTypeCode, "*" + gender[0] + "*", });
		} else if (gender.length == 2) {
			cursor = db
					.rawQuery(
							"SELECT * FROM BRAND where "
									+ "brandTypeCode=? and (gender glob ? or gender glob ? )",
							new String[] { brandTypeCode,"*" + gender[0] + "*","*" + gender[1] + "*"  });
		} else {
			cursor = db
					.rawQuery(
							"SELECT * FROM BRAND where brandTypeCode=?",
							new String[] { brandTypeCode});
		}
		// The caller owns the returned cursor and must close it; query does so.
		return cursor;
	}

	public void closeDB() {
		// After this, the manager's handle cannot be used again. syncFromServer therefore builds a
		// fresh manager on each sync.
		db.close();
	}
}
