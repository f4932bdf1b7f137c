package com.galbenix.gq.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galbenix.gq.bean.CityList;

public class CityParser {
	public static CityList parseCityList(String json){
		CityList rt= new CityList();
		TypeToken<CityList> reportList=new TypeToken<CityList>(){};
		Gson gson= new Gson();
		// Gson returns null for null or empty JSON, so the CityList created above is always
		// replaced.
		rt = gson.fromJson(json, reportList.getType());

		return rt;
	}
}
