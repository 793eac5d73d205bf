/*
 * Static helpers shared across the app: a switchable debug log, network and file utilities, size
 * formatting, PIN and email helpers, a preference-driven rewrite of the reset server address, and
 * constant names and ad unit ids.
 */
package com.cyveno.diary;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.Random;
import java.util.regex.Pattern;

public class Utils {
    /**
     * False by default, so log drops every message until this is set true; cLog ignores it.
     */
    public static boolean LOG_ENABLED;
    public static final String DIARY_CHANNEL = "diary_reminders";
    public static final String TIME_FILE = "time.json";


    public static final String ADMOB_INTERSTITIAL_AD_ID = "YOUR_ADMOB_INTERSTITIAL_AD_ID";
    public static final String ADMOB_BANNER_AD_ID = "YOUR_ADMOB_BANNER_AD_ID";
    public static final String ADMOB_NATIVE_AD_ID = "YOUR_ADMOB_NATIVE_AD_ID";
    public static final String ADMOB_REWARDED_AD_ID = "YOUR_ADMOB_REWARDED_AD_ID";

    public static final String MOPUB_INTER_ID = "YOUR_MOPUB_INTER_ID";
    public static final String MOPUB_AD_ID = "YOUR_MOPUB_AD_ID";
    public static final String MOPUB_MRECT_AD_ID = "YOUR_MOPUB_MRECT_AD_ID";
    public static final String MOPUB_REWARDED_ID = "YOUR_MOPUB_REWARDED_ID";

    public static final String APPLOVIN_BANNER = "YOUR_APPLOVIN_BANNER";
    public static final String APPLOVIN_INTERSTITIAL = "YOUR_APPLOVIN_INTERSTITIAL";
    public static final String APPLOVIN_MRECT = "YOUR_APPLOVIN_MRECT";
    public static final String APPLOVIN_REWARDED = "YOUR_APPLOVIN_REWARDED";

    public static final String FACEBOOK_BANNER_ID = "YOUR_FACEBOOK_BANNER_ID";

    public static String getRandomPIN() {
        Random rnd = new SecureRandom();
        // nextInt(9999) gives 0 to 9998 with no zero padding, so the PIN has one to four digits,
        // e.g. 42 gives "42".
        int n = rnd.nextInt(9999);
        return ""+n;
    }

    // Check for valid email
    public static boolean isValidEmail(String email){
        // Compiled on every call; a null email throws NullPointerException at trim.
        final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile(
                "^[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*" +
                        "@(?:[A-Za-z0-9](?:[A-Za-z0-9-]*[A-Za-z0-9])?\\.)+[A-Za-z0-9](?:[A-Za-z0-9-]*[A-Za-z0-9])?$"
        );
        return EMAIL_ADDRESS_PATTERN.matcher(email.trim()).matches();
    }

    public static void log(String tag, String message){
        if(LOG_ENABLED)
            Log.d(tag, message);
    }

    public static void log(String message){
        log("diary", message);
    }

    public static void cLog(String message){
        Log.d("diary", message);
    }

    /**
     * Overwrites the target file (append is false) in 512-byte chunks until read returns -1; both
     * streams close even when an exception is thrown.
     */
    public static void copyFile(String srFile, String dtFile) throws IOException {
        byte[] bytes = new byte[512];
        int len;

        try (FileInputStream fis = new FileInputStream(srFile);
             FileOutputStream fos = new FileOutputStream(dtFile, false)) {
            while ((len = fis.read(bytes, 0 , bytes.length)) > 0) {
                fos.write(bytes, 0 , len);
            }
        }
    }

    public static String getFileSize(long size) {
        // Zero and negative sizes return "0" without a unit and never reach log10.
        if (size <= 0) return "0";
        final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
        // digitGroups is the whole part of the base-1024 logarithm: 1536 gives 1.06, so 1, and
        // 1536 / 1024 formats as "1.5 KB". The units array covers groups 0 to 4, so sizes must
        // stay below 1024^5.
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no active network; isConnectedWifi checks for that.
        return cm.getActiveNetworkInfo();
    }

    public static boolean isConnectedWifi(Context context) {
        NetworkInfo info = Utils.getNetworkInfo(context);
        return (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI);
    }

    /**
     * The reset server's address (scheme://host:port) from the "reset_server" setting in
     * tos_prefs, in place of the one url names; url as it is without the setting.
     */
    public static String resetServerUrl(Context context, String url) {
        String server = context.getSharedPreferences("tos_prefs", Context.MODE_PRIVATE)
                .getString("reset_server", "");
        if (TextUtils.isEmpty(server)) return url;
        return server + url.substring(url.indexOf('/', url.indexOf("//") + 2));
    }
}
