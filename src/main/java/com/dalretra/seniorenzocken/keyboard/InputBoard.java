/*
 * Runs an input method that commits keys to the focused editor, tracks the text it commits in
 * sBannerString and, after each word-ending separator, looks the last one to four words up in
 * three phrase dictionaries. A match fills up to three colored bars above the keys; swipes move
 * between them, and a tap in the middle swaps the typed phrase for the chosen translation. Each
 * key passes through handleTypedText and insertText, which commit the text and then call
 * showBannerTexts, the hub for prediction labels, auto-correction and phrase lookup. Dictionaries,
 * themes and colors sit in shared GlobalScope fields filled by the setup in onCreateInputView.
 */
package com.dalretra.seniorenzocken.keyboard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.inputmethodservice.InputMethodService;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputConnection;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SpellCheckerSession;
import android.view.textservice.SuggestionsInfo;
import android.view.textservice.TextInfo;
import android.view.textservice.TextServicesManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.dalretra.seniorenzocken.R;
import com.dalretra.seniorenzocken.minigame.emojis.SessionStore;
import com.dalretra.seniorenzocken.model.GlobalConstants;
import com.dalretra.seniorenzocken.model.GlobalScope;
import com.dalretra.seniorenzocken.model.KeyboardTheme;
import com.dalretra.seniorenzocken.model.ReadTxt;
import com.dalretra.seniorenzocken.model.TranslationEngine;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts both as the keyboard service and as the listener for the spell checker sessions opened in
 * fetchSuggstionsFor, whose results arrive in onGetSentenceSuggestions.
 */
public class InputBoard extends InputMethodService implements SpellCheckerSession.SpellCheckerSessionListener {

	/**
	 * Last completed word after the local misspelling table has been applied;
	 * onGetSentenceSuggestions compares the spell checker's answer against it and replaces it in
	 * the editor when they differ.
	 */
	private String savedLastWord;
	/**
	 * Translations for the blue, red and yellow bars; a null or empty value means that bar has no
	 * text, and the swipe and visibility code treats that bar as absent.
	 */
	private String officialTranslation;
	private String studentTranslation;
	private String idiomaticTranslation;
	private  InputBoardView mInputboardView;
	/**
	 * Holds one entry per registered word: the unmatched word itself, or for a phrase match the
	 * official translation or an empty string, with the words the phrase absorbed overwritten by a
	 * single space.
	 */
	private ArrayList previouslyTypedShadowWords; // used to store words not shown on the banner
	/**
	 * Rebuilt from sBannerString whenever it ends in a separator; the tryN methods read its last
	 * one to four entries.
	 */
	private ArrayList bannerBasedStringArray; // used to parse and process the text in the banner
	/**
	 * Record which separator ended the last word; saveSeparationCharacter sets them, resetter
	 * clears them before each normal insert, and getSuffix, insertOriginalSuffix and fillerInProxy
	 * turn them back into a character.
	 */
	private boolean isTextSpace;
	private boolean isTextPeriod;
	private boolean isTextComma;
	private boolean isTextExclaimationMark;
	private boolean isTextQuestionMark;
	private boolean isTextNewLine;
	/**
	 * Shared by all instances and replaced each time the input view is inflated; used for
	 * capitalization, whole-text translation and recording matched phrases.
	 */
	private static TranslationEngine translator;
	/**
	 * Every key of englishEmojiAllDictionary, and in the next list the same keys split on single
	 * spaces into word lists.
	 */
	private ArrayList allKeysOfDictionary;
	private ArrayList allKeysOfDictionaryAsWordInArrays;
	/**
	 * Original spelling of the last auto-corrected word, so checkMisSpelledTyping does not correct
	 * the same word again.
	 */
	private String veryLastWordTyped;
	/**
	 * Set by each phrase match, in swipe mode to the matched phrase length plus one separator;
	 * attachTranslatedText deletes that many characters and does nothing while it is 0.
	 */
	private int nLengthOfDeleteWords;
	/**
	 * Text this keyboard committed with doAddTextToBanner, shortened by pureDelete; prediction
	 * labels and phrase lookup read this rather than the editor.
	 */
	private String sBannerString;
	/**
	 * Index of the bar now shown: 0 blue, 1 red, 2 yellow. The loadXBanner methods set it; swipes,
	 * taps and attachTranslatedText read it.
	 */
	private int nCurrentLabelIndex;
	
	/**
	 * Set after the keyboard itself adds a space (prediction tap, translation with a space suffix)
	 * so a following punctuation key replaces that space; the next insert clears it either way.
	 */
	public static boolean replaceSpaceWithSpecialSign;  
	/**
	 * True while the colored bars are showing and not yet dismissed; the next key press or
	 * backspace fades them out, and attachTranslatedText only acts while it is true.
	 */
	private boolean doLoadRecoveryAnimation;
	private ArrayList partialTranslationRetainedList;
	/**
	 * First bar chosen for the latest match, copied into nCurrentLabelIndex when the bars appear.
	 */
	private int whichTranslationBannerShowing;
	
	/**
	 * Setup runs before the view is built, so the shared tables, colors and per-session fields
	 * exist before any key can arrive.
	 */
	@Override public View onCreateInputView() {
		initializeKeyboardParameters();
		return getInputboardView();
	}

	
	
	
	/**
	 * Shared by the three prediction labels; it consumes every touch by returning true and acts
	 * only on ACTION_UP, passing the label that was touched.
	 */
	private View.OnTouchListener touchListenerForPredictionLabels = new View.OnTouchListener() {
    	
    	@Override 
        public boolean onTouch (View v, MotionEvent event) {
    		int eventaction = event.getAction();
    		
    		switch (eventaction) {
    			case MotionEvent.ACTION_UP:
    				tappedOnPredictionLabel((TextView) v);
    				break;
    			default:
    				break;
    		}

    		return true;
    	}
    };

	
	/**
	 * Must run after mInputboardView is assigned, since it reads the labels and the banner from
	 * it.
	 */
	private void addTapGuestures () {
		
		// gestures of Tap or Swipe
		mInputboardView.txvLabel1.setOnTouchListener(this.touchListenerForPredictionLabels); 
		mInputboardView.txvLabel2.setOnTouchListener(this.touchListenerForPredictionLabels);
		mInputboardView.txvLabel3.setOnTouchListener(this.touchListenerForPredictionLabels);
		
		
		// gestures on top banner
		mInputboardView.rltBanner1.setOnTouchListener(new OnSwipeTouchListener(getBaseContext()) {
    		@Override
    	    public void onSwipeLeft() {
    			swipeToLeft();
    	    }
    		
    	    @Override
    	    public void onSwipeRight() {
    	    	swipeToRight();
    	    }
    	    
    	    @Override
    	    public void onTapped (float yPos) {
    	    	tappedOnTopBanner(yPos);
    	    }
    	});
		
		}
	
	
	/**
	 * Divides the banner into five regions by the tap coordinate, tested in this order: left
	 * corner, red strip beside it, right corner, red strip beside that, then the middle. Corners
	 * jump to a neighboring bar, the strips jump to red, and the middle commits the shown
	 * translation. Example: with a yellow corner length of 40 and yellow showing (index 2), a tap
	 * at 30 loads blue if visible, else red.
	 */
	private void tappedOnTopBanner (float yPos) {
			
			// attachTranslatedText sets the translated-word overlay to alpha 1, so taps are
			// ignored while it shows; initializeAllBanners sets it back to 0.
			if (mInputboardView.txvMain.getAlpha() <= 0) { // means not playing animation
				
				// class variable unknown translations
				this.partialTranslationRetainedList.clear();
				
				// the tapped place is near the left edge
				if (yPos <= mInputboardView.nYellowBarCornerLength) {
					
					// load other banners if available
					if (nCurrentLabelIndex > 0) {
						if (mInputboardView.rltBlue.getVisibility() == View.VISIBLE) { // has blue banner
							loadBlueBanner(GlobalScope.fSwipAnimationDuration);
						}
						else if (mInputboardView.rltRed.getVisibility() == View.VISIBLE) { // has red banner
							loadRedBanner(GlobalScope.fSwipAnimationDuration);
						}
					}
					
				}
				// the tapped place is on the red bar
				else if (yPos <= mInputboardView.nRedBarCornerLength) {
					if (nCurrentLabelIndex == 2) { // the red banner sits between the blue and the yellow one
						if (mInputboardView.rltRed.getVisibility() == View.VISIBLE) { // has red banner
							loadRedBanner(GlobalScope.fSwipAnimationDuration);
						}
					}
				}
				// the tapped place is near the right edge
				else if (yPos >= mInputboardView.nBarCommonLength - mInputboardView.nYellowBarCornerLength) {
					// load other banners if available
					if (nCurrentLabelIndex < 2) {
						if (mInputboardView.rltYellow.getVisibility() == View.VISIBLE) { // has yellow banner
							loadYellowBanner(GlobalScope.fSwipAnimationDuration);
						}
						else if (mInputboardView.rltRed.getVisibility() == View.VISIBLE) { // has red banner
							loadRedBanner(GlobalScope.fSwipAnimationDuration);
						}
					}
				}
				// the tapped on the red bar that sits between the blue and yellow bars
				else if (yPos >= mInputboardView.nBarCommonLength - mInputboardView.nRedBarCornerLength) {
					// load other banners if available
					if (nCurrentLabelIndex < 1) {
						if (mInputboardView.rltRed.getVisibility() == View.VISIBLE) { // has red banner
							loadRedBanner(0);
						}
					}
				}
				// tapped on the middle of the banner
				else {
					attachTranslatedText();
				}
			}
			
	}	
	
	
	/**
	 * Moves toward yellow: blue goes to red, or straight to yellow when there is no red text; red
	 * goes to yellow. Availability is judged by the translation strings, not by bar visibility.
	 * The shake is stopped first.
	 */
	private void swipeToLeft () {
		cancelDampingAnimation();

		// label index: 0 - blue, 1 - red, 2 - yellow
		if (nCurrentLabelIndex == 0) {
			if (studentTranslation != null && studentTranslation.length() > 0) // has red banner
				loadRedBanner(GlobalScope.fSwipAnimationDuration);
			else if (idiomaticTranslation != null && idiomaticTranslation.length() > 0) {// has yellow banner
				loadYellowBanner(GlobalScope.fSwipAnimationDuration);
			}
		}
		else if (nCurrentLabelIndex == 1) {
			if (idiomaticTranslation != null && idiomaticTranslation.length() > 0) {// has yellow banner
				loadYellowBanner(GlobalScope.fSwipAnimationDuration);
			}
		}
		else {
			output("Can't be swipped to left!");
		}		
	}
	
