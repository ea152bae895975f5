package com.belsanor.utilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is small class which will be reused whenever any JSON operations are to be performed.
 */

public class JSONUtilities {

	/**
	 * This function takes an JSON array and sorts it based on the field provided and the order of sort wanted.
	 * @param arg array of JSON objects, sorted in place
	 * @param fieldName string field to compare on
	 * @param ascending true for ascending order, false for descending
	 * @return the sorted array
	 */
	public static JSONArray selectionSort(JSONArray arg,String fieldName,boolean ascending)  throws JSONException{
		int i,j,iMin;
		// Each pass finds the smallest (or largest) remaining value and swaps it into position j;
		// string order is used, so "10" sorts before "9".
		for(j=0;j<arg.length();j++) {
			iMin=j;
			for(i=j+1;i<arg.length();i++){
				try {
					String iObject = arg.getJSONObject(i).getString(fieldName);
					// trim() returns a new string and the result is dropped, so the comparison
					// uses the untrimmed values.
					iObject.trim();
					String iMinObject = arg.getJSONObject(iMin).getString(fieldName);
					iMinObject.trim();
					if(ascending){
						// Objects without the field or with a non-string value throw
						// JSONException, which stops the sort partway.
						if(arg.getJSONObject(i).getString(fieldName).compareTo(arg.getJSONObject(iMin).getString(fieldName))<0){
							iMin=i;
						}
					}else{
						if(arg.getJSONObject(i).getString(fieldName).compareTo(arg.getJSONObject(iMin).getString(fieldName))>0){
							iMin=i;
						}
					}
				} catch (JSONException e) {
					throw e;
				}
			}
			if(j!=iMin){
				try {
					JSONObject temp = arg.getJSONObject(j);
					arg.put(j, arg.getJSONObject(iMin));
					arg.put(iMin, temp);
				} catch (JSONException e) {
					throw e;
				}
			}
		}
		return arg;
	}
	
	/**
	 * Returns null instead of throwing when the data is not a JSON object.
	 */
	public static JSONObject isJSONObject(String data){
		JSONObject response = null;
		try{
			response = new JSONObject(data);
		}catch(JSONException e){
		}
		return response;
	}
	
	/**
	 * Returns null instead of throwing when the data is not a JSON array.
	 */
	public static JSONArray isJSONArray(String data){
		JSONArray response = null;
		try{
			response = new JSONArray(data);
		}catch(JSONException e){
		}
		return response;
	}
}
