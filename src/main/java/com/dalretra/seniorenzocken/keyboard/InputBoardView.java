/*
 * Builds and runs an on-screen keyboard as a RelativeLayout. It has three key layouts (letters,
 * numbers, symbols) placed by pixel arithmetic, an emoji pager, and a banner of three coloured
 * bars that slide by animation. onFinishInflate sets everything up in a fixed order; after that,
 * loadQWERTYKeyboards or loadEmojiKeyboards rebuilds a layer, and showKeyboard picks the visible
 * key layout from nQWERTY and nShiftStatus. Touch listeners turn presses into text through the two
 * listener interfaces set from outside, with extra gestures for double taps, long presses, held
 * top-row keys and repeating backspace. Tapping an emoji records it in a recent list in
 * Preferences, saves a rendered copy to the gallery and shares it to the app that usage stats show
 * in the foreground. State is shared through fields and the static GlobalScope, which must already
 * hold the theme list.
 */
package com.dalretra.seniorenzocken.keyboard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.dalretra.seniorenzocken.R;
import com.dalretra.seniorenzocken.minigame.emojis.SessionStore;
import com.dalretra.seniorenzocken.model.FontFitTextView;
import com.dalretra.seniorenzocken.model.GlobalConstants;
import com.dalretra.seniorenzocken.model.GlobalScope;
import com.dalretra.seniorenzocken.model.KeyboardTheme;
import com.dalretra.seniorenzocken.model.Preferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

/**
 * Every key and popup is placed by absolute left and top margins inside RelativeLayout children,
 * so no layout rules are used. Sizes come from the screen width and the layouts' XML heights, not
 * from measuring.
 */
