/*
 * Walks the user through enabling the app's keyboard in gated steps: usage-stats access, then
 * storage permission, then the system input method settings, after which the input method picker
 * is shown. Each step that leaves the app resumes the chain in a different callback: the return
 * from the usage-access settings is caught in onResume through the requestCode field, the storage
 * prompt in onRequestPermissionsResult, and the input settings screen in onActivityResult.
 * tappedButton3 is the entry point and stops at the first step not yet granted.
 */
package com.dalretra.seniorenzocken;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.util.List;

public class SetupKeyboardActivity extends AppCompatActivity {

    private static final int USAGE_ACCESS_REQUEST = 12322;
    /**
     * Passed to startActivityForResult and checked in onActivityResult; STORAGE_PERMISSION_REQUEST
     * plays the same role for requestPermissions.
     */
    private static final int ACTIVE_KEYBOARD = 12312;
    private static final int STORAGE_PERMISSION_REQUEST = 12366;
    /**
     * Marks that the usage-access settings screen was opened, with -1 meaning nothing pending;
     * that screen is started without a result, so onResume can only recognise the return through
     * this field.
     */
    private int requestCode = -1;
    /**
     * Set in onCreate; showInputMethodPicker checks it for null before use.
     */
    InputMethodManager inputmethodmanager;



    public void tappedClose(View view) {

        overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
        this.finish();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean doIHavePermission() {

        UsageStatsManager usageStatsManager=(UsageStatsManager)getSystemService(USAGE_STATS_SERVICE);

        List list = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, 0, System.currentTimeMillis());

        if (list.isEmpty()) return false;
        return true;
    }


    /**
     * Entry point of the setup chain; each branch returns after starting one request, so only one
     * step is pending at a time.
     */
    public void tappedButton3(View view) {

        // Ask for usage permission if needed
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && (!doIHavePermission())) {
            final SetupKeyboardActivity activity = this;
            new AlertDialog.Builder(this)
                    .setTitle("Warning")
                    .setMessage("Hey zusammen! \n\nAlso um die Emojis auch für andere Apps benutzen zu können, muss man während des Downloads der App zuerst den Zugriff der Nutzungsdaten bestätigen und nochmal in der App selbst den Zugriff auf das Gerät zulassen. \n\nFalls sich jemand nicht unbedingt wohlfühlt diese Zugriffe zu erlauben, kann man natürlich trotzdem direkt via App die Emojis teilen oder eine WhatsApp Erweiterung installieren.")
                    .setPositiveButton("OK", (dialog, which) -> {
                        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Set just before leaving so that onResume, run on return from the
                        // settings screen, knows to recheck usage access.
                        requestCode = USAGE_ACCESS_REQUEST;
                        startActivity(intent);
                    })
                    .setNegativeButton("Cancel", (dialog, which) -> Toast.makeText(activity, "Permission declined!", Toast.LENGTH_LONG).show())
                    .create()
                    .show();
            // The chain continues in onResume only if OK was tapped; Cancel only shows a toast and
            // leaves requestCode unchanged.
            return;
        }

        // Ask for storage permission if needed
        if (!isStoragePermissionGranted()) {
            // When the system wants a rationale shown, it is shown before asking again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(this, "Storage access is needed to set up the keyboard.", Toast.LENGTH_LONG).show();
            }
            // Asks for both read and write, while isStoragePermissionGranted checks only write;
            // onRequestPermissionsResult goes on only when every result is granted.
            ActivityCompat.requestPermissions(this,
                    new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    STORAGE_PERMISSION_REQUEST);
            return;
        }

        // Otherwise active the keyboard
        activeKeyboard();
    }

    private void activeKeyboard() {
        // Started for a result so that leaving the settings screen, with any result code, reaches
        // onActivityResult and shows the picker.
        startActivityForResult(new Intent(android.provider.Settings.ACTION_INPUT_METHOD_SETTINGS), ACTIVE_KEYBOARD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result code is ignored, so the picker appears whether or not the user enabled
        // anything.
        if(requestCode == ACTIVE_KEYBOARD) {
            showInputMethodPicker();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (this.requestCode == USAGE_ACCESS_REQUEST) {
            // Cleared first so the check runs once per trip to the settings screen; later resumes,
            // such as when the permission dialog closes, skip this block.
            this.requestCode = -1;
            if (doIHavePermission()) {
                // Open storage permission dialog
                if (!isStoragePermissionGranted()) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Toast.makeText(this, "Storage access is needed to set up the keyboard.", Toast.LENGTH_LONG).show();
                    }
                    ActivityCompat.requestPermissions(this,
                            new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE },
                            STORAGE_PERMISSION_REQUEST);
                } else {
                    activeKeyboard();
                }
            } else {
                Toast.makeText(this,
                        "Please enable usage access to use chat head!",
                        Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    private void showInputMethodPicker() {
        if(inputmethodmanager != null) {
            inputmethodmanager.showInputMethodPicker();
        } else {
            Toast.makeText(this, "No supporting InputMethodPickerView", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setupkeyboard);

        inputmethodmanager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        //resume tasks needing this permission; a cancelled request grants nothing
        if (grantResults.length == 0) {
            return;
        }
        // A single denial stops the chain, e.g. results {GRANTED, DENIED} for read and write
        // return without activating the keyboard.
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }


        if(requestCode == STORAGE_PERMISSION_REQUEST) {
            // Storage permission has been granted, active keyboard
            activeKeyboard();
        }
    }

    /**
     * Checks only the write permission; on API 23 and up it asks the system, and below that it
     * counts as granted.
     */
    public  boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED);
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    /**
     * Opens the privacy page in an external browser rather than in this app.
     */
    public void privacyClicked(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.label.example/privacy")));
    }
}
