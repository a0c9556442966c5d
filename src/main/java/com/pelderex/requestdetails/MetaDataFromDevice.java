package com.pelderex.requestdetails;

import android.os.Build;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Platform details for the Meta element; every value is a string, never null ("" when unknown).
 */
public class MetaDataFromDevice {
    public static String RegisteredPlatform = "Android";

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        String model = Build.MODEL == null ? "" : Build.MODEL;
        if (model.startsWith(manufacturer))
            return model;
        return manufacturer + " " + model;
    }

    public static String getMacAddr() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.getName().equalsIgnoreCase("wlan0"))
                    continue;
                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null)
                    return "";
                StringBuilder res = new StringBuilder();
                for (byte b : macBytes) {
                    if (res.length() > 0)
                        res.append(":");
                    res.append(String.format("%02X", b));
                }
                return res.toString();
            }
        } catch (Exception e) {
        }
        return "";
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
    }
}
