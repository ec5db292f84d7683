/*
 * Shows one saying image enlarged, lets the user resize it with a seek bar, and shares a snapshot
 * of the screen's root view as an image. onCreate loads three typefaces first. initData then reads
 * the image index and the last slider value, and only after that does initUI build the views,
 * because the initial size depends on that value. Slider moves rescale a bitmap decoded once from
 * the resource, and onStop saves the slider value so the next opening starts at the same size.
 */
package com.dalretra.seniorenzocken.spruche;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dalretra.seniorenzocken.R;
import com.dalretra.seniorenzocken.minigame.emojis.SessionStore;

public class ZoomSprucheActivity extends AppCompatActivity {

    private int iPosition;
    private TextView txtTitle, txtLeft, txtRight, txtShoot;
    private LinearLayout linearShoot;
    private ImageView imgBack;
    private ImageView mSprucheView;
    private SeekBar seekBar;
    /**
     * mBitmap is the full decoded resource that every resize starts from. resizedBitmap is what
     * the view shows after a slider move, and bitmapToShare holds the last snapshot for
     * shareImage.
     */
    private Bitmap mBitmap, resizedBitmap, bitmapToShare;
    private Typeface face, seek, shoot;
    private int iProgress = 0;
    private int iScale = 0;
    private View rootView;

    private Bitmap createImageForSharing() {

        // Uses the measured size, so the capture is only real after layout; it runs from a click,
        // when the view is already laid out.
        int w = rootView.getMeasuredWidth();
        int h = rootView.getMeasuredHeight();
        Bitmap tmpStickers = loadBitmapFromView(rootView, w, h);

        // the cropped copy is not used further
        Bitmap.createBitmap(tmpStickers, (int)(tmpStickers.getWidth()*0.01), (int)(tmpStickers.getHeight()*0.01), (int)(tmpStickers.getWidth()*0.98), (int)(tmpStickers.getHeight()*0.98));

        // The result is square, with the captured height as its side: a wider capture loses its
        // right part, and a narrower one leaves the rest filled with the background colour.
        Bitmap bitmap = Bitmap.createBitmap(tmpStickers.getHeight(), tmpStickers.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        // ADD on the new, fully transparent bitmap leaves the opaque light colour, which then
        // shows through any transparent pixels of the capture.
        canvas.drawColor(Color.argb(255, 244,243,240), PorterDuff.Mode.ADD);
        canvas.drawBitmap(tmpStickers, 0, 0, null);
        return bitmap;
    }

    private void initData() {

        // get id of the item
        iPosition = getIntent().getExtras().getInt("id");
        iProgress = SessionStore.restoreInt(getApplicationContext(), "Progress");

        // A value of -1 is taken to mean nothing was saved, and the slider then starts at 50.
        if(iProgress == -1) iProgress = 50;
    }

    private void initUI() {
        rootView = findViewById(R.id.zoomSprucheView);
        txtTitle = (TextView) findViewById(R.id.txt_spruche_zoom_title);
        txtTitle.setTypeface(face);

        txtLeft = (TextView) findViewById(R.id.txt_spruche_seekbar_left);
        txtRight = (TextView) findViewById(R.id.txt_spruche_seekbar_right);
        txtLeft.setTypeface(seek);
        txtRight.setTypeface(seek);

        txtShoot = (TextView) findViewById(R.id.txt_spruche_shoot);
        txtShoot.setTypeface(shoot);

        imgBack = (ImageView) findViewById(R.id.iv_spruche_zoom_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        SprucheAdapter mAdpater = new SprucheAdapter(this);

        // init image view
        mSprucheView = (ImageView) findViewById(R.id.iv_spruche);
        // Decoded once here at full resolution; all later slider scaling starts from this bitmap,
        // not from the image Picasso loads.
        mBitmap = BitmapFactory.decodeResource(getResources(), mAdpater.mThumbIds[iPosition]);

        // set init size
        iScale = 220 + iProgress * 4;
        // Example: a stored progress of 50 gives 220 + 50 * 4 = 420 pixels. Picasso center-crops
        // this first image, while later resizes scale the whole bitmap without cropping.
        Picasso.with(this).load(mAdpater.mThumbIds[iPosition]).centerCrop().resize(iScale, iScale).into(mSprucheView);

        // setProgress runs before the listener is attached, so restoring the value does not fire
        // onProgressChanged, and the Picasso image stays until the user moves the slider.
        seekBar = (SeekBar) findViewById(R.id.spruche_seekbar);

        // set init process
        seekBar.setProgress(iProgress);

        // event change of process
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                iProgress = progress;

                // Progress 0 gives 220 pixels, the same as the formula; above 100 the size is held
                // at 620, which is the formula's value at 100.
                if(progress == 0) {
                    resizedBitmap = Bitmap.createScaledBitmap(mBitmap, 220, 220, true);

                } else if(progress > 100) {
                    resizedBitmap = Bitmap.createScaledBitmap(mBitmap, 620, 620, true);

                } else {

                    iScale = 220 + progress * 4;
                    resizedBitmap = Bitmap.createScaledBitmap(mBitmap, iScale, iScale, true);

                }

                mSprucheView.setImageBitmap(resizedBitmap);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        linearShoot = (LinearLayout) findViewById(R.id.linear_spruche_shoot);
        linearShoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                bitmapToShare = createImageForSharing();

                //Call share intent
                shareImage();
            }
        });
    }

    // create screen shoot of a view
    public static Bitmap loadBitmapFromView(View v, int width, int height) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // Lays the view out at its own measured size so that draw paints it from the origin;
        // pixels beyond width and height are cut off.
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        v.draw(c);
        return b;
    }

    private void shareImage() {
        // Share the image only once the storage permission is granted
        int permissionCheck = ContextCompat.checkSelfPermission(ZoomSprucheActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            // insertImage writes the bitmap into the shared image store under the title "Ruthe"
            // and returns a content URI string, which becomes the EXTRA_STREAM of the send intent.
            String bitmapPath = MediaStore.Images.Media.insertImage(getContentResolver(), bitmapToShare, "Ruthe", null);
            Uri bitmapUri = Uri.parse(bitmapPath);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(android.content.Intent.EXTRA_STREAM, bitmapUri);
            intent.setType("image/png");
            startActivity(intent);
        } else {

            if (ActivityCompat.shouldShowRequestPermissionRationale(ZoomSprucheActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // no rationale is shown; denied once before, so it is asked for again
                ActivityCompat.requestPermissions(ZoomSprucheActivity.this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            } else {

                // Both storage permissions are requested with code 1; the share itself does not
                // run in this call.
                ActivityCompat.requestPermissions(ZoomSprucheActivity.this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoom_spruche);

        // init typeface
        face = Typeface.createFromAsset(getAssets(), "font/RutheNeuFett.otf");
        seek = Typeface.createFromAsset(getAssets(), "font/futuramedium.ttf");
        shoot = Typeface.createFromAsset(getAssets(), "font/Futura.ttc");

        initData();
        initUI();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // save process to session
        SessionStore.save(getApplicationContext(), "Progress", iProgress);
    }
}
