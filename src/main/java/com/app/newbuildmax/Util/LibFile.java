/*
 * Stores user and device values as strings in two private SharedPreferences files, so user data
 * can be wiped apart from device data. Every getter returns an empty string for a key never set,
 * and each setter writes one key asynchronously.
 */
package com.app.newbuildmax.Util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * Preferences of the signed-in user and of the device.
 */
public class LibFile {

    private static final String PREFS_USER = "newbuildmax_user";
    private static final String PREFS_DEVICE = "newbuildmax_device";
    /**
     * User-scoped values: id, token, name, email, mobile, company, password, keep-login flag and
     * coordinates.
     */
    private final SharedPreferences userPrefs;
    /**
     * Device-scoped values: device token, MAC address and IP address, kept in their own file.
     */
    private final SharedPreferences devicePrefs;
    private final Context context;

    private LibFile(Context context) {
        this.context = context;
        userPrefs = context.getSharedPreferences(PREFS_USER, Context.MODE_PRIVATE);
        devicePrefs = context.getSharedPreferences(PREFS_DEVICE, Context.MODE_PRIVATE);
    }

    /**
     * Builds a fresh wrapper on each call. It holds the application context, so an Activity passed
     * in is not retained.
     */
    public static LibFile getInstance(Context context) {
        return new LibFile(context.getApplicationContext());
    }

    private String getUser(String key) {
        // Returns an empty string rather than null, so callers can test with isEmpty. A stored
        // empty value reads the same as a missing one.
        return userPrefs.getString(key, "");
    }

    private void setUser(String key, String value) {
        // apply writes to memory at once and to disk in the background, so a following get already
        // sees the value.
        userPrefs.edit().putString(key, value).apply();
    }

    private String getDevice(String key) {
        return devicePrefs.getString(key, "");
    }

    private void setDevice(String key, String value) {
        devicePrefs.edit().putString(key, value).apply();
    }

    public String getUserId() { return getUser("userId"); }
    public void setUserId(String value) { setUser("userId", value); }
    public String getUserToken() { return getUser("userToken"); }
    public void setUserToken(String value) { setUser("userToken", value); }
    public String getFullName() { return getUser("fullName"); }
    public void setFullName(String value) { setUser("fullName", value); }
    public String getEmailId() { return getUser("emailId"); }
    public void setEmailId(String value) { setUser("emailId", value); }
    public String getMobile() { return getUser("mobile"); }
    public void setMobile(String value) { setUser("mobile", value); }
    public void setCompanyName(String value) { setUser("companyName", value); }
    public void setPassword(String value) { setUser("password", value); }
    public String getKeepLogin() { return getUser("keepLogin"); }
    public void setKeepLogin(String value) { setUser("keepLogin", value); }
    public String getLatitude() { return getUser("latitude"); }
    public String getLongitude() { return getUser("longitude"); }

    public String getDeviceToken() { return getDevice("deviceToken"); }
    public void setDeviceToken(String value) { setDevice("deviceToken", value); }
    public String getMacAddress() { return getDevice("macAddress"); }
    public void setMacAddress(String value) { setDevice("macAddress", value); }
    public String getIPAddress() { return getDevice("ipAddress"); }
    public void setIPAddress(String value) { setDevice("ipAddress", value); }

    /** Drops the signed-in user's data. */
    public void clearCurrentUser(Context context) {
        // commit writes synchronously, so the wipe is on disk before the method returns, unlike
        // the setters' apply.
        userPrefs.edit().clear().commit();
    }

    /** Drops the preferences the app keeps beside the user's, the device's included. */
    public void clearCurrentUserWrapper(Context context) {
        devicePrefs.edit().clear().commit();
    }

    /** Drops the files the app cached. */
    public void clearCache() {
        // listFiles returns null when the cache directory cannot be read, hence the check.
        File[] files = context.getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
