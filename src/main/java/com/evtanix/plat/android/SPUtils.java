package com.evtanix.plat.android;

import android.content.Context;

/**
 * Values kept in the Context's SharedPreferences named spName; they are written at once, so a
 * later process reads them back.
 */
public class SPUtils {

    public static String getStringSPValue(Context context, String spName, String key) {
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void saveStringSPValue(Context context, String spName, String key, String value) {
        context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static boolean getBooleanSPValue(Context context, String spName, String key, boolean defaultValue) {
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    public static void saveBooleanSPValue(Context context, String spName, String key, boolean value) {
        context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }
}
