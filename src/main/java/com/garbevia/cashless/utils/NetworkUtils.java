package com.garbevia.cashless.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

public class NetworkUtils {

    /**
     * Returns the Wi-Fi MAC address as text, or null when Wi-Fi is off.
     */
    public static String getMacAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null || !wifiManager.isWifiEnabled()) {
            return null;
        }
        return wifiManager.getConnectionInfo().getMacAddress();
    }
}