public class InputBoardView extends RelativeLayout {
    /**
     * Set by every constructor call and read wherever a Context is needed, including by static
     * helpers. Because it is static, the context of the last constructed view is the one all
     * instances use.
     */
    public static Context inputViewContext;
    /**
     * arrPopupKeys holds the enlarged label previews and is looked up by the number kept in each
     * key's tag. arrCurrentTypedKeys holds the lowercased labels of keys currently held down;
     * ignoreKey uses it to drop unwanted simultaneous presses.
     */
    private ArrayList arrPopupKeys, arrBottomImageButtons, arrDotImageButtons, arrCurrentTypedKeys;
    private OnCharacterEnteredListener mOnCharacterEnteredListener;
    private OnBackspacePressedListener mOnBackspacePressedListener;
    private Typeface keyFont, bannerFont;
    /**
     * Pixel spacings set by setKeyLayoutParameters and read by all three layout builders. In the
     * key-height formula, fLeftPadding also serves as the bottom padding.
     */
    private int fTopPadding, fLeftPadding, fVerticalSpace, fHorizontalSpace;
    /**
     * Label of the key currently held, or an empty string once it is released. showNumberPopupKey
     * compares against this exact String object.
     */
    private String holdingTopRowKeyLabel;
    /**
     * Maps the lowercase top-row letters q to p to the digits 1 to 9 and then 0.
     */
    private Map mapNumberPopupKeys;
    /**
     * Running counter that numbers every character key across the three layouts. Each key's tag is
     * the counter's value, and registerPopKey appends one popup in the same step, so the tag is
     * used as an index into arrPopupKeys.
     */
    private int nthKeyTag;
    private Vibrator vib;
    public Typeface wonderKeyFont;
    private String TAG = getClass().getSimpleName();
    /**
     * Lowercase letter to the phrase typed on a long press; filled by setLongPressKeyShotcuts.
     */
    private HashMap mapForLongPressShortcuts = new HashMap();
    /**
     * Lowercase letter whose long-press phrase was just typed, so that releasing that key types
     * nothing more. Every ACTION_UP on a character key clears it.
     */
    private String sLongPressedCharacter = "";
    /**
     * Space key. A lift inside the key types a space. Two lifts less than 250 ms apart replace the
     * space just typed with ". " and switch to a capital for the next letter.
     */
    private View.OnTouchListener touchListenerForSpaceKey = new View.OnTouchListener() {
        // Bounds of the pressed key in its parent's coordinates, taken at ACTION_DOWN. MOVE and UP
        // add the view's left and top to the view-relative event position so they can test against
        // it.
        private Rect rect;

        @Override
        public boolean onTouch(View view, MotionEvent e) {
            String sTag = view.getTag().toString();
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                view.setAlpha(0.3f);
            } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
                // Sliding out of the key undoes the dimming, and sliding back in restores it, so
                // the user can see whether a lift would count.
                if (!rect.contains(view.getLeft() + (int) e.getX(), view.getTop() + (int) e.getY())) {
                    view.setAlpha(1f);
                } else {
                    view.setAlpha(0.3f);
                }
            } else if (e.getAction() == MotionEvent.ACTION_UP) {
                if (rect.contains(view.getLeft() + (int) e.getX(), view.getTop() + (int) e.getY())) {
                    // The last lift time is kept in preferences rather than in a field, so it
                    // outlives a rebuilt keyboard view.
                    long lnLastTapms = GlobalScope.preferences.getLongValue(GlobalConstants.sLasSpaceKeyClickedTimeStamp, 0);
                    Date currentTime = new Date();
                    GlobalScope.preferences.setLongValue(GlobalConstants.sLasSpaceKeyClickedTimeStamp,currentTime.getTime());
                    // Example: lifts at 1000 ms and 1200 ms are 200 ms apart, so
                    // backspacePressed(false) removes the space typed by the first lift and ". "
                    // is typed in its place.
                    if ((currentTime.getTime() - lnLastTapms) < 250) {
                        mOnBackspacePressedListener.backspacePressed(false);
                        mOnCharacterEnteredListener.characterEntered(". ");
                        // Shift state 0 makes the next letter a capital; showKeyboard redraws the
                        // letter case and the shift icon.
                        nShiftStatus = 0;
                        showKeyboard();
                    } else {
                        mOnCharacterEnteredListener.characterEntered(" ");
                    }
                }
                view.setAlpha(1f);
            }
            return false;
        }
    };
    /**
     * Return and switch keys. Each is dimmed while pressed and, on a lift inside the key, types
     * the string in its tag, so the switch key passes GlobalScope.TRANSTAG to the character
     * listener.
     */
    private View.OnTouchListener touchListenerForSpecialQWERTYKeys = new View.OnTouchListener() {
        private Rect rect;

        @Override
        public boolean onTouch(View view, MotionEvent e) {
            ImageButton btnSpecial = (ImageButton) view;
            String sCharacter = view.getTag().toString();
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                btnSpecial.setAlpha(0.3f);
            } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
                if (!rect.contains(view.getLeft() + (int) e.getX(), view.getTop() + (int) e.getY())) {
                    btnSpecial.setAlpha(1f);
                } else {
                    btnSpecial.setAlpha(0.3f);
                }
            } else if (e.getAction() == MotionEvent.ACTION_UP) {
                // Lifting inside the key types its tag, which is "\n" for the return key. A
                // capital-once shift state then falls back to lowercase, the same as after a
                // letter, and the layout in view stays.
                if (rect.contains(view.getLeft() + (int) e.getX(), view.getTop() + (int) e.getY())) {
                    vibrateDevice();
                    mOnCharacterEnteredListener.characterEntered(sCharacter);
                    if (nShiftStatus == 0) {
                        nShiftStatus = 1;
                        btnShift.setTag("shift." + nShiftStatus);
                        showKeyboard();
                    }
                }
                btnSpecial.setAlpha(1f);
            }
            return false;
        }
    };
    /**
     * Shared by every letter, number and symbol key. A press shows the enlarged preview and arms
     * the held-digit popup. A release types the character unless ignoreKey dropped the press or a
     * long press already typed a phrase for it.
     */
    private View.OnTouchListener touchListenerForQWERTYKeys = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent e) {
            Button btnQWERTY = (Button) view;
            String sCharacter;
            // Case follows the shift state on the letter layout. 1 means lowercase; 0 (one
            // capital) and 2 (caps lock) both type uppercase. Number and symbol keys type their
            // labels.
            if (nShiftStatus == 1 || nQWERTY != 0) {
                sCharacter = btnQWERTY.getText().toString().toLowerCase();
            } else {
                sCharacter = btnQWERTY.getText().toString().toUpperCase();
            }
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                // A press blocked by a key already held is consumed here and never added to
                // arrCurrentTypedKeys.
                if (ignoreKey(sCharacter.toLowerCase())) {
                    return true;
                }
                // Stored lowercased so that ignoreKey's lookups match whatever the shift state is.
                arrCurrentTypedKeys.add(sCharacter.toLowerCase());
                btnQWERTY.setAlpha(0.3f);
                // The tag holds the key's index into arrPopupKeys, given when the layout was
                // built.
                int nthTag = Integer.parseInt(btnQWERTY.getTag().toString());
                showPopKey(nthTag);
                // A new String on each press, so that the reference comparison in
                // showNumberPopupKey tells this press from an earlier one of the same key.
                holdingTopRowKeyLabel = new String(btnQWERTY.getText().toString());
                showNumberPopupKey((RelativeLayout.LayoutParams) view.getLayoutParams(), holdingTopRowKeyLabel, nthTag);
            } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
            } else if (e.getAction() == MotionEvent.ACTION_UP) {
                // Removed before ignoreKey runs, so only the other keys still held are checked
                // against this one.
                arrCurrentTypedKeys.remove(sCharacter.toLowerCase());
                if (!ignoreKey(sCharacter.toLowerCase()) && !sCharacter.toLowerCase().equals(sLongPressedCharacter)) {
                    vibrateDevice();
                    // txvNumberPopupKey is non-null only when a top-row letter was held past 500
                    // ms. In that case the digit is typed instead of the letter; for example,
                    // holding "E" types "3".
                    if (txvNumberPopupKey == null) {
                        mOnCharacterEnteredListener.characterEntered(sCharacter);
                        // State 0 capitalises only one letter. After it is typed the keyboard
                        // drops to lowercase (1) and redraws the layout in view. Caps lock (2) is
                        // left as it is.
                        if (nShiftStatus == 0) {
                            nShiftStatus = 1;
                            btnShift.setTag("shift." + nShiftStatus);
                            showKeyboard();
                        }
                    } else {
                        mOnCharacterEnteredListener.characterEntered((String) mapNumberPopupKeys.get(holdingTopRowKeyLabel.toLowerCase()));
                    }
                }
                // Clears the per-press state, so the pending number-popup runnable of this press
                // no longer matches and the next press starts fresh. Any digit popup is also
                // removed and the field reset, so the next release types a letter again.
                holdingTopRowKeyLabel = "";
                sLongPressedCharacter = "";
                rltFirstLayer.removeView(txvNumberPopupKey);
                txvNumberPopupKey = null;
                btnQWERTY.setAlpha(1f);
                int nthTag = Integer.parseInt(btnQWERTY.getTag().toString());
                hidePopKey(nthTag);
            }
            return false;
        }
    };
    private View.OnLongClickListener longClickListenerForQWERTYNormalKey = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            Button btnLongPressedKey = (Button) v;
            String sShortKey = btnLongPressedKey.getText().toString();
            // Only letters with a phrase in mapForLongPressShortcuts react to a long press; a
            // top-row letter gives its digit instead. The letter is stored so the following
            // ACTION_UP does not also type it.
            if (mapForLongPressShortcuts.get(sShortKey.toLowerCase()) != null && mapNumberPopupKeys.get(sShortKey.toLowerCase()) == null) {
                sLongPressedCharacter = sShortKey.toLowerCase();
                // The phrase is capitalised when the key shows an uppercase letter. With shift
                // state 0 the "B" key gives "Be right back"; in lowercase, "b" gives "be right
                // back".
                mOnCharacterEnteredListener.characterEntered(isWordCapitalized(sShortKey) ? getCapitalizedString((String) mapForLongPressShortcuts.get(sShortKey.toLowerCase())) : (String) mapForLongPressShortcuts.get(sShortKey.toLowerCase()));
                vibrateDevice();
            }
            // The following ACTION_UP still reaches touchListenerForQWERTYKeys, which skips typing
            // because sLongPressedCharacter matches the key.
            return false;
        }
    };
    /**
     * A long press on backspace starts repeated deletion, which continues until
     * touchListenerForBackspaceKey sees the finger lift.
     */
    private OnLongClickListener longClickListenerForBackspaceKey = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            startTimer();
            return false;
        }
    };
    /**
     * Timer that drives repeated backspace. startTimer makes a new one each time and cancelTimer
     * stops it.
     */
    private Timer timer;
    MyTimerTask myTimerTask;


    /**
     * Receives one message per timer tick and deletes one character. Timer tasks run on the
     * Timer's own thread, so they post here to run the deletion on the thread that created this
     * view.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            mOnBackspacePressedListener.backspacePressed(false);
        }
    };

    /**
     * Starts deleting at once and then every 50 ms, about 20 characters a second, until
     * cancelTimer runs. Any timer still running is stopped first, so two never delete at the same
     * time.
     */
    private void startTimer() {

        if (timer != null) {
            timer.cancel();
        }
        //re-schedule timer here
        //otherwise, IllegalStateException of
        //"TimerTask is scheduled already"
        //will be thrown
        timer = new Timer();
        myTimerTask = new MyTimerTask();
        // A delay of 0 fires the first tick immediately, and the 50 ms period repeats it.
        timer.schedule(myTimerTask, 0, 50);

    }

    /**
     * Stops the repetition but keeps the Timer field. When no timer was ever started, this does
     * nothing.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }

    }

    /**
     * One tick sends an empty message to mHandler; the message content is not read.
     */
    class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            mHandler.obtainMessage().sendToTarget();
        }

    }

    /**
     * Set when a second ".," tap types a comma. It tells the period still pending from the first
     * tap to skip itself.
     */
    Boolean willTypeComma = false;

    /**
     * One click handler for the shift, layout-switch, period/comma and emoji keys. It branches on
     * the first five characters of the tag: "shift.1" reads as "shift" and "emojis" as "emoji",
     * while shorter tags such as "123" or ".," are compared whole.
     */
    private View.OnClickListener clickListenerForShiftKey = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String sTag = view.getTag().toString();
            String sTagPrefix = sTag;
            if (sTag.length() >= 5) {
                sTagPrefix = sTag.substring(0, 5);
            }
            if (sTagPrefix.equals("shift")) {
                // Shift is dropped when a held letter lists "SHIFT" among the keys it blocks.
                if (ignoreKey("SHIFT")) {
                    return;
                }

                long lastShiftKeyClickedTimeStamp = GlobalScope.preferences.getLongValue(GlobalConstants.sLastShiftKeyClickedTimeStamp, 0);
                Date currentTime = new Date();
                GlobalScope.preferences.setLongValue(GlobalConstants.sLastShiftKeyClickedTimeStamp,currentTime.getTime());
                // Two taps less than 300 ms apart lock capitals (2). Otherwise a tap turns
                // one-capital or caps lock into lowercase, and lowercase into one-capital.
                // Starting from lowercase (1), a tap gives 0, and a second tap 200 ms later gives
                // 2.
                if ((currentTime.getTime() - lastShiftKeyClickedTimeStamp) < 300) {
                    nShiftStatus = 2;
                } else {
                    if (sTag.equals("shift.0") || sTag.equals("shift.2")) {
                        nShiftStatus = 1;
                    } else if (sTag.equals("shift.1")) {
                        nShiftStatus = 0;
                    }
                }
                // Redraws the letter layout with the new case and shift icon. The tag checks
                // further down do not match a "shift" prefix.
                loadAlphaBeticKeyboard();
            } else if (sTagPrefix.equals("123")) {
                loadNumberKeyboard();
                return;
            }
            if (sTagPrefix.equals("ABC")) {
                loadAlphaBeticKeyboard();
                return;
            }
            if (sTagPrefix.equals("#+=")) {
                loadSignKeyboard();
                return;
            }
            if (sTagPrefix.equals(".")) {
                vibrateDevice();
                mOnCharacterEnteredListener.characterEntered(".");
                return;
            }
            if (sTagPrefix.equals(",")) {
                vibrateDevice();
                mOnCharacterEnteredListener.characterEntered(",");
                return;
            }
            if (sTagPrefix.equals(".,")) {
                long lnLastTapms = GlobalScope.preferences.getLongValue(GlobalConstants.sLastPeriodKeyClickedTimeStamp, 0);
                Date currentTime = new Date();
                GlobalScope.preferences.setLongValue(GlobalConstants.sLastPeriodKeyClickedTimeStamp,currentTime.getTime());

                // Example: taps at 0 ms and 150 ms. The first schedules a period for 250 ms. The
                // second comes 150 ms later, so it types a comma and sets willTypeComma. At 250 ms
                // the pending runnable finds the flag, clears it and types nothing, which leaves
                // only ",". A single tap types "." after 250 ms.
                if ((currentTime.getTime() - lnLastTapms) < 250) {
                    mOnCharacterEnteredListener.characterEntered(",");
                    willTypeComma = true;
                } else {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (willTypeComma == false) {
                                mOnCharacterEnteredListener.characterEntered(".");
                            } else {
                                willTypeComma = false;
                            }
                        }
                    }, 250);
                }
                return;
            }
            // The emoji key's tag "emojis" matches here and opens the emoji layer with the current
            // category.
            if (sTagPrefix.equals("emoji")) {
                loadEmojiKeyboards();
            }
        }
    };
    /**
     * Deletes one character as soon as the key goes down. A long press then adds repeats through
     * the timer, and lifting the finger stops them.
     */
    private OnTouchListener touchListenerForBackspaceKey = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent e) {
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                mOnBackspacePressedListener.backspacePressed(false);
            }
            if (e.getAction() == MotionEvent.ACTION_UP) {
                cancelTimer();
            }
            return false;
        }
    };
    /**
     * Bottom-bar icons and the right label. Each is dimmed on press and acted on at lift through
     * arrangeEvents, even when the finger has moved off. Returning true consumes every event, so
     * no click or long click runs.
     */
    private OnTouchListener touchListenerForButtons = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                view.setAlpha(0.5f);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                view.setAlpha(1f);
                arrangeEvents(view.getId());
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                view.setAlpha(1f);
                return true;
            }
            return true;
        }

    };
    public ViewPager viewPagerEmojis;
    /**
     * Page shown in the emoji pager; setIndicator keeps it in step with the dots.
     */
    private int nCurrentEmojiPage = 0;
    /**
     * Emoji category: 0 recent, 1 emojis, 2 stickers, 3 figures. It picks the asset name prefix
     * and the item count in loadEmojiKeyboards.
     */
    private int nCurrentCategory = 1;
    public RelativeLayout rltBanner1, rltBanner2, rltBanner3, rltFirstLayer, rltSecondLayer, rltEmoji, rltDots, rltQWERTY1, rltQWERTY2, rltQWERTY3, rltBlue, rltRed, rltYellow;
    public int nBarCommonLength, nRedBarCornerLength, nYellowBarCornerLength;
    /**
     * nShiftStatus is 0 when the next letter is a capital, 1 for lowercase and 2 for caps lock; it
     * is also the index into theme.arrShiftKeyBackgrounds. nQWERTY is 0 for letters, 1 for numbers
     * and 2 for symbols, and showKeyboard uses it to pick the layout.
     */
    public int nShadowWidth, nShiftStatus, nQWERTY;
    public LinearLayout lltBottomBar, lltBanner3;
    public FontFitTextView txvOffice, txvStudent, txvIdiom;
    public TextView txvLabel1, txvLabel2, txvLabel3, txvBehind, txvMain, txvLeftLabel, txvRightLabel;
    public InputBoardView inputView;
    /**
     * tappedEmoji shows imvPreview only long enough to render the shared emoji into a bitmap.
     */
    public ImageView imvSticker,imvLyrics, imvFavorite, imvWondermoji, imvGlobe, imvQWERTY, imvDelete, imvPreview;
    public ImageButton btnBackspaceKey;
    private ImageButton btnShift;
    public KeyboardTheme theme;
    public String firstLabelEmoji = "\uD83C\uDFB5";
    public String secondLabelEmoji = "\uD83C\uDFC8";
    public String thirdLabelEmoji = "\u2B50\uFE0F";
    /**
     * Digit popup shown over a held top-row key. It is null whenever no such popup is on screen,
     * and touchListenerForQWERTYKeys uses that to choose between typing the letter and typing the
     * digit.
     */
    private TextView txvNumberPopupKey;

    /**
     * Only stores the context. All views are looked up and the keys built later, in
     * onFinishInflate, once the children from XML exist.
     */
    public InputBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inputViewContext = context;
    }

    /**
     * Builds the letter layout in rltQWERTY1. It lays out three rows in QWERTZ order with Ü, Ö and
     * Ä (11, 11 and 7 keys), then shift and backspace beside the third row, then a bottom row of
     * 123, emoji, space, switch, ".," and return. Each character key gets a popup and a tag from
     * nthKeyTag.
     */
    private void alphabeticKeyboard() {
        rltQWERTY1.removeAllViews();
        // The width is forced to the screen width before it is read back below; the height comes
        // from the XML layout.
        rltQWERTY1.getLayoutParams().width = getWidthOfScreen();
        String[] arrFirstRowKeys = new String[]{"Q", "W", "E", "R", "T", "Z", "U", "I", "O", "P", "Ü"};
        String[] arrSecondRowKeys = new String[]{"A", "S", "D", "F", "G", "H", "J", "K", "L", "Ö", "Ä"};
        String[] arrThirdRowKeys = new String[]{"Y", "X", "C", "V", "B", "N", "M"};
        int nRltQWERTY1Height = rltQWERTY1.getLayoutParams().height;
        int nRltQWERTY1Width = rltQWERTY1.getLayoutParams().width;
        // The four rows share the height left after top padding, bottom padding and three row
        // gaps.
        int nKeyHeight = (nRltQWERTY1Height - fTopPadding - fLeftPadding - 3 * fVerticalSpace) / 4;
        // Running example: 1080 px wide at density 3, so fLeftPadding is 12 and fHorizontalSpace
        // is 18. The 11-key row gives (1080 - 24 - 180) / 11 = 79 px per key.
        int nKeyWidth = (nRltQWERTY1Width - fLeftPadding * 2 - (arrFirstRowKeys.length - 1) * fHorizontalSpace) / arrFirstRowKeys.length;
        RelativeLayout.LayoutParams params = null;
        Button btnKey = null;
        // Centres the row: (1080 - 180 - 869) / 2 = 15 px in the example. Integer division leaves
        // a pixel or so of slack.
        int nStartX = (nRltQWERTY1Width - fHorizontalSpace * (arrFirstRowKeys.length - 1) - nKeyWidth * arrFirstRowKeys.length) / 2;
        int nFirstRowStartX = nStartX;
        int nColor = hex2Rgb(theme.sKeyForegroundColorCode);
        float fFontSize = theme.nFontSize;
        int nLeftMargin = 0;
        int nTopMargin = 0;
        for (int i = 0; i < arrFirstRowKeys.length; i++) {
            String sKey = arrFirstRowKeys[i];
            nLeftMargin = nStartX + i * (fHorizontalSpace + nKeyWidth);
            nTopMargin = fTopPadding;
            // Each touch area is widened by half a gap on every side, so the gaps between keys
            // still belong to a key. In the example, the first key at 15 px gets left 6 and width
            // 97.
            params = getLayout(nLeftMargin - fHorizontalSpace / 2, nTopMargin - fVerticalSpace / 2, fHorizontalSpace + nKeyWidth, nKeyHeight + fVerticalSpace);
            btnKey = new Button(inputViewContext);
            btnKey.setLayoutParams(params);
            btnKey.setTransformationMethod(null);
            btnKey.setPadding(0, 0, 0, 0);
            btnKey.setTextColor(nColor);
            btnKey.setTextSize(fFontSize);
            btnKey.setText(sKey);
            btnKey.setTypeface(keyFont);

            setBackgroundKey(rltQWERTY1, params);
            // Only the first ten letters get a small digit, 1 to 9 and then 0; Ü gets none.
            if (i < 10) {
                setTopNumberKey(rltQWERTY1, (i + 1) % 10, params);
            }
            // The popup is appended in the same step as nthKeyTag grows, which pairs this key's
            // tag with its popup's index.
            registerPopKey(rltQWERTY1, params, sKey);
            // The Button's own background is removed so that only its label shows.
            btnKey.setBackground(null);
            btnKey.setTag("" + nthKeyTag);
            nthKeyTag++;
            btnKey.setOnTouchListener(touchListenerForQWERTYKeys);
            btnKey.setOnLongClickListener(longClickListenerForQWERTYNormalKey);
            rltQWERTY1.addView(btnKey);
        }
        // Each row is centred on its own key count. The second row has 11 keys like the first, so
        // it starts at the same x.
        nStartX = (nRltQWERTY1Width - fHorizontalSpace * (arrSecondRowKeys.length - 1) - nKeyWidth * arrSecondRowKeys.length) / 2;
        for (int i = 0; i < arrSecondRowKeys.length; i++) {
            String sKey = arrSecondRowKeys[i];
            nLeftMargin = nStartX + i * (fHorizontalSpace + nKeyWidth);
            nTopMargin = fTopPadding + nKeyHeight + fVerticalSpace;
            params = getLayout(nLeftMargin - fHorizontalSpace / 2, nTopMargin - fVerticalSpace / 2, fHorizontalSpace + nKeyWidth, nKeyHeight + fVerticalSpace);
            btnKey = new Button(inputViewContext);
            btnKey.setLayoutParams(params);
            btnKey.setTransformationMethod(null);
            btnKey.setPadding(0, 0, 0, 0);
            btnKey.setTextSize(fFontSize);
            btnKey.setTextColor(nColor);
            btnKey.setText(sKey);
            btnKey.setTypeface(keyFont);
            setBackgroundKey(rltQWERTY1, params);
            registerPopKey(rltQWERTY1, params, sKey);
            btnKey.setBackground(null);
            btnKey.setTag("" + nthKeyTag);
            nthKeyTag++;
            btnKey.setOnTouchListener(touchListenerForQWERTYKeys);
            btnKey.setOnLongClickListener(longClickListenerForQWERTYNormalKey);
            rltQWERTY1.addView(btnKey);
        }
        // The 7-key third row starts further in: (1080 - 108 - 553) / 2 = 209 px in the example.
        nStartX = (nRltQWERTY1Width - fHorizontalSpace * (arrThirdRowKeys.length - 1) - nKeyWidth * arrThirdRowKeys.length) / 2;
        for (int i = 0; i < arrThirdRowKeys.length; i++) {
            String sKey = arrThirdRowKeys[i];
            nLeftMargin = nStartX + i * (fHorizontalSpace + nKeyWidth);
            nTopMargin = fTopPadding + nKeyHeight * 2 + fVerticalSpace * 2;
            params = getLayout(nLeftMargin - fHorizontalSpace / 2, nTopMargin - fVerticalSpace / 2, fHorizontalSpace + nKeyWidth, nKeyHeight + fVerticalSpace);
            btnKey = new Button(inputViewContext);
            btnKey.setLayoutParams(params);
            btnKey.setTransformationMethod(null);
            btnKey.setPadding(0, 0, 0, 0);
            btnKey.setTextSize(fFontSize);
            btnKey.setTextColor(nColor);
            btnKey.setText(sKey);
            btnKey.setTypeface(keyFont);
            setBackgroundKey(rltQWERTY1, params);
            registerPopKey(rltQWERTY1, params, sKey);
            btnKey.setBackground(null);
            btnKey.setTag("" + nthKeyTag);
            nthKeyTag++;
            btnKey.setOnTouchListener(touchListenerForQWERTYKeys);
            btnKey.setOnLongClickListener(longClickListenerForQWERTYNormalKey);
            rltQWERTY1.addView(btnKey);
        }
        // Special keys fill the space left beside the third row.
        int nSpecialKeyWidth = nStartX - nFirstRowStartX - fHorizontalSpace;
        // In the example, special keys are 209 - 15 - 18 = 176 px wide. That fills the gap from
        // the first row's start to the third row, less one gap.
        params = getLayout(nFirstRowStartX - fHorizontalSpace / 2, nTopMargin - fVerticalSpace / 2, fHorizontalSpace + nSpecialKeyWidth, nKeyHeight + fVerticalSpace);
        btnShift = new ImageButton(inputViewContext);
        btnShift.setPadding(fHorizontalSpace / 2, fVerticalSpace / 2, fHorizontalSpace / 2, fVerticalSpace / 2);
        btnShift.setLayoutParams(params);
        // Starts with the first shift icon; showKeyboard replaces it with the one for the current
        // nShiftStatus.
        btnShift.setImageResource((int) theme.arrShiftKeyBackgrounds.get(0));
        btnShift.setScaleType(ScaleType.FIT_CENTER);
        if (theme.specialKeyHasBackgroundKey) {
            setBackgroundKey(rltQWERTY1, params);
        }
        btnShift.setBackground(null);
        // The tag carries the shift state, for example "shift.1", which clickListenerForShiftKey
        // reads to pick the next state.
        btnShift.setTag("shift." + nShiftStatus);
        btnShift.setOnClickListener(clickListenerForShiftKey);
        rltQWERTY1.addView(btnShift);
        // Mirrors the shift key past the right end of the third row: 1080 - 209 + 18 = 889 px in
        // the example.
        nLeftMargin = nRltQWERTY1Width - nStartX + fHorizontalSpace;
        params = getLayout(nLeftMargin - fHorizontalSpace / 2, nTopMargin - fVerticalSpace / 2, fHorizontalSpace + nSpecialKeyWidth, nKeyHeight + fVerticalSpace);
        btnBackspaceKey = new ImageButton(inputViewContext);
        btnBackspaceKey.setPadding(fHorizontalSpace / 2, fVerticalSpace / 2, fHorizontalSpace / 2, fVerticalSpace / 2);
        btnBackspaceKey.setLayoutParams(params);
        btnBackspaceKey.setImageResource(theme.sDeleteKeyImageResourceId);
        btnBackspaceKey.setScaleType(ScaleType.FIT_CENTER);
        if (theme.specialKeyHasBackgroundKey) {
            setBackgroundKey(rltQWERTY1, params);
        }
        btnBackspaceKey.setBackground(null);
        btnBackspaceKey.setTag("backspace");
        btnBackspaceKey.setOnTouchListener(touchListenerForBackspaceKey);
        btnBackspaceKey.setOnLongClickListener(longClickListenerForBackspaceKey);
        rltQWERTY1.addView(btnBackspaceKey);
        // Fourth row: top padding plus three key heights and three gaps.
        nTopMargin = fTopPadding + nKeyHeight * 3 + fVerticalSpace * 3;

        nStartX = nFirstRowStartX;
        nLeftMargin = nStartX;
        params = getLayout(nLeftMargin - fHorizontalSpace / 2, nTopMargin - fVerticalSpace / 2, fHorizontalSpace + nSpecialKeyWidth, nKeyHeight + fVerticalSpace);
        btnKey = new Button(inputViewContext);
        btnKey.setLayoutParams(params);
        btnKey.setTransformationMethod(null);
        btnKey.setPadding(0, 0, 0, 0);
        // Smaller text fits the three-character label into a special-width key.
        btnKey.setTextSize(fFontSize - 5);
        btnKey.setTextColor(hex2Rgb(theme.s123KeyForegroundColorCode));
        btnKey.setText("123");
        btnKey.setTypeface(keyFont);
        if (theme.specialKeyHasBackgroundKey) {
            setBackgroundKey(rltQWERTY1, params);
        }
        btnKey.setBackground(null);
        btnKey.setTag("123");
        btnKey.setOnClickListener(clickListenerForShiftKey);
        rltQWERTY1.addView(btnKey);
        nLeftMargin = nStartX + nSpecialKeyWidth + fHorizontalSpace;
        params = getLayout(nLeftMargin - fHorizontalSpace / 2, nTopMargin - fVerticalSpace / 2, fHorizontalSpace + nSpecialKeyWidth, nKeyHeight + fVerticalSpace);
        ImageButton btnSpecial = new ImageButton(inputViewContext);
        btnSpecial.setPadding(fHorizontalSpace / 2, fVerticalSpace / 2, fHorizontalSpace / 2, fVerticalSpace / 2);
        btnSpecial.setLayoutParams(params);
        btnSpecial.setImageResource(theme.sEmojiKeyImageResourceId);
        btnSpecial.setScaleType(ScaleType.FIT_CENTER);
        if (theme.specialKeyHasBackgroundKey) {
            setBackgroundKey(rltQWERTY1, params);
        }
        btnSpecial.setBackground(null);
        btnSpecial.setTag("emojis");
        btnSpecial.setOnClickListener(clickListenerForShiftKey);
        rltQWERTY1.addView(btnSpecial);

        // The space bar starts after the 123 and emoji keys, at 15 + 352 + 36 = 403 px in the
        // running example. Its touch width comes to 1080 - 30 - 704 - 79 - 90 + 18 = 195 px.
        nLeftMargin = nStartX + nSpecialKeyWidth * 2 + fHorizontalSpace * 2;
        // The space bar takes whatever width remains after four special keys, the ".," key, the
        // side margins and the gaps between them.
        params = getLayout(nLeftMargin - fHorizontalSpace / 2, nTopMargin - fVerticalSpace / 2, nRltQWERTY1Width - nStartX * 2 - nSpecialKeyWidth * 4 - nKeyWidth * 1 - fHorizontalSpace * 5 + fHorizontalSpace, nKeyHeight + fVerticalSpace);
        btnSpecial = new ImageButton(inputViewContext);
        btnSpecial.setPadding(fHorizontalSpace / 2, fVerticalSpace / 2, fHorizontalSpace / 2, fVerticalSpace / 2);
        btnSpecial.setLayoutParams(params);
        // -1 marks a theme with no space-bar image.
        if (theme.sSpaceKeyBackgroundResourceId != -1) {
            btnSpecial.setImageResource(theme.sSpaceKeyBackgroundResourceId);
        }
        // FIT_XY stretches the image across the whole wide key.
        btnSpecial.setScaleType(ScaleType.FIT_XY);
        setBackgroundKey(rltQWERTY1, params);
        btnSpecial.setBackground(null);
        btnSpecial.setTag(" ");
        btnSpecial.setOnTouchListener(touchListenerForSpaceKey);
        rltQWERTY1.addView(btnSpecial);
        // The switch key sits between the space bar and the ".," key; its tag is the translation
        // tag itself, which InputBoard compares by reference.
        nLeftMargin = nRltQWERTY1Width - nStartX - nSpecialKeyWidth * 2 - nKeyWidth - fHorizontalSpace * 2;
        params = getLayout(nLeftMargin - fHorizontalSpace / 2, nTopMargin - fVerticalSpace / 2, nSpecialKeyWidth + fHorizontalSpace, nKeyHeight + fVerticalSpace);
        btnSpecial = new ImageButton(inputViewContext);
        btnSpecial.setPadding(fHorizontalSpace / 2, fVerticalSpace / 2, fHorizontalSpace / 2, fVerticalSpace / 2);
        btnSpecial.setLayoutParams(params);
        btnSpecial.setImageResource(theme.sSwitchKeyImageResourceId);
        btnSpecial.setScaleType(ScaleType.FIT_CENTER);
        if (theme.specialKeyHasBackgroundKey) {
            setBackgroundKey(rltQWERTY1, params);
        }
        btnSpecial.setBackground(null);
        btnSpecial.setTag(GlobalScope.TRANSTAG);
        btnSpecial.setOnTouchListener(touchListenerForSpecialQWERTYKeys);
        rltQWERTY1.addView(btnSpecial);
        // 1080 - 15 - 176 - 79 - 18 = 792 px in the example, one gap after the switch key ends at
        // 774.
        nLeftMargin = nRltQWERTY1Width - nStartX - nSpecialKeyWidth - nKeyWidth - fHorizontalSpace;
        params = getLayout(nLeftMargin - fHorizontalSpace / 2, nTopMargin - fVerticalSpace / 2, nKeyWidth + fHorizontalSpace, nKeyHeight + fVerticalSpace);
        btnKey = new Button(inputViewContext);
        btnKey.setLayoutParams(params);
        btnKey.setTransformationMethod(null);
        btnKey.setPadding(0, 0, 0, 0);
        btnKey.setTextSize(fFontSize);
        btnKey.setTextColor(hex2Rgb(theme.s123KeyForegroundColorCode));
        btnKey.setText(".,");
        btnKey.setTypeface(keyFont);
        if (theme.specialKeyHasBackgroundKey) {
            setBackgroundKey(rltQWERTY1, params);
        }
        btnKey.setBackground(null);
        // The ".," tag sends taps through the period/comma timing in clickListenerForShiftKey.
        btnKey.setTag(".,");
        btnKey.setOnClickListener(clickListenerForShiftKey);
        rltQWERTY1.addView(btnKey);
        nLeftMargin = nRltQWERTY1Width - nStartX - nSpecialKeyWidth - fHorizontalSpace;
        params = getLayout(nLeftMargin - fHorizontalSpace / 2, nTopMargin - fVerticalSpace / 2, nSpecialKeyWidth + fHorizontalSpace, nKeyHeight + fVerticalSpace);
        btnSpecial = new ImageButton(inputViewContext);
        btnSpecial.setPadding(fHorizontalSpace / 2, fVerticalSpace / 2, fHorizontalSpace / 2, fVerticalSpace / 2);
        btnSpecial.setLayoutParams(params);
        btnSpecial.setImageResource(theme.sReturnKeyImageResourceId);
        btnSpecial.setScaleType(ScaleType.FIT_CENTER);
        if (theme.specialKeyHasBackgroundKey) {
            setBackgroundKey(rltQWERTY1, params);
        }
        btnSpecial.setBackground(null);
        // The return key types a newline through touchListenerForSpecialQWERTYKeys.
        btnSpecial.setTag("\n");
        btnSpecial.setOnTouchListener(touchListenerForSpecialQWERTYKeys);
        rltQWERTY1.addView(btnSpecial);
    }

    /**
     * Maps a bottom-bar view id to its action. It switches to letters, opens an emoji category
     * with its heading, shows the system keyboard picker, or types a fixed promotional message
     * when the right label is tapped.
     */
    private void arrangeEvents(int id) {
        switch (id) {
            case R.id.imvQWERTY:
                loadQWERTYKeyboards();
                break;
            case R.id.imvFavorite:
                nCurrentCategory = 0;
                txvLeftLabel.setText("RECENTLY USED");
                loadEmojiKeyboards();
                break;
            case R.id.imvWondermoji:
                nCurrentCategory = 1;
                txvLeftLabel.setText("EMOJIS");
                loadEmojiKeyboards();
                break;
            case R.id.imvSticker:
                nCurrentCategory = 2;
                txvLeftLabel.setText("STICKERS");
                loadEmojiKeyboards();
                break;
            case R.id.imvLyric:
                nCurrentCategory = 3;
                txvLeftLabel.setText("FIGUREN");
                loadEmojiKeyboards();
                break;
            case R.id.imvGlobe:
                showInputMethodPicker();
                break;
            case R.id.txvRightLabel:
                // The whole message is sent in one call, so it arrives as a single insertion.
                mOnCharacterEnteredListener.characterEntered("Schau dir die neue Kai Muster app mit vielen lustigen Emojis an https://app.adjust.com/YOUR_TRACKER_TOKEN");
                break;
        }
    }

    /**
     * Finds the inflated child views by id and attaches the bottom-bar, delete-icon and label
     * listeners. It must run after inflation and before initialKeyboarView, which styles these
     * views.
     */
    private void arrangeUIComponents() {
        inputView = (InputBoardView) findViewById(R.id.inputView);
        rltFirstLayer = (RelativeLayout) findViewById(R.id.rltFirstLayer);
        rltBanner3 = (RelativeLayout) findViewById(R.id.rltBanner3);
        rltBanner2 = (RelativeLayout) findViewById(R.id.rltBanner2);
        rltBanner1 = (RelativeLayout) findViewById(R.id.rltBanner1);
        rltBlue = (RelativeLayout) findViewById(R.id.rltBlue);
        rltRed = (RelativeLayout) findViewById(R.id.rltRed);
        rltYellow = (RelativeLayout) findViewById(R.id.rltYellow);
        rltQWERTY1 = (RelativeLayout) findViewById(R.id.rltQWERTY1);
        rltQWERTY2 = (RelativeLayout) findViewById(R.id.rltQWERTY2);
        rltQWERTY3 = (RelativeLayout) findViewById(R.id.rltQWERTY3);
        lltBanner3 = (LinearLayout) findViewById(R.id.lltBanner3);
        txvLabel1 = (TextView) findViewById(R.id.txvLabel1);
        txvLabel2 = (TextView) findViewById(R.id.txvLabel2);
        txvLabel3 = (TextView) findViewById(R.id.txvLabel3);
        txvBehind = (TextView) findViewById(R.id.txvBehind);
        txvOffice = (FontFitTextView) findViewById(R.id.txvOffice);
        txvStudent = (FontFitTextView) findViewById(R.id.txvStudent);
        txvIdiom = (FontFitTextView) findViewById(R.id.txvIdiom);
        txvMain = (TextView) findViewById(R.id.txvMain);
        rltSecondLayer = (RelativeLayout) findViewById(R.id.rltSecondLayer);
        rltEmoji = (RelativeLayout) findViewById(R.id.rltEmoji);
        rltDots = (RelativeLayout) findViewById(R.id.rltDots);
        txvLeftLabel = (TextView) findViewById(R.id.txvLeftLabel);
        txvRightLabel = (TextView) findViewById(R.id.txvRightLabel);
        viewPagerEmojis = (ViewPager) findViewById(R.id.viewPagerEmojis);
        imvGlobe = (ImageView) findViewById(R.id.imvGlobe);
        imvFavorite = (ImageView) findViewById(R.id.imvFavorite);
        imvWondermoji = (ImageView) findViewById(R.id.imvWondermoji);
        imvSticker = (ImageView) findViewById(R.id.imvSticker);
        imvQWERTY = (ImageView) findViewById(R.id.imvQWERTY);
        imvDelete = (ImageView) findViewById(R.id.imvDelete);
        imvPreview = (ImageView) findViewById(R.id.imvPreview);
        imvLyrics = (ImageView) findViewById(R.id.imvLyric);

        // Collects the category icons and the letters icon in bar order.
        arrBottomImageButtons = new ArrayList();
        arrBottomImageButtons.add(imvFavorite);
        arrBottomImageButtons.add(imvWondermoji);
        arrBottomImageButtons.add(imvSticker);
        arrBottomImageButtons.add(imvLyrics);
        arrBottomImageButtons.add(imvQWERTY);
        imvGlobe.setOnTouchListener(touchListenerForButtons);
        imvFavorite.setOnTouchListener(touchListenerForButtons);
        imvWondermoji.setOnTouchListener(touchListenerForButtons);
        imvLyrics.setOnTouchListener(touchListenerForButtons);
        imvSticker.setOnTouchListener(touchListenerForButtons);
        imvQWERTY.setOnTouchListener(touchListenerForButtons);

        // The emoji layer's delete icon shares the backspace behaviour: one deletion on press and
        // repeats on a long press.
        imvDelete.setOnTouchListener(touchListenerForBackspaceKey);
        imvDelete.setOnLongClickListener(longClickListenerForBackspaceKey);

        txvRightLabel.setOnTouchListener(touchListenerForButtons);
        txvLeftLabel.setTypeface(Typeface.createFromAsset(inputViewContext.getAssets(), "font/Futura.ttc"));
        txvRightLabel.setTypeface(Typeface.createFromAsset(inputViewContext.getAssets(), "font/Futura.ttc"));

    }

    /**
     * Doubles the factor while both halved dimensions stay above the request. Example: 1000 x 800
     * asked down to 100 x 100 gives halves of 500 and 400. Factor 2 gives 250 and 200; factor 4
     * gives 125 and 100, and 100 is not above 100, so 4 is returned. An image already within the
     * request returns 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Removes the MediaStore image row whose file path equals sFilePath, found by a query on DATA
     * and deleted by its _ID. The work is posted to run later on the current thread's looper. When
     * no row matches, nothing is deleted.
     */
    private void deleteFileIfExist(final String sFilePath) {
        Handler h = new Handler();
        int delay = 0; //milliseconds
        h.postDelayed(new Runnable() {
            public void run() {
                final String[] projection = {MediaStore.Images.ImageColumns._ID};
                final String selection = MediaStore.Images.ImageColumns.DATA + " = ?";// selects the single row whose data is the given path
                final String[] selectionArgs = {sFilePath};

                final Cursor cursor = inputViewContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
                ContentResolver contentResolver = inputViewContext.getContentResolver();

                if (cursor.moveToFirst()) {
                    final int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID);
                    final long id = cursor.getLong(idIndex);
                    //  Now you can delete this file from mediaStore
                    contentResolver.delete(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id), null, null);
                }
                cursor.close();
            }
        }, delay);

    }

    /**
     * Decodes an asset, given by path, into a Bitmap. A missing or unreadable asset returns null.
     */
    public static Bitmap getBitmapFromAsset(Context context, String strName) {
        AssetManager assetManager = context.getAssets();
        InputStream istr;
        Bitmap bitmap = null;
        try {
            istr = assetManager.open(strName);
            bitmap = BitmapFactory.decodeStream(istr);
        } catch (IOException e) {
            return null;
        }
        return bitmap;
    }

    /**
     * Names each file by the milliseconds left until a fixed future timestamp, so each later save
     * gets a smaller number.
     */
    private String getFileName() {
        String endDateString = "2200-01-01 10:10:10.0";
        Timestamp endDate = Timestamp.valueOf(endDateString);
        long milliseconds = endDate.getTime() - System.currentTimeMillis();
        String fileName = String.valueOf(milliseconds) + "_wondermoji";
        return fileName;
    }

    /**
     * Popup background made of two layers. The outer layer is a rounded rectangle in the shadow
     * colour with a stroke. The inner layer is in the popup colour and inset from the bottom by
     * the shadow width, so the shadow shows as a strip along the bottom edge. Each gradient uses
     * one colour twice, which makes it a solid fill.
     */
    private LayerDrawable getLayerShadowForPopupKey() {
        int nDP1Border = dp2px(theme.nPopupKeyShadowWidth);
        int nDPRound = dp2px(theme.nBorderRadius);
        int nDPShadowWidth = dp2px(theme.nPopupKeyShadowWidth);
        int[] arrColors = new int[]{Color.parseColor(theme.sPopupKeyBackgroundColorCode), Color.parseColor(theme.sPopupKeyBackgroundColorCode)};
        GradientDrawable keyColorInside = new GradientDrawable(Orientation.TOP_BOTTOM, arrColors);
        keyColorInside.setCornerRadius(nDPRound);
        arrColors = new int[]{Color.parseColor(theme.sPopupKeyShadowColorCode), Color.parseColor(theme.sPopupKeyShadowColorCode)};
        GradientDrawable keyColorOutside = new GradientDrawable(Orientation.BOTTOM_TOP, arrColors);
        // The outer radius is larger by the shadow width so that its curve follows the inner one.
        keyColorOutside.setCornerRadius(nDPRound + nDPShadowWidth);
        keyColorOutside.setStroke(nDP1Border, Color.parseColor(theme.sPopupKeyShadowColorCode));
        Drawable[] arrLayersKeys = new Drawable[]{keyColorOutside, keyColorInside};
        LayerDrawable layer = new LayerDrawable(arrLayersKeys);
        layer.setLayerInset(0, 0, 0, 0, 0);
        layer.setLayerInset(1, 0, 0, 0, nDPShadowWidth);

        return layer;
    }

    /**
     * Returns the package name of the app most recently in the foreground, or an empty string when
     * usage stats give nothing. Lollipop and later read usage stats; older systems read the
     * running process or task list.
     */
    private String getTopActivity() {
        String sTopActivity = "";
        ActivityManager activityManager = (ActivityManager) inputViewContext.getSystemService(Context.ACTIVITY_SERVICE);
        int deviceAPILevel = Build.VERSION.SDK_INT;
        String currentAppName = "";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final UsageStatsManager usm = (UsageStatsManager) inputViewContext.getSystemService(Context.USAGE_STATS_SERVICE);
            long time = System.currentTimeMillis();
            // Looks back 1,000,000 ms, about 16.7 minutes, in daily buckets.
            List<UsageStats> appList = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000 * 1000, time);
            if (appList != null && appList.size() > 0) {
                // Keyed by last-used time, so lastKey is the newest. When two apps share the same
                // time, only the one inserted later is kept.
                SortedMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();
                for (UsageStats usageStats : appList) {
                    mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
                }
                if (mySortedMap != null && !mySortedMap.isEmpty()) {
                    currentAppName = mySortedMap.get(mySortedMap.lastKey()).getPackageName();
                }
            }
            return currentAppName;
        } else if (deviceAPILevel > Build.VERSION_CODES.KITKAT) {
            List<ActivityManager.RunningAppProcessInfo> alpi = activityManager.getRunningAppProcesses();
            sTopActivity = alpi.get(0).processName;
            return sTopActivity;
        } else {
            sTopActivity = activityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
            return sTopActivity;

        }
    }

    /**
     * Hides the popup at this index; showPopKey is the counterpart that shows it.
     */
    private void hidePopKey(int nthTag) {
        ((TextView) arrPopupKeys.get(nthTag)).setVisibility(View.GONE);
    }

    /**
     * Tells whether a press should be dropped because a key already held lists it in
     * GlobalScope.keysToIgnoreMultitouch. Keys whose lower and upper case are the same are never
     * dropped. Each held key's list is looked up by its lowercased label.
     */
    private boolean ignoreKey(String sKey) {
        if(!isAlphabeticCharacter(sKey)){
            return  false;
        }
        for(String sTypedKey: (ArrayList<String>)arrCurrentTypedKeys){
            ArrayList arrKeysToIgnored = (ArrayList) GlobalScope.keysToIgnoreMultitouch.get(sTypedKey);
            if(arrKeysToIgnored.contains(sKey)){
                return true;
            }
        }
        return false;

    }

    /**
     * Resets keyboard state before the first build. Shift is 0, so the first letter is a capital;
     * the letter layout is selected, the tag counter is 0, the popup and held-key lists are empty
     * and there is no digit popup. It must run before any layout builder, since the builders
     * append to arrPopupKeys.
     */
    private void initialAppVariables() {
        nShadowWidth = 1;
        nShiftStatus = 0;
        nQWERTY = 0;
        nthKeyTag = 0;
        arrPopupKeys = new ArrayList();
        arrCurrentTypedKeys = new ArrayList();
        mapNumberPopupKeys = new HashMap();
        mapNumberPopupKeys.put("q", "1");
        mapNumberPopupKeys.put("w", "2");
        mapNumberPopupKeys.put("e", "3");
        mapNumberPopupKeys.put("r", "4");
        mapNumberPopupKeys.put("t", "5");
        mapNumberPopupKeys.put("z", "6");
        mapNumberPopupKeys.put("u", "7");
        mapNumberPopupKeys.put("i", "8");
        mapNumberPopupKeys.put("o", "9");
        mapNumberPopupKeys.put("p", "0");
        holdingTopRowKeyLabel = "";
        txvNumberPopupKey = null;
    }

    /**
     * Creates the shared Preferences in GlobalScope, marks the keyboard as activated and picks the
     * theme at GlobalScope.nThemeIndex. It then applies fonts and colours to the banner and
     * prediction labels. Every layout builder reads keyFont and theme, so this runs before
     * loadKeyboard.
     */
    private void initialKeyboarView() {
        GlobalScope.preferences = new Preferences(inputViewContext);
        GlobalScope.preferences.setBooleanValue(GlobalConstants.sActivationStatus, true);
        theme = (KeyboardTheme) GlobalScope.arrKeyboardThemes.get(GlobalScope.nThemeIndex);
        // Without chevrons, the three bars get fixed colours instead of those from the layout.
        if (!GlobalScope.isChevrons) {
            rltYellow.setBackgroundColor(hex2Rgb("#f0373a"));
            rltRed.setBackgroundColor(hex2Rgb("#172e41"));
            rltBlue.setBackgroundColor(hex2Rgb("#169be5"));
        }
        wonderKeyFont = Typeface.createFromAsset(inputViewContext.getAssets(), "font/" + "ufonts.com_gillsans.ttf");
        bannerFont = Typeface.createFromAsset(inputViewContext.getAssets(), "font/" + theme.bannerTextFont);
        txvLabel1.setTypeface(bannerFont);
        txvLabel2.setTypeface(bannerFont);
        txvLabel3.setTypeface(bannerFont);
        txvBehind.setTypeface(bannerFont);
        txvOffice.setTypeface(bannerFont);
        txvStudent.setTypeface(bannerFont);
        txvIdiom.setTypeface(bannerFont);
        txvMain.setTypeface(bannerFont);
        txvLabel1.setTextSize(theme.bannerFontSize);
        txvLabel2.setTextSize(theme.bannerFontSize);
        txvLabel3.setTextSize(theme.bannerFontSize);
        txvBehind.setTextSize(theme.bannerFontSize);
        txvOffice.setTextSize(theme.bannerFontSize);
        txvStudent.setTextSize(theme.bannerFontSize);
        txvIdiom.setTextSize(theme.bannerFontSize);
        txvMain.setTextSize(theme.bannerFontSize);

        keyFont = Typeface.createFromAsset(inputViewContext.getAssets(), "font/" + theme.sFontName);
        txvLabel1.setBackgroundColor(hex2Rgb(theme.sPredictionLabelBackgroundColor));
        txvLabel2.setBackgroundColor(hex2Rgb(theme.sPredictionLabelBackgroundColor));
        txvLabel3.setBackgroundColor(hex2Rgb(theme.sPredictionLabelBackgroundColor));
        rltFirstLayer.setBackgroundColor(hex2Rgb(theme.sPredictionLabelBackgroundColor));
        txvLabel1.setTextColor(hex2Rgb(theme.sPredictionLabelForegroundColor));
        txvLabel2.setTextColor(hex2Rgb(theme.sPredictionLabelForegroundColor));
        txvLabel3.setTextColor(hex2Rgb(theme.sPredictionLabelForegroundColor));
    }

    /**
     * Renders an ImageView into a new ARGB_8888 bitmap sized from its layout params, laying it out
     * at the origin first so it draws at that size. The params must hold positive pixel sizes,
     * because Bitmap.createBitmap rejects zero or negative ones.
     */
    public static Bitmap loadBitmapFromView(ImageView v) {
        Bitmap bitmap = Bitmap.createBitmap(v.getLayoutParams().width, v.getLayoutParams().height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        v.layout(0, 0, v.getLayoutParams().width, v.getLayoutParams().height);
        v.draw(c);
        return bitmap;
    }

    /**
     * Switches to the emoji layer and rebuilds it for nCurrentCategory. It creates the page dots,
     * one inflated page per 15 items, and a pager adapter that fills a page with a 5 x 3 grid of
     * asset images when the pager asks for it. Category 0 is handed to loadFavoriteEmojiKeyboard.
     */
    private void loadEmojiKeyboards() {
        rltFirstLayer.setVisibility(GONE);
        rltSecondLayer.setVisibility(VISIBLE);
        // Only the recent and emoji icons change with the category; the other icons keep their
        // images.
        imvFavorite.setImageResource(nCurrentCategory == 0 ? R.drawable.category_icon_actived_0 : R.drawable.category_icon_0);
        imvWondermoji.setImageResource(nCurrentCategory == 1 ? R.drawable.category_icon_actived_1 : R.drawable.category_icon_1);
        removeAllSubviews();
        if(nCurrentCategory ==0){
            loadFavoriteEmojiKeyboard();
            return;
        }
        // Item counts by category index: 71 emojis, 20 stickers, 20 figures.
        Integer[] arrEmojiCounts = new Integer[]{0, 71, 20, 20};
        // Rounds up: 71 emojis fill 4 pages and leave 11 for a fifth, so 5 pages; 20 give 2.
        int nCountPages = arrEmojiCounts[nCurrentCategory] / 15 + ((arrEmojiCounts[nCurrentCategory] % 15 == 0) ? 0 : 1);
        // Each dot is one twelfth of the screen width minus 220 dp, and the dots are centred as a
        // group.
        int nIndicatorWidth = (getWidthOfScreen() - dp2px(220)) / 12;
        int nIndicatorHeight = dp2px(40);
        int nIndicatorAutoMarginLeft = (getWidthOfScreen() - dp2px(220) - nIndicatorWidth * nCountPages) / 2;
        arrDotImageButtons = new ArrayList();
        for (int i = 0; i < nCountPages; i++) {
            ImageView imvIndicator = new ImageView(inputViewContext);
            RelativeLayout.LayoutParams param = getLayout(nIndicatorAutoMarginLeft + i * nIndicatorWidth, 0, nIndicatorWidth, nIndicatorHeight);
            imvIndicator.setLayoutParams(param);
            if (i == nCurrentEmojiPage) {
                imvIndicator.setImageResource(R.drawable.dot_selected);
            } else {
                imvIndicator.setImageResource(R.drawable.dot);
            }
            final int finalI = i;
            imvIndicator.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(final View view, MotionEvent event) {
                    // A touch steps one page toward the tapped dot instead of jumping to it. On
                    // page 0, touching the fourth dot goes to page 1.
                    if (nCurrentEmojiPage < finalI) {
                        nCurrentEmojiPage++;
                        viewPagerEmojis.setCurrentItem(nCurrentEmojiPage, true);
                    } else if (nCurrentEmojiPage > finalI) {
                        nCurrentEmojiPage--;
                        viewPagerEmojis.setCurrentItem(nCurrentEmojiPage, true);
                    }
                    return false;
                }
            });
            arrDotImageButtons.add(imvIndicator);
            rltDots.addView(imvIndicator);
        }
        LayoutInflater layoutInflater = LayoutInflater.from(inputViewContext);
        ArrayList<View> views = new ArrayList<View>();
        for (int i = 0; i < nCountPages; i++) {
            View view = layoutInflater.inflate(R.layout.emoji_page, null);
            views.add(view);
        }
        // removeAllSubviews already cleared the earlier page listeners, so only the listener added
        // next remains.
        viewPagerEmojis.removeAllViews();
        viewPagerEmojis.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            //当滑动状态改变时调用
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            //当前页面被滑动时调用
            @Override
            public void onPageScrolled(int position, float arg1, int arg2) {
                // onPageScrolled reports the page at the left edge during a drag, so the
                // highlighted dot follows the finger.
                setIndicator(position);
            }

            //当新的页面被选中时调用
            @Override
            public void onPageSelected(int arg0) {
            }
        });
        // The adapter fills a page the first time it is used and reuses it while it stays
        // attached.
        PagerAdapter pagerAdapter = new PagerAdapter() {
            private int lastLoadedView = 0;

            @Override
            public void destroyItem(ViewGroup container, int position, Object arg2) {
                // Detaching a page keeps its views. Once removed, the parent check in
                // instantiateItem fails, so the page is filled again.
                ViewPager pViewPager = ((ViewPager) container);
                pViewPager.removeView(views.get(position));
            }

            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = views.get(position);
                // A page that is still attached is returned as it is, without refilling.
                if (view.getParent() == ((ViewPager) container)) {
                    return view;
                }
                RelativeLayout rltContent = (RelativeLayout) view.findViewById(R.id.rltContent);
                rltContent.removeAllViews();
                int intGutter = 0;
                int BIAS = 0;
                int intItemWidth = getWidthOfScreen();
                int nBiggestRow = 5;
                int nBiggestColumn = 3;
                int intItemHeight = dp2px(170);
                // Each cell is a fifth of the screen width by a third of 170 dp; gutter and bias
                // are both 0.
                int w = (intItemWidth + BIAS + intGutter) / nBiggestRow;
                int h = (intItemHeight + BIAS + intGutter) / nBiggestColumn;
                int nEmojiCount = arrEmojiCounts[nCurrentCategory];
                int nEmojisPerPage = 15;
                // A page covers items position*15 up to but not including (position+1)*15. The
                // loop also stops at the category count, so page 4 of 71 shows items 60 to 70.
                int nFrom = position * nEmojisPerPage, nTo = (position + 1) * nEmojisPerPage;
                for (int j = nFrom; j < nTo && j != nEmojiCount; j++) {
                    int nRow = (j - nFrom) / nBiggestRow;
                    int nColumn = (j - nFrom) % nBiggestRow;
                    ImageView imvItem = new ImageView(inputViewContext);
                    imvItem.setLayoutParams(getLayout(0 + nColumn * (w + BIAS), 0 + nRow * (h + BIAS), w, h));
                    // Asset names count from 1, so item 60 of category 1 is "emojis/category1
                    // (61).png".
                    final String sImageName = "emojis/category" + nCurrentCategory + " (" + (j + 1) + ").png";
                    Drawable d = null;
                    // A missing asset leaves the cell without an image.
                    try (InputStream in = inputViewContext.getAssets().open(sImageName)) {
                        d = Drawable.createFromStream(in, null);
                    } catch (Exception e) {
                    }
                    imvItem.setImageDrawable(d);
                    final int finalJ1 = j;
                    imvItem.setOnTouchListener(new OnTouchListener() {
                        @Override
                        public boolean onTouch(final View view, final MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                ArrayList arrFavoriteEmojis = GlobalScope.preferences.getListInt(GlobalConstants.sFavoriteEmojis);
                                // A favourite is stored as category * DIVIDOR plus the zero-based
                                // index; loadFavoriteEmojiKeyboard splits it back.
                                Integer tagValue = finalJ1 + nCurrentCategory * GlobalConstants.DIVIDOR;
                                // Removing it first moves a repeated emoji to the end of the list,
                                // the newest place. A new one is added only while fewer than 72
                                // are stored.
                                if (arrFavoriteEmojis.contains(tagValue)) {
                                    arrFavoriteEmojis.remove(tagValue);
                                }
                                if (arrFavoriteEmojis.size() < 72) {
                                    arrFavoriteEmojis.add(tagValue);
                                }
                                GlobalScope.preferences.putListInt(GlobalConstants.sFavoriteEmojis, arrFavoriteEmojis);
                                // The favourite is saved before sharing, so it is kept even when
                                // sharing stops early.
                                tappedEmoji(sImageName);
                            }
                            return true;
                        }
                    });
                    rltContent.addView(imvItem);
                }
                ((ViewPager) container).addView(view);
                return view;
            }

            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                // Records the page the pager currently shows.
                lastLoadedView = position;
            }

            @Override
            public boolean isViewFromObject(View view, Object arg1) {
                return view == arg1;
            }
        };
        viewPagerEmojis.setAdapter(pagerAdapter);
        viewPagerEmojis.setCurrentItem(0);

    }
    /**
     * Builds the emoji layer from the recent list in Preferences, newest first. Page and dot
     * counts come from the list size at 15 per page, so an empty list gives no pages and no dots.
     * Tapping a recent emoji moves it to the end of the stored list and shares it.
     */
    private void loadFavoriteEmojiKeyboard() {
        ArrayList arrFavoriteEmojis = GlobalScope.preferences.getListInt(GlobalConstants.sFavoriteEmojis);
        int nCountPages = arrFavoriteEmojis.size()/ 15 + ((arrFavoriteEmojis.size() % 15 == 0) ? 0 : 1);
       int nIndicatorWidth = (getWidthOfScreen() - dp2px(220)) / 12;
        int nIndicatorHeight = dp2px(40);
        int nIndicatorAutoMarginLeft = (getWidthOfScreen() - dp2px(220) - nIndicatorWidth * nCountPages) / 2;
        // Clears the layouts and pager again before the dots and pages are rebuilt.
        removeAllSubviews();
        arrDotImageButtons = new ArrayList();
        for (int i = 0; i < nCountPages; i++) {
            ImageView imvIndicator = new ImageView(inputViewContext);
            RelativeLayout.LayoutParams param = getLayout(nIndicatorAutoMarginLeft + i * nIndicatorWidth, 0, nIndicatorWidth, nIndicatorHeight);
            imvIndicator.setLayoutParams(param);
            if (i == nCurrentEmojiPage) {
                imvIndicator.setImageResource(R.drawable.dot_selected);
            } else {
                imvIndicator.setImageResource(R.drawable.dot);
            }
            final int finalI = i;
            imvIndicator.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(final View view, MotionEvent event) {
                    if (nCurrentEmojiPage < finalI) {
                        nCurrentEmojiPage++;
                        viewPagerEmojis.setCurrentItem(nCurrentEmojiPage, true);
                    } else if (nCurrentEmojiPage > finalI) {
                        nCurrentEmojiPage--;
                        // Stepping back switches pages without the smooth scroll used when
                        // stepping forward.
                        viewPagerEmojis.setCurrentItem(nCurrentEmojiPage, false);
                    }
                    return false;
                }
            });
            arrDotImageButtons.add(imvIndicator);
            rltDots.addView(imvIndicator);
        }
        LayoutInflater layoutInflater = LayoutInflater.from(inputViewContext);
        ArrayList<View> views = new ArrayList<View>();
        for (int i = 0; i < nCountPages; i++) {
            View view = layoutInflater.inflate(R.layout.emoji_page, null);
            views.add(view);
        }
        viewPagerEmojis.removeAllViews();
        viewPagerEmojis.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            //当滑动状态改变时调用
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            //当前页面被滑动时调用
            @Override
            public void onPageScrolled(int position, float arg1, int arg2) {
                setIndicator(position);
            }

            //当新的页面被选中时调用
            @Override
            public void onPageSelected(int arg0) {
            }
        });
        PagerAdapter pagerAdapter = new PagerAdapter() {
            private int lastLoadedView = 0;


            @Override
            public void destroyItem(ViewGroup container, int position, Object arg2) {
                ViewPager pViewPager = ((ViewPager) container);
                pViewPager.removeView(views.get(position));
            }

            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Before filling a page, detaches every page more than one away from it, except
                // the page last made primary.
                for (int i = 0; i < views.size(); i++) {
                    if ((i != lastLoadedView && Math.abs(i - position) > 1)) {
                        ViewPager pViewPager = ((ViewPager) container);
                        pViewPager.removeView(views.get(i));
                    }
                }
                View view = views.get(position);
                if (view.getParent() == ((ViewPager) container)) {
                    return view;
                }
                RelativeLayout rltContent = (RelativeLayout) view.findViewById(R.id.rltContent);
                rltContent.removeAllViews();
                int intGutter = 0;
                int BIAS = 0;
                int intItemWidth = getWidthOfScreen();
                int nBiggestRow = 5;
                int nBiggestColumn = 3;
                int intItemHeight = dp2px(170);
                int w = (intItemWidth + BIAS + intGutter) / nBiggestRow;
                int h = (intItemHeight + BIAS + intGutter) / nBiggestColumn;
                int nEmojiCount = arrFavoriteEmojis.size();
                // Most recently used emojis are shown first.
                for (int j = nEmojiCount - 1; j >= 0; j--) {
                    // Cells count from the newest. With 7 favourites, j = 6 goes to row 0, column
                    // 0, and j = 1 to cell 5, which is row 1, column 0.
                    int nRow = (nEmojiCount - j - 1) / nBiggestRow;
                    int nColumn = (nEmojiCount - j - 1) % nBiggestRow;
                    ImageView imvItem = new ImageView(inputViewContext);
                    imvItem.setLayoutParams(getLayout(0 + nColumn * (w + BIAS), 0 + nRow * (h + BIAS), w, h));
                    // Decodes the stored value back into its asset path. Example: with DIVIDOR
                    // 10000, value 10004 gives "emojis/category1 (5).png".
                    final String sImageName = "emojis/category" + (Integer) arrFavoriteEmojis.get(j) / GlobalConstants.DIVIDOR + " (" + ((Integer) arrFavoriteEmojis.get(j)%GlobalConstants.DIVIDOR + 1) + ").png";
                    Drawable d = null;
                    try (InputStream in = inputViewContext.getAssets().open(sImageName)) {
                        d = Drawable.createFromStream(in, null);
                    } catch (Exception e) {
                    }
                    imvItem.setImageDrawable(d);
                    final int finalJ1 = j;
                    imvItem.setOnTouchListener(new OnTouchListener() {
                        @Override
                        public boolean onTouch(final View view, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                // Reads the stored list again rather than the snapshot this page
                                // was built from, so taps made since the build are kept.
                                ArrayList arrStoredFavorites = GlobalScope.preferences.getListInt(GlobalConstants.sFavoriteEmojis);
                                Integer tagValue = (Integer) arrFavoriteEmojis.get(finalJ1);
                                // Applies the same move-to-end rule and 72-item limit as the
                                // category pages.
                                if (arrStoredFavorites.contains(tagValue)) {
                                    arrStoredFavorites.remove(tagValue);
                                }
                                if (arrStoredFavorites.size() < 72) {
                                    arrStoredFavorites.add(tagValue);
                                }
                                GlobalScope.preferences.putListInt(GlobalConstants.sFavoriteEmojis, arrStoredFavorites);
                                tappedEmoji(sImageName);
                            }
                            return true;
                        }
                    });
                    rltContent.addView(imvItem);
                }
                ((ViewPager) container).addView(view);
                return view;
            }

            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                lastLoadedView = position;
            }

            @Override
            public boolean isViewFromObject(View view, Object arg1) {
                return view == arg1;
            }
        };
        viewPagerEmojis.setAdapter(pagerAdapter);
        viewPagerEmojis.setCurrentItem(0);

    }

    /**
     * Builds the number layout in rltQWERTY2 the same way as the letter layout. It lays out
     * digits, two rows of symbols, #+= and backspace beside the third row, and a bottom row of
     * ABC, emoji, space, ".," and return. These keys have no long press and no small digits, and
     * their tags continue from where the letter layout stopped.
     */
    private void numberKeyboard() {
        rltQWERTY2.removeAllViews();
        rltQWERTY2.getLayoutParams().width = getWidthOfScreen();
        String[] arrFirstRowKeys = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"};
        String[] arrSecondRowKeys = new String[]{"@", "#", "$", "%", "&", "-", "+", "(", ")"};
        String[] arrThirdRowKeys = new String[]{"*", "\"", "'", ":", ";", "!", "?"};
        int nRltQWERTY2Height = rltQWERTY2.getLayoutParams().height;
        int nRltQWERTY2Width = rltQWERTY2.getLayoutParams().width;
        int nKeyHeight = (nRltQWERTY2Height - fTopPadding - fLeftPadding - 3 * fVerticalSpace) / 4;
        // At 1080 px and density 3, the ten-key row gives (1080 - 24 - 162) / 10 = 89 px per key,
        // starting at 14 px.
        int nKeyWidth = (nRltQWERTY2Width - fLeftPadding * 2 - (arrFirstRowKeys.length - 1) * fHorizontalSpace) / arrFirstRowKeys.length;
        RelativeLayout.LayoutParams params = null;
        Button btnKey = null;
        int nStartX = (nRltQWERTY2Width - fHorizontalSpace * (arrFirstRowKeys.length - 1) - nKeyWidth * arrFirstRowKeys.length) / 2;
        int nFirstRowStartX = nStartX;
        int nColor = hex2Rgb(theme.sKeyForegroundColorCode);
        float fFontSize = theme.nFontSize;
        int nLeftMargin = 0;
        int nTopMargin = 0;
        // One transparent drawable serves as the background of every key in this layout.
        GradientDrawable bgTransparent = new GradientDrawable();
        bgTransparent.setColor(GlobalScope.colorTransparent);
        for (int i = 0; i < arrFirstRowKeys.length; i++) {
            String sKey = arrFirstRowKeys[i];
            nLeftMargin = nStartX + i * (fHorizontalSpace + nKeyWidth);
            nTopMargin = fTopPadding;
            params = getLayout(nLeftMargin - fHorizontalSpace / 2, nTopMargin - fVerticalSpace / 2, fHorizontalSpace + nKeyWidth, nKeyHeight + fVerticalSpace);
            btnKey = new Button(inputViewContext);
            btnKey.setLayoutParams(params);
            btnKey.setTransformationMethod(null);
            btnKey.setPadding(0, 0, 0, 0);
            btnKey.setTextColor(nColor);
            btnKey.setTextSize(fFontSize);
            btnKey.setText(sKey);
            btnKey.setTypeface(keyFont);
            setBackgroundKey(rltQWERTY2, params);
            registerPopKey(rltQWERTY2, params, sKey);
            btnKey.setBackground(bgTransparent);
            btnKey.setTag("" + nthKeyTag);
            nthKeyTag++;
            btnKey.setOnTouchListener(touchListenerForQWERTYKeys);
            rltQWERTY2.addView(btnKey);
        }
        nStartX = (nRltQWERTY2Width - fHorizontalSpace * (arrSecondRowKeys.length - 1) - nKeyWidth * arrSecondRowKeys.length) / 2;
        for (int i = 0; i < arrSecondRowKeys.length; i++) {
            String sKey = arrSecondRowKeys[i];
            nLeftMargin = nStartX + i * (fHorizontalSpace + nKeyWidth);
            nTopMargin = fTopPadding + nKeyHeight + fVerticalSpace;
            params = getLayout(nLeftMargin - fHorizontalSpace / 2, nTopMargin - fVerticalSpace / 2, fHorizontalSpace + nKeyWidth, nKeyHeight + fVerticalSpace);
            btnKey = new Button(inputViewContext);
            btnKey.setLayoutParams(params);
            btnKey.setTransformationMethod(null);
            btnKey.setPadding(0, 0, 0, 0);
            btnKey.setTextSize(fFontSize);
            btnKey.setTextColor(nColor);
            btnKey.setText(sKey);
            btnKey.setTypeface(keyFont);
            setBackgroundKey(rltQWERTY2, params);
            registerPopKey(rltQWERTY2, params, sKey);
            btnKey.setBackground(bgTransparent);
            btnKey.setTag("" + nthKeyTag);
            nthKeyTag++;
            btnKey.setOnTouchListener(touchListenerForQWERTYKeys);
            rltQWERTY2.addView(btnKey);
        }
        // Third row: (1080 - 108 - 623) / 2 = 174 px, so #+= and backspace are 174 - 14 - 18 = 142
        // px wide in the example.
        nStartX = (nRltQWERTY2Width - fHorizontalSpace * (arrThirdRowKeys.length - 1) - nKeyWidth * arrThirdRowKeys.length) / 2;
        for (int i = 0; i < arrThirdRowKeys.length; i++) {
            String sKey = arrThirdRowKeys[i];
            nLeftMargin = nStartX + i * (fHorizontalSpace + nKeyWidth);
            nTopMargin = fTopPadding + nKeyHeight * 2 + fVerticalSpace * 2;
            params = getLayout(nLeftMargin - fHorizontalSpace / 2, nTopMargin - fVerticalSpace / 2, fHorizontalSpace + nKeyWidth, nKeyHeight + fVerticalSpace);
            btnKey = new Button(inputViewContext);
            btnKey.setLayoutParams(params);
            btnKey.setTransformationMethod(null);
            btnKey.setPadding(0, 0, 0, 0);
            btnKey.setTextSize(fFontSize);
            btnKey.setTextColor(nColor);
            btnKey.setText(sKey);
            btnKey.setTypeface(keyFont);
            setBackgroundKey(rltQWERTY2, params);
            registerPopKey(rltQWERTY2, params, sKey);
            btnKey.setBackground(bgTransparent);
            btnKey.setTag("" + nthKeyTag);
            nthKeyTag++;
            btnKey.setOnTouchListener(touchListenerForQWERTYKeys);
            rltQWERTY2.addView(btnKey);
        }
        int nSpecialKeyWidth = nStartX - nFirstRowStartX - fHorizontalSpace;
        params = getLayout(nFirstRowStartX - fHorizontalSpace / 2, nTopMargin - fVerticalSpace / 2, fHorizontalSpace + nSpecialKeyWidth, nKeyHeight + fVerticalSpace);
        btnKey = new Button(inputViewContext);
        btnKey.setLayoutParams(params);
        btnKey.setTransformationMethod(null);
        btnKey.setPadding(0, 0, 0, 0);
        btnKey.setTextSize(fFontSize - 5);
        btnKey.setTextColor(hex2Rgb(theme.s123KeyForegroundColorCode));
        btnKey.setText("#+=");
        btnKey.setTypeface(keyFont);
        if (theme.specialKeyHasBackgroundKey) {
            setBackgroundKey(rltQWERTY2, params);
        }
        btnKey.setBackground(bgTransparent);
        btnKey.setTag("#+=");
        btnKey.setOnClickListener(clickListenerForShiftKey);
        rltQWERTY2.addView(btnKey);

        nLeftMargin = nRltQWERTY2Width - nStartX + fHorizontalSpace;
        params = getLayout(nLeftMargin - fHorizontalSpace / 2, nTopMargin - fVerticalSpace / 2, fHorizontalSpace + nSpecialKeyWidth, nKeyHeight + fVerticalSpace);
        btnBackspaceKey = new ImageButton(inputViewContext);
        btnBackspaceKey.setPadding(fHorizontalSpace / 2, fVerticalSpace / 2, fHorizontalSpace / 2, fVerticalSpace / 2);
        btnBackspaceKey.setLayoutParams(params);
        btnBackspaceKey.setImageResource(theme.sDeleteKeyImageResourceId);
        btnBackspaceKey.setScaleType(ScaleType.FIT_CENTER);
        if (theme.specialKeyHasBackgroundKey) {
            setBackgroundKey(rltQWERTY2, params);
        }
        btnBackspaceKey.setBackground(bgTransparent);
        btnBackspaceKey.setTag("backspace");
        btnBackspaceKey.setOnTouchListener(touchListenerForBackspaceKey);
        btnBackspaceKey.setOnLongClickListener(longClickListenerForBackspaceKey);
        rltQWERTY2.addView(btnBackspaceKey);
        nTopMargin = fTopPadding + nKeyHeight * 3 + fVerticalSpace * 3;

        nStartX = nFirstRowStartX;
        nLeftMargin = nStartX;
        params = getLayout(nLeftMargin - fHorizontalSpace / 2, nTopMargin - fVerticalSpace / 2, fHorizontalSpace + nSpecialKeyWidth, nKeyHeight + fVerticalSpace);
        btnKey = new Button(inputViewContext);
        btnKey.setLayoutParams(params);
        btnKey.setTransformationMethod(null);
        btnKey.setPadding(0, 0, 0, 0);
        btnKey.setTextSize(fFontSize - 5);
        btnKey.setTextColor(hex2Rgb(theme.s123KeyForegroundColorCode));
        btnKey.setText("ABC");
        btnKey.setTypeface(keyFont);
        if (theme.specialKeyHasBackgroundKey) {
            setBackgroundKey(rltQWERTY2, params);
        }
        btnKey.setBackground(bgTransparent);
        btnKey.setTag("ABC");
        btnKey.setOnClickListener(clickListenerForShiftKey);
        rltQWERTY2.addView(btnKey);
        nLeftMargin = nStartX + nSpecialKeyWidth + fHorizontalSpace;
        params = getLayout(nLeftMargin - fHorizontalSpace / 2, nTopMargin - fVerticalSpace / 2, fHorizontalSpace + nSpecialKeyWidth, nKeyHeight + fVerticalSpace);
        ImageButton btnSpecial = new ImageButton(inputViewContext);
        btnSpecial.setPadding(fHorizontalSpace / 2, fVerticalSpace / 2, fHorizontalSpace / 2, fVerticalSpace / 2);
        btnSpecial.setLayoutParams(params);
        btnSpecial.setImageResource(theme.sEmojiKeyImageResourceId);
        btnSpecial.setScaleType(ScaleType.FIT_CENTER);
        if (theme.specialKeyHasBackgroundKey) {
            setBackgroundKey(rltQWERTY2, params);
        }
        btnSpecial.setBackground(bgTransparent);
        btnSpecial.setTag("emojis");
        btnSpecial.setOnClickListener(clickListenerForShiftKey);
        rltQWERTY2.addView(btnSpecial);
        nLeftMargin = nStartX + nSpecialKeyWidth * 2 + fHorizontalSpace * 2;
        // With no switch key, the width subtracts three special widths instead of four. In the
        // example that gives 1080 - 28 - 426 - 89 - 72 + 18 = 483 px of touch area starting at 334
        // px.
        params = getLayout(nLeftMargin - fHorizontalSpace / 2, nTopMargin - fVerticalSpace / 2, nRltQWERTY2Width - nStartX * 2 - nSpecialKeyWidth * 3 - nKeyWidth * 1 - fHorizontalSpace * 4 + fHorizontalSpace, nKeyHeight + fVerticalSpace);
        btnSpecial = new ImageButton(inputViewContext);
        btnSpecial.setPadding(fHorizontalSpace / 2, fVerticalSpace / 2, fHorizontalSpace / 2, fVerticalSpace / 2);
        btnSpecial.setLayoutParams(params);
        if (theme.sSpaceKeyBackgroundResourceId != -1) {
            btnSpecial.setImageResource(theme.sSpaceKeyBackgroundResourceId);
        }
        btnSpecial.setScaleType(ScaleType.FIT_XY);
        setBackgroundKey(rltQWERTY2, params);
        btnSpecial.setBackground(bgTransparent);
        btnSpecial.setTag(" ");
        btnSpecial.setOnTouchListener(touchListenerForSpaceKey);
        rltQWERTY2.addView(btnSpecial);
        nLeftMargin = nRltQWERTY2Width - nStartX - nSpecialKeyWidth - nKeyWidth - fHorizontalSpace;
        params = getLayout(nLeftMargin - fHorizontalSpace / 2, nTopMargin - fVerticalSpace / 2, nKeyWidth + fHorizontalSpace, nKeyHeight + fVerticalSpace);
        btnKey = new Button(inputViewContext);
        btnKey.setLayoutParams(params);
        btnKey.setTransformationMethod(null);
        btnKey.setPadding(0, 0, 0, 0);
        btnKey.setTextSize(fFontSize);
        btnKey.setTextColor(hex2Rgb(theme.s123KeyForegroundColorCode));
        btnKey.setText(".,");
        btnKey.setTypeface(keyFont);
        if (theme.specialKeyHasBackgroundKey) {
            setBackgroundKey(rltQWERTY2, params);
        }
        btnKey.setBackground(bgTransparent);
        btnKey.setTag(".,");
        btnKey.setOnClickListener(clickListenerForShiftKey);
        rltQWERTY2.addView(btnKey);
        nLeftMargin = nRltQWERTY2Width - nStartX - nSpecialKeyWidth - fHorizontalSpace;
        params = getLayout(nLeftMargin - fHorizontalSpace / 2, nTopMargin - fVerticalSpace / 2, nSpecialKeyWidth + fHorizontalSpace, nKeyHeight + fVerticalSpace);
        btnSpecial = new ImageButton(inputViewContext);
        btnSpecial.setPadding(fHorizontalSpace / 2, fVerticalSpace / 2, fHorizontalSpace / 2, fVerticalSpace / 2);
        btnSpecial.setLayoutParams(params);
        btnSpecial.setImageResource(theme.sReturnKeyImageResourceId);
        btnSpecial.setScaleType(ScaleType.FIT_CENTER);
        if (theme.specialKeyHasBackgroundKey) {
            setBackgroundKey(rltQWERTY2, params);
        }
        btnSpecial.setBackground(bgTransparent);
        btnSpecial.setTag("\n");
        btnSpecial.setOnTouchListener(touchListenerForSpecialQWERTYKeys);
        rltQWERTY2.addView(btnSpecial);

    }

    /**
     * Logs at error level under the tag "WI".
     */
    private void output(String s) {
        Log.e("WI", s);
    }

    /**
     * Creates the enlarged label shown above a pressed key and appends it, hidden, to arrPopupKeys
     * and to rltFirstLayer. It is half a touch area wider (a quarter on each side) and 44 dp
     * taller. It is clamped at the screen's left edge and pulled in from the right edge.
     */
    private void registerPopKey(RelativeLayout rltKeyboard, RelativeLayout.LayoutParams params, String sText) {
        int nTopMargin = params.topMargin;
        int nExtraMargin = params.width / 4;
        int nLeftMargin = params.leftMargin - nExtraMargin;
        int nMaxWidth = params.width + nExtraMargin * 2;
        int nWidth = params.width + nExtraMargin * 2;
        int nMaxLeftMagin = params.leftMargin + nWidth;
        final int nextraHeight = dp2px(44);
        int nFinalLeftMargin;
        // Example: a touch area at left 6, top 9, width 97 gives an extra of 24 and a width of
        // 145. The left of 6 - 24 = -18 is clamped to 0, and 6 + 145 stays below 1080.
        if (nTopMargin < 0) {
            nTopMargin = 0;
        }
        if (nLeftMargin < 0) {
            nFinalLeftMargin = 0;
        } else {
            nFinalLeftMargin = nLeftMargin;
        }
        // The right-edge check uses the key's own left margin plus the popup width. When that
        // reaches the screen width, the popup is set flush with the right edge, overriding the
        // left clamp.
        if (nMaxLeftMagin >= getWidthOfScreen()) {
            nFinalLeftMargin = getWidthOfScreen() - nMaxWidth;
        }
        TextView txvPopup = new TextView(inputViewContext);
        txvPopup.setLayoutParams(getLayout(nFinalLeftMargin, nTopMargin, nWidth, params.height + nextraHeight));
        txvPopup.setGravity(Gravity.CENTER);
        // Two trailing newlines push the label into the upper part of the taller popup.
        txvPopup.setText(sText + "\n\n");
        txvPopup.setTextColor(hex2Rgb(theme.sPopupKeyForegroundColorCode));
        Typeface popupKeyFont = Typeface.createFromAsset(inputViewContext.getAssets(), "font/" + theme.sPopupKeyFontName);
        txvPopup.setTypeface(popupKeyFont);
        txvPopup.setTextSize(theme.nPopupKeyFontSize);
        txvPopup.setBackground(getLayerShadowForPopupKey());
        arrPopupKeys.add(txvPopup);
        txvPopup.setVisibility(View.GONE);
        // Added to rltFirstLayer rather than to the key layout, so clearing a key layout with
        // removeAllViews leaves it in place.
        rltFirstLayer.addView(txvPopup);
    }

    /**
     * Clears every key layout, the emoji pager with its page listeners and the page dots before a
     * layer is rebuilt.
     */
    private void removeAllSubviews() {
        rltQWERTY1.removeAllViews();
        rltQWERTY2.removeAllViews();
        rltQWERTY3.removeAllViews();
        viewPagerEmojis.removeAllViews();
        viewPagerEmojis.clearOnPageChangeListeners();
        rltDots.removeAllViews();
    }

    /**
     * Writes the bitmap as a PNG in a folder under Pictures on external storage and returns its
     * path. When writing fails, it shows a toast and returns an empty string. The previous saved
     * image is first removed from MediaStore, and the new path is recorded in preferences before
     * the write.
     */
    private String saveAssetsEmojiToGallery(Bitmap bmp) {
        File imagePath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/Muster");

        if (!imagePath.exists()) {
            boolean result = imagePath.mkdirs();
            if (result) {
                Log.e(TAG, "Succeeded in creation of Directory");
            } else {
                Log.e(TAG, "Failed in creation of Directory");
            }
        } else {
            Log.e(TAG, "Directory already exist.");
        }

        String sFilePath = imagePath.toString() + File.separator;
        // The stored path is the one from the previous call. deleteFileIfExist runs its query
        // later, after this method returns.
        deleteFileIfExist(GlobalScope.preferences.getStringValue(GlobalConstants.sLastSavedFileName, ""));
        String strMyImagePath = sFilePath + getFileName() + ".png";
        GlobalScope.preferences.setStringValue(GlobalConstants.sLastSavedFileName, strMyImagePath);
        File fileCacheItem = new File(strMyImagePath);
        if (fileCacheItem.exists()) {
            fileCacheItem.delete();
        }
        try {
            fileCacheItem.createNewFile();
            FileOutputStream out = new FileOutputStream(strMyImagePath);
            // PNG is lossless, so the quality value 85 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 85, out);
            out.flush();
            out.close();
            // Tell the media scanner about the new file so that it is
            // immediately available to the user.
            MediaScannerConnection.scanFile(inputViewContext, new String[]{fileCacheItem.getPath()}, new String[]{"image/png"}, null);
        } catch (Exception ex) {
            Toast.makeText(inputViewContext, "Oops! Emoji could not be saved." + ex.getMessage(), Toast.LENGTH_SHORT).show();
            return "";
        }
        return strMyImagePath;
    }

    /**
     * Loads an asset into the given ImageView. If the asset cannot be opened, the stack trace is
     * printed and the view keeps its old image.
     */
    private void setAssetsImageDrawable(Context context, ImageView imvRedBackground, String fileName) {
        Drawable imgFile = null;
        try (InputStream in = context.getAssets().open(fileName)) {
            imgFile = Drawable.createFromStream(in, null);

        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        imvRedBackground.setImageDrawable(imgFile);
    }

    /**
     * Turns touch-area params back into the visible key rectangle by undoing the half-gap widening
     * on each side.
     */
    private void setBackgroundKey(RelativeLayout rltQWERTY2, RelativeLayout.LayoutParams orgParam) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = orgParam.leftMargin + fHorizontalSpace / 2;
        params.topMargin = orgParam.topMargin + fVerticalSpace / 2;
        params.width = orgParam.width - fHorizontalSpace;
        params.height = orgParam.height - fVerticalSpace;
        // The background view is prepared but never added to the layout.
        TextView txvBackgroundKey = new TextView(inputViewContext);
        txvBackgroundKey.setLayoutParams(params);
        txvBackgroundKey.setPadding(0, 0, 0, 0);
    }

    /**
     * Marks dot nth as selected, resets every other dot and records nth as the current page.
     */
    private void setIndicator(int nth) {
        nCurrentEmojiPage = nth;
        for (int i = 0; i < arrDotImageButtons.size(); i++) {
            ImageView imvIndicator = (ImageView) arrDotImageButtons.get(i);
            if (i == nCurrentEmojiPage) {
                imvIndicator.setImageResource(R.drawable.dot_selected);
            } else {
                imvIndicator.setImageResource(R.drawable.dot);
            }
        }
    }

    /**
     * Picks paddings and gaps in dp by orientation. Portrait uses 8 top, 4 side, 10 vertical and 6
     * horizontal; landscape uses 6, 3, 7 and 5. The screen's longer side is compared with size
     * thresholds, but every tier assigns these same values.
     */
    private void setKeyLayoutParameters() {
        DisplayMetrics dm = inputViewContext.getResources().getDisplayMetrics();
        int nScreenWidthPx = dm.widthPixels;
        int nScreenHeightPx = dm.heightPixels;
        int nOrientation;
        if (nScreenHeightPx > nScreenWidthPx) {// portrait
            nOrientation = 0;
        } else {
            nOrientation = 1;
        }
        // From here on, the variable holds the longer side in either orientation.
        nScreenHeightPx = nScreenHeightPx > nScreenWidthPx ? nScreenHeightPx : nScreenWidthPx;
        if (nScreenHeightPx >= dp2px(GlobalScope.SIZEOFIPHONE6PLUS)) {
            if (nOrientation == 0) {
                fTopPadding = dp2px(8);
                fLeftPadding = dp2px(4);
                fVerticalSpace = dp2px(10);
                fHorizontalSpace = dp2px(6);
            } else {
                fTopPadding = dp2px(6);
                fLeftPadding = dp2px(3);
                fVerticalSpace = dp2px(7);
                fHorizontalSpace = dp2px(5);
            }
        } else if (nScreenHeightPx >= dp2px(GlobalScope.SIZEOFIPHONE6)) {
            if (nOrientation == 0) {// portrait
                fTopPadding = dp2px(8);
                fLeftPadding = dp2px(4);
                fVerticalSpace = dp2px(10);
                fHorizontalSpace = dp2px(6);
            } else {
                fTopPadding = dp2px(6);
                fLeftPadding = dp2px(3);
                fVerticalSpace = dp2px(7);
                fHorizontalSpace = dp2px(5);
            }
        } else if (nScreenHeightPx >= dp2px(GlobalScope.SIZEOFIPHONE5)) {
            if (nOrientation == 0) {// portrait
                fTopPadding = dp2px(8);
                fLeftPadding = dp2px(4);
                fVerticalSpace = dp2px(10);
                fHorizontalSpace = dp2px(6);
            } else {
                fTopPadding = dp2px(6);
                fLeftPadding = dp2px(3);
                fVerticalSpace = dp2px(7);
                fHorizontalSpace = dp2px(5);
            }
        } else if (nScreenHeightPx >= dp2px(GlobalScope.SIZEOFIPHONE4)) {
            if (nOrientation == 0) {// portrait
                fTopPadding = dp2px(8);
                fLeftPadding = dp2px(4);
                fVerticalSpace = dp2px(10);
                fHorizontalSpace = dp2px(6);
            } else {
                fTopPadding = dp2px(6);
                fLeftPadding = dp2px(3);
                fVerticalSpace = dp2px(7);
                fHorizontalSpace = dp2px(5);
            }
        } else {
            if (nOrientation == 0) {// portrait
                fTopPadding = dp2px(8);
                fLeftPadding = dp2px(4);
                fVerticalSpace = dp2px(10);
                fHorizontalSpace = dp2px(6);
            } else {
                fTopPadding = dp2px(6);
                fLeftPadding = dp2px(3);
                fVerticalSpace = dp2px(7);
                fHorizontalSpace = dp2px(5);
            }
        }
    }

    /**
     * Fills the three key layouts with the theme colour. A theme that uses a background image
     * replaces that colour with the resource also used for the space bar.
     */
    private void setKeyboardBackground() {
        rltQWERTY1.setBackgroundColor(hex2Rgb(theme.sKeyboardBackgroundColorCode));
        rltQWERTY2.setBackgroundColor(hex2Rgb(theme.sKeyboardBackgroundColorCode));
        rltQWERTY3.setBackgroundColor(hex2Rgb(theme.sKeyboardBackgroundColorCode));
        if (theme.isUsingBackgroundImage) {
            rltQWERTY1.setBackgroundResource(theme.sSpaceKeyBackgroundResourceId);
            rltQWERTY2.setBackgroundResource(theme.sSpaceKeyBackgroundResourceId);
            rltQWERTY3.setBackgroundResource(theme.sSpaceKeyBackgroundResourceId);
        }
    }

    /**
     * Builds a key background the same way as getLayerShadowForPopupKey, but from the key colours,
     * border width and shadow width. The shadow colour shows as a strip at the bottom.
     */
    private LayerDrawable setLayerShadow() {
        int nDP1Border = dp2px(theme.nBorderWidth);
        int nDPRound = dp2px(theme.nBorderRadius);
        int nDPShadowWidth = dp2px(theme.nShadowWidth);
        int[] arrColors = new int[]{Color.parseColor(theme.sKeyBackgroundColorCode), Color.parseColor(theme.sKeyBackgroundColorCode)};
        GradientDrawable keyColorInside = new GradientDrawable(Orientation.TOP_BOTTOM, arrColors);
        keyColorInside.setCornerRadius(nDPRound);
        arrColors = new int[]{Color.parseColor(theme.sKeyShadowColorCode), Color.parseColor(theme.sKeyShadowColorCode)};
        GradientDrawable keyColorOutside = new GradientDrawable(Orientation.BL_TR, arrColors);
        keyColorOutside.setCornerRadius(nDPRound + nDPShadowWidth);
        keyColorOutside.setStroke(nDP1Border, Color.parseColor(theme.sKeyShadowColorCode));
        Drawable[] arrLayersKeys = new Drawable[]{keyColorOutside, keyColorInside};
        LayerDrawable layer = new LayerDrawable(arrLayersKeys);
        layer.setLayerInset(0, 0, 0, 0, 0);
        layer.setLayerInset(1, 0, 0, 0, nDPShadowWidth);
        return layer;
    }

    /**
     * Sixteen phrases keyed by letter. z is also a top-row digit key, and
     * longClickListenerForQWERTYNormalKey skips letters that have a digit, so the z phrase is
     * never typed.
     */
    private void setLongPressKeyShotcuts() {
        mapForLongPressShortcuts.put("a", "aloha there");
        mapForLongPressShortcuts.put("b", "be right back");
        mapForLongPressShortcuts.put("c", "come by anytime");
        mapForLongPressShortcuts.put("d", "double d");
        mapForLongPressShortcuts.put("f", "f yeah");
        mapForLongPressShortcuts.put("g", "good night");
        mapForLongPressShortcuts.put("h", "hello there");
        mapForLongPressShortcuts.put("j", "just kidding");
        mapForLongPressShortcuts.put("k", "keep it up");
        mapForLongPressShortcuts.put("l", "love this");
        mapForLongPressShortcuts.put("m", "maybe");
        mapForLongPressShortcuts.put("n", "not bad");
        mapForLongPressShortcuts.put("s", "stupendous");
        mapForLongPressShortcuts.put("v", "very good");
        mapForLongPressShortcuts.put("x", "xiao");
        mapForLongPressShortcuts.put("z", "zhiavgo");
    }

    /**
     * Adds the small digit in the top-right quarter of a first-row key's touch area. Example:
     * params with left 6 and width 97 give left 6 + 72 = 78 and width 24; the height is a quarter
     * of the touch height.
     */
    private void setTopNumberKey(RelativeLayout rltQWERTY1, int i, RelativeLayout.LayoutParams orgParam) {
        TextView txvTopNumberKey = new TextView(inputViewContext);
        txvTopNumberKey.setGravity(Gravity.CENTER);
        txvTopNumberKey.setText("" + i);
        txvTopNumberKey.setTextSize(theme.nFontSize / 2);
        txvTopNumberKey.setTextColor(hex2Rgb(theme.sKeyForegroundColorCode));
        txvTopNumberKey.setLayoutParams(getLayout(orgParam.leftMargin + orgParam.width * 3 / 4, orgParam.topMargin, orgParam.width / 4, orgParam.height / 4));
        txvTopNumberKey.setPadding(0, 0, 0, 0);
        rltQWERTY1.addView(txvTopNumberKey);
    }

    /**
     * Raises two of the three bars in rltBanner1 in order, so the second one ends on top. 0 raises
     * red then yellow, 1 raises blue then yellow, and 2 raises red then blue. i must be 0, 1 or 2.
     */
    private void setZorder(int i) {
        ArrayList arrRltBanners = new ArrayList(Arrays.asList(new RelativeLayout[]{rltBlue, rltRed, rltYellow}));
        ArrayList arrBringRltBanners = new ArrayList();
        arrBringRltBanners.add(new ArrayList(Arrays.asList(new Integer[]{1, 2})));
        arrBringRltBanners.add(new ArrayList(Arrays.asList(new Integer[]{0, 2})));
        arrBringRltBanners.add(new ArrayList(Arrays.asList(new Integer[]{1, 0})));
        for (int j = 0; j < ((ArrayList) arrBringRltBanners.get(i)).size(); j++) {
            rltBanner1.bringChildToFront((RelativeLayout) arrRltBanners.get((Integer) ((ArrayList) arrBringRltBanners.get(i)).get(j)));
        }
    }

    /**
     * Opens the system dialog for choosing an input method. When the service is missing, it only
     * shows a toast.
     */
    private void showInputMethodPicker() {
        InputMethodManager imeManager = (InputMethodManager) inputViewContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imeManager != null) {
            imeManager.showInputMethodPicker();
        } else {
            Toast.makeText(inputViewContext, "No supporting InputMethodPickerView", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * For a top-row letter, waits 500 ms and, if the same press is still held, swaps the enlarged
     * preview for a popup with the letter's digit. Any other key returns at once.
     */
    private void showNumberPopupKey(final RelativeLayout.LayoutParams params, final String sLabel, final int nthQWERTYKey) {
        final String sNumber = (String) mapNumberPopupKeys.get(sLabel.toLowerCase());
        if (sNumber == null) {
            return;
        }
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reference comparison: the label is the String object made for this press. A
                // release sets the field to "", and a new press makes a new object, so a runnable
                // from an earlier press never matches.
                if (sLabel == holdingTopRowKeyLabel) {
                    hidePopKey(nthQWERTYKey);
                    // Any earlier digit popup is removed before the new one is added, so at most
                    // one is shown.
                    rltFirstLayer.removeView(txvNumberPopupKey);
                    txvNumberPopupKey = new TextView(inputViewContext);
                    // Sized and placed with the key's own touch-area params rather than the
                    // enlarged popup size.
                    txvNumberPopupKey.setLayoutParams(params);
                    txvNumberPopupKey.setText(sNumber);
                    txvNumberPopupKey.setTextColor(hex2Rgb(theme.sPopupKeyForegroundColorCode));
                    Typeface popupKeyFont = Typeface.createFromAsset(inputViewContext.getAssets(), "font/" + theme.sPopupKeyFontName);
                    txvNumberPopupKey.setTypeface(popupKeyFont);
                    txvNumberPopupKey.setTextSize(theme.nPopupKeyFontSize);
                    txvNumberPopupKey.setGravity(Gravity.CENTER);
                    txvNumberPopupKey.setBackground(getLayerShadowForPopupKey());
                    rltFirstLayer.addView(txvNumberPopupKey);
                }
            }
        }, 500);
    }

    private void showPopKey(int nthTag) {
        ((TextView) arrPopupKeys.get(nthTag)).setVisibility(View.VISIBLE);
    }

    /**
     * Builds the symbol layout in rltQWERTY3 with the same geometry as numberKeyboard. The
     * difference is two ten-key rows and a 123 key in place of #+= beside the third row.
     */
    private void symbolKeyboard() {
        rltQWERTY3.removeAllViews();
        rltQWERTY3.getLayoutParams().width = getWidthOfScreen();
        String[] arrFirstRowKeys = new String[]{"~", "`", "|", "•", "√", "π", "÷", "×", "¶", "∆"};
        String[] arrSecondRowKeys = new String[]{"£", "¢", "€", "^", "¥", "^", "°", "=", "{", "}"};
        String[] arrThirdRowKeys = new String[]{"\\", "©", "®", "™", "℅", "[", "]"};
        int nRltQWERTY3Height = rltQWERTY3.getLayoutParams().height;
        int nRltQWERTY3Width = rltQWERTY3.getLayoutParams().width;
        int nKeyHeight = (nRltQWERTY3Height - fTopPadding - fLeftPadding - 3 * fVerticalSpace) / 4;
        int nKeyWidth = (nRltQWERTY3Width - fLeftPadding * 2 - (arrFirstRowKeys.length - 1) * fHorizontalSpace) / arrFirstRowKeys.length;
        RelativeLayout.LayoutParams params = null;
        Button btnKey = null;
        int nStartX = (nRltQWERTY3Width - fHorizontalSpace * (arrFirstRowKeys.length - 1) - nKeyWidth * arrFirstRowKeys.length) / 2;
        int nFirstRowStartX = nStartX;
        int nColor = hex2Rgb(theme.sKeyForegroundColorCode);
        float fFontSize = theme.nFontSize;
        int nLeftMargin = 0;
        int nTopMargin = 0;
        GradientDrawable bgTransparent = new GradientDrawable();
        bgTransparent.setColor(GlobalScope.colorTransparent);
        for (int i = 0; i < arrFirstRowKeys.length; i++) {
            String sKey = arrFirstRowKeys[i];
            nLeftMargin = nStartX + i * (fHorizontalSpace + nKeyWidth);
            nTopMargin = fTopPadding;
            params = getLayout(nLeftMargin - fHorizontalSpace / 2, nTopMargin - fVerticalSpace / 2, fHorizontalSpace + nKeyWidth, nKeyHeight + fVerticalSpace);
            btnKey = new Button(inputViewContext);
            btnKey.setLayoutParams(params);
            btnKey.setTransformationMethod(null);
            btnKey.setPadding(0, 0, 0, 0);
            btnKey.setTextColor(nColor);
            btnKey.setTextSize(fFontSize);
            btnKey.setText(sKey);
            btnKey.setTypeface(keyFont);
            setBackgroundKey(rltQWERTY3, params);
            registerPopKey(rltQWERTY3, params, sKey);
            btnKey.setBackground(bgTransparent);
            btnKey.setTag("" + nthKeyTag);
            nthKeyTag++;
            btnKey.setOnTouchListener(touchListenerForQWERTYKeys);
            rltQWERTY3.addView(btnKey);
        }
        nStartX = (nRltQWERTY3Width - fHorizontalSpace * (arrSecondRowKeys.length - 1) - nKeyWidth * arrSecondRowKeys.length) / 2;
        for (int i = 0; i < arrSecondRowKeys.length; i++) {
            String sKey = arrSecondRowKeys[i];
            nLeftMargin = nStartX + i * (fHorizontalSpace + nKeyWidth);
            nTopMargin = fTopPadding + nKeyHeight + fVerticalSpace;
            params = getLayout(nLeftMargin - fHorizontalSpace / 2, nTopMargin - fVerticalSpace / 2, fHorizontalSpace + nKeyWidth, nKeyHeight + fVerticalSpace);
            btnKey = new Button(inputViewContext);
            btnKey.setLayoutParams(params);
            btnKey.setTransformationMethod(null);
            btnKey.setPadding(0, 0, 0, 0);
            btnKey.setTextColor(nColor);
            btnKey.setTextSize(fFontSize);
            btnKey.setText(sKey);
            btnKey.setTypeface(keyFont);
            setBackgroundKey(rltQWERTY3, params);
            registerPopKey(rltQWERTY3, params, sKey);
            btnKey.setBackground(bgTransparent);
            btnKey.setTag("" + nthKeyTag);
            nthKeyTag++;
            btnKey.setOnTouchListener(touchListenerForQWERTYKeys);
            rltQWERTY3.addView(btnKey);
        }
        nStartX = (nRltQWERTY3Width - fHorizontalSpace * (arrThirdRowKeys.length - 1) - nKeyWidth * arrThirdRowKeys.length) / 2;
        for (int i = 0; i < arrThirdRowKeys.length; i++) {
            String sKey = arrThirdRowKeys[i];
            nLeftMargin = nStartX + i * (fHorizontalSpace + nKeyWidth);
            nTopMargin = fTopPadding + nKeyHeight * 2 + fVerticalSpace * 2;
            params = getLayout(nLeftMargin - fHorizontalSpace / 2, nTopMargin - fVerticalSpace / 2, fHorizontalSpace + nKeyWidth, nKeyHeight + fVerticalSpace);
            btnKey = new Button(inputViewContext);
            btnKey.setLayoutParams(params);
            btnKey.setTransformationMethod(null);
            btnKey.setPadding(0, 0, 0, 0);
            btnKey.setTextColor(nColor);
            btnKey.setTextSize(fFontSize);
            btnKey.setText(sKey);
            btnKey.setTypeface(keyFont);
            setBackgroundKey(rltQWERTY3, params);
            registerPopKey(rltQWERTY3, params, sKey);
            btnKey.setBackground(bgTransparent);
            btnKey.setTag("" + nthKeyTag);
            nthKeyTag++;
            btnKey.setOnTouchListener(touchListenerForQWERTYKeys);
            rltQWERTY3.addView(btnKey);
        }
        int nSpecialKeyWidth = nStartX - nFirstRowStartX - fHorizontalSpace;
        params = getLayout(nFirstRowStartX - fHorizontalSpace / 2, nTopMargin - fVerticalSpace / 2, fHorizontalSpace + nSpecialKeyWidth, nKeyHeight + fVerticalSpace);
        btnKey = new Button(inputViewContext);
        btnKey.setLayoutParams(params);
        btnKey.setTransformationMethod(null);
        btnKey.setPadding(0, 0, 0, 0);
        btnKey.setTextSize(fFontSize - 5);
        btnKey.setTextColor(hex2Rgb(theme.s123KeyForegroundColorCode));
        btnKey.setText("123");
        btnKey.setTypeface(keyFont);
        if (theme.specialKeyHasBackgroundKey) {
            setBackgroundKey(rltQWERTY3, params);
        }
        btnKey.setBackground(bgTransparent);
        btnKey.setTag("123");
        btnKey.setOnClickListener(clickListenerForShiftKey);
        rltQWERTY3.addView(btnKey);

        nLeftMargin = nRltQWERTY3Width - nStartX + fHorizontalSpace;
        params = getLayout(nLeftMargin - fHorizontalSpace / 2, nTopMargin - fVerticalSpace / 2, fHorizontalSpace + nSpecialKeyWidth, nKeyHeight + fVerticalSpace);
        btnBackspaceKey = new ImageButton(inputViewContext);
        btnBackspaceKey.setPadding(fHorizontalSpace / 2, fVerticalSpace / 2, fHorizontalSpace / 2, fVerticalSpace / 2);
        btnBackspaceKey.setLayoutParams(params);
        btnBackspaceKey.setImageResource(theme.sDeleteKeyImageResourceId);
        btnBackspaceKey.setScaleType(ScaleType.FIT_CENTER);
        if (theme.specialKeyHasBackgroundKey) {
            setBackgroundKey(rltQWERTY3, params);
        }
        btnBackspaceKey.setBackground(bgTransparent);
        btnBackspaceKey.setTag("backspace");
        btnBackspaceKey.setOnTouchListener(touchListenerForBackspaceKey);
        btnBackspaceKey.setOnLongClickListener(longClickListenerForBackspaceKey);
        rltQWERTY3.addView(btnBackspaceKey);
        nTopMargin = fTopPadding + nKeyHeight * 3 + fVerticalSpace * 3;

        nStartX = nFirstRowStartX;
        nLeftMargin = nStartX;
        params = getLayout(nLeftMargin - fHorizontalSpace / 2, nTopMargin - fVerticalSpace / 2, fHorizontalSpace + nSpecialKeyWidth, nKeyHeight + fVerticalSpace);
        btnKey = new Button(inputViewContext);
        btnKey.setLayoutParams(params);
        btnKey.setTransformationMethod(null);
        btnKey.setPadding(0, 0, 0, 0);
        btnKey.setTextSize(fFontSize - 5);
        btnKey.setTextColor(hex2Rgb(theme.s123KeyForegroundColorCode));
        btnKey.setText("ABC");
        btnKey.setTypeface(keyFont);
        if (theme.specialKeyHasBackgroundKey) {
            setBackgroundKey(rltQWERTY3, params);
        }
        btnKey.setBackground(bgTransparent);
        btnKey.setTag("ABC");
        btnKey.setOnClickListener(clickListenerForShiftKey);
        rltQWERTY3.addView(btnKey);
        nLeftMargin = nStartX + nSpecialKeyWidth + fHorizontalSpace;
        params = getLayout(nLeftMargin - fHorizontalSpace / 2, nTopMargin - fVerticalSpace / 2, fHorizontalSpace + nSpecialKeyWidth, nKeyHeight + fVerticalSpace);
        ImageButton btnSpecial = new ImageButton(inputViewContext);
        btnSpecial.setPadding(fHorizontalSpace / 2, fVerticalSpace / 2, fHorizontalSpace / 2, fVerticalSpace / 2);
        btnSpecial.setLayoutParams(params);
        btnSpecial.setImageResource(theme.sEmojiKeyImageResourceId);
        btnSpecial.setScaleType(ScaleType.FIT_CENTER);
        if (theme.specialKeyHasBackgroundKey) {
            setBackgroundKey(rltQWERTY3, params);
        }
        btnSpecial.setBackground(bgTransparent);
        btnSpecial.setTag("emojis");
        btnSpecial.setOnClickListener(clickListenerForShiftKey);
        rltQWERTY3.addView(btnSpecial);
        nLeftMargin = nStartX + nSpecialKeyWidth * 2 + fHorizontalSpace * 2;
        params = getLayout(nLeftMargin - fHorizontalSpace / 2, nTopMargin - fVerticalSpace / 2, nRltQWERTY3Width - nStartX * 2 - nSpecialKeyWidth * 3 - nKeyWidth * 1 - fHorizontalSpace * 4 + fHorizontalSpace, nKeyHeight + fVerticalSpace);
        btnSpecial = new ImageButton(inputViewContext);
        btnSpecial.setPadding(fHorizontalSpace / 2, fVerticalSpace / 2, fHorizontalSpace / 2, fVerticalSpace / 2);
        btnSpecial.setLayoutParams(params);
        if (theme.sSpaceKeyBackgroundResourceId != -1) {
            btnSpecial.setImageResource(theme.sSpaceKeyBackgroundResourceId);
        }
        btnSpecial.setScaleType(ScaleType.FIT_XY);

        setBackgroundKey(rltQWERTY3, params);
        btnSpecial.setBackground(bgTransparent);
        btnSpecial.setTag(" ");
        btnSpecial.setOnTouchListener(touchListenerForSpaceKey);
        rltQWERTY3.addView(btnSpecial);
        nLeftMargin = nRltQWERTY3Width - nStartX - nSpecialKeyWidth - nKeyWidth - fHorizontalSpace;
        params = getLayout(nLeftMargin - fHorizontalSpace / 2, nTopMargin - fVerticalSpace / 2, nKeyWidth + fHorizontalSpace, nKeyHeight + fVerticalSpace);
        btnKey = new Button(inputViewContext);
        btnKey.setLayoutParams(params);
        btnKey.setTransformationMethod(null);
        btnKey.setPadding(0, 0, 0, 0);
        btnKey.setTextSize(fFontSize);
        btnKey.setTextColor(hex2Rgb(theme.s123KeyForegroundColorCode));
        btnKey.setText(".,");
        btnKey.setTypeface(keyFont);
        if (theme.specialKeyHasBackgroundKey) {
            setBackgroundKey(rltQWERTY3, params);
        }
        btnKey.setBackground(bgTransparent);
        btnKey.setTag(".,");
        btnKey.setOnClickListener(clickListenerForShiftKey);
        rltQWERTY3.addView(btnKey);
        nLeftMargin = nRltQWERTY3Width - nStartX - nSpecialKeyWidth - fHorizontalSpace;
        params = getLayout(nLeftMargin - fHorizontalSpace / 2, nTopMargin - fVerticalSpace / 2, nSpecialKeyWidth + fHorizontalSpace, nKeyHeight + fVerticalSpace);
        btnSpecial = new ImageButton(inputViewContext);
        btnSpecial.setPadding(fHorizontalSpace / 2, fVerticalSpace / 2, fHorizontalSpace / 2, fVerticalSpace / 2);
        btnSpecial.setLayoutParams(params);
        btnSpecial.setImageResource(theme.sReturnKeyImageResourceId);
        btnSpecial.setScaleType(ScaleType.FIT_CENTER);
        if (theme.specialKeyHasBackgroundKey) {
            setBackgroundKey(rltQWERTY3, params);
        }
        btnSpecial.setBackground(bgTransparent);
        btnSpecial.setTag("\n");
        btnSpecial.setOnTouchListener(touchListenerForSpecialQWERTYKeys);
        rltQWERTY3.addView(btnSpecial);

    }

    /**
     * Treats a non-empty usage stats list since time 0 as proof that usage access is granted;
     * without that access the list comes back empty.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean doIHavePermission() {
        final UsageStatsManager usm = (UsageStatsManager) inputViewContext.getSystemService(Context.USAGE_STATS_SERVICE);
        long time = System.currentTimeMillis();
        List<UsageStats> appList = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, 0, time);
        return !appList.isEmpty();
    }


    /**
     * Checks WRITE_EXTERNAL_STORAGE at run time from Marshmallow on. Earlier versions grant it at
     * install, so they return true.
     */
    public boolean isStoragePermissionGranted() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (inputViewContext.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }
    /**
     * Shows a toast pointing the user to the container app. It makes no system permission request.
     */
    public void requestPermissionForWriteStorage(){
        Toast.makeText(inputViewContext,
                "You need to allow permission first. Please go to container app to allow it",
                Toast.LENGTH_SHORT).show();


    }

    /**
     * Shares a tapped emoji image into the app in the foreground. It first requires usage access,
     * opening its settings screen when missing, and then storage permission. It then renders the
     * "rcategory" version of the asset through imvPreview into a bitmap, saves it, wraps the file
     * in a FileProvider URI, and sends it only when the foreground package accepts ACTION_SEND for
     * image/png.
     */
    private void tappedEmoji(String sImageName) {
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
             if(!doIHavePermission()){
                Toast.makeText(inputViewContext,
                        "Please enable usage access to use chat head!", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                // A new task is needed to start an activity from a context that is not an
                // activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                 inputViewContext.startActivity(intent);
                return;
            }
        }
        if (!isStoragePermissionGranted()){
            requestPermissionForWriteStorage();
            return;
        }


        // Example: "emojis/category2 (4).png" becomes "emojis/rcategory2 (4).png".
        sImageName = sImageName.replace("emojis/category", "emojis/rcategory");
        // Read before the render and save, so the share targets the app that was in the foreground
        // at the tap.
        String sRootActivity = getTopActivity();
        output(sRootActivity);
        setAssetsImageDrawable(inputViewContext, imvPreview, sImageName);
        imvPreview.setVisibility(View.VISIBLE);
        imvPreview.setDrawingCacheEnabled(true);
        // imvPreview is visible only for this render and is hidden again right after.
        Bitmap b = loadBitmapFromView(imvPreview);
        imvPreview.setDrawingCacheEnabled(false);
        imvPreview.setVisibility(View.GONE);
        String sSavedPath = saveAssetsEmojiToGallery(b);
        // An empty path means the save failed and said so in a toast; there is nothing to share.
        if (sSavedPath.isEmpty()) {
            return;
        }
        File imagePath = new File(sSavedPath);
        // The authority must match a FileProvider declared for the app, or getUriForFile throws
        // IllegalArgumentException.
        Uri contentUri = FileProvider.getUriForFile(getContext(), "com.dalretra.seniorenzocken.provider", imagePath);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/png");
        share.putExtra(Intent.EXTRA_STREAM, contentUri);
        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        final PackageManager packageManager = inputViewContext.getPackageManager();
        List<ResolveInfo> resInfos = packageManager.queryIntentActivities(share, 0);
        Boolean bFound = false;
        for (ResolveInfo resInfo : resInfos) {
             // Only a match on package name counts; choosing the activity is left to the chooser.
             if(sRootActivity.equals(resInfo.activityInfo.packageName)){
                 bFound = true;
                break;
             }
        }
        if(bFound){
            // setPackage limits the chooser to activities of that one app.
            share.setPackage(sRootActivity);
            Intent shareIntent = Intent.createChooser(share, "Share");
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // This flag grants the receiving app read access to the content URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            inputViewContext.startActivity(shareIntent);
            // The tracked name uses the content URI's path, not the file path.
            trackEmojiShareEvent(contentUri.getPath());
        } else {
            Toast.makeText(inputViewContext, "Cannot send image to this application! Application does not support image streaming.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends one share event through the MixpanelAPI library. It identifies the user by the id kept
     * under "mixpanelPersona" in SessionStore, adds 1 to the "Emoji shared" counter, and tracks an
     * event named after the shared path.
     */
    private void trackEmojiShareEvent(String sSharedImagePath) {
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(getContext(), getContext().getString(R.string.mixpanel_token_for_keyboard));
        mixpanel.identify(SessionStore.restoreString(getContext(), "mixpanelPersona"));
        mixpanel.getPeople().increment("Emoji shared", 1);
        mixpanel.track("Shared keyboard " + sSharedImagePath);
    }

    /**
     * One 25 ms buzz per typed key. vib is set in onFinishInflate, so this must not run before
     * that.
     */
    private void vibrateDevice() {
        vib.vibrate(25);
    }

    /**
     * Saves the bitmap as a full-quality JPEG with a random name in the app's files directory and
     * returns a FileProvider URI for it. If any step throws, it logs the error and returns null.
     */
    public Uri bitmapToUriConverter(Bitmap mBitmap) {
        Uri uri = null;
        try {
            File file = new File(inputViewContext.getFilesDir(), "Image" +
                    new Random().nextInt() + ".jpeg");
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inSampleSize = calculateInSampleSize(bmOptions, 100, 100);
            bmOptions.inJustDecodeBounds = false;
            Bitmap bm = Bitmap.createScaledBitmap(mBitmap, mBitmap.getWidth(), mBitmap.getHeight(), true);
            FileOutputStream fOut = inputViewContext.openFileOutput(file.getName(), Context.MODE_WORLD_READABLE);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();
            uri =
                    FileProvider.getUriForFile(
                            getContext(),
                            "com.dalretra.seniorenzocken.provider",
                            file);

        } catch (Exception e) {
            Log.e("Your Error Message", e.getMessage());
        }

        return uri;
    }

    /**
     * Converts dp to pixels with the display density, truncating the result: 8 dp is 24 px at
     * density 3 and 21 px at 2.625.
     */
    public int dp2px(int dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                getResources().getDisplayMetrics()
        );
    }

    /**
     * Uppercases only the first character: "be right back" becomes "Be right back" and "m" becomes
     * "M". Null gives an empty string.
     */
    public String getCapitalizedString(String str) {
        if (str == null) {
            return "";
        }
        if (str.length() > 1) {
            return str.substring(0, 1).toUpperCase() + str.substring(1);
        }
        return str.toUpperCase();
    }

    public int getHeightOfScreen() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Returns params that place a child at an absolute left and top margin with a fixed pixel
     * size; the width and height given to the constructor are overwritten. Margins may be
     * negative, since key touch areas start half a gap before their key.
     */
    public RelativeLayout.LayoutParams getLayout(int nLeftMor, int nTopMor, int nWidth, int nHeight) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.setMargins(nLeftMor, nTopMor, 0, 0);
        params.width = nWidth;
        params.height = nHeight;
        return params;
    }

    public int getWidthOfScreen() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Parses a colour code with or without a leading #, so "169be5" and "#169be5" give the same
     * int. Color.parseColor throws IllegalArgumentException for text it cannot parse.
     */
    public int hex2Rgb(String sRGB) {
        int nColor;
        if (sRGB.substring(0, 1).equals("#")) {
            nColor = Color.parseColor(sRGB);
        } else {
            nColor = Color.parseColor("#" + sRGB);
        }
        return nColor;
    }

    /**
     * Sets the three bars' starting margins from the screen width and sizes the banner texts.
     * Corner lengths are 72/750 and 36/750 of the width, which is 103 and 51 px at 1080 px. Yellow
     * and red start at 1029 and 977, so only their corner length is on screen, while blue covers
     * the width from -51. The texts get 70% of the width plus two yellow corners: 827 px.
     */
    public void initBannerBars() {
        int nBarCommonLength = getWidthOfScreen();
        int nBanner1Height = rltBanner1.getLayoutParams().height;
        this.nBarCommonLength = nBarCommonLength;
        nRedBarCornerLength = nBarCommonLength * 72 / 750;
        nYellowBarCornerLength = nBarCommonLength * 36 / 750;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rltYellow.getLayoutParams();
        params.leftMargin = nBarCommonLength - nYellowBarCornerLength;
        params.rightMargin = -nBarCommonLength - nYellowBarCornerLength;
        params = (RelativeLayout.LayoutParams) rltRed.getLayoutParams();
        params.leftMargin = nBarCommonLength - nRedBarCornerLength;
        params.rightMargin = -nBarCommonLength - nRedBarCornerLength;
        params = (RelativeLayout.LayoutParams) rltBlue.getLayoutParams();
        params.leftMargin = -nYellowBarCornerLength;
        params.rightMargin = -nYellowBarCornerLength;
        double fTextWidthPercentage = 0.7;
        int nTextWidth = (int) ((double) (nBarCommonLength + nYellowBarCornerLength * 2) * fTextWidthPercentage);
        params = (RelativeLayout.LayoutParams) txvOffice.getLayoutParams();
        params.width = nTextWidth;
        params = (RelativeLayout.LayoutParams) txvStudent.getLayoutParams();
        params.width = nTextWidth;
        params = (RelativeLayout.LayoutParams) txvIdiom.getLayoutParams();
        params.width = nTextWidth;

        setZorder(0);
    }

    /**
     * True when the upper and lower case differ: "ä" and "A" count as letters, "1" and "#" do not.
     */
    public boolean isAlphabeticCharacter(String sCharacter) {
        return !sCharacter.toLowerCase().equals(sCharacter.toUpperCase());
    }

    /**
     * True when the text equals itself with the first character uppercased: "B" is capitalized and
     * "b" is not. An empty string also counts as capitalized.
     */
    public boolean isWordCapitalized(final String str) {
        if (str.length() >= 0) {
            String sCapitalizedWord = getCapitalizedString(str);
            if (str.equals(sCapitalizedWord))
                return true;
        }
        return false;
    }

    /**
     * Shows the letter layout without rebuilding it.
     */
    public void loadAlphaBeticKeyboard() {
        nQWERTY = 0;
        showKeyboard();
    }

    /**
     * Animates the bars into the blue state over nTimeSpanmr ms. Red and yellow slide to their
     * parked spots at the right edge, and blue slides to cover the width from minus one yellow
     * corner. All three animators start together, and when blue's animator ends, setZorder(0)
     * restacks the bars.
     */
    public void loadBlueBar(int nTimeSpanmr) {
        ValueAnimator valAnimator = null;
        final RelativeLayout.LayoutParams redParam = (RelativeLayout.LayoutParams) rltRed.getLayoutParams();
        valAnimator = ValueAnimator.ofInt(redParam.leftMargin, nBarCommonLength - nRedBarCornerLength);
        valAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator val) {
                int setval = (Integer) val.getAnimatedValue();
                redParam.leftMargin = setval;
                // On every frame the width is reset to the common length plus a corner on each
                // side.
                redParam.width = nBarCommonLength + nRedBarCornerLength * 2;
                rltRed.requestLayout();
            }
        });
        valAnimator.setDuration(nTimeSpanmr);
        valAnimator.start();

        final RelativeLayout.LayoutParams yellowParam = (RelativeLayout.LayoutParams) rltYellow.getLayoutParams();
        valAnimator = ValueAnimator.ofInt(yellowParam.leftMargin, nBarCommonLength - nYellowBarCornerLength);
        valAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator val) {
                int setval = (Integer) val.getAnimatedValue();
                yellowParam.leftMargin = setval;
                yellowParam.width = nBarCommonLength + nYellowBarCornerLength * 2;
            }
        });
        valAnimator.setDuration(nTimeSpanmr);
        valAnimator.start();

        final RelativeLayout.LayoutParams blueParam = (RelativeLayout.LayoutParams) rltBlue.getLayoutParams();
        valAnimator = ValueAnimator.ofInt(blueParam.leftMargin, -nYellowBarCornerLength);
        valAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator val) {
                int setval = (Integer) val.getAnimatedValue();
                blueParam.leftMargin = setval;
                blueParam.width = nBarCommonLength + nYellowBarCornerLength * 2;
                rltBlue.requestLayout();
            }
        });
        valAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                output("blue bar animation is done");
                setZorder(0);
            }
        });
        valAnimator.setDuration(nTimeSpanmr);
        valAnimator.start();
    }

    /**
     * Rebuilds whichever layer is showing: the key layouts when rltFirstLayer is visible,
     * otherwise the emoji layer.
     */
    public void loadKeyboard() {
        if (rltFirstLayer.getVisibility() == VISIBLE) {
            loadQWERTYKeyboards();
        } else {
            loadEmojiKeyboards();
        }
    }

    /**
     * Shows the number layout without rebuilding it.
     */
    public void loadNumberKeyboard() {
        nQWERTY = 1;
        showKeyboard();
    }

    /**
     * Shows the key layer and rebuilds all three key layouts, in a fixed order. The spacings must
     * be set before the builders read them, and nthKeyTag restarts at 0 for the new keys.
     * showKeyboard runs last, once btnShift exists, to choose the visible layout and the letter
     * case.
     */
    public void loadQWERTYKeyboards() {
        rltFirstLayer.setVisibility(VISIBLE);
        rltSecondLayer.setVisibility(GONE);
        removeAllSubviews();
        nthKeyTag = 0;
        setKeyLayoutParameters();
        alphabeticKeyboard();
        numberKeyboard();
        symbolKeyboard();
        setKeyboardBackground();
        initBannerBars();
        showKeyboard();
    }

    /**
     * Red slides in to cover the width from minus its corner, yellow parks at the right edge, and
     * blue slides off to the left by a full width. When blue's animator ends, setZorder(1)
     * restacks the bars.
     */
    public void loadRedBar(int nTimeSpan) {
        ValueAnimator valAnimator = null;
        final RelativeLayout.LayoutParams redParam = (RelativeLayout.LayoutParams) rltRed.getLayoutParams();
        valAnimator = ValueAnimator.ofInt(redParam.leftMargin, -nRedBarCornerLength);
        valAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator val) {
                int setval = (Integer) val.getAnimatedValue();
                redParam.leftMargin = setval;
                redParam.width = nBarCommonLength + nRedBarCornerLength * 2;
                rltRed.requestLayout();
            }
        });
        valAnimator.setDuration(nTimeSpan);
        valAnimator.start();

        final RelativeLayout.LayoutParams yellowParam = (RelativeLayout.LayoutParams) rltYellow.getLayoutParams();
        valAnimator = ValueAnimator.ofInt(yellowParam.leftMargin, nBarCommonLength - nYellowBarCornerLength);
        valAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator val) {
                int setval = (Integer) val.getAnimatedValue();
                yellowParam.leftMargin = setval;
                yellowParam.width = nBarCommonLength + nYellowBarCornerLength * 2;
                rltYellow.requestLayout();
            }
        });
        valAnimator.setDuration(nTimeSpan);
        valAnimator.start();

        final RelativeLayout.LayoutParams blueParam = (RelativeLayout.LayoutParams) rltBlue.getLayoutParams();
        valAnimator = ValueAnimator.ofInt(blueParam.leftMargin, -nYellowBarCornerLength - nBarCommonLength);
        valAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator val) {
                int setval = (Integer) val.getAnimatedValue();
                blueParam.leftMargin = setval;
                blueParam.width = nBarCommonLength + nYellowBarCornerLength * 2;
                rltBlue.requestLayout();
            }
        });
        valAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                output("red bar animation is done");
                setZorder(1);
            }
        });
        valAnimator.setDuration(nTimeSpan);
        valAnimator.start();
    }

    /**
     * Shows the symbol layout without rebuilding it.
     */
    public void loadSignKeyboard() {
        nQWERTY = 2;
        showKeyboard();
    }

    /**
     * Yellow slides in, while red and blue slide off to the left by a full width. When blue's
     * animator ends, setZorder(2) restacks the bars.
     */
    public void loadYellowBar(int nTimeSpan) {

        ValueAnimator valAnimator = null;
        final RelativeLayout.LayoutParams redParam = (RelativeLayout.LayoutParams) rltRed.getLayoutParams();
        valAnimator = ValueAnimator.ofInt(redParam.leftMargin, -nRedBarCornerLength - nBarCommonLength);
        valAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator val) {
                int setval = (Integer) val.getAnimatedValue();
                redParam.leftMargin = setval;
                redParam.width = nBarCommonLength + nRedBarCornerLength * 2;
                rltRed.requestLayout();
            }
        });
        valAnimator.setDuration(nTimeSpan);
        valAnimator.start();

        final RelativeLayout.LayoutParams yellowParam = (RelativeLayout.LayoutParams) rltYellow.getLayoutParams();
        valAnimator = ValueAnimator.ofInt(yellowParam.leftMargin, -nYellowBarCornerLength);
        valAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator val) {
                int setval = (Integer) val.getAnimatedValue();
                yellowParam.leftMargin = setval;
                yellowParam.width = nBarCommonLength + nYellowBarCornerLength * 2;
                rltYellow.requestLayout();
            }
        });
        valAnimator.setDuration(nTimeSpan);
        valAnimator.start();

        final RelativeLayout.LayoutParams blueParam = (RelativeLayout.LayoutParams) rltBlue.getLayoutParams();
        valAnimator = ValueAnimator.ofInt(blueParam.leftMargin, -nYellowBarCornerLength - nBarCommonLength);
        valAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator val) {
                int setval = (Integer) val.getAnimatedValue();
                blueParam.leftMargin = setval;
                blueParam.width = nBarCommonLength + nYellowBarCornerLength * 2;
                rltBlue.requestLayout();
            }
        });
        valAnimator.setDuration(nTimeSpan);
        valAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                output("yellow bar animation is done");
                setZorder(2);
            }
        });
        valAnimator.start();
    }

    /**
     * Runs once the XML children exist, and the order is required. The vibrator and shortcut map
     * come first, then state and empty lists, then the view lookups, then theme and fonts. Only
     * then comes the first keyboard build, which needs all of them.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        vib = (Vibrator) inputViewContext.getSystemService(Context.VIBRATOR_SERVICE);
        setLongPressKeyShotcuts();
        initialAppVariables();
        arrangeUIComponents();
        initialKeyboarView();
        loadKeyboard();
    }

    /**
     * Clears the images of direct children whose class is exactly ImageView, compared by name so
     * that subclasses such as ImageButton are skipped. It then removes every child.
     */
    void removeImageViewsFromView(RelativeLayout rltOuter) {
        for (int i = 0; i < rltOuter.getChildCount(); i++) {
            if (rltOuter.getChildAt(i).getClass().getName().equalsIgnoreCase("android.widget.ImageView")) {
                ((ImageView) rltOuter.getChildAt(i)).setImageBitmap(null);
                ((ImageView) rltOuter.getChildAt(i)).setImageDrawable(null);
            }
        }
        rltOuter.removeAllViews();

    }

    /**
     * Receives deletions. Backspace, the space double tap and mHandler all call it with false.
     */
    public void setOnBackspacePressedListener(OnBackspacePressedListener onBackspacePressedListener) {
        mOnBackspacePressedListener = onBackspacePressedListener;
    }

    /**
     * Receives every typed string, from single characters to whole phrases and the ". " of a space
     * double tap.
     */
    public void setOnCharacterEnteredListener(OnCharacterEnteredListener onCharacterEnteredListener) {
        mOnCharacterEnteredListener = onCharacterEnteredListener;
    }

    /**
     * Shows one of the three key layouts according to nQWERTY and does nothing while the emoji
     * layer is up. For letters it also sets the shift icon and tag from nShiftStatus, and sets the
     * case of every plain Button and popup: lowercase for 1, uppercase for 0 and 2.
     */
    public void showKeyboard() {
        if (rltFirstLayer.getVisibility() == View.GONE) {
            return;
        }
        rltQWERTY1.setVisibility(View.GONE);
        rltQWERTY2.setVisibility(View.GONE);
        rltQWERTY3.setVisibility(View.GONE);
        if (nQWERTY == 0) {
            btnShift.setImageResource((int) theme.arrShiftKeyBackgrounds.get(nShiftStatus));
            btnShift.setTag("shift." + nShiftStatus);
            for (int i = 0; i < rltQWERTY1.getChildCount(); i++) {
                // The exact class-name match picks plain Buttons and skips ImageButtons. The 123
                // and ".," buttons match too, but they have no case to change.
                if (rltQWERTY1.getChildAt(i).getClass().getName().equals("android.widget.Button")) {
                    final Button btnKey = (Button) rltQWERTY1.getChildAt(i);
                    final String text = btnKey.getText().toString();
                    btnKey.setText(nShiftStatus == 1 ? text.toLowerCase() : text.toUpperCase());
                }
            }
            // Every popup is recased, including those of the number and symbol layouts, whose
            // labels have no case to change.
            for (int i = 0; i < arrPopupKeys.size(); i++) {
                final String text = ((TextView) arrPopupKeys.get(i)).getText().toString();
                ((TextView) arrPopupKeys.get(i)).setText(nShiftStatus == 1 ? text.toLowerCase() : text.toUpperCase());
            }
            rltQWERTY1.setVisibility(View.VISIBLE);
        } else if (nQWERTY == 1) {
            rltQWERTY2.setVisibility(View.VISIBLE);
        } else {
            rltQWERTY3.setVisibility(View.VISIBLE);
        }
    }

}
