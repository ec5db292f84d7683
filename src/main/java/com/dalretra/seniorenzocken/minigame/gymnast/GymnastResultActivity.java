/*
 * Shows one gymnastic pose template with the app's last used photo placed over it as the head,
 * then lets the user save and share the composed picture. onCreate fills three parallel lists and
 * reads the template index from the launching intent. It also registers a one-shot layout listener
 * that, once the template view has a width, scales that template's head box and rotation onto the
 * head view. The Done item captures the result frame into bitmapToShare, which shareImage reads;
 * without storage permission shareImage only requests it, and onRequestPermissionsResult calls it
 * again when the first requested permission is granted.
 */
package com.dalretra.seniorenzocken.minigame.gymnast;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalretra.seniorenzocken.R;
import com.dalretra.seniorenzocken.WonderMojiApp;

import java.util.ArrayList;

public class GymnastResultActivity
        extends AppCompatActivity {

    /**
     * Template index from the intent's templateIndex extra; it indexes all three lists, so a value
     * outside 0–4 makes get throw IndexOutOfBoundsException.
     */
    int position;
    /**
     * Parallel raw lists with one entry per template (drawable id, head box, rotation); a
     * template's entries must sit at the same index in each list.
     */
    ArrayList templateImages = new ArrayList();
    ArrayList templatePositions = new ArrayList();
    ArrayList templateOrientations = new ArrayList();
    ImageView imageView;
    ImageView headImageView;

    /**
     * Set by the Done item just before shareImage runs, and kept in a field so a share retried
     * after the permission dialog uses the same capture.
     */
    private Bitmap bitmapToShare;

    /**
     * Captures the frame holding template and head as drawn on screen, so the picture includes the
     * scaled and rotated head exactly as the user sees it.
     */
    private Bitmap createImageForSharing() {

        FrameLayout resultView = (FrameLayout) findViewById(R.id.resultView);
        resultView.setDrawingCacheEnabled(true);
        return resultView.getDrawingCache();
    }

    /**
     * Without write permission it only requests it (request code 1) and shares nothing, leaving
     * the retry to onRequestPermissionsResult. With permission it stores the bitmap in the media
     * store under the title Gymnast and sends its URI in an ACTION_SEND intent of type image/png.
     */
    private void shareImage() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // Denied once before: asked again, as the system still lets the user grant it.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            } else {

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            }
        } else {
            // insertImage returns the stored image's content URI as a string, which is parsed to
            // fill EXTRA_STREAM.
            String path = MediaStore.Images.Media.insertImage(getContentResolver(),
                    bitmapToShare, "Gymnast", null);

            Uri uri = Uri.parse(path);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("image/png");
            startActivity(intent);
        }
    }

    /**
     * Runs on the first global layout, when the measured width is known, and removes itself: its
     * setLayoutParams asks for another layout, so left in place it would lay out every frame.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    imageView.setImageResource((int) templateImages.get(position));
                    headImageView.setImageBitmap(WonderMojiApp.getInstance().getLastPhotoUsed());

                    // Scale the head placement from the 800px-wide template to the view, enlarged by 15%
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) headImageView.getLayoutParams();
                    // The Rect fields are reused: right holds the width and bottom holds the
                    // height, not the far edges.
                    Rect r = (Rect) templatePositions.get(position);
                    float ratio = (float) imageView.getMeasuredWidth() / 800;

                    // Moves the box left and up by half its 15% growth, so the enlarged head stays
                    // centred on the original box. Example: a measured width of 400 gives ratio
                    // 0.5, and template 0 (215, 8, 108, 140) gives leftMargin 107.5 − 4.05 → 103,
                    // topMargin 4 − 5.25 → -1 (the int cast truncates toward zero), width 62 and
                    // height 80.
                    layoutParams.leftMargin = (int) (r.left * ratio - r.right * ratio * (1.15f - 1) / 2);
                    layoutParams.topMargin = (int) (r.top * ratio - r.bottom * ratio * (1.15f - 1) / 2);
                    layoutParams.width = (int) (r.right * ratio * 1.15f);
                    layoutParams.height = (int) (r.bottom * ratio * 1.15f);
                    headImageView.setLayoutParams(layoutParams);

                    // List entries are boxed Integers that the cast unboxes; setRotation turns the
                    // head about its pivot, which defaults to the view's centre.
                    headImageView.setRotation((int) templateOrientations.get(position));
                    imageView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gymnast_result);
        setTitle("Share your photo");

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Add the template images
        templateImages.add(R.mipmap.image_scape1);
        templateImages.add(R.mipmap.image_scape2);
        templateImages.add(R.mipmap.image_scape3);
        templateImages.add(R.mipmap.image_scape4);
        templateImages.add(R.mipmap.image_scape5);

        // Head placement per template: left, top, width, height in template pixels
        templatePositions.add(new Rect(215, 8, 108, 140));
        templatePositions.add(new Rect(204, 13, 92, 129));
        templatePositions.add(new Rect(362, 138, 85, 119));
        templatePositions.add(new Rect(510, 56, 96, 134));
        templatePositions.add(new Rect(31, 143, 110, 160));

        // Head rotation per template, in degrees
        templateOrientations.add(0);
        templateOrientations.add(0);
        templateOrientations.add(0);
        templateOrientations.add(0);
        templateOrientations.add(-54);

        // Defaults to the first template when the extra is absent.
        position = getIntent().getIntExtra("templateIndex", 0);

        imageView = (ImageView) findViewById(R.id.templateImageView);
        headImageView = (ImageView) findViewById(R.id.headImageView);

        // Placement waits for the first layout, because getMeasuredWidth is still 0 here in
        // onCreate.
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_minigame, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_done) {
            // The capture has to come before shareImage, which reads bitmapToShare.
            bitmapToShare = createImageForSharing();
            shareImage();
            Toast.makeText(this, "Image saved to Gallery!", Toast.LENGTH_SHORT).show();

            return true;
        } else if (id == android.R.id.home) {
            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is checked, which belongs to READ_EXTERNAL_STORAGE because it is
        // listed first in the request; the request code is not checked. An empty result array, as
        // when the request is interrupted, shares nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            shareImage();
        }
    }
}
