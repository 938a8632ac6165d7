/*
 * Returns the Wi-Fi MAC address as text, or an empty string when it can't be read.
 */
package com.quaratra.utils.android;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class NetInfo {
	
	public static String getMacAddress(Context c)
	{
		String mac = "";
		try
		{
			WifiManager wm = (WifiManager)c.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			mac = wm.getConnectionInfo().getMacAddress();

			// The platform returns this fixed value when it withholds the real address, so the
			// code reads the wlan0 interface instead.
			if("02:00:00:00:00:00".equals(mac))
			{
				List<NetworkInterface> ifaces = Collections.list(NetworkInterface.getNetworkInterfaces());
				for (NetworkInterface ni : ifaces) {
				    if (ni.getName().equalsIgnoreCase("wlan0")) {
				      byte[] macBytes = ni.getHardwareAddress();
				      if (macBytes == null) {
				        return "";
				      }
				      
				      StringBuilder macaddress = new StringBuilder();
				      // Each byte becomes two uppercase hex digits and a colon, and the last colon
				      // is then removed: bytes 0x1A, 0x2B give "1A:2B".
				      for (byte b : macBytes) {
				    	  macaddress.append(String.format("%02X:", b));
				      }
				      
				      if (macaddress.length() > 0) {
				    	  macaddress.deleteCharAt(macaddress.length() - 1);
				      }
				      
				      return macaddress.toString();
				    }
				}
				return "";
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			mac = "";
		}
		return mac;
	}

}
