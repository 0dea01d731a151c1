/*
 * Static helpers that query the system ConnectivityManager. One reports whether an active network
 * is available. The other labels the connected network as Wifi, GPRS or other.
 */
package com.evlazo.note.network.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkType
{

	public static final String TYPE_WIFI = "Wifi";
	public static final String TYPE_GPRS = "GPRS";
	public static final String TYPE_OTHER = "other";

	public NetworkType()
	{
	}

	public static boolean checkNetworkStatus(Context context)
	{
		boolean flag = false;
		// Any exception here, such as a failed service lookup, is swallowed and the method returns
		// false.
		try
		{
			ConnectivityManager connectivitymanager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivitymanager.getActiveNetworkInfo() != null)
			{
				flag = connectivitymanager.getActiveNetworkInfo().isAvailable();
			}
		}
		catch (Exception ex)
		{
		}
		return flag;
	}

	public static String getNetworkType(Context context)
	{
		ConnectivityManager connectivitymanager = (ConnectivityManager) context
		    .getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = connectivitymanager
		    .getActiveNetworkInfo();
		// A null network or one that is not connected skips classification and falls through to
		// other.
		if (networkinfo != null && networkinfo.isConnected())
		{
			if (networkinfo.getType() == ConnectivityManager.TYPE_WIFI)
			{
				return "Wifi";
			}
			// Only the GPRS subtype of mobile counts, so other mobile subtypes such as LTE also
			// return other.
			if (networkinfo.getType() == ConnectivityManager.TYPE_MOBILE
			    && networkinfo.getSubtype() == TelephonyManager.NETWORK_TYPE_GPRS)
			{
				return "GPRS";
			}
		}
		return "other";
	}
}
