/*
 * Parses a JSON string into a CityList with a fresh Gson instance and a TypeToken for the target
 * type.
 */
package com.galbenix.gq.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galbenix.gq.bean.CityList;

public class CityParser {
	public static CityList parseCityList(String json){
		CityList cityList= new CityList();
		TypeToken<CityList> cityListType=new TypeToken<CityList>(){};
		Gson gson= new Gson();
		cityList = gson.fromJson(json, cityListType.getType());

		return cityList;
	}
}
