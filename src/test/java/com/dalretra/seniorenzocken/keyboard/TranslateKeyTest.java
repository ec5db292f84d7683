package com.dalretra.seniorenzocken.keyboard;

import static org.junit.Assert.assertEquals;

import com.dalretra.seniorenzocken.model.GlobalScope;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TranslateKeyTest {

    @Test
    public void switchKeyReplacesTheTextWithItsTranslation() throws Exception {
        KeyboardHarness k = new KeyboardHarness();
        k.tap(GlobalScope.TRANSTAG);
        assertEquals("", k.text());
        for (String word : new String[]{"i", "love"}) {
            k.type(word);
            Thread.sleep(260);
            k.tap(" ");
        }
        k.type("pizza");
        k.tap(GlobalScope.TRANSTAG);
        assertEquals("I ❤️ 🍕", k.text());
    }
}
