/*
 * Types words into the keyboard and checks the prediction labels, the corrections applied when a
 * word ends, and the emoji banners that open after certain words. Banner taps and swipes are sent
 * with KeyboardHarness.stroke at x positions across rltBanner1. The last test reads what the
 * keyboard saved in GlobalScope.preferences.
 */
package com.dalretra.seniorenzocken.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dalretra.seniorenzocken.model.GlobalScope;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class KeyboardWordsTest {

    /** Each word and a space, the spaces far enough apart not to become ". ". */
    private static void words(KeyboardHarness k, String... words) throws InterruptedException {
        for (String word : words) {
            k.type(word);
            Thread.sleep(260);
            k.tap(" ");
        }
    }

    @Test
    public void predictionsShowTypedWordAndTwoMostFrequentCompletions() throws Exception {
        KeyboardHarness k = new KeyboardHarness();
        k.type("ha");
        // The first label shows the typed word in quotes, and the two completions follow its case:
        // capitalised at the start of a sentence and lower case after the space at 362.
        assertEquals("\"Ha\"", k.view.txvLabel1.getText().toString());
        assertEquals("Have", k.view.txvLabel2.getText().toString());
        assertEquals("Happy", k.view.txvLabel3.getText().toString());
        k.tap(" ");
        k.type("ha");
        assertEquals("\"ha\"", k.view.txvLabel1.getText().toString());
        assertEquals("have", k.view.txvLabel2.getText().toString());
        assertEquals("happy", k.view.txvLabel3.getText().toString());
    }

    @Test
    public void takenPredictionReplacesWordAndCommaReplacesItsSpace() throws Exception {
        KeyboardHarness k = new KeyboardHarness();
        words(k, "ok");
        k.type("ha");
        // The view found by "3" is the third prediction, which puts "happy" in place of "ha" and
        // adds a space.
        k.tap("3");
        assertEquals("Ok happy ", k.text());
        k.tap(".,");
        k.tap(".,");
        KeyboardHarness.idle(300);
        // The comma from the double tap takes the place of that space, so the text ends "happy,"
        // and not "happy ,".
        assertEquals("Ok happy,", k.text());
    }

    @Test
    public void misspelledWordAndLoneIAreCorrectedWhenTheWordEnds() throws Exception {
        KeyboardHarness k = new KeyboardHarness();
        // Each correction happens when the word's space is typed: "teh" becomes "the" and a lone
        // "i" becomes "I".
        words(k, "ok", "teh", "i");
        assertEquals("Ok the I ", k.text());
    }

    @Test
    public void translationBannerAttachesOnTapAndFadesWhenTypingOn() throws Exception {
        KeyboardHarness k = new KeyboardHarness();
        words(k, "ok", "hello");
        assertEquals(View.VISIBLE, k.view.rltBanner1.getVisibility());
        assertEquals(View.VISIBLE, k.view.rltBlue.getVisibility());
        assertEquals("hello " + k.view.firstLabelEmoji + " 👋", k.view.txvOffice.getText().toString());
        // A stroke that starts and ends at x 160 is a tap in the middle of the banner, and it puts
        // "👋 " in place of "hello ".
        k.stroke(k.view.rltBanner1, 160, 160);
        assertEquals("Ok 👋 ", k.text());

        words(k, "hello");
        k.type("x");
        // Typing on after the banner appears lets it disappear within a second of looper time, and
        // the text is left as typed.
        KeyboardHarness.idle(1000);
        assertEquals(View.GONE, k.view.rltBanner1.getVisibility());
        assertEquals("Ok 👋 hello x", k.text());
    }

    @Test
    public void studentAndIdiomBannersAreReachedBySwipeAndEdgeTaps() throws Exception {
        KeyboardHarness k = new KeyboardHarness();
        words(k, "ok", "party");
        assertEquals(View.VISIBLE, k.view.rltRed.getVisibility());
        assertEquals(View.VISIBLE, k.view.rltYellow.getVisibility());
        // A swipe from x 300 to 60 moves to another banner, and the tap that follows enters that
        // banner's offer.
        k.stroke(k.view.rltBanner1, 300, 200, 60);
        k.stroke(k.view.rltBanner1, 160, 160);
        assertEquals("Ok 🍻🥳 ", k.text());

        words(k, "party");
        // The taps at x 318 and x 1 are at the banner's edges; together with the swipe from 60 to
        // 300 they move between banners until the centre tap takes "🎈🎊".
        k.stroke(k.view.rltBanner1, 318, 318);
        k.stroke(k.view.rltBanner1, 60, 200, 300);
        k.stroke(k.view.rltBanner1, 1, 1);
        k.stroke(k.view.rltBanner1, 318, 318);
        k.stroke(k.view.rltBanner1, 160, 160);
        assertEquals("Ok 🍻🥳 🎈🎊 ", k.text());
    }

    @Test
    public void phraseIsOfferedWholeAndReplacesBothWords() throws Exception {
        KeyboardHarness k = new KeyboardHarness();
        words(k, "ok", "good", "night");
        // Both words are offered as one phrase, and taking it replaces "good night " with a single
        // emoji pair.
        assertEquals("good night " + k.view.firstLabelEmoji + " 😴🌙", k.view.txvOffice.getText().toString());
        k.stroke(k.view.rltBanner1, 160, 160);
        assertEquals("Ok 😴🌙 ", k.text());
    }

    @Test
    public void offeredTranslationIsRecordedAsEncounteredWord() throws Exception {
        KeyboardHarness k = new KeyboardHarness();
        words(k, "ok", "hello");
        Set<String> encountered = GlobalScope.preferences.getEncounteredWords();
        assertEquals(1, encountered.size());
        // An entry is the word, its emoji and a positive number, joined by the separator string.
        String[] entry = encountered.iterator().next().split("secondwondermoji:::");
        assertEquals("hello", entry[0]);
        assertEquals("👋", entry[1]);
        assertTrue(Long.parseLong(entry[2]) > 0);
    }
}
