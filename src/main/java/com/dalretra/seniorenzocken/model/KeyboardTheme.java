/*
 * Bundles one keyboard look: font names and sizes, colors as hex strings, border, shadow and
 * radius widths, banner styling, and drawable resource ids for the shift, return, delete, switch
 * and emoji keys. Field initializers fill the defaults, and the constructor adds the values that
 * need R or another field. A new instance is a complete white-on-black theme that callers can then
 * edit.
 */
package com.dalretra.seniorenzocken.model;

import com.dalretra.seniorenzocken.R;

import java.util.ArrayList;
import java.util.Arrays;

public class KeyboardTheme {
    public String                   sFontName = "FoundrySterlingMedium.ttf";
    /**
     * Copied once from sFontName when the object is built, so changing sFontName afterward does
     * not change this.
     */
    public String                   sPopupKeyFontName = sFontName;
    public  boolean                 isUsingBackgroundImage;
    public String                   lightFontName;
    public String                   backgroundImageResourceId;
    public ArrayList                arrShiftKeyBackgrounds;
    public int                      nBorderWidth = 1;
    public int                      nShadowWidth = 0;
    public int                      nPopupKeyShadowWidth = 1;

    public String                      sSpecialKeyForgroundColorCode;
    public String                   sKeyForegroundColorCode = "#ffffff";
    public String                   sPopupKeyForegroundColorCode = "#ffffff";
    public int                      sReturnKeyImageResourceId;
    public int                      sDeleteKeyImageResourceId;
    public int                      sSwitchKeyImageResourceId;
    public int                      sEmojiKeyImageResourceId;
    public int                      nBorderRadius = 2;

    public int                      nFontSize = 16;
    /**
     * Initializers run top to bottom, so this is 17 at construction and does not follow later
     * edits to nFontSize.
     */
    public int                      nPopupKeyFontSize = nFontSize + 1;


    public String                   sSpaceKeyBorderColorCode = "#ffffff";
    public String                   sKeyShadowColorCode = "#c5c5c5";
    public String                   sPopupKeyShadowColorCode = "#b8b9bb";
    public String                   sKeyBackgroundColorCode = "#000000";
    public String                   sKeyboardBackgroundColorCode = "#000000";
    public String                   sKeyBorderColorCode = "#000000";
    public String                   sPopupKeyBackgroundColorCode = "#000000";
    public String                   sPopupKeyBorderColorCode = "#000000";
    public String                   sSpecialKeyHighlighedColorCode = "#000000";
    public String                   sPredictionLabelBackgroundColor = "#2f3e4a";
    public String                   sPredictionLabelForegroundColor = "#ffffff";
    /** A set of banner specific properties */
    public String                 associatedBannerColor  = "#2f3e4a";
    public String                 associatedBannerTextColor  = "#ffffff";
    public String                   bannerTextFont  = "FoundrySterlingMedium.ttf";
    public int                      bannerFontSize = 18;

    public boolean                 specialKeyHasBackgroundKey = true;

    /**
     * Takes the value #ffffff that sKeyForegroundColorCode holds at this point and does not track
     * it afterward.
     */
    public String                   s123KeyForegroundColorCode = sKeyForegroundColorCode;
    public int                      sSpaceKeyBackgroundResourceId;

    public KeyboardTheme(){
        /** Setting default values */
        Integer[] objects = { R.drawable.sym_keyboard_shift, R.drawable.sym_keyboard_shift_active, R.drawable.sym_keyboard_shift_locked };
        // The shift images are in order plain, active, locked at indices 0 to 2. Wrapping them in
        // a new ArrayList gives a resizable list, since Arrays.asList alone is fixed-size.
        arrShiftKeyBackgrounds = new ArrayList(Arrays.asList(objects));

        sSpecialKeyForgroundColorCode = sKeyForegroundColorCode;
        sReturnKeyImageResourceId = R.drawable.return_icon;
        sDeleteKeyImageResourceId = R.drawable.theme0_delete;
        sSwitchKeyImageResourceId = R.drawable.trans_icon;
        sEmojiKeyImageResourceId = R.drawable.theme2_emoji;
        // Set to -1 here rather than left at the int default of 0.
        sSpaceKeyBackgroundResourceId = -1;
    }

}
