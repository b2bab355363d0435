/*
 * Stores and reads strings in the private "torderel" preferences file. DownloadEffectService reads
 * its URL and MD5 from it.
 */
package com.torderel.torderel.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Strings kept in the app's one preferences file.
 */
public class SharedPrefUtil {

    private static final String FILE_NAME = "torderel";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void setString(Context context, String key, String value) {
        // apply updates memory at once and writes to disk later, so a getString right after this
        // call already sees the new value.
        preferences(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        // Returns null when the key was never set.
        return preferences(context).getString(key, null);
    }
}
