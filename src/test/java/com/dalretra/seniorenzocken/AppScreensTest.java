/*
 * Drives the app end to end under Robolectric, starting from the launcher's activity and moving
 * from screen to screen the way a person would. Helpers pop each started intent in order and build
 * the next activity from it, idling the main looper so posted work runs, while Device plays the
 * system's part and waits for asynchronous toasts, images and analytics events. Storage sharing is
 * checked through the request, denial and grant cycle, and saved seek-bar progress is checked
 * across screens.
 */
package com.dalretra.seniorenzocken;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.dalretra.seniorenzocken.minigame.emojis.EmojisActivity;
import com.dalretra.seniorenzocken.minigame.emojis.SessionStore;
import com.dalretra.seniorenzocken.minigame.emojis.ZoomEmojisActivity;
import com.dalretra.seniorenzocken.minigame.gif.GifAnimationActivity;
import com.dalretra.seniorenzocken.minigame.gymnast.GymnastResultActivity;
import com.dalretra.seniorenzocken.minigame.gymnast.GymnastTemplateActivity;
import com.dalretra.seniorenzocken.spruche.SprucheActivity;
import com.dalretra.seniorenzocken.spruche.ZoomSprucheActivity;
import com.dalretra.seniorenzocken.sticker.EntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AppScreensTest {

    /**
     * Both storage permissions, in the order the screens are expected to request them;
     * assertAskedForStorage compares the whole array.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Per-permission results matching STORAGE position by position, fed back as answers to a
     * request.
     */
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the device has no advertising-id service for the Facebook SDK to bind
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }

    /**
     * Resolves the launcher intent to its class name, so the test follows whatever the manifest
     * marks as launcher, and requires that class to be facebooklogin or a subclass of it.
     */
    private facebooklogin startFromLauncher() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return (facebooklogin) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(facebooklogin.class), launch).setup().get();
    }

    /** Starts the activity that from asked for last, checking that it is of the given type. */
    private static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so consecutive calls walk the
        // started activities oldest first and each intent is followed once.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // setup runs create, start, post-create, resume and visible, so the new screen is fully
        // shown before any assertion.
        ActivityController<T> controller = Robolectric.buildActivity(type, next).setup();
        // Lets work the new screen posted during startup run before the caller looks at it.
        idle();
        return controller;
    }

    private static void idle() {
        // Runs every task already due on the paused main looper; delayed tasks stay queued until
        // Device.await advances the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A person taps the view that shows label. */
    private static void tap(Activity screen, String label) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches views containing label, ignoring case, anywhere in the window.
        screen.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first match; with no match get(0) throws, which is how a missing label fails
        // a test.
        found.get(0).performClick();
        idle();
    }

    /**
     * Every screen path starts here: the launcher activity, its Start button, then the
     * MainActivity it started.
     */
    private MainActivity home() throws Exception {
        facebooklogin login = startFromLauncher();
        tap(login, "Start");
        return follow(login, MainActivity.class).get();
    }

    private static Intent nextStarted(Activity screen) {
        return shadowOf(screen).getNextStartedActivity();
    }

    /** The screen asked for storage with this request code, and the device shows its permission dialog. */
    private static void assertAskedForStorage(Activity screen, int requestCode) {
        // Only the most recent request is recorded, so these checks look at the last ask, not the
        // first.
        assertEquals(requestCode, shadowOf(screen).getLastRequestedPermission().requestCode);
        assertArrayEquals(STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        // The request shows up as a started activity; reading it here also pops it, so a following
        // assertNull(nextStarted(...)) tests for anything else started.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted(screen).getAction());
    }

    /** A person denies the storage request once; from then on the system wants a rationale shown. */
    private void denyStorage(Activity screen, int requestCode) {
        // Makes the platform report that a rationale should be shown for the write permission, as
        // it does after one denial.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        // Builds the result intent the permission dialog would return: the requested names and a
        // DENIED entry for each.
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, STORAGE)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, DENIED);
        // dispatchRequestPermissionsResult is hidden framework API, so it is reached by
        // reflection; it hands the answer to the screen's onRequestPermissionsResult as the system
        // does after its dialog.
        ReflectionHelpers.callInstanceMethod(Activity.class, screen, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, requestCode),
                ReflectionHelpers.ClassParameter.from(Intent.class, answer));
        // A denial must start nothing, neither a share nor a second request.
        assertNull(nextStarted(screen));
    }

    /** A person taps a dialog's button. */
    private static void press(Dialog dialog, int button) {
        // Screens use both the framework AlertDialog and the support-library one, which share no
        // getButton type, so the cast follows whichever this dialog is.
        Button shown = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(button)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(button);
        shown.performClick();
        idle();
    }

    private static void assertSharedImage(Intent share) {
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared image must be a row of external MediaStore images, recognised by its content
        // URI prefix.
        assertTrue(image.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
    }

    private static int shownSize(ImageView view) throws InterruptedException {
        // Images are set asynchronously, so this waits up to 5 s for a bitmap drawable; after a
        // timeout the cast below fails instead of returning a size.
        Device.await(() -> view.getDrawable() instanceof BitmapDrawable);
        Drawable shown = view.getDrawable();
        return ((BitmapDrawable) shown).getBitmap().getWidth();
    }

    @Test
    public void appStartKeepsOnePersonaAndSetsUpAdjust() {
        WonderMojiApp started = (WonderMojiApp) app;
        // The persona is stored under mixpanelPersona on first start and must be six characters
        // long and equal to the analytics distinct id.
        String persona = SessionStore.restoreString(app, "mixpanelPersona");
        assertEquals(6, persona.length());
        assertEquals(persona, started.getMixpanelAPI().getDistinctId());
        // the device grants the normal INTERNET permission at install; Adjust starts with it
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        // A second onCreate on the same application must reuse the stored persona, not make a new
        // one.
        started.onCreate();
        assertEquals(persona, SessionStore.restoreString(app, "mixpanelPersona"));
        // Adjust keeps its config inside a private activityHandler, so the token it started with
        // is read by reflection.
        Object handler = ReflectionHelpers.getField(Adjust.getDefaultInstance(), "activityHandler");
        AdjustConfig config = ReflectionHelpers.callInstanceMethod(handler, "getAdjustConfig");
        assertEquals(app.getString(R.string.adjust_token), config.appToken);
    }

    @Test
    public void loginScreenShowsItsFontsAndLogginedForAStoredSession() throws Exception {
        // A committed session exists before the login screen is built, so the screen must show the
        // logged-in label at once.
        new SessionManager(app).createLoginSession("Oma", "oma@example.org");
        facebooklogin login = startFromLauncher();
        Button fb = login.findViewById(R.id.faceinstall2);
        assertEquals("loggined", fb.getText().toString());
        // Robolectric's typeface shadow records the asset path the typeface was made from, which
        // identifies the font.
        assertEquals("font/aaa.ttf", shadowOf(fb.getTypeface()).getFontDescription().getFamilyName());
    }

    @Test
    public void facebookButtonHandsOffToFacebookAndACancelShowsFailed() throws Exception {
        facebooklogin login = startFromLauncher();
        login.findViewById(R.id.faceinstall2).performClick();
        // The Facebook button starts the SDK's own activity for a result rather than a screen of
        // this app.
        ShadowActivity.IntentForResult handOff = shadowOf(login).getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", handOff.intent.getComponent().getClassName());
        // Answers that activity with a cancel and no data, as a person backing out does.
        shadowOf(login).receiveResult(handOff.intent, Activity.RESULT_CANCELED, null);
        assertTrue(Device.await(() -> "failed".equals(ShadowToast.getTextOfLatestToast())));

        // a new user's details, asked of Facebook's graph, which cannot be reached from here
        ShadowToast.reset();
        // The earlier failed toast was cleared just before, so this wait can only pass on a new
        // one.
        ReflectionHelpers.callInstanceMethod(login, "getUserDetailsFromFB");
        assertTrue(Device.await(() -> "failed".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void startOpensHome() throws Exception {
        // Checks that the home screen built its content view at the end of the whole launcher
        // path.
        assertNotNull(home().findViewById(android.R.id.content));
    }

    @Test
    public void whatsAppStickersOpensTheStickerGridAndIsTracked() throws Exception {
        MainActivity home = home();
        tap(home, "WhatsApp Sticker");
        // The entry screen finishes in onCreate right after starting the grid, so it is already
        // finishing when followed.
        EntryActivity entry = follow(home, EntryActivity.class).get();
        assertTrue(entry.isFinishing());
        GridView grid = follow(entry, SprucheActivity.class).get().findViewById(R.id.grid_spruche_view);
        assertEquals(30, grid.getAdapter().getCount());
        // Device.tracked polls the analytics SDK's local event queue, which is written in the
        // background.
        assertTrue(Device.tracked("Viewed WhatsApp Stickers Install"));
    }

    @Test
    public void bothEmojiHandlersOpenTheGridOf71() throws Exception {
        MainActivity home = home();
        tap(home, "Emojis");
        // Calls the second handler directly, with a null view, after the tap; each of the two
        // starts an EmojisActivity.
        home.emojiminigames(null);
        // Two intents are now queued; the loop follows the tap's first, then the direct call's,
        // checking that each opens the 71-item grid.
        for (int i = 0; i < 2; i++) {
            GridView grid = follow(home, EmojisActivity.class).get().findViewById(R.id.grid_emojis_view);
            assertEquals(71, grid.getAdapter().getCount());
        }
    }

    @Test
    public void merchOpensTheShopAndIsTracked() throws Exception {
        MainActivity home = home();
        tap(home, "Merch");
        Intent shop = nextStarted(home);
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertEquals("http://merch.example/shop", shop.getDataString());
        assertTrue(Device.tracked("Viewed Merch Site"));
    }

    /** From home, Gifs and a picked photo, as the photo picker answers it. */
    private GymnastTemplateActivity templatesWithPickedPhoto() throws Exception {
        MainActivity home = home();
        tap(home, "Gifs");
        GifAnimationActivity gif = follow(home, GifAnimationActivity.class).get();
        // The photo screen asks for the photo in onCreate, so the picker intent is already queued.
        Intent pick = nextStarted(gif);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // The picked file is a real 40x40 PNG in the app cache, so decoding it yields a bitmap.
        File photo = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers the picker's answer as a file URI; the screen decodes it, stores the bitmap and
        // starts the templates.
        shadowOf(gif).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The photo screen finishes whatever the answer, here after starting the templates.
        assertTrue(gif.isFinishing());
        return follow(gif, GymnastTemplateActivity.class).get();
    }

    @Test
    public void gifsKeepsThePickedPhotoAndOpensTemplatesButNotWhenCancelled() throws Exception {
        templatesWithPickedPhoto();
        // The decoded bitmap is kept on the app singleton for the later screens.
        assertNotNull(WonderMojiApp.getInstance().getLastPhotoUsed());

        MainActivity home = home();
        tap(home, "Gifs");
        GifAnimationActivity gif = follow(home, GifAnimationActivity.class).get();
        // A cancel with no data must only finish: no template screen is started.
        shadowOf(gif).receiveResult(nextStarted(gif), Activity.RESULT_CANCELED, null);
        assertTrue(gif.isFinishing());
        assertNull(nextStarted(gif));
    }

    @Test
    public void templatesShowThePhotoAsHeadAndTheFifthOpensItsRotatedResult() throws Exception {
        GymnastTemplateActivity templates = templatesWithPickedPhoto();
        Bitmap photo = WonderMojiApp.getInstance().getLastPhotoUsed();
        GridView grid = templates.findViewById(R.id.gymnastTemplateGridView);
        // Five templates, each showing the picked photo itself, the same Bitmap instance, as its
        // head.
        assertEquals(5, grid.getAdapter().getCount());
        for (int i = 0; i < 5; i++) {
            ImageView head = grid.getAdapter().getView(i, null, grid).findViewById(R.id.headImageView);
            assertSame(photo, ((BitmapDrawable) head.getDrawable()).getBitmap());
        }
        // Clicks position 4, the fifth template; the index travels to the result screen as
        // templateIndex.
        grid.performItemClick(grid.getAdapter().getView(4, null, grid), 4, 4);
        // peek leaves the intent queued, so follow below still finds it.
        Intent next = shadowOf(templates).peekNextStartedActivity();
        assertEquals(4, next.getIntExtra("templateIndex", -1));
        GymnastResultActivity result = follow(templates, GymnastResultActivity.class).get();
        assertEquals(-54f, result.findViewById(R.id.headImageView).getRotation(), 0f);
        // The toolbar's up button finishes each screen, the result first, then the templates.
        shadowOf(result).clickMenuItem(android.R.id.home);
        shadowOf(templates).clickMenuItem(android.R.id.home);
        assertTrue(result.isFinishing());
        assertTrue(templates.isFinishing());
    }

    @Test
    public void resultDoneAsksForStorageThenSharesTheComposedImage() throws Exception {
        GymnastTemplateActivity templates = templatesWithPickedPhoto();
        GridView grid = templates.findViewById(R.id.gymnastTemplateGridView);
        // A click at position 0 with no view is enough to open the result for the first template.
        grid.performItemClick(null, 0, 0);
        GymnastResultActivity result = follow(templates, GymnastResultActivity.class).get();
        shadowOf(result).clickMenuItem(R.id.action_done);
        assertEquals("Image saved to Gallery!", ShadowToast.getTextOfLatestToast());
        assertAskedForStorage(result, 1);
        // Without permission, Done only asks; nothing is shared yet.
        assertNull(nextStarted(result));
        denyStorage(result, 1);
        shadowOf(result).clickMenuItem(R.id.action_done);
        // After one denial, Done asks again with the same request code.
        assertAskedForStorage(result, 1);

        // The grant is recorded on the shadow application, where permission checks read it, before
        // the callback is delivered.
        shadowOf(app).grantPermissions(STORAGE);
        // Delivering the granted result shares the composed image without another tap.
        result.onRequestPermissionsResult(1, STORAGE, GRANTED);
        assertSharedImage(nextStarted(result));
        // Once granted, Done shares straight away without asking.
        shadowOf(result).clickMenuItem(R.id.action_done);
        assertSharedImage(nextStarted(result));
    }

    /** From home, the emoji grid, tapping the emoji at position. */
    private ActivityController<ZoomEmojisActivity> zoomEmoji(int position) throws Exception {
        MainActivity home = home();
        tap(home, "Emojis");
        EmojisActivity emojis = follow(home, EmojisActivity.class).get();
        GridView grid = emojis.findViewById(R.id.grid_emojis_view);
        // Clicks the grid item at position with no view, which is enough to open the zoom screen.
        grid.performItemClick(null, position, 0);
        // Returns the controller rather than the activity so tests can pause and stop the zoom
        // screen, which saves its progress.
        return follow(emojis, ZoomEmojisActivity.class);
    }

    @Test
    public void emojiZoomSizesFollowTheSeekBarWhoseProgressIsKept() throws Exception {
        ActivityController<ZoomEmojisActivity> zoom = zoomEmoji(2);
        ImageView emoji = zoom.get().findViewById(R.id.iv_emojis);
        SeekBar seekBar = zoom.get().findViewById(R.id.seekbar_emojis);
        // The starting size, 350, lies halfway between the sizes at progress 0 (200) and 100
        // (500).
        assertEquals(350, shownSize(emoji));
        seekBar.setProgress(0);
        assertEquals(200, shownSize(emoji));
        seekBar.setProgress(100);
        assertEquals(500, shownSize(emoji));
        // Opening position 2 queues its own analytics event.
        assertTrue(Device.tracked("Opened via main app sz_3"));
        // Pausing and stopping saves the progress of 100, which the next zoom screen restores
        // below.
        zoom.pause().stop();

        ZoomEmojisActivity next = zoomEmoji(0).get();
        assertEquals(100, ((SeekBar) next.findViewById(R.id.seekbar_emojis)).getProgress());
        assertEquals(500, shownSize(next.findViewById(R.id.iv_emojis)));
    }

    @Test
    public void emojiZoomShareExplainsAsksAndSharesWhenGranted() throws Exception {
        ZoomEmojisActivity zoom = zoomEmoji(0).get();
        // The share button first shows an explaining dialog rather than asking the system
        // directly.
        zoom.findViewById(R.id.linear_shoot).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        // Its positive button leads on to the storage request with code 1.
        press(info, DialogInterface.BUTTON_POSITIVE);
        assertAskedForStorage(zoom, 1);

        shadowOf(app).grantPermissions(STORAGE);
        // Once granted, the result callback itself triggers the share.
        zoom.onRequestPermissionsResult(1, STORAGE, GRANTED);
        assertSharedImage(nextStarted(zoom));
    }

    @Test
    public void stickerZoomSizesProgressAndShare() throws Exception {
        MainActivity home = home();
        tap(home, "WhatsApp Sticker");
        SprucheActivity grid = follow(follow(home, EntryActivity.class).get(), SprucheActivity.class).get();
        ((GridView) grid.findViewById(R.id.grid_spruche_view)).performItemClick(null, 1, 0);
        ActivityController<ZoomSprucheActivity> zoom = follow(grid, ZoomSprucheActivity.class);
        ImageView sticker = zoom.get().findViewById(R.id.iv_spruche);
        SeekBar seekBar = zoom.get().findViewById(R.id.spruche_seekbar);
        // Starts at 420, midway between the sizes for progress 0 (220) and 100 (620).
        assertEquals(420, shownSize(sticker));
        seekBar.setProgress(100);
        assertEquals(620, shownSize(sticker));
        seekBar.setProgress(0);
        assertEquals(220, shownSize(sticker));

        zoom.get().findViewById(R.id.linear_spruche_shoot).performClick();
        assertAskedForStorage(zoom.get(), 1);
        // The first tap only asks for storage.
        assertNull(nextStarted(zoom.get()));
        denyStorage(zoom.get(), 1);
        // After a denial a tap asks again directly, with no dialog first.
        zoom.get().findViewById(R.id.linear_spruche_shoot).performClick();
        assertAskedForStorage(zoom.get(), 1);
        shadowOf(app).grantPermissions(STORAGE);
        // With the grant in place a tap shares without a new request or callback.
        zoom.get().findViewById(R.id.linear_spruche_shoot).performClick();
        assertSharedImage(nextStarted(zoom.get()));

        // Stopping at progress 0 saves it under the Progress key the emoji zoom also reads, so the
        // emoji zoom that follows opens at 0 instead of its fresh-start midpoint.
        zoom.pause().stop();
        assertEquals(0, SessionStore.restoreInt(app, "Progress"));
        assertEquals(0, ((SeekBar) zoomEmoji(0).get().findViewById(R.id.seekbar_emojis)).getProgress());
    }

    /**
     * Reaches keyboard setup through the emoji grid's install button, which also queues its
     * analytics event.
     */
    private ActivityController<SetupKeyboardActivity> keyboardSetup() throws Exception {
        MainActivity home = home();
        tap(home, "Emojis");
        EmojisActivity emojis = follow(home, EmojisActivity.class).get();
        tap(emojis, "Tastatur installieren");
        assertTrue(Device.tracked("Viewed Keyboard Install"));
        return follow(emojis, SetupKeyboardActivity.class);
    }

    @Test
    public void keyboardSetupWalksUsageAccessStorageSettingsAndPicker() throws Exception {
        ActivityController<SetupKeyboardActivity> controller = keyboardSetup();
        SetupKeyboardActivity setup = controller.get();
        tap(setup, "Tastatur aktivieren");
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Warning", shadowOf(warning).getTitle().toString());
        press(warning, DialogInterface.BUTTON_POSITIVE);
        // Accepting the warning sends the person to usage access settings.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, nextStarted(setup).getAction());

        Device.appInFront("com.chat.app");
        // Pause and resume stand for coming back from settings; with usage stats present, resuming
        // asks for storage with code 12366.
        controller.pause().resume();
        assertAskedForStorage(setup, 12366);
        denyStorage(setup, 12366);
        // After a denial, a new tap on activate asks for storage again.
        tap(setup, "Tastatur aktivieren");
        assertAskedForStorage(setup, 12366);
        shadowOf(app).grantPermissions(STORAGE);
        // A granted result opens input method settings.
        setup.onRequestPermissionsResult(12366, STORAGE, GRANTED);
        Intent settings = nextStarted(setup);
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, settings.getAction());
        // Coming back from those settings with OK must open the system's input method picker,
        // which Device detects by swapping in a recording service.
        assertTrue(Device.showsInputMethodPicker(
                () -> shadowOf(setup).receiveResult(settings, Activity.RESULT_OK, null)));

        // With storage granted, activate now leads straight to input method settings.
        tap(setup, "Tastatur aktivieren");
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, nextStarted(setup).getAction());
    }

    @Test
    public void keyboardSetupCancelPrivacyAndClose() throws Exception {
        SetupKeyboardActivity setup = keyboardSetup().get();
        tap(setup, "Tastatur aktivieren");
        // Declining the warning shows a toast and starts nothing.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Permission declined!", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(setup));
        tap(setup, "Datenschutz");
        assertEquals("https://www.label.example/privacy", nextStarted(setup).getDataString());
        tap(setup, "Schließen");
        assertTrue(setup.isFinishing());
    }

    @Test
    public void termsLoadTheTermsAndWebInfoLinksToThem() {
        // The terms screen is built without an intent; the WebView shadow's last loaded URL shows
        // what it opened.
        TermsPrivacyActivity terms = Robolectric.buildActivity(TermsPrivacyActivity.class).setup().get();
        assertEquals("http://terms.example/", shadowOf((WebView) terms.findViewById(R.id.webview)).getLastLoadedUrl());
        shadowOf(terms).clickMenuItem(android.R.id.home);
        assertTrue(terms.isFinishing());

        WebInfoActivity info = Robolectric.buildActivity(WebInfoActivity.class).setup().get();
        // Webseite opens the same address outside the app through ACTION_VIEW.
        tap(info, "Webseite");
        Intent page = nextStarted(info);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://terms.example/", page.getDataString());
        tap(info, "Schließen");
        assertTrue(info.isFinishing());
    }
}
