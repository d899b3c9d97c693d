package com.evtanix.plat.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class PostInfo {

    /**
     * The host app names its report server in its manifest:
     * &lt;meta-data android:name="com.evtanix.plat.android.REPORT_URL" android:value="http://..."/&gt;
     */
    public static final String META_REPORT_URL = "com.evtanix.plat.android.REPORT_URL";

    private static final StringBuilder steps = new StringBuilder();

    /**
     * Adds a line to the log of the steps that the copy and check calls took.
     */
    public static synchronized void append(String step) {
        steps.append(step).append("\n");
    }

    public static synchronized String getStepString() {
        return steps.toString();
    }

    /**
     * Sends type and info by HTTP POST, form-encoded, to the host app's report server. True only
     * when the server answers 2xx; no address or a failed connection gives false.
     */
    public static boolean postInfo(Context context, String info, String type) {
        HttpURLConnection connection = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            String url = null == appInfo.metaData ? null : appInfo.metaData.getString(META_REPORT_URL);
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            byte[] body = ("type=" + URLEncoder.encode(type, "UTF-8")
                    + "&info=" + URLEncoder.encode(info, "UTF-8")).getBytes("UTF-8");
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(body);
            outputStream.close();
            int code = connection.getResponseCode();
            return code >= 200 && code < 300;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (null != connection) {
                connection.disconnect();
            }
        }
    }
}
