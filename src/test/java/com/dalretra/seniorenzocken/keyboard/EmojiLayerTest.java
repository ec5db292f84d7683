/*
 * Exercises the keyboard's emoji layer through KeyboardHarness, releasing touches on its bottom
 * bar, pager pages and dots and reading the views, toasts, started intents and stored favourites
 * that follow. Sharing needs three device parts, which the tests set up step by step: usage
 * statistics naming the front app, that app taking ACTION_SEND images, and a small ContentProvider
 * registered under the media store authority that records which saved files it knows.
 */
package com.dalretra.seniorenzocken.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalretra.seniorenzocken.Device;
import com.dalretra.seniorenzocken.R;
import com.dalretra.seniorenzocken.model.GlobalConstants;
import com.dalretra.seniorenzocken.model.GlobalScope;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EmojiLayerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void forgetStorageRootsOfEarlierTests() {
        // each test has its own external storage folder; a device keeps one, so FileProvider caches it
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    /**
     * Asks the pager's adapter for page n's view; the emoji buttons are its children in order.
     */
    private static ViewGroup page(KeyboardHarness k, int n) {
        return (ViewGroup) k.view.viewPagerEmojis.getAdapter().instantiateItem(k.view.viewPagerEmojis, n);
    }

    private static int selectedDot(KeyboardHarness k) {
        // Returns the index of the dot drawn from dot_selected, or -1 when none is; the shadow
        // records each drawable's resource id.
        for (int i = 0; i < k.view.rltDots.getChildCount(); i++) {
            ImageView dot = (ImageView) k.view.rltDots.getChildAt(i);
            if (shadowOf(dot.getDrawable()).getCreatedFromResId() == R.drawable.dot_selected) {
                return i;
            }
        }
        return -1;
    }

    /** A finger lifted on a bottom-bar button or an emoji, the moment these views act on. */
    private static void release(View v) {
        // Sends only ACTION_UP, at the point (1,1) inside any view, with times 0.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        KeyboardHarness.idle(0);
    }

    private static KeyboardHarness emojiLayer() {
        // Tapping the key labelled emojis opens the emoji layer every test here starts from.
        KeyboardHarness k = new KeyboardHarness();
        k.tap("emojis");
        return k;
    }

    /** The device: an app whose activity takes ACTION_SEND image/png. */
    private void appTakesImages(String packageName) {
        // A ResolveInfo for ACTION_SEND image/png lets the package manager report packageName as
        // able to receive images.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Share";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("image/png"), info);
    }

    /** The device's media store, as far as the keyboard uses it: image rows found by file path. */
    public static class MediaRows extends ContentProvider {
        /**
         * Row ids are positions in this list; delete nulls the slot instead of removing it, so
         * later ids keep pointing at the same paths.
         */
        final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Images.ImageColumns._ID});
            // args[0] is taken as the file path searched for; an unknown path yields an empty
            // cursor.
            if (paths.contains(args[0])) {
                rows.addRow(new Object[]{paths.indexOf(args[0])});
            }
            return rows;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // The id at the end of the URI picks the slot to clear, and one deleted row is
            // reported.
            paths.set((int) ContentUris.parseId(uri), null);
            return 1;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @Test
    public void emojiKeyOpensPagedEmojisWhoseDotsFollowThePage() {
        KeyboardHarness k = emojiLayer();
        // The emoji layer opens on a category with 15 emoji on its first page and five pages
        // marked by five dots, the first selected.
        assertEquals(View.VISIBLE, k.view.rltSecondLayer.getVisibility());
        assertEquals(15, page(k, 0).getChildCount());
        assertEquals(5, k.view.rltDots.getChildCount());
        assertEquals(0, selectedDot(k));
        // A drag across the pager moves it to the next page, and the selected dot moves with it.
        k.stroke(k.view.viewPagerEmojis, 300, 250, 150, 50, 20);
        k.frames();
        assertEquals(1, selectedDot(k));
        // Tapping the third dot scrolls the pager to page 2 as well.
        View dot = k.view.rltDots.getChildAt(2);
        k.down(dot);
        k.up(dot);
        k.frames();
        assertEquals(2, k.view.viewPagerEmojis.getCurrentItem());
        assertEquals(2, selectedDot(k));
        // The QWERTY button leaves the emoji layer and shows the first layer again.
        release(k.view.imvQWERTY);
        assertEquals(View.VISIBLE, k.view.rltFirstLayer.getVisibility());
        assertEquals(View.VISIBLE, k.view.rltQWERTY1.getVisibility());
    }

    @Test
    public void everyCategoryShowsItsOwnImagesAndLabel() {
        KeyboardHarness k = emojiLayer();
        // Each row holds the category button, the label shown on the left, the page count, equal
        // to the dot count, and the item count of the last page; recently used is empty on a fresh
        // keyboard.
        Object[][] categories = {
                {k.view.imvFavorite, "RECENTLY USED", 0, 0},
                {k.view.imvWondermoji, "EMOJIS", 5, 11},
                {k.view.imvSticker, "STICKERS", 2, 5},
                {k.view.imvLyrics, "FIGUREN", 2, 5}};
        for (Object[] category : categories) {
            release((View) category[0]);
            assertEquals(category[1], k.view.txvLeftLabel.getText().toString());
            int pages = (Integer) category[2];
            assertEquals(pages, k.view.rltDots.getChildCount());
            // Categories with pages must draw an image in their first slot.
            if (pages > 0) {
                assertNotNull(((ImageView) page(k, 0).getChildAt(0)).getDrawable());
                assertEquals(category[3], page(k, pages - 1).getChildCount());
            }
        }
    }

    @Test
    public void tappedEmojiIsSavedAndSharedIntoTheAppInFront() {
        // What sharing needs is in place before any tap: a front app, that app taking PNG images,
        // and write access.
        Device.appInFront("com.chat.app");
        appTakesImages("com.chat.app");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The media store answers from MediaRows for this test.
        MediaRows media = Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
        KeyboardHarness k = emojiLayer();

        // Releasing the third emoji saves it and opens a chooser around a send aimed at the front
        // app.
        release(page(k, 0).getChildAt(2));
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the read grant, so the receiving app can open the FileProvider
        // content URI.
        assertTrue((chooser.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.chat.app", share.getPackage());
        assertEquals("image/png", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.dalretra.seniorenzocken.provider", stream.getAuthority());
        // The keyboard records the path of its last saved file in preferences; that file must lie
        // in Pictures/Muster on external storage and be non-empty.
        String firstSaved = GlobalScope.preferences.getStringValue(GlobalConstants.sLastSavedFileName, "");
        File muster = new File(Environment.getExternalStorageDirectory(), "Pictures/Muster");
        assertEquals(muster, new File(firstSaved).getParentFile());
        assertTrue(new File(firstSaved).length() > 0);

        media.paths.add(firstSaved); // the media scanner's row for the saved file
        // A second share deletes the media row of the previously saved file; id 0 is cleared,
        // leaving a single null.
        release(page(k, 0).getChildAt(3));
        assertEquals(Arrays.asList((String) null), media.paths);
        assertNotNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void tapWithoutUsageAccessStoragePermissionOrImageTakingAppSendsNothing() throws Exception {
        KeyboardHarness k = emojiLayer();
        // With no usage stats at all, the tap sends the person to usage access settings instead.
        release(page(k, 0).getChildAt(0));
        assertEquals("Please enable usage access to use chat head!", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        Device.appInFront("com.chat.app");
        // With a front app but no write permission, only a toast asks for the permission.
        release(page(k, 0).getChildAt(0));
        assertEquals("You need to allow permission first. Please go to container app to allow it",
                ShadowToast.getTextOfLatestToast());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File muster = new File(Environment.getExternalStorageDirectory(), "Pictures/Muster");
        muster.getParentFile().mkdirs();
        muster.createNewFile(); // a file where the keyboard's folder should be
        // Saving fails when the folder's path is taken by a file, and nothing is started.
        release(page(k, 0).getChildAt(0));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Oops! Emoji could not be saved."));
        assertNull(shadowOf(app).getNextStartedActivity());

        muster.delete();
        // With saving working again but no app taking images, the send is refused.
        release(page(k, 0).getChildAt(0));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Cannot send image to this application!"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Native graphics mode gives the bitmaps real pixels, which colour compares.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void recentlyUsedListsLastTappedFirstAndKeepsAtMost72() {
        KeyboardHarness k = emojiLayer();
        // Both are taken from the category the layer opens on, before any category switch.
        ImageView three = (ImageView) page(k, 0).getChildAt(2);
        ImageView seven = (ImageView) page(k, 0).getChildAt(6);
        release(three);
        release(seven);
        // Recently used lists the last tapped first: seven, then three.
        release(k.view.imvFavorite);
        assertEquals(colour(seven), colour((ImageView) page(k, 0).getChildAt(0)));
        assertEquals(colour(three), colour((ImageView) page(k, 0).getChildAt(1)));
        // Tapping three from the recent list moves it back to the front.
        release(page(k, 0).getChildAt(1));
        release(k.view.imvFavorite);
        assertEquals(colour(three), colour((ImageView) page(k, 0).getChildAt(0)));

        ArrayList<Integer> full = new ArrayList<>();
        for (int i = 0; i < 72; i++) {
            // Entries cycle through 20 values above DIVIDOR * 2; i = 25 gives DIVIDOR * 2 + 5.
            full.add(GlobalConstants.DIVIDOR * 2 + (i % 20));
        }
        // Writes a full 72-entry list straight into preferences before the next tap.
        GlobalScope.preferences.putListInt(GlobalConstants.sFavoriteEmojis, full);
        release(k.view.imvWondermoji);
        release(page(k, 0).getChildAt(0));
        List<?> stored = GlobalScope.preferences.getListInt(GlobalConstants.sFavoriteEmojis);
        // After tapping the first emoji of the EMOJIS category the list must still hold 72
        // entries, and DIVIDOR is asserted absent from it.
        assertEquals(72, stored.size());
        assertTrue(!stored.contains(GlobalConstants.DIVIDOR));
    }

    private static int colour(ImageView image) {
        // The pixel at (48,48) tells these images apart; the view must hold a BitmapDrawable.
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(48, 48);
    }

    @Test
    public void globeOpensInputMethodPickerAndRightLabelTypesInvite() throws Exception {
        KeyboardHarness k = emojiLayer();
        // The globe button asks the system's input method service for its picker.
        assertTrue(Device.showsInputMethodPicker(() -> release(k.view.imvGlobe)));
        release(k.view.txvRightLabel);
        // The right label types an invite, so the typed text must begin with it.
        assertTrue(k.text().startsWith("Schau dir die neue Kai Muster app"));
    }
}
