/*
 * Holds the app name and a set of string keys built by prefixing it. Preferences uses the name as
 * its SharedPreferences file name and the keys for stored values, and the Application subclass's
 * onCreate only calls super.
 */
package com.dalretra.seniorenzocken.model;

import android.app.Application;

public class GlobalConstants extends Application {


    @Override
    public void onCreate() {
        super.onCreate();
    }


    public static int DIVIDOR = 10000;
    /**
     * Every key below is concatenated once at class initialization, so reassigning sAppName later
     * leaves the existing keys unchanged. The joiner after the name varies between underscore, dot
     * and none.
     */
    public static String sAppName = "secondwondermoji";
    public static String sLastShiftKeyClickedTimeStamp = sAppName + "_last_shift_key_clicked_time_stamp";
    public static String sLastPeriodKeyClickedTimeStamp = sAppName + "_last_period_key_clicked_time_stamp";
    public static String sKeyboardActived = sAppName + "_keyboard_actived";
    public static String sKeyboardSelected = sAppName + "_keyboard_selected";
    public static String sEvaluationIsDone = sAppName + "_evaluation_is_done";
    public static String sRecapitulationIsDone = sAppName + "_recapitulation_is_done";
    public static String sEncounteredWordsKey = sAppName + "_encountered_words";
    public static String sCommonSeparator = sAppName + ":::";

    public static String sActivationStatus = sAppName + "_activation_status";
    public static String sDismissReturnKey = sAppName + "_dismiss_return_key";
    public static String sSaveSwappedToHighlightText = sAppName + "save_swapped_to_highlight_text";
    public static String sFavoriteEmojis = sAppName + ".favorite_emojis";
    public static String sLasSpaceKeyClickedTimeStamp = sAppName + ".last_space_key_clicked_time_stamp";
    public static String sLastSavedFileName = sAppName + "_last_saved_file_name";
}
