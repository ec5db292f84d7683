/*
 * Drives the keyboard through KeyboardHarness, which taps keys into a real editor, and checks the
 * resulting text and which layout is visible. The tests cover capitalisation and shift, layout
 * switching, timed keys such as period and backspace, long presses, and a second touch made while
 * a key is held. Thread.sleep lets real time pass, while KeyboardHarness.idle only moves the main
 * looper's clock, so a test that does both depends on each kind of time passing.
 */
package com.dalretra.seniorenzocken.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dalretra.seniorenzocken.model.GlobalConstants;
import com.dalretra.seniorenzocken.model.GlobalScope;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyboardKeysTest {

    /**
     * Records a hide request in a flag instead of closing the window, so a test can see whether
     * return asked to hide.
     */
    public static class HidingInputBoard extends InputBoard {
        boolean hidden;

        @Override
        public void requestHideSelf(int flags) {
            hidden = true;
        }
    }

    @Test
    public void lettersCapitaliseOnceThenShiftAndCapsLock() throws Exception {
        KeyboardHarness k = new KeyboardHarness();
        k.type("hallo");
        assertEquals("Hallo", k.text());
        // The shift key is found by whichever tag it has at that moment, and the tag changes after
        // taps: the quick second tap at 186, with no sleep before it, locks capitals, so "äx"
        // becomes "ÄX".
        k.tap("shift.1");
        k.type("üö");
        assertEquals("HalloÜö", k.text());
        Thread.sleep(350);
        k.tap("shift.1");
        k.tap("shift.0");
        k.type("äx");
        Thread.sleep(350);
        // Tapping the key in its shift.2 state ends the lock, so the following "y" stays lower
        // case.
        k.tap("shift.2");
        k.type("y");
        assertEquals("HalloÜöÄXy", k.text());
    }

    @Test
    public void numberAndSymbolLayoutsTypeTheirKeysAndSpaceReturnsToLetters() throws Exception {
        KeyboardHarness k = new KeyboardHarness();
        k.type("a");
        k.tap("123");
        assertEquals(View.VISIBLE, k.view.rltQWERTY2.getVisibility());
        k.tap("5");
        k.tap("#+=");
        assertEquals(View.VISIBLE, k.view.rltQWERTY3.getVisibility());
        k.tap("€");
        k.tap("ABC");
        assertEquals(View.VISIBLE, k.view.rltQWERTY1.getVisibility());
        k.tap("123");
        // Space from the number layout types a space and brings back the letters layout.
        k.tap(" ");
        assertEquals(View.VISIBLE, k.view.rltQWERTY1.getVisibility());
        assertEquals("A5€ ", k.text());
        // With one capital pending, return or a digit on the number layout keeps that layout.
        k.tap("shift.1");
        k.tap("123");
        k.tap("\n");
        assertEquals(View.VISIBLE, k.view.rltQWERTY2.getVisibility());
        k.tap("ABC");
        Thread.sleep(350);
        k.tap("shift.1");
        k.tap("123");
        k.tap("6");
        assertEquals(View.VISIBLE, k.view.rltQWERTY2.getVisibility());
        assertEquals("A5€ \n6", k.text());
    }

    @Test
    public void spaceAfterSentenceEndCapitalisesAndDoubleSpaceTypesPeriod() throws Exception {
        KeyboardHarness k = new KeyboardHarness();
        k.type("ok");
        k.tap("123");
        k.tap("?");
        k.tap(" ");
        k.type("na");
        Thread.sleep(300);
        // The two spaces have no sleep between them, so they count as a double space: the keyboard
        // turns them into ". " and capitalises "ja".
        k.tap(" ");
        k.tap(" ");
        k.type("ja");
        assertEquals("Ok? Na. Ja", k.text());
    }

    @Test
    public void periodKeyTypesPeriodAfterDelayAndCommaOnDoubleTap() throws Exception {
        KeyboardHarness k = new KeyboardHarness();
        k.tap(".,");
        // A single period tap types nothing right away; the text changes only after the looper
        // idles another 300 ms.
        assertEquals("", k.text());
        KeyboardHarness.idle(300);
        assertEquals(".", k.text());
        Thread.sleep(300);
        // Two quick taps give one comma and no period, which adds up to ".," in total.
        k.tap(".,");
        k.tap(".,");
        KeyboardHarness.idle(300);
        assertEquals(".,", k.text());
    }

    @Test
    public void returnTypesNewlineAndHidesWhenPreferenceSet() {
        KeyboardHarness k = new KeyboardHarness(HidingInputBoard.class);
        k.type("a");
        k.tap("\n");
        assertEquals("A\n", k.text());
        assertTrue(!((HidingInputBoard) k.service).hidden);
        GlobalScope.preferences.setBooleanValue(GlobalConstants.sDismissReturnKey, true);
        // With the preference set, return still types its newline and also calls requestHideSelf.
        k.tap("\n");
        assertTrue(((HidingInputBoard) k.service).hidden);
        assertEquals("A\n\n", k.text());
    }

    @Test
    public void backspaceDeletesOnePerPressAndRepeatsWhileHeld() throws Exception {
        KeyboardHarness k = new KeyboardHarness();
        k.type("abcdefghijklmnop");
        k.tap("backspace");
        assertEquals("Abcdefghijklmno", k.text());
        View backspace = k.key("backspace");
        // The key stays down through 600 ms of looper time and 300 ms of real time, so the repeat
        // has both kinds of time to run.
        k.down(backspace);
        KeyboardHarness.idle(600);
        Thread.sleep(300);
        KeyboardHarness.idle(0);
        k.up(backspace);
        Thread.sleep(200);
        KeyboardHarness.idle(0);
        int left = k.text().length();
        // Fifteen characters were left before the hold, so under 13 means the hold deleted at
        // least three.
        assertTrue("left " + left, left < 13);
        Thread.sleep(200);
        KeyboardHarness.idle(0);
        // A further 200 ms after release deletes nothing more, which shows that the repeat stops
        // when the key is lifted.
        assertEquals(left, k.text().length());
    }

    @Test
    public void longPressTypesShortcutInsteadOfLetter() {
        KeyboardHarness k = new KeyboardHarness();
        // A one-second hold on B types the whole phrase and no letter.
        k.hold("B", 1000);
        assertEquals("Be right back", k.text());
    }

    @Test
    public void holdingTopRowLetterTypesItsDigit() {
        KeyboardHarness k = new KeyboardHarness();
        View q = k.key("Q");
        k.down(q);
        KeyboardHarness.idle(600);
        // While Q is held, the first layer shows a key labelled "1", and releasing Q types that
        // digit.
        assertNotNull(KeyboardHarness.find(k.view.rltFirstLayer, "1"));
        k.up(q);
        KeyboardHarness.idle(0);
        assertEquals("1", k.text());
        // Pressed again while its last press's half second runs out, the letter stays a letter.
        k.type("oo");
        KeyboardHarness.idle(400);
        k.hold("O", 100);
        assertEquals("1Ooo", k.text());
        // QWERTZ: the sixth top-row key, Z, holds 6.
        k.hold("Z", 600);
        assertEquals("1Ooo6", k.text());
    }

    @Test
    public void neighbourTouchedWhileLetterHeldTypesNothing() {
        KeyboardHarness k = new KeyboardHarness();
        View a = k.key("A");
        View s = k.key("S");
        // S goes down and up while A is still held, so only A's own release types a letter.
        k.down(a);
        k.down(s);
        k.up(s);
        k.up(a);
        KeyboardHarness.idle(0);
        assertEquals("A", k.text());
    }
}
