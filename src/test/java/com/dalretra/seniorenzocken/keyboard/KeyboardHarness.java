package com.dalretra.seniorenzocken.keyboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * Plays the device for the keyboard: creates the InputBoard service, shows its input view in a
 * window beside an editor and binds that editor's InputConnection, then touches keys.
 */
class KeyboardHarness {

    /**
     * Tests read the view's fields directly, so onCreateInputView must return an InputBoardView.
     */
    final InputBoard service;
    final InputBoardView view;
    final EditText field;

    KeyboardHarness() {
        this(InputBoard.class);
    }

    KeyboardHarness(Class<? extends InputBoard> type) {
        service = Robolectric.buildService(type).create().get();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        field = new EditText(host);
        view = (InputBoardView) service.onCreateInputView();
        LinearLayout screen = new LinearLayout(host);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.addView(field);
        screen.addView(view);
        // The keyboard must sit in a laid-out window to get a size: frames() and Screenshots build
        // bitmaps from getWidth/getHeight, which fail at zero.
        host.setContentView(screen);
        ((InputMethod) service.onCreateInputMethodInterface())
                .startInput(field.onCreateInputConnection(new EditorInfo()), new EditorInfo());
        service.onWindowShown();
        // Runs tasks already due, such as layout, before any key is touched.
        idle(0);
    }

    String text() {
        return field.getText().toString();
    }

    /**
     * Only the main looper's clock moves and its due tasks run; real time does not pass, so tests
     * add Thread.sleep where the gap between presses must be real.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Draws some frames, as the display does, so that scrolling views move on. */
    void frames() {
        // 60 frames of 16 ms, about 960 ms of looper time.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            idle(16);
            view.draw(canvas);
        }
    }

    /** The first view below root whose tag or text is label (case ignored for text). */
    static View find(ViewGroup root, String label) {
        // Depth-first. A hidden view is skipped with its whole subtree, so keys of a layout not
        // showing are never found.
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child.getVisibility() != View.VISIBLE) {
                continue;
            }
            // A Button matches only by its text and never by its tag; any other view matches only
            // by exact tag.
            if (child instanceof Button && ((Button) child).getText().toString().equalsIgnoreCase(label)
                    || !(child instanceof Button) && child.getTag() != null && label.equals(child.getTag().toString())) {
                return child;
            }
            if (child instanceof ViewGroup) {
                View found = find((ViewGroup) child, label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    View key(String label) {
        View key = find(view, label);
        if (key == null) {
            throw new AssertionError("no key " + label);
        }
        return key;
    }

    void down(View key) {
        // The event is sent to the key itself, not through its parents, so no parent gets to
        // intercept it.
        key.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, key));
    }

    void up(View key) {
        key.dispatchTouchEvent(event(MotionEvent.ACTION_UP, key));
    }

    /** A press and release, as a finger taps. */
    void tap(String label) {
        View key = key(label);
        down(key);
        // 50 ms between down and up, far below the 600 and 1000 ms holds the tests use for long
        // presses.
        idle(50);
        up(key);
        // Runs whatever the release posted.
        idle(0);
    }

    /** A press held for ms before the finger lifts. */
    void hold(String label, long ms) {
        View key = key(label);
        down(key);
        idle(ms);
        up(key);
        idle(0);
    }

    void type(String letters) {
        for (char c : letters.toCharArray()) {
            // Each character must be a visible key's label. Button text matches in any case, so
            // "hallo" finds the H key.
            tap(String.valueOf(c));
        }
    }

    /** A finger going down at the first x, through the others and up at the last, 20 ms apart. */
    void stroke(View v, float... xs) {
        long start = SystemClock.uptimeMillis();
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // All events share one downTime and are 20 ms apart in eventTime, at y = 10, but are
            // sent at once without the clock moving. Example: xs 300, 200, 60 gives DOWN at 300
            // (+0 ms), MOVE at 200 (+20), UP at 60 (+40). Two equal xs make a tap.
            v.dispatchTouchEvent(MotionEvent.obtain(start, start + 20L * i, action, xs[i], 10, 0));
        }
        // Lets scrolling and anything else posted settle.
        idle(1000);
    }

    private static MotionEvent event(int action, View key) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, key.getWidth() / 2f, key.getHeight() / 2f, 0);
    }
}
