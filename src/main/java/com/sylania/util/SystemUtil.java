package com.sylania.util;

import android.os.Build;

import java.net.NetworkInterface;
import java.net.SocketException;

/**
 * Device facts sent to the netbar Wi-Fi service.
 */
public class SystemUtil {

    /** The Wi-Fi MAC address as "AA:BB:CC:DD:EE:FF", or "" when the system does not give it. */
    public static String getNewMac() {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            if (mac == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (SocketException e) {
            return "";
        }
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }
}
