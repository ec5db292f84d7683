/*
 * Shows one emoji enlarged, lets the user resize it with a seekbar, and shares a snapshot of the
 * screen. onCreate loads fonts, then initData reads the grid position and the saved progress, and
 * only after that does initUI, which needs both, build the views. The shoot button renders the
 * root view into bitmapToShare and calls shareImage. shareImage either asks for storage permission
 * or saves the image to the media store and sends it; a granted permission re-enters shareImage
 * with the same bitmap. Progress is saved in onStop, and each open and each share are reported to
 * analytics.
 */
package com.dalretra.seniorenzocken.minigame.emojis;

import android.Manifest;
import android.content.DialogInterface;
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
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.squareup.picasso.Picasso;
import com.dalretra.seniorenzocken.R;
import com.dalretra.seniorenzocken.WonderMojiApp;

public class ZoomEmojisActivity extends AppCompatActivity{

    private ImageView mEmojiView;
    /**
     * This is the full-size decode of the selected resource, so each seekbar change scales from
     * the original rather than from an already resized copy.
     */
    private Bitmap mBitmap;
    private Bitmap resizedBitmap;
    private Bitmap bitmapToShare;
    private Typeface face, seek, shoot;

    private int iScale = 0;
    private int iPosition;
    private int iProgress;

    private TextView txtTitle, txtLeft, txtRight, txtShoot;
    private ImageView imgBack;
    private SeekBar seekBar;
    private LinearLayout linearShoot;
    private View rootView;

    /*
    *   Prepare data for sharing.
    * */
    private Bitmap createImageForSharing() {
        // Takes a snapshot of the whole zoom layout; a 1000 by 800 view is cropped from offset
        // (10, 8) to 980 by 784, trimming about 1% from each edge.
        Bitmap bitmap = loadBitmapFromView(rootView, rootView.getMeasuredWidth(), rootView.getMeasuredHeight());
        bitmap = Bitmap.createBitmap(bitmap,
                (int) (bitmap.getWidth() * 0.01),
                (int) (bitmap.getHeight() * 0.01),
                (int) (bitmap.getWidth() * 0.98),
                (int) (bitmap.getHeight() * 0.98));
        // The output is a square whose side is the cropped height, 784 in that example; it is
        // filled with a light opaque color and then the crop is drawn at its top-left corner.
        Bitmap blankBitmap = Bitmap.createBitmap(bitmap.getHeight(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(blankBitmap);
        canvas.drawColor(Color.argb(255, 244, 243, 240), PorterDuff.Mode.ADD);
        // Draw the cropped bitmap at the top-left corner of the square blank bitmap
        canvas.drawBitmap(bitmap, 0, 0, null);

        return blankBitmap;
    }

    /*
    *   Get data from previous view
    * */
    private void initData() {
        // Get data via intent.
        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry the "id" extra set by EmojisActivity; that value indexes
        // ImageAdapter's array.
        iPosition = bundle.getInt("id");

        // Restore previous seekbar value.
        iProgress = SessionStore.restoreInt(getApplicationContext(), "Progress");
        // With no saved value SessionStore returns -1, so a first visit starts at 50, which gives
        // a 350 pixel image.
        if(iProgress == -1){
            iProgress = 50;
        }
    }

    /*
    *   Init UI.
    * */
    private void initUI() {
        rootView = findViewById(R.id.zoomView);
        txtTitle = (TextView) findViewById(R.id.txt_zoom_title);
        txtLeft = (TextView) findViewById(R.id.txt_seekbar_left);
        txtRight = (TextView) findViewById(R.id.txt_seekbar_right);
        txtLeft.setTypeface(seek);
        txtRight.setTypeface(seek);
        txtShoot = (TextView) findViewById(R.id.txt_shoot);
        txtShoot.setTypeface(shoot);

        imgBack = (ImageView) findViewById(R.id.iv_zoom_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ImageAdapter adapter = new ImageAdapter(this);
        mEmojiView = (ImageView) findViewById(R.id.iv_emojis);
        // Backup for resizing.
        mBitmap = BitmapFactory.decodeResource(getResources(), adapter.mThumbIds[iPosition]);

        // The initial side length comes from progress as 200 + progress * 3: 0 gives 200, 50 gives
        // 350, 100 gives 500.
        iScale = 200 + (iProgress*3);
        Picasso.with(this).load(adapter.mThumbIds[iPosition]).centerCrop().resize(iScale, iScale).into(mEmojiView);

        // Init seekbar and adjust with saved values.
        seekBar = (SeekBar) findViewById(R.id.seekbar_emojis);
        // Progress is set before the listener is attached, so restoring it does not trigger a
        // rescale; the Picasso load above shows the first image.
        seekBar.setProgress(iProgress);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                iProgress = i;
                // Zero is pinned to 200 and values above 100 to 500, the same sizes the formula
                // gives at 0 and 100; a value of 20 gives 260.
                if(i == 0){
                    resizedBitmap = Bitmap.createScaledBitmap(mBitmap, 200, 200, true);
                }else if(i > 100){
                    resizedBitmap = Bitmap.createScaledBitmap(mBitmap, 500, 500, true);
                }else{
                    iScale = 200+(i*3);
                    resizedBitmap = Bitmap.createScaledBitmap(mBitmap, iScale, iScale, true);
                }
                mEmojiView.setImageBitmap(resizedBitmap);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        linearShoot = (LinearLayout) findViewById(R.id.linear_shoot);
        linearShoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The snapshot is kept in a field so a later permission grant can share this same
                // image without rendering it again.
                bitmapToShare = createImageForSharing();
                shareImage();
            }
        });
    }

