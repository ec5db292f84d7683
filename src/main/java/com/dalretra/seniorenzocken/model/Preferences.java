package com.dalretra.seniorenzocken.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

/**
 * Wraps one private SharedPreferences file named after the app. Saved values are written
 * asynchronously with apply().
 */
public class Preferences {

    /**
     * Static, so each new instance replaces it for every caller, including getInstance.
     */
    public static SharedPreferences preferences;
    /**
     * Every setter reuses this single editor, and pending changes from one call are applied along
     * with the next.
     */
    SharedPreferences.Editor editor;
    public Preferences(Context context){
        preferences = context.getSharedPreferences(GlobalConstants.sAppName, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }
    public static SharedPreferences getInstance(Context context){
        if (preferences == null)
            preferences = context.getSharedPreferences(GlobalConstants.sAppName, Context.MODE_PRIVATE);
            // The indentation makes this look conditional, but the return always runs.
            return preferences;

    }

    /**
     * Only the list setters check for a null key.
     */
    public void checkForNullKey(String key){
        if (key == null){
            throw  new NullPointerException();
        }
    }
    /** This is a public method that allows retrieving boolean values from shared preferences */
    public boolean getBooleanValue(String key, boolean value){
        return preferences.getBoolean(key, value);
    }

    public Set getEncounteredWords (){
        // Returns null when no set has been saved. The returned set should not be changed in
        // place.
        return preferences.getStringSet(GlobalConstants.sEncounteredWordsKey, null);
    }

    public int getIntValue(String key, int value){
        return preferences.getInt(key, value);
    }

    /** This is a public method that reads a list of objects of type integer from shared preferences
     * and returns this list to the caller
     * */
    public ArrayList getListInt(String key){
        // An unsaved key gives an empty list. Any piece that is not a whole number makes parseInt
        // throw NumberFormatException.
        String[] myList = TextUtils.split(preferences.getString(key, ""), "‚‗‚");
        ArrayList<String> arrayToList = new ArrayList<String>(Arrays.asList(myList));
        ArrayList<Integer> newList = new ArrayList<Integer>();
        for (String item : arrayToList)
            newList.add(Integer.parseInt(item));

        return newList;
    }

    /** This is a public method that reads a list of objects of type string from shared preferences
     * and returns this list to the caller
     * */
    public ArrayList getListString(String key){
        // Lists are stored as one string joined by a multi-character delimiter. A saved item that
        // contains this delimiter splits into several items on reading.
        String[] myList = TextUtils.split(preferences.getString(key, ""), "‚‗‚");
        return new ArrayList<String>(Arrays.asList(myList));
    }

    public long getLongValue(String key, long value){
        return preferences.getLong(key, value);
    }

    /** This is a public method that allows retrieving string values from shared preferences */
    public String getStringValue(String key, String value){
        return preferences.getString(key, value);
    }

    /** This is a public method that allows putting a list of objects of type integer into shared preferences
     * */
    public void putListInt(String key, ArrayList<Integer> list){
        checkForNullKey(key);
        // A null list throws here, after the key check.
        Integer[]  myIntList = list.toArray(new Integer[list.size()]);
        // Writes through a fresh editor, not the shared one.
        preferences.edit().putString(key, TextUtils.join("‚‗‚", myIntList)).apply();
    }

    /** This is a public method that allows putting a list of objects of type string into shared preferences
     * */
    public void putListString(String key, ArrayList<String> list){
        checkForNullKey(key);
        String[]  myStringList = list.toArray(new String[list.size()]);
        preferences.edit().putString(key, TextUtils.join("‚‗‚", myStringList)).apply();
    }


    /** This is a public method that allows saving boolean values into shared preferences */
    public void setBooleanValue(String key, boolean value){
         editor.putBoolean(key, value).apply();
    }

    public void setEncounteredWords (Set<String> stringSet){
        editor.putStringSet(GlobalConstants.sEncounteredWordsKey, stringSet).apply();
    }

    public void setIntValue(String key, int value){
        editor.putInt(key, value).apply();
    }

    /** This is a public method that allows saving long values into shared preferences */
    public void setLongValue(String key, long value){
        editor.putLong(key, value).apply();
    }

    /** This is a public method that allows saving string values into shared preferences */
    public void setStringValue(String key, String value){
        editor.putString(key, value).apply();
    }
}
