package com.dalretra.seniorenzocken;

import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageStatsManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.android.internal.view.IInputMethodManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Plays the device's part in tests: usage statistics, the input method service, waiting. */
public final class Device {

    private Device() {
    }

    /** Usage statistics name packageName as the app used last; having any means usage access. */
    public static void appInFront(String packageName) {
        // The stats span the last second and lastTimeUsed is now, so this package is the most
        // recent.
        long now = System.currentTimeMillis();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(UsageStatsManager.class)).addUsageStats(
                UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                        .setPackageName(packageName).setFirstTimeStamp(now - 1000).setLastTimeStamp(now)
                        .setLastTimeUsed(now).build());
    }

    /** Whether action asks the system's input method service for its picker. */
    public static boolean showsInputMethodPicker(Runnable action) throws Exception {
        List<String> calls = new ArrayList<>();
        // Records every call. A boolean method answers false and any other method answers null, so
        // a method with another primitive return type would fail on unboxing.
        IInputMethodManager system = (IInputMethodManager) Proxy.newProxyInstance(
                IInputMethodManager.class.getClassLoader(), new Class<?>[]{IInputMethodManager.class},
                (proxy, method, args) -> {
                    calls.add(method.getName());
                    return method.getReturnType() == boolean.class ? false : null;
                });
        // Hidden platform class through which InputMethodManager reaches its service; its static
        // cache is swapped for the proxy.
        Class<?> invoker = Class.forName("android.view.inputmethod.IInputMethodManagerGlobalInvoker");
        Object before = ReflectionHelpers.getStaticField(invoker, "sServiceCache");
        ReflectionHelpers.setStaticField(invoker, "sServiceCache", system);
        try {
            action.run();
        } finally {
            // Restored even if action throws, so later code gets the earlier service back.
            ReflectionHelpers.setStaticField(invoker, "sServiceCache", before);
        }
        return calls.contains("showInputMethodPickerFromClient");
    }

    /** Lets time pass on the device's clock and for other threads, until done holds or 5 s have passed. */
    public static boolean await(BooleanSupplier done) throws InterruptedException {
        // At most 250 rounds of 20 ms, or 5 s. The sleep lets other threads work, and idleFor
        // moves the paused main looper's clock so delayed posts run.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Checked once more after the last step, so a late change still counts.
        return done.getAsBoolean();
    }

    /** Whether the analytics SDK has queued an event of this name for upload. */
    public static boolean tracked(String event) throws InterruptedException {
        File db = RuntimeEnvironment.getApplication().getDatabasePath("mixpanel");
        return await(() -> {
            // The database file appears only once the SDK first queues an event.
            if (!db.exists()) {
                return false;
            }
            try (SQLiteDatabase queue = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
                 Cursor rows = queue.rawQuery("SELECT data FROM events WHERE data LIKE ?",
                         new String[]{"%\"event\":\"" + event + "\"%"})) {
                return rows.getCount() > 0;
            } catch (RuntimeException stillBeingWritten) {
                return false;
            }
        });
    }
}