    /**
     * Forces a layout at the view's measured size and draws the view into a new ARGB bitmap; the
     * view must already be measured, because Bitmap.createBitmap rejects a zero width or height.
     */
    public static Bitmap loadBitmapFromView(View v, int width, int height) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        v.draw(c);
        return b;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case 1:
                // Request code 1 matches the request made in shareImage; sharing resumes only when
                // both permissions were granted, and otherwise nothing happens.
                if( grantResults.length >1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    shareImage();
                }
                break;
            default:
                break;
        }
    }

    private void shareImage() {
        // Only write permission is checked here, but the OK button requests both read and write
        // under code 1; Cancel just closes the dialog.
        if (ContextCompat.checkSelfPermission(ZoomEmojisActivity.this,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            String message = "Um die Emojis benutzen zu können, werden diese in deinem Medien Ordner gespeichert. Falls du das nicht möchtest, kannst du auch die WhastApp Erweiterung installieren.";
            AlertDialog.Builder builder = new AlertDialog.Builder(ZoomEmojisActivity.this);
            builder.setTitle("Info")
                    .setMessage(message)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ActivityCompat.requestPermissions(ZoomEmojisActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }else{
            // insertImage stores the bitmap in the shared media collection and returns its URI as
            // a string, which is parsed into the stream extra of the send intent.
            String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmapToShare,"Ruthe", null);
            Uri imageUri = Uri.parse(path);

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Set data via extras.
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            shareIntent.setType("image/png");

            startActivity(shareIntent);

            // The share is logged as soon as the send intent has been started.
            trackEmojiShareEvent();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoom_emojis);

        face = Typeface.createFromAsset(getAssets(), "font/lunch.ttf");
        seek = Typeface.createFromAsset(getAssets(), "font/futuramedium.ttf");
        shoot = Typeface.createFromAsset(getAssets(), "font/Futura.ttc");

        // Init data and UI.
        initData();
        initUI();

        trackEmojiOpen();
    }

    // Save seekbar progress for future start.
    @Override
    protected void onStop() {
        super.onStop();
        // Progress is saved on every stop, so the next visit to any emoji starts at the same size.
        SessionStore.save(getApplicationContext(), "Progress", iProgress);
    }

    /**
     * Track emoji open event
     */
    private void trackEmojiOpen() {
        // Each open sends a total-count event and a per-image event, and the per-image name is
        // also sent to Adjust as its event token.
        WonderMojiApp.getInstance().getMixpanelAPI().track("Total emojis opened");

        String eventId = "Opened via main app " + getImageName();
        WonderMojiApp.getInstance().getMixpanelAPI().track(eventId);

        Adjust.trackEvent(new AdjustEvent(eventId));
    }

    /**
     * Track emoji share event
     */
    private void trackEmojiShareEvent() {
        //Identify
        String identifier = SessionStore.restoreString(this, "mixpanelPersona");
        // Analytics identifies the user by a stored value, which is an empty string if none was
        // saved, before the share count is incremented.
        WonderMojiApp.getInstance().getMixpanelAPI().identify(identifier);

        //Increment count
        WonderMojiApp.getInstance().getMixpanelAPI().getPeople().increment("Emoji shared", 1);

        //Send events
        String eventId = "Shared via main app " + getImageName();
        WonderMojiApp.getInstance().getMixpanelAPI().track(eventId);

        Adjust.trackEvent(new AdjustEvent(eventId));
    }

    private String getImageName() {
        // Builds a 1-based image name: position 0 gives sz_1 and position 70 gives sz_71.
        return String.format("%s_%d", "sz", iPosition + 1);
    }
}
