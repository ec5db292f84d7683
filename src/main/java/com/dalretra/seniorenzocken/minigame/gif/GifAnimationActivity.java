/*
 * Shows no layout of its own: onCreate at once asks any app for an image, and the result callback
 * decodes the pick into the app-wide last photo before starting the template screen; finish then
 * runs in every case, so this step leaves the back stack.
 */
package com.dalretra.seniorenzocken.minigame.gif;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dalretra.seniorenzocken.WonderMojiApp;
import com.dalretra.seniorenzocken.minigame.gymnast.GymnastTemplateActivity;

import java.io.FileNotFoundException;

/**
 * Photo step of the gymnast minigame: asks for an image, keeps it as the last photo used and
 * opens the templates. A cancelled or unreadable pick closes this screen.
 */
public class GifAnimationActivity extends AppCompatActivity {

    private static final int PICK_PHOTO_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_PHOTO_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result also needs a data URI; a null intent or URI is handled like a cancel.
        if (requestCode == PICK_PHOTO_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                WonderMojiApp.getInstance().setLastPhotoUsed(
                        BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData())));
                startActivity(new Intent(this, GymnastTemplateActivity.class));
            } catch (FileNotFoundException e) {
                // An unopenable URI is only logged; finish still runs and no template screen
                // opens.
                e.printStackTrace();
            }
        }
        finish();
    }
}
