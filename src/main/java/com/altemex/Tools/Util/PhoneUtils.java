package com.altemex.Tools.Util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * Facts about the phone and the app.
 */
public final class PhoneUtils {

    /** The kernel's ARP table. */
    private static final String arpPath = "/proc/net/arp";

    private PhoneUtils() {
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e("getPackageInfo: " + e.getMessage());
            return null;
        }
    }

    /** The Wi-Fi MAC as "AA:BB:CC:DD:EE:FF": wlan0's hardware address, else what WifiManager gives. */
    public static String getMacAddress(Context context) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(nif.getName())) continue;
                byte[] mac = nif.getHardwareAddress();
                if (mac == null || mac.length == 0) break;
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) sb.append(':');
                    sb.append(String.format("%02X", b & 0xFF));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            LogUtils.e("getMacAddress: " + e.getMessage());
        }
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        String mac = info == null ? null : info.getMacAddress();
        return mac == null ? "02:00:00:00:00:00" : mac.toUpperCase();
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /** Whether location is on (GPS or network provider), which BLE scanning needs. */
    public static boolean isLocServiceEnable(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) return false;
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Fills in each device's MAC from the ARP table, matched by IP. Rows are
     * "IP HWtype Flags HWaddress Mask Device"; incomplete rows (00:00:00:00:00:00) give no MAC.
     */
    public static void readArp(List<udpDetectDevBean> devices) {
        if (devices == null || devices.isEmpty()) return;
        try (BufferedReader br = new BufferedReader(new FileReader(arpPath))) {
            String line = br.readLine(); // header
            while ((line = br.readLine()) != null) {
                String[] cols = line.trim().split("\\s+");
                if (cols.length < 4) continue;
                String ip = cols[0];
                String mac = cols[3];
                if ("00:00:00:00:00:00".equals(mac)) continue;
                for (udpDetectDevBean device : devices) {
                    if (ip.equals(device.getIp())) {
                        device.setMac(mac);
                    }
                }
            }
        } catch (IOException e) {
            LogUtils.e("readArp: " + e.getMessage());
        }
    }
}
