/*
 * Persists a logged-in flag with the user's name and email in a private SharedPreferences file and
 * reads the flag back; separate instances over the same context share that file.
 */
package com.dalretra.seniorenzocken;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the login session in a private preferences file, so it outlives the activity and the
 * process.
 */
public class SessionManager {

    private static final String PREF_NAME = "LoginSession";
    private static final String KEY_IS_LOGGED_IN = "isLoggedIn";
    private static final String KEY_NAME = "name";
    private static final String KEY_EMAIL = "email";

    private SharedPreferences preferences;

    public SessionManager(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void createLoginSession(String name, String email) {
        // commit writes synchronously, so an isLoggedIn call made right afterwards, even on a new
        // instance, already returns true.
        preferences.edit()
                .putBoolean(KEY_IS_LOGGED_IN, true)
                .putString(KEY_NAME, name)
                .putString(KEY_EMAIL, email)
                .commit();
    }

    public boolean isLoggedIn() {
        return preferences.getBoolean(KEY_IS_LOGGED_IN, false);
    }
}
