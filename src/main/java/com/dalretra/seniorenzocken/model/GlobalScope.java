/*
 * Process-wide static state for the app: preferences, dictionaries, lookup maps, colors, animation
 * durations, font and theme data. Apart from the string and number literals, nothing here assigns
 * these fields, so they stay null, 0 or false until other code sets them. onCreate only calls
 * super.
 */
package com.dalretra.seniorenzocken.model;

import android.app.Application;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

public class GlobalScope extends Application {

    /** CUSTOM VARIABLES */
    public static Preferences preferences;

    /**
     * A plain separator, unlike GlobalConstants.sCommonSeparator, which carries the app-name
     * prefix.
     */
    public static String  SEPARATOR = ":::";
    public static String TRANSTAG = "translate_current_text";

    /** dictionaries for features */
    public static Hashtable studentDictionary;
    /**
     * These dictionaries and the maps below are raw types, so entries come back as Object and
     * readers must cast them.
     */
    public static Hashtable englishEmojiAllDictionary;
    public static Hashtable englishEmojiPhrasesDictionary;

    public static Hashtable commonWords;
    public static Hashtable misspelledWords;
    public static boolean whichInputMethod;
    public static String sWordInfo;

    public static Map mapHighlightToCoreInfo;

    public static Hashtable idiomDictinoary;

    public static int colorTransparent;
    public static int colorBlack;
    public static int colorWhite;
    public static int colorShiftKeyLowerCaseStatus;
    public static int colorShiftKeyFirstOnlyStatus;
    public static int colorShiftKeyUpperCaseStatus;
    public static int colorDeleteKeyDefaultStatus;
    public static int colorDeleteKeyHighlightStatus;
    public static int colorTranslatedWordBackground;
    public static int colorImageViewHighlightedBackground;
    public static int colorBannerBackground;

    public static int fSwipAnimationDuration;
    public static int fPartialAnimationDuration;
    public static int fNonPartialAnimationDuration;
    public static int fFadeInAnimationPeriod;
    public static int fFadeOutAnimationPeriod;

    public static Map mapSpellCheckerWords;
    public static Map mapSwappedToHighlightInfo;
    public static Map mapCoreToQuoteInfo;
    public static Map mapCoreToAttributionInfo;
    public static Map mapCoreToDifinitionInfo;


    public static Typeface mainFont;
    public static boolean isChevrons;
    public static int nThemeIndex;
    public static ArrayList arrKeyboardThemes;
    /** A set of keys in which multi-touch is disabled. */
    public static Hashtable keysToIgnoreMultitouch;
    /**
     * The only final field here; every other static can be reassigned from anywhere.
     */
    public static final int SPLASH_TIME_OUT = 1000;

    public static String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    /** SIZE OF DIFFERENT IPHONES */
    public static int SIZEOFIPHONE6 = 736;
    public static int SIZEOFIPHONE6PLUS = 667;
    public static int SIZEOFIPHONE5 = 568;
    public static int SIZEOFIPHONE4 = 480;

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
