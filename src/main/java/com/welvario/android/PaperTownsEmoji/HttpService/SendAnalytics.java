package com.welvario.android.PaperTownsEmoji.HttpService;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.welvario.android.PaperTownsEmoji.R;

import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds analytics payloads and posts them to the URL in R.string.analytics_url.
 */
public class SendAnalytics {
	
	private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
	private static final String PREF_PACK_ID = "PREF_PACK_ID";
	private static String uniqueID = null;
	private static String packID = null;

	/**
	 * True only when there is an active network and it reports connected.
	 */
	public static synchronized boolean isNetworkAvailable(Context context) {
	    final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
	    final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	/**
	 * Random UUID per install, cached in memory and kept in its own preferences file, so it stays
	 * the same across launches. Synchronized so two threads can't each create a different ID on
	 * first use.
	 */
	public synchronized static String id(Context context) {
	    if (uniqueID == null) {
	        SharedPreferences sharedPrefs = context.getSharedPreferences(
	                PREF_UNIQUE_ID, Context.MODE_PRIVATE);
	        uniqueID = sharedPrefs.getString(PREF_UNIQUE_ID, null);
	        if (uniqueID == null) {
	            uniqueID = UUID.randomUUID().toString();
	            SharedPreferences.Editor editor = sharedPrefs.edit();
	            editor.putString(PREF_UNIQUE_ID, uniqueID);
	            // commit() writes synchronously, so the ID is on disk before it is returned.
	            editor.commit();
	        }
	    }
	    return uniqueID;
	}
	
	/**
	 * Uses R.string.content when nothing is stored. Nothing in this class writes PREF_PACK_ID. The
	 * value is cached after the first read, so later preference changes aren't seen in this
	 * process.
	 */
	public synchronized static String packID(Context context) {
	    if (packID == null) {
	        SharedPreferences sharedPrefs = context.getSharedPreferences(
	                PREF_PACK_ID, Context.MODE_PRIVATE);
	        packID = sharedPrefs.getString(PREF_PACK_ID, context.getResources().getString(R.string.content));
	    }
	    return packID;
	}

	/**
	 * Returns true when the server answers the POST with a 2xx status, false on any other status
	 * or if it throws, and null when offline. Callers that unbox the result must allow for null.
	 */
	public static Boolean makeSingleRequest(Context context, JSONObject data ) throws Exception{
		
		//If there is a network available, send request, if not return null
		if (isNetworkAvailable(context))
		{
			Resources resources = context.getResources();
			String path = resources.getString(R.string.analytics_url); //Retrieve url from configuration file.
			
			DefaultHttpClient httpclient  = new DefaultHttpClient();               
			HttpPost httpost = new HttpPost(path);
			
			JSONObject body = new JSONObject();
			body.put("app", resources.getString(R.string.analytics_name));
			body.put("token", resources.getString(R.string.app_token));
			// The body is {"app", "token", "data"}, with the event data nested under "data".
			body.put("data", data);
			
			try {
				//Send request
				Log.d("Analytics",data.toString());
	            httpost.setEntity(new ByteArrayEntity(body.toString().getBytes("UTF8")));
	            httpost.setHeader("Accept", "application/json");
	            httpost.setHeader("Content-Type", " application/json");
	            httpost.setHeader("charsets", "utf-8");
	            
				HttpResponse response = httpclient.execute(httpost);	
				//Return success only when the server answers with a 2xx status
				return response.getStatusLine().getStatusCode() / 100 == 2;
			} catch (Exception e) {
				e.printStackTrace();
				//Return failure
				return false;
			}
		}
		else
			return null;
		
	}
	
	/**
	 * Batch form of makeSingleRequest: "data" is a JSON array of event objects. Same true, false
	 * or null results.
	 */
	public static Boolean makeMultipleRequest(Context context, JSONArray data ) throws Exception{
		
		//If there is a network available, send request, if not return null
		if (isNetworkAvailable(context))
		{
			Resources resources = context.getResources();
			String path = resources.getString(R.string.analytics_url); //Retrieve url from configuration file.
			
			DefaultHttpClient httpclient  = new DefaultHttpClient();               
			HttpPost httpost = new HttpPost(path);
			
			JSONObject body = new JSONObject();
			body.put("app", resources.getString(R.string.analytics_name));
			body.put("token", resources.getString(R.string.app_token));
			body.put("data", data);
			
			try {
				//Send request
				Log.d("Analytics",data.toString());
	            httpost.setEntity(new ByteArrayEntity(body.toString().getBytes("UTF8")));
	            httpost.setHeader("Accept", "application/json");
	            httpost.setHeader("Content-Type", " application/json");
	            httpost.setHeader("charsets", "utf-8");
	            
				HttpResponse response = httpclient.execute(httpost);	
				//Return success only when the server answers with a 2xx status
				return response.getStatusLine().getStatusCode() / 100 == 2;
			} catch (Exception e) {
				e.printStackTrace();
				//Return failure
				return false;
			}
		}
		else
			return null;
		
	}
	
	/**
	 * Builds one event record. time is in Unix seconds, e.g. 12345678 ms becomes 12345.
	 */
	public static JSONObject createDataObject(Context context, String event, String dataToSend,String assetType,String tabType,String from) throws Exception{
		
		Resources resources = context.getResources();
		
		JSONObject OS = new JSONObject();
		OS.put("OS", "Android");
		OS.put("Version", android.os.Build.VERSION.RELEASE);
		
		JSONObject device = new JSONObject();
		device.put("make", android.os.Build.MANUFACTURER);
		device.put("model", android.os.Build.MODEL);
		
		JSONObject data = new JSONObject();
		data.put("content", packID(context));
		data.put("time", System.currentTimeMillis() / 1000L);
		data.put("brand", resources.getString(R.string.brand));
		data.put("userID", id(context));
		data.put("OS",OS);
		data.put("device", device);
		// JSONObject.put with a null value removes the key, so a null tabType or from is left out
		// rather than sent as null.
		data.put("tabType",tabType);
		data.put("from",from);

		// dataToSend is stored under a key chosen by the event name. A null value, or any other
		// event, adds no extra key.
		if (dataToSend != null)
		{
			if (event == "clickAsset")
			{
				data.put("assetType",assetType);
				data.put("itemId", dataToSend);
			}
			else if (event == "chatIconClicked" || event == "chatIconViewed")
			{
				data.put("appUsed", dataToSend);
			}
			else if (event == "ratingDone" || event == "feedback")
			{
				data.put("result", dataToSend);
			}
		}
		
		data.put("event",event);
		
		Log.d("DataObject", data.toString());
		return data;
	}
}
