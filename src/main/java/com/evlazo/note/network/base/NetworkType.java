package com.evlazo.note.network.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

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
		try
		{
			// Any failure here, including a null context, yields false instead of throwing.
			ConnectivityManager connectivitymanager = (ConnectivityManager) context
					.getSystemService("connectivity");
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
		    .getSystemService("connectivity");
		NetworkInfo networkinfo = connectivitymanager
		    .getActiveNetworkInfo();
		if (networkinfo != null && networkinfo.isConnected())
		{
			// Type 1 is ConnectivityManager.TYPE_WIFI and type 0 TYPE_MOBILE; subtype 1 is
			// TelephonyManager.NETWORK_TYPE_GPRS.
			if (networkinfo.getType() == 1)
			{
				return "Wifi";
			}
			if (networkinfo.getType() == 0
			    && networkinfo.getSubtype() == 1)
			{
				return "GPRS";
			}
		}
		// No network, a disconnected one, or another mobile subtype all report "other".
		return "other";
	}
}
