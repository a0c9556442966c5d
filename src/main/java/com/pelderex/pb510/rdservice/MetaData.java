/*
 * Reads the Wi-Fi MAC address from the WifiManager's current connection info. It returns null if
 * getting the service, the connection info or the address throws.
 */
package com.pelderex.pb510.rdservice;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class MetaData {
    public String GetMacAddress(Context context)
    {
        String macAddr=null;
        try
        {
            final WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            final WifiInfo wifiInfo = wifiManager.getConnectionInfo();

            macAddr = wifiInfo.getMacAddress();
        }catch (Exception e)
        {
        }
        return macAddr;
    }

}
