/*
 * Static helpers that read and write single values in one private SharedPreferences file, whose
 * name is the same in every method. Each save writes one key and commits synchronously, returning
 * commit's success flag. Each restore returns a type-specific default when the key is absent.
 * ZoomEmojisActivity uses these helpers to keep seekbar progress between visits and to read an
 * identifier for analytics.
 */
package com.dalretra.seniorenzocken.minigame.emojis;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionStore {
    private static final String KEY = "SeniorenZocken";

    public static void clear(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("Lauriemoji", Context.MODE_PRIVATE).edit();
        // Removes every key in the file, including the stored progress, so the zoom screen falls
        // back to its default afterwards.
        editor.clear();
        editor.commit();
    }

    public static boolean restoreBoolean(Context context, String key) {
        SharedPreferences editor = context.getSharedPreferences("Lauriemoji", Context.MODE_PRIVATE);
        return editor.getBoolean(key, false);
    }

    public static int restoreInt(Context context, String key) {
        SharedPreferences editor = context.getSharedPreferences("Lauriemoji", Context.MODE_PRIVATE);
        // A return of -1 means no stored value, and ZoomEmojisActivity replaces it with its own
        // default; a stored -1 looks the same as an absent key.
        return editor.getInt(key, -1);
    }

    public static long restoreLong(Context context, String key) {
        SharedPreferences editor = context.getSharedPreferences("Lauriemoji", Context.MODE_PRIVATE);
        return editor.getLong(key, -1);
    }

    public static String restoreString(Context context, String key) {
        SharedPreferences editor = context.getSharedPreferences("Lauriemoji", Context.MODE_PRIVATE);
        // An absent key comes back as an empty string, not null.
        return editor.getString(key, "");
    }

    public static boolean save(Context context,String key, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("Lauriemoji", Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        // commit writes before it returns, so the calling thread blocks until the write is done;
        // the boolean reports whether it succeeded.
        return editor.commit();
    }

    public static boolean save(Context context,String key, long value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("Lauriemoji", Context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    public static boolean save(Context context,String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("Lauriemoji", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        return editor.commit();
    }

    public static boolean save(Context context,String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("Lauriemoji", Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

}
