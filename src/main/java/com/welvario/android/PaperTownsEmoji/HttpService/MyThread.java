package com.welvario.android.PaperTownsEmoji.HttpService;

import android.content.Context;
import android.database.Cursor;

import com.welvario.android.PaperTownsEmoji.Utilities.DBHelper;
import com.welvario.android.PaperTownsEmoji.Utilities.KochavaUtilities;
import com.welvario.android.PaperTownsEmoji.Utilities.ServiceUtilities;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs one analytics step off the UI thread. operationNumber picks the step: StoreDB,
 * SendAnalyticsFromDB or SendAnalyticsNow.
 */
public class MyThread implements Runnable{

	/**
	 * Shared by every instance and created by the first constructor call, so all threads use one
	 * DBHelper. It keeps the Context of whichever caller came first.
	 */
	public static DBHelper mydb = null;
	private String event = null;
	private Context appContext = null;
	private String stickerID = null;
	private int operationNumber;
	public static int StoreDB = 1;
	public static int SendAnalyticsFromDB = 2;
	public static int SendAnalyticsNow = 3;
	private String assetType;
	private String tabType;
	private String from;
	
	/**
	 * Short form for events with no asset, tab or source. Those fields stay null and drop out of
	 * the stored JSON.
	 */
	public MyThread(Context _appContext, String _event, String _stickerID, int _opNumber) {
        appContext = _appContext;
        event = _event;
        stickerID = _stickerID;
        operationNumber = _opNumber;
        
        if (mydb == null)
        	mydb = new DBHelper(appContext);
    }
	
	public MyThread(Context _appContext, String _event, String _stickerID, int _opNumber,String _assetType, String _tabType, String _from) {
        appContext = _appContext;
        event = _event;
        stickerID = _stickerID;
        operationNumber = _opNumber;
        assetType = _assetType;
        tabType = _tabType;
        from = _from; 
        if (mydb == null)
        	mydb = new DBHelper(appContext);
    }
	
	@Override
	public void run() {
			// Kochava errors are only logged, so they never stop the storing or sending below.
			try {
				if (ServiceUtilities.isKochavaEnabled())
				{if (event == "clickAsset")
					KochavaUtilities.SendEvent(KochavaUtilities.STICKER_EVENT, "true");
				else if (event == "viewInstructions")
					KochavaUtilities.SendEvent(KochavaUtilities.INTRO_COMPLETE_EVENT, "true");
				else if (event == "downloadContent")
					KochavaUtilities.SendEvent(KochavaUtilities.INSTALL_EVENT, "true");
				}
				
			} catch (Exception e1) {
				e1.printStackTrace();
			} 
			
    		// Any failure closes the shared DB. Later instances reuse the same DBHelper object.
    		try {
	       		//If the operation number is StoreDB then store data in DB
		    	if (operationNumber == StoreDB){
		    		storeinDB();
		    		//If number of rows in DB is 15 or more, call sendAnalyticFromDB operations
		    		if (mydb.numberOfRows() >= 15)
		    			SendAnalyticsFromDB();
		    	}
		    	//If the operation number is SendAnalyticFromDB, call sendAnalyticFromDB operations
		    	else if (operationNumber == SendAnalyticsFromDB) 
		    		SendAnalyticsFromDB();
		    	//If the operation number is SendAnalyticsNow, call sendAnalyticsNow operations
		    	else if (operationNumber == SendAnalyticsNow) 
		    		sendAnalyticsNow();
    		} catch (Exception e) {
				e.printStackTrace();
				mydb.close();
			}
	}

	private void storeinDB() throws Exception{
		JSONObject obj = SendAnalytics.createDataObject(appContext, event, stickerID, assetType, tabType, from);
		mydb.insertData(obj.toString());
	}
	
	/**
	 * Uploads every stored row as one batch. The rows sent are deleted only when the upload returns
	 * true, so a failed post, or null while offline, keeps them for the next try; rows stored
	 * meanwhile stay.
	 */
	private void sendAnalyticsNow() throws Exception {
			JSONArray json_arr=new JSONArray(); 
			ArrayList<Integer> ids = new ArrayList<Integer>();
			Cursor data =  mydb.getAllData();			
			try {
			    data.moveToFirst();
			    //While there are data still in DB, retrieve the data to send in a json array
			    while(!data.isAfterLast()) {
				    	String string_json =  data.getString(data.getColumnIndex(DBHelper.JSON_COLOUMN));
				        ids.add(data.getInt(data.getColumnIndex(DBHelper.ID_COLOUMN)));

				        // Each row must hold a whole JSON object. A bad row throws, the batch is
				        // abandoned and run() closes the DB.
				        JSONObject json_obj = new JSONObject(string_json);
				        json_arr.put(json_obj);
				        data.moveToNext();
			    }
				
			    Boolean result = SendAnalytics.makeMultipleRequest(appContext, json_arr);
			    if (Boolean.TRUE.equals(result))
			    	for (Integer id : ids)
			    		mydb.deleteContact(id);
			} finally {
			    // Closed in finally so the cursor is released even when parsing or the upload
			    // throws.
			    data.close();
			}
	}
	
	/**
	 * Same batch upload as sendAnalyticsNow, but skipped entirely while offline, so the rows stay
	 * in place.
	 */
	private void SendAnalyticsFromDB() throws Exception {
		if (SendAnalytics.isNetworkAvailable(appContext)) {
			JSONArray json_arr=new JSONArray(); 
			ArrayList<Integer> ids = new ArrayList<Integer>();
			Cursor data =  mydb.getAllData();			
			try {
			    data.moveToFirst();
			    //While there are data still in DB, retrieve the data to send in a json array
			    while(!data.isAfterLast()) {
				    	String string_json =  data.getString(data.getColumnIndex(DBHelper.JSON_COLOUMN));
				        ids.add(data.getInt(data.getColumnIndex(DBHelper.ID_COLOUMN)));

				        JSONObject json_obj = new JSONObject(string_json);
				        json_arr.put(json_obj);
				        data.moveToNext();
			    }
				
			    Boolean result = SendAnalytics.makeMultipleRequest(appContext, json_arr);
			    if (Boolean.TRUE.equals(result))
			    	for (Integer id : ids)
			    		mydb.deleteContact(id);
			} finally {
			    data.close();
			}
		}
	}
}
