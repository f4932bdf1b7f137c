/*
 * Shows a list of brands that the user filters by gender check boxes and a kind radio group, and
 * returns the chosen brand to the caller. Every filter change and the server sync callback run
 * refreshBrandList, which queries BrandDBManager and rebuilds the first-letter index that the side
 * letter bar uses to jump. BrandAdapter draws a letter header wherever the first letter changes,
 * using the same rule as the index, so headers and jump targets line up. Tapping a row writes the
 * filters and brand into the launching intent, sets result 999, copies them into static fields and
 * finishes. onDestroy closes and nulls brandDB, which the sync callback checks.
 */
package com.galbenix.gq.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galbenix.gq.R;
import com.galbenix.gq.bean.Brand;
import com.galbenix.gq.citylist.MyLetterListView;
import com.galbenix.gq.manager.BrandDBManager;
import com.galbenix.gq.util.ImageUtils;
import com.galbenix.gq.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {

	private CheckBox boyCheckBox;
	private CheckBox girlCheckBox;
	private CheckBox babyCheckBox;
	private RadioGroup kindRadioGroup;
	
	private Button backButton;// 返回按钮

	private ListView brandListView;
	private MyLetterListView letterListView;

	/**
	 * Maps an upper-cased first letter to the index of the first brand starting with it; rebuilt
	 * on each refresh.
	 */
	private HashMap<String, Integer> letterPositions = new HashMap<String, Integer>();

	private BrandAdapter brandAdapter;

	/**
	 * Holds a letter only at indexes where a new letter section starts; other slots stay null.
	 */
	private String[] sectionLetters;
	private ArrayList<Brand> allBrands = new ArrayList<Brand>();

	private ArrayList<Brand> luxuryBrands = new ArrayList<Brand>(); // 奢侈品牌
	private ArrayList<Brand> fashionBrands = new ArrayList<Brand>(); // 时装品牌
	private ArrayList<Brand> sportsBrands = new ArrayList<Brand>(); // 运动品牌
	private ArrayList<Brand> casualBrands = new ArrayList<Brand>(); // 休闲品牌

	/**
	 * Backing list for BrandAdapter; replaced, not mutated, on each refresh, so the adapter must
	 * read it through this field.
	 */
	private List<Brand> brands = new ArrayList<Brand>();
	/**
	 * Sent back as the "brandPosition" extra; -1 means nothing restored for the current kind.
	 */
	private int brandPosition = -1;
	private String lastGender = "";
	private String lastBrand = "";
	private int savedKindId = -1;
	private int savedBrandPosition = -1;
	private BrandDBManager brandDB;
	
	/**
	 * Static copies of the last choice, written on item click.
	 */
	public static String selectedGender = "";
	public static String selectedBrandCode = "";

	private ArrayList<String> genderNames = new ArrayList<String>(); // 性别
	private HashMap<String, ArrayList<Brand>> brandsByInitial = new HashMap<String, ArrayList<Brand>>();

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select);
		brandDB=new BrandDBManager(this);

		initViews();
		initListViews();
		
		// Runs after the views exist because its callback calls refreshBrandList, which reads the
		// check boxes, radio group and list view.
		syncBrandsFromServer();
	}
	private void refreshBrandList(){
		brands=brandDB.query(getSelectedKindCode(),getSelectedGenders());
		
		letterPositions = new HashMap<String, Integer>();
		// Brand names must be non-empty, because substring(0, 1) is taken for every entry.
		sectionLetters = new String[brands.size()];
		for (int i = 0; i < brands.size(); i++) {
			String currentLetter = brands.get(i).getName().substring(0, 1)
					.toUpperCase();
			String previousLetter = (i - 1) >= 0 ? brands.get(i - 1).getName()
					.substring(0, 1).toUpperCase() : " ";
			// A section starts where the first letter differs from the previous one; for "Adidas",
			// "Armani", "Boss" this gives A to 0 and B to 2.
			if (!previousLetter.equals(currentLetter)) {
				String name = brands.get(i).getName().substring(0, 1)
						.toUpperCase();
				letterPositions.put(name, i);
				sectionLetters[i] = name;
			}
		}

		// The adapter is created on the first refresh only; later refreshes just notify it, since
		// it reads the replaced brands field directly.
		if (brandAdapter==null){
			brandAdapter = new BrandAdapter();
			brandListView.setAdapter(brandAdapter);
		}else{
			brandAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Builds the gender array for the database query in fixed Man, Woman, Kids order; it is empty
	 * if no box is checked.
	 */
	private String[] getSelectedGenders(){
		ArrayList<String> genders=new ArrayList<String>();
		if (boyCheckBox.isChecked()){
			genders.add("Man");
		}
		if (girlCheckBox.isChecked()){
			genders.add("Woman");
		}
		if (babyCheckBox.isChecked()){
			genders.add("Kids");
		}
		String[] s=new String[genders.size()];
		for (int i=0;i<s.length;i++){
			s[i]=genders.get(i);
		}
		return s;
	}
	private void initListViews() {
		brandListView = (ListView) findViewById(R.id.public_allcity_list);
		brandListView.setVerticalScrollBarEnabled(false);
		
		letterListView = (MyLetterListView) findViewById(R.id.cityLetterListView);
		letterListView
				.setOnTouchingLetterChangedListener(new LetterChangedListener());
		brandListView.setOnItemClickListener(new ItemClickListener());
	}
	private void syncBrandsFromServer(){
		BrandDBManager.syncFromServer(this, new Runnable() {
			@Override
			public void run() {
				// The answer can come after onDestroy has closed the database.
				if (brandDB != null)
					refreshBrandList();
			}
		});
	}
	private void initViews() {
		boyCheckBox = (CheckBox) findViewById(R.id.gender_boy);
		girlCheckBox = (CheckBox) findViewById(R.id.gender_girl);
		babyCheckBox = (CheckBox) findViewById(R.id.gender_baby);
		kindRadioGroup = (RadioGroup) findViewById(R.id.rg_kind);
		backButton = (Button) findViewById(R.id.btn_back);
		findViewById(R.id.btn_back).setOnClickListener(this);
		boyCheckBox.setOnCheckedChangeListener(this);
		girlCheckBox.setOnCheckedChangeListener(this);
		babyCheckBox.setOnCheckedChangeListener(this);
		kindRadioGroup.setOnCheckedChangeListener(this);
	}

	private class BrandAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public BrandAdapter() {
			inflater = LayoutInflater.from(SelectActivity.this);
		}

		@Override
		public int getCount() {
			return brands.size();
		}

		@Override
		public Object getItem(int position) {
			return brands.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the position as the id, so ids are not stable across refreshes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.select_brand_item,
						null);
				holder = new ViewHolder();
				holder.alphaView = (TextView) convertView
						.findViewById(R.id.alpha);
				holder.iconView = (ImageView) convertView.findViewById(R.id.iv);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.public_cityhot_item_textview);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ImageUtils.loadSearchIcon(holder.iconView, brands.get(position));
			holder.nameView.setText(brands.get(position).name);

			String currentLetter = brands.get(position).getName().substring(0, 1)
					.toUpperCase();
			String previousLetter = (position - 1) >= 0 ? brands
					.get(position - 1).getName().substring(0, 1).toUpperCase()
					: " ";

			// Mirrors the section rule in refreshBrandList; the first row always gets a header
			// because its previous letter is a space.
			if (!previousLetter.equals(currentLetter)) {
				holder.alphaView.setVisibility(View.VISIBLE);
				holder.alphaView.setText(currentLetter);
			} else {
				holder.alphaView.setVisibility(View.GONE);
			}

			return convertView;
		}

		private class ViewHolder {
			TextView alphaView;
			public ImageView iconView;
			TextView nameView;
		}
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			String brandCode = brands.get(position).code;

			// Reuses the launching intent as the result intent, so the caller's extras stay
			// alongside the new ones.
			Intent i = getIntent();
			i.putExtra("gender", getGenderFilter());
			i.putExtra("brand", brandCode);
			i.putExtra("brandPosition", brandPosition);
			i.putExtra("kind", kindRadioGroup.getCheckedRadioButtonId());

			LogUtils.verbose("SelectActivity","gender\uff1a" + getGenderFilter() + "brand\uff1a" + brandCode);
			selectedGender = getGenderFilter();
			selectedBrandCode = brandCode;
			setResult(999, i);

			finish();
		}
	}

	private String getGenderFilter() {
		String s = "";
		ArrayList<String> genders = new ArrayList<String>();
		
		if (boyCheckBox.isChecked())
			genders.add("Man");
		if (girlCheckBox.isChecked())
			genders.add("Woman");
		if (babyCheckBox.isChecked())
			genders.add("Kids");
		
		for (int i = 0; i < genders.size(); i++) {
			s += genders.get(i) + "|";
		}
		
		// Joins the checked genders with "|" and drops the trailing one, for example Man and Kids
		// give "Man|Kids|" then "Man|Kids"; at least one box must be checked.
		return s.substring(0, s.length() - 1);
	}

	private String getSelectedKindCode() {
		// Any checked id not listed below, including none, falls back to "101".
		String kindCode = "101";
		switch (kindRadioGroup.getCheckedRadioButtonId()) {
		case R.id.rb_luxury:
			kindCode = "101";
			break;
		case R.id.rb_cosmetics:
			kindCode = "105";
			break;
		case R.id.rb_fashion:
			kindCode = "102";
			break;
		case R.id.rb_sports:
			kindCode = "103";
			break;
		case R.id.rb_casual:
			kindCode = "104";
			break;
		default:
			break;
		}
		return kindCode;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (brandDB!=null)
			brandDB.closeDB();
		brandDB=null;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// If this change unchecked the last box, it is checked again; that setChecked fires this
		// listener again, so the list refreshes twice and one gender always stays selected.
		if (!boyCheckBox.isChecked()&&!girlCheckBox.isChecked()&&!babyCheckBox.isChecked())
			buttonView.setChecked(true);
		refreshBrandList();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Going back to savedKindId restores savedBrandPosition; any other kind clears the
		// position to -1.
		if (savedKindId == checkedId) {
			brandPosition = savedBrandPosition;
		} else {
			brandPosition = -1;
		}
		refreshBrandList();
	}

	private class LetterChangedListener implements
			MyLetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String letter) {
			// Letters with no brands under the current filters are absent from the map and are
			// ignored.
			if (letterPositions.get(letter) != null) {
				int position = letterPositions.get(letter);
				brandListView.setSelection(position);
			}
		}
	}
}
