/*
 * Captures device and app attributes once, at construction, into final fields, and serialises them
 * for a registration request as a JSON object or as a string map with the same keys. Each private
 * reader is called from the constructor. The notification check reads appUid, so appUid must be
 * assigned before readNotificationEnabled runs. Only the date is taken when serialising rather
 * than at construction.
 */
package com.lorriza.apph.tips.helper;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class DeviceInfo {

    private final String deviceUid;
    private final boolean notificationEnabled;
    private final String deviceName;
    private final String osVersion;
    private final String appVersion;
    private final int appUid;
    private final String langCode;
    private final String board;
    private final String brand;


    public DeviceInfo(Context context) {
        super();
        appVersion = readAppVersion(context);
        deviceUid = readDeviceUid(context);
        appUid = readAppUid(context);
        deviceName = android.os.Build.MODEL;
        osVersion = android.os.Build.VERSION.RELEASE;
        // Locale text uses underscores, for example en_US, and becomes the hyphen form en-US.
        langCode = Locale.getDefault().toString().replace("_", "-");

        board = android.os.Build.BOARD;
        brand = android.os.Build.MANUFACTURER;
        notificationEnabled = readNotificationEnabled(context);

    }

    // Checks OP_POST_NOTIFICATION through AppOpsManager via reflection
    private boolean readNotificationEnabled(Context context) {
        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        String pkg = context.getApplicationContext().getPackageName();
        boolean notificationEnabled = false;
        try {
            Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", int.class, int.class, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
            // The field is static, so the argument to get is ignored; its int value is the op code
            // passed to checkOpNoThrow.
            int value = (Integer) opPostNotificationValue.get(Integer.class);
            notificationEnabled = ((Integer) checkOpNoThrowMethod.invoke(mAppOps, value, appUid, pkg) == AppOpsManager
                    .MODE_ALLOWED);
        } catch (Exception e) {
            // Any reflection failure, such as a missing method or field, is logged and leaves the
            // result false.
            Log.e(getClass().getSimpleName(), e.getMessage(), e);
        }
        return notificationEnabled;
    }

    private int readAppUid(Context context) {
        ApplicationInfo app = context.getApplicationInfo();
        return app.uid;
    }

    private String readAppVersion(Context context) {
        PackageManager pkgMgr = context.getPackageManager();
        // Stays empty if the package lookup fails; versionName itself may still be null.
        String appVersion = "";

        try {
            appVersion = pkgMgr.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ne) {
            Log.e(getClass().getSimpleName(), ne.getMessage(), ne);
        }

        return appVersion;
    }

    private String readDeviceUid(Context context) {
        // May return null; getHashMap turns that into the string "null", while buildJson leaves
        // the uid key out for a null value.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getLangCode() {
        return langCode;
    }

    public String getDeviceUid() {
        return deviceUid;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public int getAppUid() {
        return appUid;
    }

    public boolean isNotificationEnabled() {
        return notificationEnabled;
    }

    public JSONObject buildJson(String registrationId) {
        JSONObject json = new JSONObject();
        try {
            json.put("date", new Date().getTime());
            json.put("uid", getDeviceUid());
            json.put("token", registrationId);
            json.put("os", "android");
            json.put("os_version", getOsVersion());
            json.put("app_version", getAppVersion());
            json.put("lang", getLangCode());
            // Notification permission is sent as the number 1 or 0, not as a boolean.
            json.put("permission", isNotificationEnabled() ? 1 : 0);
        } catch (JSONException e) {
            // A JSONException is logged and the partly filled object is still returned.
            Log.e(getClass().getSimpleName(), e.getMessage(), e);
        }
        return json;
    }


    public Map<String, String> getHashMap(String registrationId) {
        HashMap<String, String> map = new HashMap<String, String>();
        // Every value is a string here, for example permission becomes "1"; a null token is stored
        // as a null entry.
        map.put("date", String.valueOf(new Date().getTime()));
        map.put("uid", String.valueOf(getDeviceUid()));
        map.put("token", registrationId);
        map.put("os", "android");
        map.put("os_version", getOsVersion());
        map.put("app_version", getAppVersion());
        map.put("lang", getLangCode());
        map.put("permission", String.valueOf(isNotificationEnabled() ? 1 : 0));

        return map;
    }

}
