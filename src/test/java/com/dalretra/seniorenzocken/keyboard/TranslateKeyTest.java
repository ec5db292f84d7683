/*
 * Checks the key tagged GlobalScope.TRANSTAG, which replaces the typed text with emoji
 * translations. A tap with nothing typed leaves the field empty. Only whole words are translated,
 * and digits and symbols stay as they are.
 */
package com.dalretra.seniorenzocken.keyboard;

import static org.junit.Assert.assertEquals;

import com.dalretra.seniorenzocken.model.GlobalScope;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TranslateKeyTest {

    /**
     * The 260 ms sleep before each space keeps those spaces apart, so no two of them turn into ".
     * ".
     */
    private static void typeWordsEachWithASpace(KeyboardHarness k, String... words) throws InterruptedException {
        for (String word : words) {
            k.type(word);
            Thread.sleep(260);
            k.tap(" ");
        }
    }

    @Test
    public void switchKeyReplacesTheTextWithItsTranslation() throws Exception {
        KeyboardHarness k = new KeyboardHarness();
        k.tap(GlobalScope.TRANSTAG);
        assertEquals("", k.text());
        typeWordsEachWithASpace(k, "i", "love");
        k.type("pizza");
        k.tap(GlobalScope.TRANSTAG);
        assertEquals("I ❤️ 🍕", k.text());
    }

    @Test
    public void switchKeyTranslatesWholeWordsAndLeavesSymbolsAlone() throws Exception {
        KeyboardHarness k = new KeyboardHarness();
        typeWordsEachWithASpace(k, "a", "carpet");
        k.type("car");
        k.tap(GlobalScope.TRANSTAG);
        // "carpet" contains "car" but stays as it is; only the whole word "car" becomes 🚗.
        assertEquals("A carpet 🚗", k.text());

        // the phrase "i love you" with a period for its last space is words, not the phrase
        k = new KeyboardHarness();
        typeWordsEachWithASpace(k, "i");
        k.type("love");
        k.tap(".,");
        KeyboardHarness.idle(300);
        k.type("you");
        k.tap(GlobalScope.TRANSTAG);
        assertEquals("I ❤️.you", k.text());

        k = new KeyboardHarness();
        k.tap("123");
        k.tap("#");
        k.tap("5");
        k.tap("ABC");
        k.tap(GlobalScope.TRANSTAG);
        // The sign and digit typed from the symbol layouts come through the switch unchanged.
        assertEquals("#5", k.text());
    }
}
