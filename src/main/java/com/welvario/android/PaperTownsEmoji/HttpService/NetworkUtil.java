/*
 * Reports the device's current network as one of three fixed strings, by asking the
 * ConnectivityManager for its active network and checking the type.
 */
package com.welvario.android.PaperTownsEmoji.HttpService;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

	/**
	 * Describes the connected network: wifi, mobile data, or none.
	 */
	public static String getConnectivityStatusString(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		// A network that is present but not connected, or of a type other than wifi or mobile,
		// falls through to the not-connected text.
		if (activeNetwork != null && activeNetwork.isConnected()) {
			if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
				return "Wifi enabled";
			if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
				return "Mobile data enabled";
		}
		return "Not connected to Internet";
	}
}