	/**
	 * Reverse of swipeToLeft: yellow goes to red, or to blue when there is no red text; red goes
	 * to blue. Unlike swipeToLeft it does not stop the shake.
	 */
	private void swipeToRight () {
		// label index: 0 - blue, 1 - red, 2 - yellow
		if (nCurrentLabelIndex == 2) {
			if (studentTranslation != null && studentTranslation.length() > 0) // has red banner
				loadRedBanner(GlobalScope.fSwipAnimationDuration);
			else if (officialTranslation != null && officialTranslation.length() > 0) {// has blue banner
				loadBlueBanner(GlobalScope.fSwipAnimationDuration);
			}
		}
		else if (nCurrentLabelIndex == 1) {
			if (officialTranslation != null && officialTranslation.length() > 0) {// has blue banner
				loadBlueBanner(GlobalScope.fSwipAnimationDuration);
			}
		}
		else {
			output("Can't be swipped to right!");
		}

	}
	 
	
	/**
	 * An empty label means nothing to accept. The label's tag must parse as an integer: tag 1 is
	 * the quoted typed word and only gets a trailing space, tags 2 and up replace the last word of
	 * sBannerString with the suggestion. Example: sBannerString "ich ha" and label "Haus" delete 2
	 * characters, commit "Haus" and insert a space, giving "ich Haus ".
	 */
	private void tappedOnPredictionLabel(TextView txvPredictionLabel) {
		String sLabel = txvPredictionLabel.getText().toString();
		if (!sLabel.equals("")) {
			int nIndex = Integer.parseInt(txvPredictionLabel.getTag().toString());
			String lastWordToDelete = getLastWord(sBannerString);
			int nLengthOfLastWordToDelete = lastWordToDelete.length();
			if (nIndex == 1) {
				insertText(" ");
				// Marks this space as automatic, so a following period, comma or similar mark
				// takes its place.
				replaceSpaceWithSpecialSign = true;
			}
			else if (nIndex >= 2) {
				pureDelete(nLengthOfLastWordToDelete);
				// Commits without appending to sBannerString; only the space inserted next is
				// appended.
				pureInsertText(sLabel, false);
				insertText(" "); 
				replaceSpaceWithSpecialSign = true;
			}
		}

	}
	
	
	/**
	 * Routes one key's text: the translation key rewrites all text; return, space and apostrophe
	 * adjust the shift status first; other keys may change shift before inserting. Return and
	 * apostrophe leave early, so only space and ordinary keys reach the shared insertion code
	 * below.
	 */
	private void handleTypedText (String sText) {
		if (sText == GlobalScope.TRANSTAG) {// click on the translation button
			transformAction();
		}
		else { // click on normal input key
			boolean isReturnKey = sText.equals("\n");
			
			// dismiss keyboard if want to
			if (isReturnKey && GlobalScope.preferences.getBooleanValue(GlobalConstants.sDismissReturnKey, false) == true) {
				requestHideSelf(0);
			}
			
			if (isReturnKey) {	
				// Shift is reset to 0 only when it is 0 or 1 and the alphabetic layout (nQWERTY 0)
				// is active; a status above 1 or another layout is left as it is.
				if (mInputboardView.nShiftStatus > 1 || mInputboardView.nQWERTY > 0) {
					// keep alphabetic numeric
				}
				else { // shift caps on
					mInputboardView.nShiftStatus = 0;
					mInputboardView.loadAlphaBeticKeyboard(); // refresh keyboard 
				}
				
				insertText("\n");
				
				return;
			}
			
			else if (sText.equals(" ")) {
				// With shift 0 on the alphabetic layout, shift becomes 1 before the space; the
				// space branch below may change it again.
				if (mInputboardView.nShiftStatus > 0 || mInputboardView.nQWERTY > 0) {
					// keep alphabetic numeric
				}
				else { // shift caps on
					mInputboardView.nShiftStatus = 1;
					mInputboardView.loadAlphaBeticKeyboard(); // refresh keyboard 
				}
			}
			
			else if (sText.equals("'")) {
				// The apostrophe is inserted and the keys redrawn without changing the shift
				// status.
				insertText(sText); // separator
				
				mInputboardView.loadAlphaBeticKeyboard(); // refresh keyboard 
				
				return;
			}
			
			
			// The last character is read before the space is inserted, so it is the one the space
			// follows. After !, ? or a period shift becomes 0; otherwise, on a non-alphabetic
			// layout, shift becomes 1 and the alphabetic keyboard is loaded.
			if (sText.equals(" ")) {
				
				// get the last character of current document proxy
				String lastChar = getLastChar(getAllTextFromInputField());
				
				// insert space 
				insertText(sText);
				
				// auto shift after the periods
				if (lastChar.equals("!") || lastChar.equals("?") || lastChar.equals(".")) {
				
					mInputboardView.nShiftStatus = 0; // change to lower-case
					mInputboardView.loadAlphaBeticKeyboard(); // refresh the keyboard if needed
				}
				// revert to alphanumeric and caps lock on after typing a space 
				else if (mInputboardView.nQWERTY > 0) {
					mInputboardView.nShiftStatus = 1; // change to upper case
					mInputboardView.loadAlphaBeticKeyboard(); // refresh the keyboard if needed
				}
			}
			else {
				
				// On a letter with shift 0, shift becomes 1 and the keys are redrawn before the
				// letter is inserted.
				if (mInputboardView.nShiftStatus == 0 && mInputboardView.isAlphabeticCharacter(sText)) {
					mInputboardView.nShiftStatus = 1;
					mInputboardView.loadAlphaBeticKeyboard(); // refresh keyboard 
				}
						
				insertText(sText); // separator
			}
		}
	}
	
	
	/**
	 * Translates everything before the cursor (up to 10000 characters) in one call, removes it one
	 * character at a time and commits the result, which is also appended to sBannerString. Each
	 * single-character removal refreshes the labels through deleteBannerText. Empty text stays
	 * empty, so nothing is deleted and an empty string is committed.
	 */
	private void transformAction () {
			String sInput = getAllTextFromInputField();
			String sTransformedText;
			
			if (sInput.length() > 0) {
				sTransformedText = translator.outputTranslatedTextFromOriginalText(sInput);
			}
			else
			{
				sTransformedText = sInput;
			}
			
			// undo all the characters
			int nAllLength = sInput.length();
			for (int idx = 0; idx < nAllLength; idx++) {
				deleteBannerText(1);
			}
	
			// set the transformed text
			pureInsertText(sTransformedText, true);
	}
	
	
	
	// make the final suggestions words to show in main banner
	private ArrayList getSuggestionWords(String sInput) {
		// Keeps only letters and digits, lower-cases them, collects every common word starting
		// with that prefix, orders them by their common-word value highest first, drops an exact
		// match and capitalizes all results when the translator reports the input as capitalized.
		// Example: "ha." becomes "ha"; with commonWords holding "ha" = 10, "haus" = 50 and "hat" =
		// 80, the result is ["hat", "haus"].
		ArrayList retVal = null; 
		
		// keep only letters and digits
		String sTextILiked = "";
		for (int i = 0; i < sInput.length(); i++) {
			if (mInputboardView.isAlphabeticCharacter(sInput.substring(i, i + 1))) {
				sTextILiked += sInput.substring(i, i + 1);
			}
			else {
				if (Character.isDigit(sInput.charAt(i))) {
					sTextILiked += sInput.substring(i, i + 1);
				}
			}
		}
		sInput = sTextILiked;
		
		
		
		if (sInput.equals("")) {
			retVal = new ArrayList();
		}
		else
		{
			boolean bInputWordCapitalized = translator.isWordCapitalized(sInput); // check input word
			
			String sLowCaseInput = "";
			sLowCaseInput = sInput.toLowerCase();
					
			ArrayList commonWordArray = filterArrayWithPredicateWord(GlobalScope.commonWords.keySet(), sLowCaseInput);
			
			ArrayList sortedArray = sortArray(commonWordArray, 0, commonWordArray.size() - 1);
			
			if (sortedArray.contains(sLowCaseInput)) {
				sortedArray.remove(sLowCaseInput);
			}
			
			if (bInputWordCapitalized) {
				for (int i = 0; i  < sortedArray.size(); i++) {
					String sTemp = (String)sortedArray.get(i);
					String sCapital = translator.getCapitalizedString(sTemp);
					sortedArray.set(i, sCapital);
				}
			}
			retVal = sortedArray;
		}
		
		return retVal;
		
	}


	
	/**
	 * Refreshes the prediction labels. Once the banner string ends in a separator, the word before
	 * it is corrected, kept as savedLastWord and handed to the typing tracker, which offers its
	 * translation.
	 */
	private void showBannerTexts () {
		// The labels are refreshed on every call; the rest runs only when sBannerString ends in a
		// space, period, comma, !, ? or newline.
		showThreeLabelBannerText();
		String sSeparator = getLastChar(sBannerString);
		if (isPeriodsForTriggerSpecialAction(sSeparator)) {
			saveSeparationCharacter(sSeparator);
			bannerBasedStringArray = arrSplitedByPeriodsCharacters(sBannerString);
			removeNewLinesFromBannerBasedStringArray();
			if (bannerBasedStringArray.size() > 0) {
				// checkMisSpelledTyping may already rewrite the word in the editor; the corrected
				// form is what the spell checker and the phrase lookup receive.
				savedLastWord = checkMisSpelledTyping((String) bannerBasedStringArray.get(bannerBasedStringArray.size() - 1));
				// The system spell checker answers through onGetSentenceSuggestions, which
				// compares its answer with savedLastWord as stored here.
				fetchSuggstionsFor(savedLastWord);
				registerTextOnTheTypingTracker(savedLastWord);
			}
		}
    }
    
    
    // split the text into words separated by spaces, new lines and punctuation
    private ArrayList arrSplitedByPeriodsCharacters (String sInput) {
    	ArrayList arrWords = new ArrayList();
    	
    	// Each match is a run of characters other than !, ?, period, comma, space and newline;
    	// "Guten Tag, Welt." gives ["Guten", "Tag", "Welt"].
    	Pattern pattern = Pattern.compile("[^!?., \n]+");
    	Matcher matcher = pattern.matcher(sInput);
    	while (matcher.find()) {
    		arrWords.add(matcher.group());
    	}
    	
    	arrWords.remove("");
    	
    	return arrWords;
    }
	
    /**
     * Multiplies nInit by 13, 11 or 8 depending on which GlobalScope height threshold, converted
     * from dp to pixels, the screen height reaches; with nInit 1 on the tallest class this allows
     * 13 characters.
     */
    private int getAllowedLengthAccordingToTheDevice (int nInit) {
		int nHeight = getBaseContext().getResources().getDisplayMetrics().heightPixels;
		
		int nFactor;
		
 		if (nHeight >= mInputboardView.dp2px(GlobalScope.SIZEOFIPHONE6PLUS)) {// iPhone 6 Plus
   			nFactor = 13;
   		}
		else if (nHeight >= mInputboardView.dp2px(GlobalScope.SIZEOFIPHONE6)) {
			nFactor = 11;
		}
		else {
			nFactor = 8;
		}
		
		return nFactor * nInit;
    }
    
    
    /**
     * Reads a view's solid background color; the background must be a ColorDrawable or null. From
     * API 11 the public getter is used and a null background counts as transparent; older versions
     * read the drawable's private state by reflection and return 0 on any failure.
     */
    public static int getBackgroundColor (View view) {
    	ColorDrawable background = (ColorDrawable) view.getBackground();
    	
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    		if (background == null) {
    			return GlobalScope.colorTransparent;
    		}
    		return background.getColor();
    	}
    	
    	// older platforms keep the color in the drawable's private state
    	try {
    		Field stateField = background.getClass().getDeclaredField("mState");
    		stateField.setAccessible(true);
    		Object state = stateField.get(background);
    		Field colorField = state.getClass().getDeclaredField("mUseColor");
    		colorField.setAccessible(true);
    		return colorField.getInt(state);
    	} catch (Exception e) {
    		return 0;
    	}
    }
	

	/**
	 * Fills the labels from the last word of sBannerString: label 1 shows it in quotes, labels 2
	 * and 3 the first two suggestions. All labels stay empty when the string is empty or ends in a
	 * separator. Words longer than the device limit are cut to their tail behind "...", and the
	 * suggestions come from that displayed text.
	 */
	private void showThreeLabelBannerText () {
		String sInput = this.sBannerString;
		
		// reset all the labels
		mInputboardView.txvLabel1.setText("");
		mInputboardView.txvLabel2.setText("");
		mInputboardView.txvLabel3.setText("");
		if (sInput != null && !sInput.equals("")) {
			int nAllowedLength = getAllowedLengthAccordingToTheDevice(1);
			String sLastWord = getLastWord(sInput);
			String sDisplay = sLastWord;
			
			
			// Example: with a limit of 8, "Donaudampfschiff" (16 characters) becomes
			// "...pfschiff", its last 8.
			if (sDisplay != null && (sDisplay.length() > nAllowedLength)) { // too long
				sDisplay = "..." + sDisplay.substring(sDisplay.length() - nAllowedLength);
			}
			
			// if it's punctuation then ignore it
			sLastWord = getLastChar(sInput);
			if (!isPeriodsForTriggerSpecialAction(sLastWord)) {
				if (!sDisplay.trim().equals("")) {
					mInputboardView.txvLabel1.setText(String.format("\"%s\"", sDisplay));
				}
				
				
				
				// set the real time suggestion words
				ArrayList predictionWords = getSuggestionWords(sDisplay);
				
				if (predictionWords.size() >= 1) {
					String sLabel = (String)predictionWords.get(0);
					mInputboardView.txvLabel2.setText(sLabel);
				}
				
				if (predictionWords.size() >= 2) {
					String sLabel = (String)predictionWords.get(1);
					mInputboardView.txvLabel3.setText(sLabel);
				}				
			}
		}
	}	
	
	
    
    /**
     * Order matters: the empty GlobalScope tables and lists are created before ReadTxt runs and
     * before initializeDictionariesAssociatedWithPredictionBar reads englishEmojiAllDictionary and
     * appends to the key lists; per-session fields are reset last.
     */
    private void initializeKeyboardParameters () {
		selectKeyboardOptions();
    	setupAnimationParameters();
		setupColorVariables();
		defineAllKeyboardThemes();
    	initializeDictionaryAndArrays();
    	this.makeLanguageDictionary();
    	initializeDictionariesAssociatedWithPredictionBar();
		initializeSomeVariables();
		initBannerStringResource();
    }
    
    
    /**
     * Resets per-session typing state; onWindowShown calls it again each time the keyboard
     * appears.
     */
    private void initializeSomeVariables () {
    	replaceSpaceWithSpecialSign = false;
    	nLengthOfDeleteWords = 0;
    	doLoadRecoveryAnimation = false;
    	sBannerString = "";
    	veryLastWordTyped = "";
    }
    
    
    /*
     * init translation string resources
     */
    private void initBannerStringResource () {
    	// Empty strings, not null, mark each bar as having no translation; setVisibleColorBanner
    	// and the swipe code test their length.
    	officialTranslation = "";
    	idiomaticTranslation = "";
    	studentTranslation = "";
    }
    
    
	/**
	 * Durations in milliseconds, as ObjectAnimator.setDuration takes them, written into shared
	 * fields that the banner code reads.
	 */
	private void setupAnimationParameters() {
     	GlobalScope.fSwipAnimationDuration = 300;
     	GlobalScope.fFadeInAnimationPeriod = 400;
     	GlobalScope.fFadeOutAnimationPeriod = 600;
     	GlobalScope.fPartialAnimationDuration = 200;
     	GlobalScope.fNonPartialAnimationDuration = 300;
     }
    
    
    
    private void setupColorVariables () {
   	 	// Resolved through the base context's resources and stored in shared fields used by the
   	 	// view and the animations.
   	 	GlobalScope.colorWhite = getBaseContext().getResources().getColor(R.color.white); // color white
   	 	GlobalScope.colorBlack = getBaseContext().getResources().getColor(R.color.black); // color black
   	 	
   	 	GlobalScope.colorShiftKeyFirstOnlyStatus = hex2Rgb("#169b25"); // color green
   	 	
   	 	GlobalScope.colorShiftKeyLowerCaseStatus = hex2Rgb("#ffffff"); // color white
   	 	
   	 	GlobalScope.colorShiftKeyUpperCaseStatus = hex2Rgb("#0e4c92"); // color blue
   	 	
   	 	// background color of delete button
   	 	GlobalScope.colorDeleteKeyDefaultStatus = hex2Rgb("#ffffff"); // color white
   	 	
   	 	// background color of highlighted delete button 
   	 	GlobalScope.colorDeleteKeyHighlightStatus = hex2Rgb("#a41034");
   	 	
   	 	// background color of image view
   	 	GlobalScope.colorImageViewHighlightedBackground = hex2Rgb("#2f3e4a");
   	 	
   	 	// background color of top banner
   	 	GlobalScope.colorBannerBackground = hex2Rgb("#2f3e4a");
   	 	
   	 	// transparent color
   	 	GlobalScope.colorTransparent = getBaseContext().getResources().getColor(R.color.no_color);
   	 	
   	 	// translated word bar background color
   	 	GlobalScope.colorTranslatedWordBackground = hex2Rgb("#363c40");
     }
     
     

     
     
     /**
      * Accepts a color with or without a leading #, e.g. "f8f8f9" becomes "#f8f8f9", and leaves
      * parsing to Color.parseColor, which throws IllegalArgumentException on text it cannot parse.
      */
     public int hex2Rgb (String colorStr) {
    	 colorStr = (colorStr.substring(0, 1).equals("#")) ? colorStr : "#" + colorStr;
    	 
    	 return Color.parseColor(colorStr);
      }
     
     
   private void defineAllKeyboardThemes () {
    	 // Builds the theme list from scratch; each theme's position is its index, matching
    	 // GlobalScope.nThemeIndex (0 to 3) from selectKeyboardOptions.
    	 GlobalScope.arrKeyboardThemes = new ArrayList<KeyboardTheme>();
    	 
    	 // Each theme is added to the list before its fields are set; the list holds the same
    	 // object, so the later assignments show up in it.
    	 KeyboardTheme baseKeyboardTheme;
    	 
    	 /*** base keyboard theme ***/
    	 baseKeyboardTheme = new KeyboardTheme();
    	 // add to global theme array
    	 GlobalScope.arrKeyboardThemes.add(baseKeyboardTheme);
    	 baseKeyboardTheme.sKeyBackgroundColorCode = "#e6e6e6";
    	 baseKeyboardTheme.nBorderWidth = 0;
    	 baseKeyboardTheme.nShadowWidth = 1;
    	 baseKeyboardTheme.sKeyboardBackgroundColorCode = "#f7f8f8";
    	 baseKeyboardTheme.sKeyBorderColorCode = "#223543ff";
    	 baseKeyboardTheme.sPopupKeyBackgroundColorCode = "#0b8ef8";
    	 baseKeyboardTheme.sPopupKeyBorderColorCode = "#2979ff";
    	 baseKeyboardTheme.sSpecialKeyForgroundColorCode = "#8b8b8b";
    	 
    	 baseKeyboardTheme.sSpecialKeyHighlighedColorCode = "#8fd2f7";
    	 
    	 baseKeyboardTheme.sSpaceKeyBorderColorCode = "#223543ff";
 
    	 
    	 // Three shift drawables in order, copied into a new ArrayList so the theme holds a
    	 // resizable list rather than the fixed-size Arrays.asList view.
    	 Integer[] arrShiftBackgroundImages = new Integer[]{R.drawable.theme0_shift_0, R.drawable.theme0_shift_1, R.drawable.theme0_shift_2};
    	 baseKeyboardTheme.arrShiftKeyBackgrounds = new ArrayList<Integer>(Arrays.asList(arrShiftBackgroundImages));
    	 
    	 baseKeyboardTheme.sReturnKeyImageResourceId = R.drawable.theme0_return;
    	 baseKeyboardTheme.sDeleteKeyImageResourceId = R.drawable.theme0_delete;
    	 baseKeyboardTheme.sSwitchKeyImageResourceId = R.drawable.theme0_globe;
    	 
    	 baseKeyboardTheme.sKeyForegroundColorCode = "#282828";
    	 baseKeyboardTheme.sFontName = "SF-UI-Display-Regular.otf";
    	 
    	 
    	 baseKeyboardTheme.nFontSize = 22;
    	 baseKeyboardTheme.associatedBannerColor = "f8f8f9";
    	 baseKeyboardTheme.associatedBannerTextColor = "#282828";
    	 baseKeyboardTheme.bannerTextFont = "SF-UI-Display-Regular.otf";
    	 baseKeyboardTheme.bannerFontSize = 18;
    	 baseKeyboardTheme.specialKeyHasBackgroundKey = false;
    	 baseKeyboardTheme.s123KeyForegroundColorCode = "#868686";
    	 
    	/*** END of base keyboard theme ***/
    	 
    	/*** facebook light keyboard theme ***/
    	 KeyboardTheme fbLightKeyboardTheme;
    	 fbLightKeyboardTheme = new KeyboardTheme();
    	 GlobalScope.arrKeyboardThemes.add(fbLightKeyboardTheme);
    	 
    	 fbLightKeyboardTheme.sKeyBackgroundColorCode = "#84c6f3";
    	 fbLightKeyboardTheme.nBorderWidth = 0;
    	 fbLightKeyboardTheme.nShadowWidth = 0;
    	 fbLightKeyboardTheme.sKeyboardBackgroundColorCode = "#84c6f3";
    	 
    	 fbLightKeyboardTheme.sKeyBorderColorCode = "#84c6f3";
    	 
    	 fbLightKeyboardTheme.sPopupKeyBackgroundColorCode = "#d3d3d3";
    	 // The popup border takes the popup background value, so the two change together only by
    	 // editing the line above.
    	 fbLightKeyboardTheme.sPopupKeyBorderColorCode = fbLightKeyboardTheme.sPopupKeyBackgroundColorCode;
    	 fbLightKeyboardTheme.sSpecialKeyForgroundColorCode = "#84c6f3";
    	 
    	 fbLightKeyboardTheme.sSpecialKeyHighlighedColorCode = "#84c6f3";
    	 
    	 fbLightKeyboardTheme.sSpaceKeyBorderColorCode = "#84c6f3";

    	 Integer[] arr_1_ShiftBackgroundImages = new Integer[]{R.drawable.sym_keyboard_shift, R.drawable.sym_keyboard_shift_active, R.drawable.sym_keyboard_shift_locked};
    	 fbLightKeyboardTheme.arrShiftKeyBackgrounds = new ArrayList<Integer>(Arrays.asList(arr_1_ShiftBackgroundImages));
    	 
    	 fbLightKeyboardTheme.sReturnKeyImageResourceId = R.drawable.return_icon;
    	 fbLightKeyboardTheme.sDeleteKeyImageResourceId = R.drawable.theme0_delete;
    	 fbLightKeyboardTheme.sSwitchKeyImageResourceId = R.drawable.trans_icon;
    	 
    	 fbLightKeyboardTheme.sKeyForegroundColorCode = "#000000";
    	 fbLightKeyboardTheme.sFontName = "FoundrySterlingMedium.ttf";
    	 fbLightKeyboardTheme.nFontSize = 22;
    	 fbLightKeyboardTheme.associatedBannerColor = "f8f8f9";
    	 fbLightKeyboardTheme.associatedBannerTextColor = "#282828";
    	 fbLightKeyboardTheme.bannerTextFont = "SF-UI-Display-Regular.otf";
    	 fbLightKeyboardTheme.bannerFontSize = 18;
    	 fbLightKeyboardTheme.specialKeyHasBackgroundKey = false;
    	 fbLightKeyboardTheme.s123KeyForegroundColorCode = "#000000";
    	 
    	 fbLightKeyboardTheme.sSpaceKeyBackgroundResourceId = R.drawable.space_icon;
    	 
    	 fbLightKeyboardTheme.sPopupKeyForegroundColorCode = "#000000";
    	/*** END of fbLight keyboard theme ***/
    	 
    	/*** facebook dark keyboard theme ***/
    	KeyboardTheme fbDarkKeyboardTheme;
    	fbDarkKeyboardTheme = new KeyboardTheme();
    	GlobalScope.arrKeyboardThemes.add(fbDarkKeyboardTheme);
    	 
    	fbDarkKeyboardTheme.sKeyBackgroundColorCode = "#84c6f3";
    	fbDarkKeyboardTheme.nBorderWidth = 0;
    	fbDarkKeyboardTheme.nShadowWidth = 0;
    	fbDarkKeyboardTheme.sKeyboardBackgroundColorCode = "#84c6f3";
    	 
    	fbDarkKeyboardTheme.sKeyBorderColorCode = "#84c6f3";
    	 
    	fbDarkKeyboardTheme.sPopupKeyBackgroundColorCode = "#d3d6db";
    	fbDarkKeyboardTheme.sPopupKeyBorderColorCode=fbDarkKeyboardTheme.sPopupKeyBackgroundColorCode;
    	fbDarkKeyboardTheme.sSpecialKeyForgroundColorCode = "#84c6f3";
    	fbDarkKeyboardTheme.sPredictionLabelBackgroundColor= "#84c6f3";
    	fbDarkKeyboardTheme.sPredictionLabelForegroundColor = "#84c6f3";
    	 fbDarkKeyboardTheme.sSpecialKeyHighlighedColorCode = "#84c6f3";
    	 
    	 fbDarkKeyboardTheme.sSpaceKeyBorderColorCode = "#84c6f3";
    	 
    	 Integer[] arr_2_ShiftBackgroundImages = new Integer[]{R.drawable.theme2_shift_0, R.drawable.theme2_shift_1, R.drawable.theme2_shift_2};
    	 fbDarkKeyboardTheme.arrShiftKeyBackgrounds = new ArrayList<Integer>(Arrays.asList(arr_2_ShiftBackgroundImages));
    	 
    	 fbDarkKeyboardTheme.sReturnKeyImageResourceId = R.drawable.theme2_return;
    	 fbDarkKeyboardTheme.sDeleteKeyImageResourceId = R.drawable.theme2_delete;
    	 fbDarkKeyboardTheme.sSwitchKeyImageResourceId = R.drawable.theme2_globe;
    	 fbDarkKeyboardTheme.sEmojiKeyImageResourceId = R.drawable.theme2_emoji;
    	 
    	 fbDarkKeyboardTheme.sKeyForegroundColorCode = "#374248";
    	 fbDarkKeyboardTheme.sFontName = "FoundrySterlingMedium.ttf";
    	 fbDarkKeyboardTheme.nFontSize = 22;
    	 fbDarkKeyboardTheme.specialKeyHasBackgroundKey = false;
    	 fbDarkKeyboardTheme.s123KeyForegroundColorCode = "#374248";
    	 
    	 fbDarkKeyboardTheme.sSpaceKeyBackgroundResourceId = R.drawable.space_icon;
    	 
    	 fbDarkKeyboardTheme.nPopupKeyFontSize = 23;
    	 
    	 fbDarkKeyboardTheme.sPopupKeyForegroundColorCode = "#374248"; 
    	/*** END of fbDark keyboard theme ***/
    	
    	/*** rainbow keyboard theme ***/
    	KeyboardTheme rainbowKeyboardTheme;
    	rainbowKeyboardTheme = new KeyboardTheme();
    	GlobalScope.arrKeyboardThemes.add(rainbowKeyboardTheme);
    	
    	rainbowKeyboardTheme.nBorderWidth = 0;
    	rainbowKeyboardTheme.nShadowWidth = 0;
    	rainbowKeyboardTheme.sKeyboardBackgroundColorCode = "#84c6f3";
    	// Several rainbow colors copy sKeyboardBackgroundColorCode or sKeyForegroundColorCode, so
    	// each of those must be assigned before the lines that copy it.
    	rainbowKeyboardTheme.sKeyBorderColorCode = rainbowKeyboardTheme.sKeyboardBackgroundColorCode;
    	
    	rainbowKeyboardTheme.sKeyForegroundColorCode = "#035ba2";
    	rainbowKeyboardTheme.sKeyBackgroundColorCode = rainbowKeyboardTheme.sKeyboardBackgroundColorCode;
    	rainbowKeyboardTheme.sSpecialKeyForgroundColorCode = rainbowKeyboardTheme.sKeyboardBackgroundColorCode;
    	rainbowKeyboardTheme.sSpecialKeyHighlighedColorCode =  "#84c6f3";
    	rainbowKeyboardTheme.sSpaceKeyBorderColorCode =  "#84c6f3";
    	
    	
    	rainbowKeyboardTheme.sSpaceKeyBackgroundResourceId= R.drawable.theme3_space;
    	
    	Integer[] arr_3_ShiftBackgroundImages = new Integer[]{R.drawable.theme3_shift_0, R.drawable.theme3_shift_1, R.drawable.theme3_shift_2};
    	rainbowKeyboardTheme.arrShiftKeyBackgrounds = new ArrayList<Integer>(Arrays.asList(arr_3_ShiftBackgroundImages));
    	
    	rainbowKeyboardTheme.sReturnKeyImageResourceId = R.drawable.theme3_return;
    	rainbowKeyboardTheme.sDeleteKeyImageResourceId = R.drawable.theme3_delete;
    	rainbowKeyboardTheme.sSwitchKeyImageResourceId = R.drawable.theme3_globe;
    	rainbowKeyboardTheme.sEmojiKeyImageResourceId = R.drawable.theme3_globe;
    	
    	rainbowKeyboardTheme.sFontName = "futuramedium.ttf";
    	rainbowKeyboardTheme.nFontSize = 22;
    	
    	
    	rainbowKeyboardTheme.specialKeyHasBackgroundKey = false;
        
    	// Copies sKeyForegroundColorCode assigned above; moved earlier it would copy whatever the
    	// field held at that point.
    	rainbowKeyboardTheme.s123KeyForegroundColorCode = rainbowKeyboardTheme.sKeyForegroundColorCode;
    	
    	rainbowKeyboardTheme.sPredictionLabelBackgroundColor = rainbowKeyboardTheme.sKeyboardBackgroundColorCode;
    	rainbowKeyboardTheme.sPredictionLabelForegroundColor = rainbowKeyboardTheme.sKeyForegroundColorCode;
    	 
    	 rainbowKeyboardTheme.nPopupKeyFontSize = 23;
    	 
    	 rainbowKeyboardTheme.sPopupKeyForegroundColorCode = rainbowKeyboardTheme.sKeyboardBackgroundColorCode;
    	 rainbowKeyboardTheme.sPopupKeyBackgroundColorCode = rainbowKeyboardTheme.sKeyForegroundColorCode;
    	 rainbowKeyboardTheme.sPopupKeyBorderColorCode = rainbowKeyboardTheme.sKeyForegroundColorCode;
    	/*** END of rainbow keyboard theme ***/
     }
     

   /**
    * Fixed options: whichInputMethod true selects swipe mode, in which phrase matches wait for a
    * banner tap instead of replacing text at once.
    */
   private void selectKeyboardOptions () {		
		GlobalScope.isChevrons = true;
		GlobalScope.nThemeIndex = 3; // theme index: 0 - base, 1 - facebook light, 2 - facebook dark, 3 - rainbow
		
		GlobalScope.whichInputMethod = true; //TRUE:swipe FALSE:tap;
   }
   
   
   /**
    * Copies every key of englishEmojiAllDictionary into allKeysOfDictionary and adds a word list
    * for each, split on single spaces, e.g. "guten morgen" gives ["guten", "morgen"]. Keys are
    * appended, so the lists must be freshly created beforehand to avoid duplicates.
    */
   private void initializeDictionariesAssociatedWithPredictionBar () {
	   // all keys in dictionary and elements broken to array of words
    	String sKey;
    	for (Object tempKey : GlobalScope.englishEmojiAllDictionary.keySet()) {
    		sKey = (String)tempKey;
    		allKeysOfDictionary.add(sKey);
    	}
    	
    	ArrayList tempArray;
    	for (Object tempKey : allKeysOfDictionary) {
    		sKey = (String)tempKey;
    		tempArray = new ArrayList(Arrays.asList(sKey.split(" ")));
    		allKeysOfDictionaryAsWordInArrays.add(tempArray);
    	}
   }
   
	
	/**
	 * Creates the empty shared tables and instance lists; every later lookup assumes they exist,
	 * so this runs before ReadTxt and the prediction setup.
	 */
	private void initializeDictionaryAndArrays () {
		
		/*** dictionary **/
		GlobalScope.englishEmojiAllDictionary = new Hashtable<String, String>();
		GlobalScope.englishEmojiPhrasesDictionary = new Hashtable<String, String>();
		GlobalScope.studentDictionary = new Hashtable<String, String>();
		GlobalScope.idiomDictinoary = new Hashtable<String, String>();
		GlobalScope.commonWords = new Hashtable<String, String>();
		GlobalScope.misspelledWords = new Hashtable<String, String>();
		GlobalScope.keysToIgnoreMultitouch = new Hashtable<String, String>();
		/*** END of dictionary ***/
		
		/*** ARRAYS **/
		previouslyTypedShadowWords = new ArrayList<String>();
		bannerBasedStringArray = new ArrayList<String>();
		partialTranslationRetainedList = new ArrayList<String>();
		allKeysOfDictionary = new ArrayList<String>();
		allKeysOfDictionaryAsWordInArrays = new ArrayList<ArrayList>();
		/*** END of ARRAYS ***/
		
		
	}

	
	private void makeLanguageDictionary () {
		ReadTxt reader = new ReadTxt(getBaseContext());
		reader.makeLanguageDictionary();
		
	}
	
	/**
	 * Runs each time the window is shown: clears typing state and translations, hides the banner,
	 * empties the labels and sets shift to 0.
	 */
	private void initializeKeyboardView () {
		initializeSomeVariables();
		initBannerStringResource();
		setVisibleBanner(View.GONE);
		initializePredictionBanner();
		
		mInputboardView.nShiftStatus = 0;
	}
	
	
   @Override 
   public void onWindowShown () {
   	super.onWindowShown();
	   
	   	initializeKeyboardView();
  
   }
   

   
   @Override public void onGetSuggestions(SuggestionsInfo[] results) {
	   String sMainSuggestion = this.savedLastWord;
	   
	   if (results.length > 0) {
		   if ((results[0].getSuggestionsCount() > 0)) {
			   sMainSuggestion = results[0].getSuggestionAt(0);
		   }
	   }
   }
   
   /**
    * Takes the first suggestion for the first sentence, keeping the word when there is none. A
    * difference only in case is ignored. Otherwise the word is replaced in the editor, and if the
    * text before the cursor now ends in a dictionary phrase, its last character is swapped for the
    * suffix getSuffix reports.
    */
   @Override public void onGetSentenceSuggestions(SentenceSuggestionsInfo[] results) {
	   String sMainSuggestion = this.savedLastWord;
	   
	   if (results.length > 0) {
		   if ((results[0].getSuggestionsCount() > 0)) {
			   if (results[0].getSuggestionsInfoAt(0).getSuggestionsCount() > 0) {
				   sMainSuggestion = results[0].getSuggestionsInfoAt(0).getSuggestionAt(0);
			   }
		   }
	   }
	   

	   // savedLastWord is assigned in showBannerTexts right before each request is sent.
	   if (!sMainSuggestion.toLowerCase().equals(this.savedLastWord.toLowerCase())) {// current word is not the same as the spell correction
		   output("replaced " + this.savedLastWord + " with " + sMainSuggestion);
		   replaceWordsInDocumentProxyWithLastWord(savedLastWord, sMainSuggestion);
		   
		   if (canLoadSpecialAction(getAllTextFromInputField())) {
			   deleteBannerText(1);
			   String sSuffix = getSuffix();
			   this.insertText(sSuffix);
		   }
	   }
   }

   
   /**
    * Opens a new session for each word, for German, following the user's spell checker language
    * settings (the final true), and asks for at most one suggestion. A null session, as when no
    * spell checker is enabled, is only logged.
    */
   private void fetchSuggstionsFor(String word) {
       TextServicesManager tsm = (TextServicesManager) this.getSystemService(Context.TEXT_SERVICES_MANAGER_SERVICE);

       SpellCheckerSession session = tsm.newSpellCheckerSession(null,
                                         Locale.GERMAN, this, true);
       if(session != null) {
           TextInfo[] wordsToCheckSpellingOf = new TextInfo[1];
           wordsToCheckSpellingOf[0] = new TextInfo(word);

           session.getSentenceSuggestions(wordsToCheckSpellingOf, 1);
       }
       else {
           Log.e("Warnning:", "Couldn't obtain the spell checker service.");
       }
   }

   
   /**
    * Deletes the original word plus the one separator after it, commits the replacement, restores
    * the separator from the isText flags and refreshes the labels. Neither the replacement nor the
    * separator is appended to sBannerString. Example: editor "ich hab " with "hab" to "habe"
    * deletes 4 characters, commits "habe" and then " ".
    */
   private void replaceWordsInDocumentProxyWithLastWord(String sOriginal, String sReplaced) {
	   pureDelete(sOriginal.length() + 1); 
	   pureInsertText(sReplaced, false); 
	   
	   insertOriginalSuffix();
	   
	   showBannerTexts();
   }	
   

   
   private void output (String text) {
   	Log.e("WI", text);
   }
   
   
   /**
    * Marks that, typed right after an automatic space, take that space's place.
    */
   private boolean isPeriodsForNeedingBackspaceEvent (String text) {
   	return text.equals(".") || text.equals(",") || text.equals("!") || text.equals("?") || text.equals(";") || text.equals(":") 
   		|| text.equals("}") || text.equals(")") || text.equals("-");
   }
   
   /**
    * Characters that end a word and trigger correction and phrase lookup.
    */
   private boolean isPeriodsForTriggerSpecialAction (String text) {
	   return text.equals(" ") || text.equals(".") || text.equals(",") || text.equals("!") || text.equals("?") || text.equals("\n");
   }
   
   
   // remember which separator ended the last word
   private void saveSeparationCharacter (String text) {
	   // Sets at most one flag and clears none; resetter does the clearing before each normal
	   // insert.
	   if (text.equals("\n")) {
		   isTextNewLine = true;
	   }
	   else if (text.equals(" ")) {
		   isTextSpace = true;
	   }
	   else if (text.equals(".")) {
		   isTextPeriod = true;
	   }
	   else if (text.equals(",")) {
		   isTextComma = true;
	   }
	   else if (text.equals("!")) {
		   isTextExclaimationMark = true;
	   }
	   else if (text.equals("?")) {
		   isTextQuestionMark = true;
	   }
   }
   
   
   private void removeNewLinesFromBannerBasedStringArray () {
	   // ArrayList.remove(Object) drops only the first element equal to each string, runs of one
	   // to eight newlines.
	   bannerBasedStringArray.remove("\n");
	   bannerBasedStringArray.remove("\n\n");
	   bannerBasedStringArray.remove("\n\n\n");
	   bannerBasedStringArray.remove("\n\n\n\n");
	   bannerBasedStringArray.remove("\n\n\n\n\n");
	   bannerBasedStringArray.remove("\n\n\n\n\n\n");
	   bannerBasedStringArray.remove("\n\n\n\n\n\n\n");
	   bannerBasedStringArray.remove("\n\n\n\n\n\n\n\n");
   }
   
    
	
    // sorts the words by their value in the common words dictionary, highest first
    public ArrayList sortArray (ArrayList _sArray, int nLeftBound, int nRightBound) {
    	
    	// Sorts the range from nLeftBound to nRightBound in place by quicksort with the middle
    	// element as pivot, comparing the integer values the words map to in commonWords, so every
    	// word needs a numeric entry there. The left scan passes values above the pivot and the
    	// right scan values below it, which puts higher values first. Example: values 3, 9, 5 end
    	// as 9, 5, 3. Null or empty input returns a new empty list.
    	if (_sArray == null || _sArray.size() == 0) {
    		_sArray = new ArrayList();
    		return _sArray;
    	}
    	
    	if (nLeftBound < nRightBound) {
    		// Middle index as (right - left) / 2 + left, e.g. bounds 2 and 7 give 4.
    		int nPartitionIndex = (nRightBound - nLeftBound) / 2 + nLeftBound;
    		
    		String sValueAtPivot = (String)_sArray.get(nPartitionIndex);
    		
    		int nRightValueAtPivot = Integer.parseInt((String)GlobalScope.commonWords.get(sValueAtPivot));
    		
    		int nLeftAfterPartition = nLeftBound;
    		int nRightAfterPartition = nRightBound;
    		
    		String sValueAtLeft = "";
    		String sValueAtRight = "";
    		String sValueAtLeftToSave = "";
    		String sValueAtRightToSave = "";
    		int nLeftValueAtPartition;
    		int nRightValueAtPartition;
    		// Each pass stops both scans on an out-of-order pair, swaps it and steps both indexes
    		// inward until they cross.
    		while (nLeftAfterPartition <= nRightAfterPartition) {
    			
    			
    			// find the first index from the left that is not bigger than the value at pivot
    			do {
    				
    				sValueAtLeft = (String)_sArray.get(nLeftAfterPartition);
    				
    				nLeftValueAtPartition = Integer.parseInt((String)GlobalScope.commonWords.get(sValueAtLeft));
    				
    				if (nLeftValueAtPartition > nRightValueAtPivot)
    					nLeftAfterPartition++;
    				else
    					break;
    				
    			} while (true);
    			
    			
    			// find the first index from the right that is not smaller than the value at pivot
    			do {
    				
    				sValueAtRight = (String)_sArray.get(nRightAfterPartition);
    				
    				nRightValueAtPartition = Integer.parseInt((String)GlobalScope.commonWords.get(sValueAtRight));
    				
    				if (nRightValueAtPartition < nRightValueAtPivot)
    					nRightAfterPartition--;
    				else
    					break;
    				
    			} while (true);
    			
    			
    			
    			if (nLeftAfterPartition <= nRightAfterPartition) {
    			sValueAtLeftToSave = sValueAtLeft;
    			sValueAtRightToSave = sValueAtRight;
    			
    					
    			_sArray.set(nLeftAfterPartition, sValueAtRightToSave);
    			_sArray.set(nRightAfterPartition, sValueAtLeftToSave);
    			
    			nLeftAfterPartition++;
    			nRightAfterPartition--;
    			}
    			
    			
    			
    		}
    		
    		// process both parts
    		if (nLeftBound < nRightAfterPartition) {
    			_sArray = sortArray(_sArray, nLeftBound, nRightAfterPartition);
    		}
    		if (nRightBound > nLeftAfterPartition) {
    			_sArray = sortArray(_sArray, nLeftAfterPartition, nRightBound);
    		}

    	}
    	
    	
    	return _sArray;
    }
    
    
    
    
    
	
	/**
	 * Keeps each key that starts with the prefix (indexOf == 0), in the set's iteration order;
	 * prefix "ha" keeps "haus" but not "aha".
	 */
	private ArrayList filterArrayWithPredicateWord (Set setTheWholeSet, String sPredicateWord) {
		ArrayList arrFilteredList = new ArrayList();
		for (Object sElement: setTheWholeSet) {
			if (((String)sElement).indexOf(sPredicateWord) == 0) { // predicate Word is prefix
				arrFilteredList.add((String)sElement);
			}
		}
		
		return arrFilteredList;
	}

	private void initializePredictionBanner () {
		
		mInputboardView.txvLabel1.setText("");
		mInputboardView.txvLabel2.setText("");
		mInputboardView.txvLabel3.setText("");
	}
	
	
	/**
	 * Corrects the just-finished word from the local misspelling table unless it ended with a
	 * newline. It corrects only when the word differs from the last corrected original, or that
	 * original was "i". The correction gets a capital when the typed word had one, is written into
	 * the editor and returned; a lone "i" without an entry becomes "I". Example: with "wierd"
	 * mapped to "weird", "Wierd " becomes "Weird ".
	 */
	private String checkMisSpelledTyping (String sLastWord) {
		
		// perform spell checking
		if (!isTextNewLine) {
			String sCorrectLastWord = performSpellCheckOnWord(sLastWord.toLowerCase());
			
			if (!veryLastWordTyped.toLowerCase().equals(sLastWord)|| veryLastWordTyped.toLowerCase().equals("i")) { // new word
				
				// check whether the last word is misspelled
				if (!sLastWord.toLowerCase().equals(sCorrectLastWord.toLowerCase())) {
					if (translator.isWordCapitalized(sLastWord) && sCorrectLastWord != null && !sCorrectLastWord.equals("")) { // replace 
						sCorrectLastWord = translator.getCapitalizedString(sCorrectLastWord);
					}
					
					replaceWordsInDocumentProxyWithLastWord(sLastWord, sCorrectLastWord);
					
					veryLastWordTyped = sLastWord;
					sLastWord = sCorrectLastWord;
				
				}
				else { // means misspelled word cannot be corrected
					if (sLastWord.equals("i")) {
						replaceWordsInDocumentProxyWithLastWord(sLastWord, "I");
						
						veryLastWordTyped = sLastWord;
						sLastWord = "I";
					}
				}
			}
		}
		
		return sLastWord;
	}
	
    
    /**
     * Looks the lowercase word up in misspelledWords; a missing or empty entry returns the word
     * unchanged, otherwise the entry in lowercase.
     */
    private String performSpellCheckOnWord (String sWordToBeChecked) {
    	String sOut = sWordToBeChecked;
    	
    	String sSuggestion = (String)GlobalScope.misspelledWords.get(sWordToBeChecked);
    	if (sSuggestion != null && sSuggestion.length() > 0) {
    		sOut = sSuggestion.toLowerCase();
    	}
    	
    	return sOut;
    	
    }
    
    
    
    /**
     * Any call clears the automatic-space flag. When it was set and the text is a replacing
     * punctuation mark, the space is deleted and the mark committed in its place; that path
     * neither appends to sBannerString nor refreshes the labels. Example: "Haus " then "," gives
     * "Haus,".
     */
    private boolean shouldDeletePreviousCharacter (String text) {
    	if (replaceSpaceWithSpecialSign && isPeriodsForNeedingBackspaceEvent(text)) {

    		replaceSpaceWithSpecialSign = false;
    		pureDelete(1);
    		pureInsertText(text, false);
    		
    		return true;
    	}
    	else {
    		// means string has been inputted into the document proxy successfully
    		if (replaceSpaceWithSpecialSign) {
    			replaceSpaceWithSpecialSign = false;
    		}
    		return false;
    	}
    }
    
    
    
    /**
     * Tries the longest phrase the word count allows first: with four or more words 4, 3, 2 then
     * 1, with fewer only what fits. The first match wins; with none the word itself goes into the
     * shadow list, and a newline separator empties the list afterwards. Example: "guten"
     * unmatched, then "morgen" matching "guten morgen", leaves [" ", translation].
     */
    private void registerTextOnTheTypingTracker(String text) {
    	if (bannerBasedStringArray.size() >= 4) {
			// The branches are empty because the tryN call does all the work when it returns true.
			if (tryFourWords()) {
				
			}
			else if (tryThreeWords()) {
				
			}
			else if (tryTwoWords()) {
				
			}
			else if (tryOneWord()) {
				
			}
			else {
				previouslyTypedShadowWords.add(text);
			}			
		}
		else if (bannerBasedStringArray.size() >= 3) {
			if (tryThreeWords()) {
				
			}
			else if (tryTwoWords()) {
				
			}
			else if (tryOneWord()) {
				
			}
			else {
					previouslyTypedShadowWords.add(text);
				}
		}
		else if (bannerBasedStringArray.size() >= 2) {
			if (tryTwoWords()) {
				
			}
			else if (tryOneWord()) {
				
			}
			else {
				previouslyTypedShadowWords.add(text);
			}
		}
		else if (bannerBasedStringArray.size() >= 1) {
			if (tryOneWord()) {
				
			}
			else { // text is "\n" or a symbol we should not care about
				if (text != null && text.length() > 0) {
					previouslyTypedShadowWords.add(text);
				}
			}
		}
		else {
			output("Nothing to translate.");
			
		}
		
		if (isTextNewLine) {
			previouslyTypedShadowWords.clear();
		}
    }
    
    
    /**
     * Last step of the fade-out: hides the banner, calls the view's initBannerBars and stops the
     * shake.
     */
    private void initializeSpecialActionBar () {
    	setVisibleBanner(View.GONE);
    	mInputboardView.initBannerBars();
    	
    	cancelDampingAnimation();
    }
    
    private void setVisibleBanner (int nVisibility) {
    	mInputboardView.rltBanner1.setVisibility(nVisibility); // show or hide the top banner
    }
    
    /**
     * Only turns bars on; initializeAllBanners is what hides all three beforehand.
     */
    private void setVisibleColorBanner () {
    	if (officialTranslation != null && officialTranslation.length() > 0) {
    		mInputboardView.rltBlue.setVisibility(View.VISIBLE);
    	}
    	
    	if (studentTranslation != null && studentTranslation.length() > 0) {
    		mInputboardView.rltRed.setVisibility(View.VISIBLE);
    	}
    	
    	if (idiomaticTranslation != null && idiomaticTranslation.length() > 0) {
    		mInputboardView.rltYellow.setVisibility(View.VISIBLE);
    	}
    }
    
    /**
     * Clears the shake that loadDampingAnimation starts on the red and yellow bars.
     */
    private void cancelDampingAnimation () {
    	mInputboardView.rltRed.clearAnimation();
    	mInputboardView.rltYellow.clearAnimation();
    }
    
    /**
     * Deletes nLength characters before the cursor and trims the same count from sBannerString, or
     * empties it when it is shorter, e.g. 5 from "ab" gives "". The editor and sBannerString can
     * differ, so the two trims need not remove the same characters.
     */
    private void pureDelete (int nLength) {
    	InputConnection mCon;
    	mCon = getCurrentInputConnection();
    	mCon.deleteSurroundingText(nLength, 0);
    	
    	if (nLength <= this.sBannerString.length()) {
    		this.sBannerString = this.sBannerString.substring(0, this.sBannerString.length() - nLength);
    	}
    	else {
    		this.sBannerString = "";
    	}
    }
    
    /**
     * Backspace order: dismiss any showing bars, adjust shift from the character about to be
     * removed, then delete one character and refresh the labels.
     */
    private void keepDelete () {
    	loadRecoveryAnimationIfNeeded();
    	
    	changeKeyboardIfNeeded();
		
    	deleteBannerText(1);
    }
    
    private void deleteBannerText (int nLength) {   
    	pureDelete(nLength);
    	
    	showBannerTexts();
    }

    /**
     * With doAddTextToBanner the committed text is also appended to sBannerString. A
     * newCursorPosition of 1 places the cursor just after the inserted text.
     */
    private void pureInsertText(String text, boolean doAddTextToBanner) {
  	   InputConnection mCon;
         mCon = getCurrentInputConnection();
         
  	   // Does not refresh labels; callers that need them call showBannerTexts themselves.
  	   mCon.commitText(text, 1);
  	   if (doAddTextToBanner) {
  		   sBannerString += text;
  	   }
     }
    
    /**
     * Normal path for committed text: dismiss bars, let shouldDeletePreviousCharacter swap an
     * automatic space for punctuation, otherwise clear the separator flags, commit, append to
     * sBannerString and refresh labels, which may start correction and phrase lookup.
     */
    private void insertText (String text) {
    	loadRecoveryAnimationIfNeeded();
    	
    	if (shouldDeletePreviousCharacter(text)) {
    		// wrap and return
    	}
    	else { // do the rest
    		resetter();
    		
    		pureInsertText(text, true);
    		
    		showBannerTexts();
    	}
    }
    
    
    private void resetter () {
    	isTextQuestionMark = false;
		isTextPeriod = false;
		isTextNewLine = false;
		isTextExclaimationMark = false;
		isTextComma = false;
		isTextSpace = false;
    }
	
	/**
	 * Acts only in swipe mode after bars were shown. The flag is cleared first so it runs once,
	 * full alpha and a transparent backing are restored, then both banners fade out over the
	 * fade-out period and end in initializeSpecialActionBar.
	 */
	private void loadRecoveryAnimationIfNeeded () {
    	if (doLoadRecoveryAnimation && GlobalScope.whichInputMethod) { //swipe
    		// reset the faded-in variable
    		doLoadRecoveryAnimation = false;
    		
    		// reset both banners' alpha values to 1;
    		mInputboardView.rltBanner2.setAlpha(1);
    		
    		mInputboardView.txvBehind.setBackgroundColor(GlobalScope.colorTransparent);
    		mInputboardView.rltBanner1.setAlpha(1);
    		
    		loadChangeAlphaAnimationForTheColorBanner(GlobalScope.fFadeOutAnimationPeriod, true);
    	}
	}
	
	
	
    
    /**
     * Looks at the character backspace is about to remove. If the translator reports it
     * capitalized and shift is 1, shift becomes 0; otherwise any status other than 1 becomes 1.
     * Keys are redrawn only on the alphabetic layout; empty text changes nothing.
     */
    private void changeKeyboardIfNeeded () {
    	
    	if (getAllTextFromInputField().length() == 0)  {
    		return;
    	}
    	
		// get the last character of current document proxy
		String lastChar = getLastChar(getAllTextFromInputField());
		if (translator.isWordCapitalized(lastChar) && mInputboardView.nShiftStatus == 1) {
			mInputboardView.nShiftStatus = 0;// change to lower case
			
			if (mInputboardView.nQWERTY == 0) { // alphabetic
				 mInputboardView.showKeyboard(); // refresh the keyboard
			}
		}
		else {
			if (mInputboardView.nShiftStatus == 1) {// nothing
				
			}
			else {// change
				mInputboardView.nShiftStatus = 1;
				
				if (mInputboardView.nQWERTY == 0) { // alphabetic
					 mInputboardView.showKeyboard(); // refresh the keyboard
				}
			}
		}
    }
    
    
    /**
     * Inflates the view, creates the translator, routes key text to handleTypedText and backspace
     * to deleteLastWord or keepDelete, then stores the view before addTapGuestures, which reads
     * it. Each call replaces the static translator.
     */
    private View getInputboardView () {
    	InputBoardView ibv = (InputBoardView) getLayoutInflater().inflate(R.layout.input_board, null);
    	
    	translator = new TranslationEngine(getBaseContext());
    	
    	ibv.setOnCharacterEnteredListener(new OnCharacterEnteredListener () {

			@Override
			public void characterEntered(String text) {

				handleTypedText(text);
				
			}
    		
    		
    	});
    	
    	ibv.setOnBackspacePressedListener(new OnBackspacePressedListener () {

			@Override
			public void backspacePressed(boolean longPressed) {
				if (longPressed) { // delete the last word
					deleteLastWord();
				}
				else { // keep delete
					keepDelete();
				}
				
			}
    		
    		
    	});
    	
    	mInputboardView = ibv; // assign the newly generated view to the input board view object
    	
    	addTapGuestures();

		personalizeMixpanel();

    	return ibv;
    }

	/**
	 * Gets the analytics instance with the keyboard token from resources. On first use it stores
	 * the first six characters of a random UUID as the persona and identifies with it; every call
	 * adds 1 to the people property "appOpen".
	 */
	private void personalizeMixpanel(){
		MixpanelAPI mixpanelAPI = MixpanelAPI.getInstance(this, getString(R.string.mixpanel_token_for_keyboard));
		if (SessionStore.restoreString(this, "mixpanelPersona").length() < 1) {
			UUID mixpanelPersona = UUID.randomUUID();
			mixpanelAPI.identify(mixpanelPersona.toString().substring(0, 6));
			SessionStore.save(this, "mixpanelPersona", mixpanelPersona.toString().substring(0, 6));
		}
		mixpanelAPI.getPeople().increment("appOpen", 1.0);
	}
    
    
    /**
     * Removes trailing spaces one at a time, then reads up to 20 characters before the cursor and
     * deletes the last space-separated piece. Example: "ich bin  " loses both spaces, then "bin".
     * With no space in the 20 characters the whole window goes; with nothing before the cursor the
     * split yields one empty piece and nothing is deleted.
     */
    private void deleteLastWord () {
    	InputConnection mCon;
        mCon = getCurrentInputConnection();
        
        // continuous delete of spaces
        
        {
    	  CharSequence textBeforeCursor = mCon.getTextBeforeCursor(1, 0);
        
         String sLastChar = textBeforeCursor.toString();
          
         // Each pass uses pureDelete, so sBannerString shrinks along with the editor.
         while (sLastChar.equals(" ")) {
        	 pureDelete(1);
        	 
        	  textBeforeCursor = mCon.getTextBeforeCursor(1, 0);
        	  
              sLastChar = textBeforeCursor.toString();
         }
        	
        	
        }
         
         
         
         // delete the last word
         
         {
         
        int nMaxLength = 20;
  	  CharSequence textBeforeCursor = mCon.getTextBeforeCursor(nMaxLength, 0);
        
        String currentInputted = textBeforeCursor.toString();
        String[] words = currentInputted.split(" ");
        String lastWord = words[words.length - 1];
        
        pureDelete(lastWord.length());
         
         pureInsertText("", false);
         }
    }
    
    
    /**
     * Returns "" for null or empty input, otherwise the final character as a string.
     */
    public String getLastChar (String sInput) {
    	if (sInput == null || sInput.equals("")) {
			return "";
		}
		
		String sLastCharacter = sInput.substring(sInput.length() - 1);
		return sLastCharacter;
    }
    
    
    
    
    /**
     * Reads at most 10000 characters before the cursor, not the whole field; any exception,
     * including a missing connection or a null result, yields "".
     */
    public String getAllTextFromInputField () { // get all the text from the input field
    	// get the whole document from inputted fields
        InputConnection mInputConnection = getCurrentInputConnection();
        String sInput;
        try {
        	 CharSequence textBeforeCursor = mInputConnection.getTextBeforeCursor(10000, 0);
             sInput = textBeforeCursor.toString();
             
             sInput = (sInput != null) ? sInput : "";
        } catch (Exception e) {
       	 sInput = "";
        }
        
        return sInput;
    }
    
    private String getLastAllSuffix () { // get all the suffixes of " , . ! ?"
    	String sLastAllSuffix;
    	String sInput = getAllTextFromInputField();
		
		if (sInput.length() > 0) {
			int i = sInput.length() - 1;
			while (i >= 0 && isPeriodsForTriggerSpecialAction(sInput.substring(i, i+1))) { // is a separation character
				i--;
			}
			
			if (i == sInput.length() - 1) {
				sLastAllSuffix = "";
			}
			else {
				sLastAllSuffix = sInput.substring(i + 1);
			}
		}
		else {
			sLastAllSuffix = "";
		}
		return sLastAllSuffix;
    }
   
      
    /**
     * Same separator pattern as arrSplitedByPeriodsCharacters, keeping the last match, so trailing
     * separators are skipped: "ich bin." gives "bin", and text made only of separators gives "".
     */
    private String getLastWord (String sInput) {
    	String sLastWord = "";
    	
    	Pattern pattern = Pattern.compile("[^!?., \n]+");
	   Matcher matcher = pattern.matcher(sInput);
	   while(matcher.find()) {
		   sLastWord = matcher.group();
	   }
	   
	   
	   
	   sLastWord = (sLastWord != null) ? sLastWord : "";
    	
    	
    	return sLastWord;
    }
    
   
   
   //////////////////////////////////////////////////////////////////////////////////
   
   private String getSuffix () {
	   // Turns the separator flags back into a character, checking space, comma, period, ?, then
	   // !; a newline or no flag gives "", and tap mode always gives "".
	   String sSuffix = "";
	   if (GlobalScope.whichInputMethod) { //tap 0  swipe 1
			if (isTextSpace == true) {
				sSuffix = " ";
			}
			else if (isTextComma == true) {
				sSuffix = ",";
			}
			else if (isTextPeriod == true) {
				sSuffix = ".";
			}
			else if (isTextQuestionMark == true) {
				sSuffix = "?";
			}
			else if (isTextExclaimationMark == true) {
				sSuffix = "!";
			}
		}
	   return sSuffix;
   }
   
   /**
    * Restores the separator removed along with a replaced word, checking space, period, comma, !,
    * then ?; a newline gives "" and is not restored. Not appended to sBannerString.
    */
   private void insertOriginalSuffix() {
		String sCurrSuffix = "";
		if (isTextSpace == true) {
			sCurrSuffix = " ";
		}
		else if (isTextPeriod == true) {
			sCurrSuffix = ".";
		}
		else if (isTextComma == true) {
			sCurrSuffix = ",";
		}
		else if (isTextExclaimationMark == true) {
			sCurrSuffix = "!";
		}
		else if (isTextQuestionMark == true) {
			sCurrSuffix = "?";
		}
		
		pureInsertText(sCurrSuffix, false);
	}
	
	/**
	 * Splits on spaces, takes the last four pieces or fewer, and checks each suffix phrase from
	 * longest to shortest in the three dictionaries, with the case as typed. Example: "wir sagen
	 * guten morgen" tries "wir sagen guten morgen", "sagen guten morgen", "guten morgen", then
	 * "morgen".
	 */
	private boolean canLoadSpecialAction (String sInput) {
		boolean retVal = false;
		
		String[] allStrElements = sInput.split(" ");
		
		int startIdx = 0;
		if (allStrElements.length >= 4) {
			startIdx = allStrElements.length - 4;
		}
		
		String sTempStr = "";
		for (int i = startIdx; i < allStrElements.length; i++) {
			sTempStr = "";
			for (int k = i; k < allStrElements.length; k++) {
				if (k == i) {
					sTempStr = allStrElements[i];
				}
				else {
					sTempStr += " " + allStrElements[k];
				}				
			}
			String sOffName = (String)GlobalScope.englishEmojiAllDictionary.get(sTempStr);
			String sStudentName = (String)GlobalScope.studentDictionary.get(sTempStr);
			String sIdiomName = (String)GlobalScope.idiomDictinoary.get(sTempStr);
			
			if (sOffName != null || sStudentName != null || sIdiomName != null) {
				retVal = true;
				break;
			}
			
			
		}
		
		return retVal;
	}
   
   ////////////////////////////// main functions /////////////////////////////////////////
    
    // try and fetch the longest possible translatable phrase
	private boolean tryFourWords () {
		// Joins the last four words with spaces, with newlines removed from the first, and looks
		// the lowercase phrase up in all three dictionaries; capitalization follows the first
		// word. On a hit it records the shadow entry, works out deletion lengths, stores the
		// translations, shows the bars, commits text only in tap mode, records the phrase with the
		// translator and finally marks the three absorbed shadow entries with a space.
		int nMax = 4;
		int nTotalCount = bannerBasedStringArray.size();
		
		String sLastWord = (String)bannerBasedStringArray.get(nTotalCount - 1);
		String sMaxLastWord = (String)bannerBasedStringArray.get(nTotalCount - 2);
		String sMinLastWord = (String)bannerBasedStringArray.get(nTotalCount - 3);
		String sShadowMinLastWord = (String)bannerBasedStringArray.get(nTotalCount - 4);
		sShadowMinLastWord = sShadowMinLastWord.replace("\n", "");
		
		// Only the last word goes through cleanWordOfPuncationCharacters before the lookup.
		sLastWord = translator.cleanWordOfPuncationCharacters(sLastWord);
		
		boolean bInputWordCapitalized = translator.isWordCapitalized(sShadowMinLastWord); // check first word
		
		String sTempStr = String.format("%s %s %s %s", sShadowMinLastWord, sMinLastWord, sMaxLastWord, sLastWord);
		String sLowCaseTempStr = sTempStr.toLowerCase();
		
		String sOffNameForLowCaseTempStr = (String)GlobalScope.englishEmojiAllDictionary.get(sLowCaseTempStr);
		String sStudentNameForLowCaseTempStr = (String)GlobalScope.studentDictionary.get(sLowCaseTempStr);
		String sIdiomNameForLowCaseTempStr = (String)GlobalScope.idiomDictinoary.get(sLowCaseTempStr);
		
		
		if (sOffNameForLowCaseTempStr != null || sStudentNameForLowCaseTempStr != null || sIdiomNameForLowCaseTempStr != null) { // found translation
			// One entry is appended even without an official translation, so the list keeps one
			// entry per word and the size-4 to size-2 indexes below point at this phrase's earlier
			// words.
			if (sOffNameForLowCaseTempStr != null)
				previouslyTypedShadowWords.add(sOffNameForLowCaseTempStr); // to keep the consistence of count
			else {
				previouslyTypedShadowWords.add("");
			}
			
			
			// The phrase as the shadow list holds it: the three preceding entries plus the last
			// word.
			String sShadowWordsInPrevScr = String.format("%s %s %s %s", previouslyTypedShadowWords.get(previouslyTypedShadowWords.size() - 4), 
					previouslyTypedShadowWords.get(previouslyTypedShadowWords.size() - 3), 
						previouslyTypedShadowWords.get(previouslyTypedShadowWords.size() - 2), sLastWord);
			
			
			String sLastWordsInBanner = sShadowMinLastWord + " " + sMinLastWord + " " + sMaxLastWord + " " + sLastWord;
			
			// Starts at 4 and drops by one for each of three shadow entries, indexed from the
			// banner word count, that already hold a space. Example: none shadowed keeps 4 and
			// changes nothing below; one shadowed gives 3 and subtracts 2.
			int nLengthIncludingSpacesFromShadowWordsInPrevScr = nMax;
			if (((String)previouslyTypedShadowWords.get(nTotalCount - nMax)).equals(" ")) {
				nLengthIncludingSpacesFromShadowWordsInPrevScr--;
			}
			
			if (((String)previouslyTypedShadowWords.get(nTotalCount - nMax + 1)).equals(" ")) {
				nLengthIncludingSpacesFromShadowWordsInPrevScr--;
			}
			
			if (((String)previouslyTypedShadowWords.get(nTotalCount - nMax + 2)).equals(" ")) {
				nLengthIncludingSpacesFromShadowWordsInPrevScr--;
			}
			
			
			int nDeletePoint;
			
			
			if (GlobalScope.whichInputMethod) { //swipe
				// Swipe mode saves the phrase length plus one separator for attachTranslatedText,
				// e.g. "a b c d" gives 8; tap mode saves 0 and deletes the text below instead.
				nDeletePoint = sLastWordsInBanner.length() + 1;
			}
			else { // tap
				nDeletePoint = 0;
			}
			nLengthOfDeleteWords = nDeletePoint;
			
			
			// Characters deleted in tap mode: the shadow phrase plus one separator, less two for
			// each shadowed entry counted above.
			int nStartIndexOfDeletePointFromShaddowWordsInInput = sShadowWordsInPrevScr.length() + 1;
			
			nStartIndexOfDeletePointFromShaddowWordsInInput += (nLengthIncludingSpacesFromShadowWordsInPrevScr - nMax) * 2; // each shadowed word is counted as a space plus its separator
			
			
			if (!GlobalScope.whichInputMethod) { // tap input method 
				pureDelete(nStartIndexOfDeletePointFromShaddowWordsInInput);
			}
			
			// Capitalizes every non-empty translation when the first typed word was capitalized.
			if (bInputWordCapitalized) {
				if (sOffNameForLowCaseTempStr != null && sOffNameForLowCaseTempStr.length() > 0) {
					sOffNameForLowCaseTempStr = translator.getCapitalizedString(sOffNameForLowCaseTempStr);
				}
				
				if (sStudentNameForLowCaseTempStr != null && sStudentNameForLowCaseTempStr.length() > 0) {
					sStudentNameForLowCaseTempStr = translator.getCapitalizedString(sStudentNameForLowCaseTempStr);
				}
				
				if (sIdiomNameForLowCaseTempStr != null && sIdiomNameForLowCaseTempStr.length() > 0) {
					sIdiomNameForLowCaseTempStr = translator.getCapitalizedString(sIdiomNameForLowCaseTempStr);
				}
			}
			
			
			// get to get the appropriate partial translated text for animation 
				if (sOffNameForLowCaseTempStr != null) {
					this.officialTranslation = sOffNameForLowCaseTempStr;
				}
				
				if (sStudentNameForLowCaseTempStr != null) {
					this.studentTranslation = sStudentNameForLowCaseTempStr;
				}
				
				if (sIdiomNameForLowCaseTempStr != null) {
					this.idiomaticTranslation = sIdiomNameForLowCaseTempStr;
				}		
			
			// loadSpecialAction first resets the three translation fields to ""; in swipe mode
			// loadShowingColorBannerAnimation fills them again from these arguments.
			loadSpecialAction(sOffNameForLowCaseTempStr, sTempStr, sStudentNameForLowCaseTempStr, sIdiomNameForLowCaseTempStr);
			

			// Swipe mode commits an empty string and leaves the typed phrase until a banner tap;
			// tap mode commits the official translation.
			pureInsertText(GlobalScope.whichInputMethod ? "" : sOffNameForLowCaseTempStr, false); // translated text
			
			if (sOffNameForLowCaseTempStr != null) {
				// Only official matches are recorded, as the lowercase translation with the
				// lowercase phrase.
				translator.saveEncounteredWords(sOffNameForLowCaseTempStr.toLowerCase(), sLowCaseTempStr);
			}
			
			fillerInProxy(); // fill in the document proxy with the original last punctuator
			
			
			// shadow all the previous words in the shadow words array
			previouslyTypedShadowWords.set(previouslyTypedShadowWords.size() - 4, " ");
			previouslyTypedShadowWords.set(previouslyTypedShadowWords.size() - 3, " ");
			previouslyTypedShadowWords.set(previouslyTypedShadowWords.size() - 2, " ");
			
			return true;
		}
		
		return false;
		
	}
	
	
	/**
	 * Three-word form of tryFourWords with the same lookup, capitalization and recording, but no
	 * shadow-count adjustment; tap mode deletes the shadow phrase plus one separator.
	 */
	private boolean tryThreeWords () {
		int nTotalCount = bannerBasedStringArray.size();
		
		String sLastWord = (String)bannerBasedStringArray.get(nTotalCount - 1);
		String sMaxLastWord = (String)bannerBasedStringArray.get(nTotalCount - 2);
		String sMinLastWord = (String)bannerBasedStringArray.get(nTotalCount - 3);
		sMinLastWord = sMinLastWord.replace("\n", "");
		
		sLastWord = translator.cleanWordOfPuncationCharacters(sLastWord);
		
		String sTempStr = String.format("%s %s %s", sMinLastWord, sMaxLastWord, sLastWord);
		String sLowCaseTempStr = sTempStr.toLowerCase();
		
		String sOffNameForLowCaseTempStr = (String)GlobalScope.englishEmojiAllDictionary.get(sLowCaseTempStr);
		String sStudentNameForLowCaseTempStr = (String)GlobalScope.studentDictionary.get(sLowCaseTempStr);
		String sIdiomNameForLowCaseTempStr = (String)GlobalScope.idiomDictinoary.get(sLowCaseTempStr);
		
		boolean bInputWordCapitalized = translator.isWordCapitalized(sMinLastWord); // check first word
		
		if (sOffNameForLowCaseTempStr != null || sStudentNameForLowCaseTempStr != null || sIdiomNameForLowCaseTempStr != null) { // found translation
			if (sOffNameForLowCaseTempStr != null)
				previouslyTypedShadowWords.add(sOffNameForLowCaseTempStr); // to keep the consistence of count
			else {
				previouslyTypedShadowWords.add("");
			}
			
			
			String sShadowWordsInPrevScr = String.format("%s %s %s", previouslyTypedShadowWords.get(previouslyTypedShadowWords.size() - 3), 
					previouslyTypedShadowWords.get(previouslyTypedShadowWords.size() - 2), sLastWord);
			
			String sLastWordsInBanner = sMinLastWord + " " + sMaxLastWord + " " + sLastWord;
			
			if (GlobalScope.whichInputMethod) { //swipe
				// Example: "guten Tag euch" is 14 characters, so 15 are saved in swipe mode.
				nLengthOfDeleteWords = sLastWordsInBanner.length() + 1;
			}
			else { // tap
				nLengthOfDeleteWords = 0;
			}
			
			if (!GlobalScope.whichInputMethod) { // tap input method 
				pureDelete(sShadowWordsInPrevScr.length() + 1);
			}
			
			if (bInputWordCapitalized) {
				if (sOffNameForLowCaseTempStr != null && sOffNameForLowCaseTempStr.length() > 0) {
					sOffNameForLowCaseTempStr = translator.getCapitalizedString(sOffNameForLowCaseTempStr);
				}
				
				if (sStudentNameForLowCaseTempStr != null && sStudentNameForLowCaseTempStr.length() > 0) {
					sStudentNameForLowCaseTempStr = translator.getCapitalizedString(sStudentNameForLowCaseTempStr);
				}
				
				if (sIdiomNameForLowCaseTempStr != null && sIdiomNameForLowCaseTempStr.length() > 0) {
					sIdiomNameForLowCaseTempStr = translator.getCapitalizedString(sIdiomNameForLowCaseTempStr);
				}
			}
			
			if (sOffNameForLowCaseTempStr != null) {
				this.officialTranslation = sOffNameForLowCaseTempStr;
			}
			
			if (sStudentNameForLowCaseTempStr != null) {
				this.studentTranslation = sStudentNameForLowCaseTempStr;
			}
			
			if (sIdiomNameForLowCaseTempStr != null) {
				this.idiomaticTranslation = sIdiomNameForLowCaseTempStr;
			}
			
			loadSpecialAction(sOffNameForLowCaseTempStr, sTempStr, sStudentNameForLowCaseTempStr, sIdiomNameForLowCaseTempStr);
			
			pureInsertText(GlobalScope.whichInputMethod ? "" : sOffNameForLowCaseTempStr, false); // translated text
			
			if (sOffNameForLowCaseTempStr != null) {
				translator.saveEncounteredWords(sOffNameForLowCaseTempStr.toLowerCase(), sLowCaseTempStr);
			}
			
			fillerInProxy(); // fill in the document proxy with the original last punctuator
			
			// shadow all the previous words in the shadow words array
			previouslyTypedShadowWords.set(previouslyTypedShadowWords.size() - 3, " ");
			previouslyTypedShadowWords.set(previouslyTypedShadowWords.size() - 2, " ");
			
			return true;
		}
		
		return false;
	}
	
	
	/**
	 * Two-word form; unlike the three- and four-word versions, tap mode saves the shadow phrase
	 * length plus one instead of 0.
	 */
	private boolean tryTwoWords () {
		int nTotalCount = bannerBasedStringArray.size();
		
		String sLastWord = (String)bannerBasedStringArray.get(nTotalCount - 1);
		String sMaxLastWord = (String)bannerBasedStringArray.get(nTotalCount - 2);
		sMaxLastWord = sMaxLastWord.replace("\n", "");
		
		sLastWord = translator.cleanWordOfPuncationCharacters(sLastWord);
		
		String sTempStr = String.format("%s %s", sMaxLastWord, sLastWord);
		String sLowCaseTempStr = sTempStr.toLowerCase();
		
		String sOffNameForLowCaseTempStr = (String)GlobalScope.englishEmojiAllDictionary.get(sLowCaseTempStr);
		String sStudentNameForLowCaseTempStr = (String)GlobalScope.studentDictionary.get(sLowCaseTempStr);
		String sIdiomNameForLowCaseTempStr = (String)GlobalScope.idiomDictinoary.get(sLowCaseTempStr);
		
		boolean bInputWordCapitalized = translator.isWordCapitalized(sMaxLastWord); // check first word
		
		if (sOffNameForLowCaseTempStr != null || sStudentNameForLowCaseTempStr != null || sIdiomNameForLowCaseTempStr != null) { // found translation
			if (sOffNameForLowCaseTempStr != null)
				previouslyTypedShadowWords.add(sOffNameForLowCaseTempStr); // to keep the consistence of count
			else {
				previouslyTypedShadowWords.add("");
			}
			
			
			// Example: shadow entry "guten" and last word "morgen" give "guten morgen", 12
			// characters, so tap mode deletes 13.
			String sShadowWordsInPrevScr = String.format("%s %s", previouslyTypedShadowWords.get(previouslyTypedShadowWords.size() - 2), sLastWord);
			
			String sLastWordsInBanner = sMaxLastWord + " " + sLastWord;
			
			if (GlobalScope.whichInputMethod) { //swipe
				nLengthOfDeleteWords = sLastWordsInBanner.length() + 1;
			}
			else { // tap
				nLengthOfDeleteWords = sShadowWordsInPrevScr.length() + 1;
			}
			
			if (!GlobalScope.whichInputMethod) { // tap input method 
				pureDelete(sShadowWordsInPrevScr.length() + 1);
			}
			
			if (bInputWordCapitalized) {
				if (sOffNameForLowCaseTempStr != null && sOffNameForLowCaseTempStr.length() > 0) {
					sOffNameForLowCaseTempStr = translator.getCapitalizedString(sOffNameForLowCaseTempStr);
				}
				
				if (sStudentNameForLowCaseTempStr != null && sStudentNameForLowCaseTempStr.length() > 0) {
					sStudentNameForLowCaseTempStr = translator.getCapitalizedString(sStudentNameForLowCaseTempStr);
				}
				
				if (sIdiomNameForLowCaseTempStr != null && sIdiomNameForLowCaseTempStr.length() > 0) {
					sIdiomNameForLowCaseTempStr = translator.getCapitalizedString(sIdiomNameForLowCaseTempStr);
				}
			}
			
			if (sOffNameForLowCaseTempStr != null) {
				this.officialTranslation = sOffNameForLowCaseTempStr;
			}
			
			if (sStudentNameForLowCaseTempStr != null) {
				this.studentTranslation = sStudentNameForLowCaseTempStr;
			}
			
			if (sIdiomNameForLowCaseTempStr != null) {
				this.idiomaticTranslation = sIdiomNameForLowCaseTempStr;
			}
			
			loadSpecialAction(sOffNameForLowCaseTempStr, sTempStr, sStudentNameForLowCaseTempStr, sIdiomNameForLowCaseTempStr);
			
			pureInsertText(GlobalScope.whichInputMethod ? "" : sOffNameForLowCaseTempStr, false); // translated text
			
			if (sOffNameForLowCaseTempStr != null) {
				translator.saveEncounteredWords(sOffNameForLowCaseTempStr.toLowerCase(), sLowCaseTempStr);
			}
			
			fillerInProxy(); // fill in the document proxy with the original last punctuator
			
			// shadow the previous word in the shadow words array
			previouslyTypedShadowWords.set(previouslyTypedShadowWords.size() - 2, " ");
			
			return true;
		}
		
		return false;
	}
	
	
	/**
	 * Single-word form: the shadow list grows only when there is an official translation, and
	 * capitalization follows the word itself.
	 */
	private boolean tryOneWord () {
		int nTotalCount = bannerBasedStringArray.size();
		
		String sLastWord = (String)bannerBasedStringArray.get(nTotalCount - 1);
		
		sLastWord = translator.cleanWordOfPuncationCharacters(sLastWord);
		String sLowCaseLastWord = sLastWord.toLowerCase();
		
		String sOffNameForLowCaseTempStr = (String)GlobalScope.englishEmojiAllDictionary.get(sLowCaseLastWord);
		String sStudentNameForLowCaseTempStr = (String)GlobalScope.studentDictionary.get(sLowCaseLastWord);
		String sIdiomNameForLowCaseTempStr = (String)GlobalScope.idiomDictinoary.get(sLowCaseLastWord);
		
		if (sOffNameForLowCaseTempStr != null || sStudentNameForLowCaseTempStr != null || sIdiomNameForLowCaseTempStr != null) { // found translation
			if (sOffNameForLowCaseTempStr != null) {
				previouslyTypedShadowWords.add(sOffNameForLowCaseTempStr);
			}
			
			if (GlobalScope.whichInputMethod) { //swipe
				// Example: "Hund" saves 5, the word plus its separator.
				nLengthOfDeleteWords = sLastWord.length() + 1;
			}
			else { // tap
				nLengthOfDeleteWords = 0;
			}
			
			if (!GlobalScope.whichInputMethod) { // tap input method 
				pureDelete(sLastWord.length() + 1);
			}
			
			if (translator.isWordCapitalized(sLastWord)) {
				if (sOffNameForLowCaseTempStr != null && sOffNameForLowCaseTempStr.length() > 0) {
					sOffNameForLowCaseTempStr = translator.getCapitalizedString(sOffNameForLowCaseTempStr);
				}
				
				if (sStudentNameForLowCaseTempStr != null && sStudentNameForLowCaseTempStr.length() > 0) {
					sStudentNameForLowCaseTempStr = translator.getCapitalizedString(sStudentNameForLowCaseTempStr);
				}
				
				if (sIdiomNameForLowCaseTempStr != null && sIdiomNameForLowCaseTempStr.length() > 0) {
					sIdiomNameForLowCaseTempStr = translator.getCapitalizedString(sIdiomNameForLowCaseTempStr);
				}
			}
			
			if (sOffNameForLowCaseTempStr != null) {
				this.officialTranslation = sOffNameForLowCaseTempStr;
			}
			
			if (sStudentNameForLowCaseTempStr != null) {
				this.studentTranslation = sStudentNameForLowCaseTempStr;
			}
			
			if (sIdiomNameForLowCaseTempStr != null) {
				this.idiomaticTranslation = sIdiomNameForLowCaseTempStr;
			}
			
			// Here text is committed before the bars are set up, and only when an official
			// translation exists.
			if (sOffNameForLowCaseTempStr != null) {
				pureInsertText(GlobalScope.whichInputMethod ? "" : sOffNameForLowCaseTempStr, false); // translated text
			}
			
			loadSpecialAction(sOffNameForLowCaseTempStr, sLastWord, sStudentNameForLowCaseTempStr, sIdiomNameForLowCaseTempStr);
			
			if (sOffNameForLowCaseTempStr != null) {
				translator.saveEncounteredWords(sOffNameForLowCaseTempStr.toLowerCase(), sLowCaseLastWord);
			}
			
			fillerInProxy(); // fill in the document proxy with the original last punctuator
			
			return true;
		}
		
		return false;
	}
    
	
	/**
	 * Tap mode only: puts back the separator that ended the matched phrase, checking space, comma,
	 * period, !, ?, then newline. Swipe mode leaves the separator in the editor untouched.
	 */
	private void fillerInProxy () {
		if (GlobalScope.whichInputMethod) {
			return;
		}
		
		String sPostfix = "";
		if (isTextSpace == true) {
			sPostfix = " ";
		}
		else if (isTextComma == true) {
			sPostfix = ",";
		}
		else if (isTextPeriod == true) {
			sPostfix = ".";
		}
		else if (isTextExclaimationMark == true) {
			sPostfix = "!";
		}
		else if (isTextQuestionMark == true) {
			sPostfix = "?";
		}
		else if (isTextNewLine == true) {
			sPostfix = "\n";
		}
		
		pureInsertText(sPostfix, false);
	}
	
	/**
	 * Resets all bars and translation fields first; in swipe mode it then shows the colored bars
	 * for this match.
	 */
	private void loadSpecialAction(String officialTranslation, String st, String student,
			String idiom) {
		initializeAllBanners();
		
		if (GlobalScope.whichInputMethod) { // swipe
			loadShowingColorBannerAnimation(officialTranslation, st, student, idiom);
		}
		else { // tap
			loadSwipeAnimation(officialTranslation);
		}
		
	}
	
	
	/**
	 * Clears the translations, shows the banner, hides the translated-word overlay by alpha 0 and
	 * hides all three bars, so only bars with text become visible again later.
	 */
	private void initializeAllBanners () {
		initBannerStringResource();
		
		setVisibleBanner(View.VISIBLE);
		
		mInputboardView.txvMain.setAlpha(0);
		mInputboardView.rltBlue.setVisibility(View.GONE);
		mInputboardView.rltRed.setVisibility(View.GONE);
		mInputboardView.rltYellow.setVisibility(View.GONE);

	}
    
    private void loadSwipeAnimation (String officialTranslation) {
    }
	
	private void resizeFont (TextView txvTranlationLabel) {
	}
	
	
	/**
	 * Writes each non-empty translation, prefixed by the typed phrase and the bar's emoji label,
	 * into its bar and picks the first bar to show: blue if official text exists, else red, else
	 * yellow. It then fades both banners in, makes the bars with text visible and starts the
	 * shake. It also sets doLoadRecoveryAnimation, so the next key fades everything out.
	 */
	private void loadShowingColorBannerAnimation(String sOfficial,
			String word, String studentTranslation, String idiomaticTranslation) {
		if (word != null) {
			// With a phrase given, the official translation becomes the text or "", so the length
			// checks elsewhere do not meet null.
			officialTranslation = (sOfficial != null) ? sOfficial : "";
		}		
		if (studentTranslation != null) {
			this.studentTranslation = studentTranslation;
		}
		if (idiomaticTranslation != null) {
			this.idiomaticTranslation = idiomaticTranslation;
		}
		
		// prepare for the recovery animation
		this.doLoadRecoveryAnimation = true;
		
		// load the words from all the languages 
		String sTba;
		int nCount = 0;
		if (sOfficial != null && sOfficial.length() > 0) {
			sTba = word + " " + mInputboardView.firstLabelEmoji + " " + sOfficial;
			mInputboardView.txvOffice.setText(sTba);
			resizeFont(mInputboardView.txvOffice);
			nCount++;
			this.whichTranslationBannerShowing = 0;
		}
		if (studentTranslation != null && studentTranslation.length() > 0) {
			sTba = word + " " + mInputboardView.secondLabelEmoji + " " + studentTranslation;
			mInputboardView.txvStudent.setText(sTba);
			resizeFont(mInputboardView.txvStudent);
			nCount++;
			// Red is loaded only when it is the first bar with text; with blue present the index
			// stays 0.
			if (nCount == 1) { // refresh the color banner on the current showing banner
				loadRedBanner(0);
				this.whichTranslationBannerShowing = 1;
			}
		}
		if (idiomaticTranslation != null && idiomaticTranslation.length() > 0) {
			sTba = word + " " + mInputboardView.thirdLabelEmoji + " " + idiomaticTranslation;
			mInputboardView.txvIdiom.setText(sTba);
			resizeFont(mInputboardView.txvIdiom);
			
			// Yellow is loaded only when neither blue nor red had text.
			if (nCount == 0) { // refresh the color banner on the current showing banner
				loadYellowBanner(0);
				this.whichTranslationBannerShowing = 2;
			}
		}
			
		// Both banners start fully transparent and txvBehind gets the banner color before the
		// fade-in, so the bars appear gradually.
		mInputboardView.rltBanner2.setAlpha(0);
		mInputboardView.txvBehind.setBackgroundColor(GlobalScope.colorBannerBackground);
		mInputboardView.rltBanner1.setAlpha(0);
		this.nCurrentLabelIndex = this.whichTranslationBannerShowing;
		loadChangeAlphaAnimationForTheColorBanner(GlobalScope.fFadeInAnimationPeriod, false);
		
		setVisibleColorBanner();
		
		
		loadDampingAnimation();
	}
			
	/**
	 * Restarts the shake on whichever of red and yellow is visible; it runs after
	 * setVisibleColorBanner so it sees the current visibility.
	 */
	private void loadDampingAnimation () {
		cancelDampingAnimation();
		Animation shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
		
		if (mInputboardView.rltRed.getVisibility() == View.VISIBLE) {
			mInputboardView.rltRed.startAnimation(shake); 
		}
		if (mInputboardView.rltYellow.getVisibility() == View.VISIBLE) {
			mInputboardView.rltYellow.startAnimation(shake); 
		}
		
	}
    
    
	/**
	 * doInitBanner true fades both banners from 1 to 0 and, when the second fade ends, calls
	 * initializeSpecialActionBar; false fades from 0 to 1 with no end action. Both fades use the
	 * same duration.
	 */
	private void loadChangeAlphaAnimationForTheColorBanner (int nDuration, final boolean doInitBanner) {
	// both banners fade out when the banner gets initialized, otherwise they fade in
	float fOldAlphaValue = 0;
	if (doInitBanner) {
		fOldAlphaValue = 1;
	}
	else {
		fOldAlphaValue = 0;
	}
	// End value is the opposite of the start: 0 gives 1, 1 gives 0.
	float fNewAlphaValue = 1 - fOldAlphaValue;
	
	RelativeLayout rleSmallBanner = mInputboardView.rltBanner1;
	ObjectAnimator alphaForBanner1 = ObjectAnimator.ofFloat(rleSmallBanner, "alpha", fOldAlphaValue, fNewAlphaValue);
	alphaForBanner1.setDuration(nDuration);
	
	
	
	AnimatorSet alphaForPredictionLabelBarAnimationSet = new AnimatorSet();
	alphaForPredictionLabelBarAnimationSet.playTogether(alphaForBanner1);
	alphaForPredictionLabelBarAnimationSet.start();
	
	
	RelativeLayout rleBigBanner = mInputboardView.rltBanner2;
	
	ObjectAnimator alphaForBanner2 = ObjectAnimator.ofFloat(rleBigBanner, "alpha", fOldAlphaValue, fNewAlphaValue);
	alphaForBanner2.setDuration(nDuration);
	
	
	AnimatorSet alphaForPredictionLabelBarAnimationSet2 = new AnimatorSet();
	alphaForPredictionLabelBarAnimationSet2.addListener(new AnimatorListenerAdapter() {
           @Override public void onAnimationEnd (Animator animation) {
        	   super.onAnimationEnd(animation);
        	   if (doInitBanner) {
        		   initializeSpecialActionBar();
        	   }
           }
       });
	
	alphaForPredictionLabelBarAnimationSet2.playTogether(alphaForBanner2);
	alphaForPredictionLabelBarAnimationSet2.start();
}	
	
	
	/**
	 * Each loadXBanner asks the view to show its bar over the given duration and records the
	 * matching index: 0 blue, 1 red, 2 yellow.
	 */
	private void loadBlueBanner (int nDuration) {
    	
		// load the blue banner
    	mInputboardView.loadBlueBar(nDuration);
    	
    	
    	// set the current label index
    	this.nCurrentLabelIndex = 0;

	}
	
	private void loadRedBanner (int nDuration) {
    	
		// load the red banner
    	mInputboardView.loadRedBar(nDuration);
    	
    	// set the current label index
    	this.nCurrentLabelIndex = 1;

	}
	
	private void loadYellowBanner (int nDuration) {
    	
		// load the yellow banner
    	mInputboardView.loadYellowBar(nDuration);
    	
    	// set the current label index
    	this.nCurrentLabelIndex = 2;

	}
	
	/**
	 * Commits the selected bar's translation in place of the typed phrase, only while bars are
	 * active and a swipe-mode delete length exists. It clears doLoadRecoveryAnimation before
	 * insertText so the bars are not faded out at once, inserts the translation plus the saved
	 * separator, resets the translations and then runs the overlay animation.
	 */
	private void attachTranslatedText () {
		if (this.doLoadRecoveryAnimation && this.nLengthOfDeleteWords != 0) {
			// Example: for "guten morgen " the saved length is 13, which removes the phrase and
			// its space.
			pureDelete(nLengthOfDeleteWords);
			
		if (this.nCurrentLabelIndex == 0) {
			mInputboardView.txvMain.setText(this.officialTranslation);
		}
		else if (this.nCurrentLabelIndex == 1) {
			mInputboardView.txvMain.setText(this.studentTranslation);
		}
		else if (this.nCurrentLabelIndex == 2) {
			mInputboardView.txvMain.setText(this.idiomaticTranslation);
		}
		
		String lowerCaseTranslatedText = mInputboardView.txvMain.getText().toString().toLowerCase();
		
		this.doLoadRecoveryAnimation = false;

		insertText(mInputboardView.txvMain.getText().toString() + getSuffix());
		
		// initialize the banner
		this.initBannerStringResource();
		
		showBannerTexts();
		
		
		// When the separator put back is a space, a following punctuation key replaces it.
		if (getSuffix().equals(" ")) {// add a flag
			replaceSpaceWithSpecialSign = true;
		}
		
		
		// Alpha 1 makes tappedOnTopBanner ignore taps until initializeAllBanners sets it back to
		// 0.
		mInputboardView.txvMain.setAlpha(1);
    	loadShowingTranslatedWordAnimation(
    			GlobalScope.fFadeInAnimationPeriod, 
		    	GlobalScope.colorTranslatedWordBackground, 
		    	GlobalScope.colorWhite);
		}
	}
	
	
	/**
	 * Fades txvMain in, and blends the backgrounds of txvMain and txvBehind from their current
	 * colors to colorToBlendFrom and txvMain's text to colorToBlendTo, all over nDuration. When
	 * the fade ends it re-arms doLoadRecoveryAnimation and calls loadRecoveryAnimationIfNeeded,
	 * which fades the banners out in swipe mode.
	 */
	private void loadShowingTranslatedWordAnimation (int nDuration, int colorToBlendFrom, int colorToBlendTo) {
		cancelDampingAnimation();
		
		mInputboardView.rltBanner1.bringChildToFront(mInputboardView.txvMain);
		ObjectAnimator alphaForPredictionLabelBar = ObjectAnimator.ofFloat(mInputboardView.txvMain, "alpha", 0, 1);
		alphaForPredictionLabelBar.setDuration(nDuration);
		
		AnimatorSet alphaForPredictionLabelBarAnimationSet = new AnimatorSet();

		alphaForPredictionLabelBarAnimationSet.addListener(new AnimatorListenerAdapter() {
		           @Override public void onAnimationEnd(Animator animation) {
		        	   super.onAnimationEnd(animation);
		        	   
		        	   doLoadRecoveryAnimation = true;
		        	   loadRecoveryAnimationIfNeeded();
		        	   
		           }
		       });
		
		alphaForPredictionLabelBarAnimationSet.playTogether(alphaForPredictionLabelBar);
		alphaForPredictionLabelBarAnimationSet.start();
		
		
		// getBackgroundColor needs txvMain and txvBehind to have a ColorDrawable or null
		// background.
		ObjectAnimator bgColorForRGBBlendedBar =  ObjectAnimator.ofObject(mInputboardView.txvMain, "backgroundColor", new ArgbEvaluator(), getBackgroundColor(mInputboardView.txvMain), colorToBlendFrom);

		bgColorForRGBBlendedBar.setDuration(nDuration);
		
		bgColorForRGBBlendedBar.start();
		
		
		
		ObjectAnimator bgColorForPredictionLabelBar = ObjectAnimator.ofObject(mInputboardView.txvBehind, "backgroundColor", new ArgbEvaluator(), getBackgroundColor(mInputboardView.txvBehind), colorToBlendFrom);
		
	
		bgColorForPredictionLabelBar.setDuration(nDuration);
		
		
		bgColorForPredictionLabelBar.start();
		
		
		ObjectAnimator textColorForPredictionLabelBar = ObjectAnimator.ofObject(mInputboardView.txvMain, "textColor", new ArgbEvaluator(), mInputboardView.txvMain.getCurrentTextColor(), colorToBlendTo);
		textColorForPredictionLabelBar.setDuration(nDuration);
		
		
		textColorForPredictionLabelBar.start();
	}
   
}
