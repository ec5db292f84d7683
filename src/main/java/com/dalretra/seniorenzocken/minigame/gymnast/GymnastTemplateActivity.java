/*
 * Shows the five gymnastic pose templates in a two-column grid, each with the app's last used
 * photo overlaid as the head, and opens the result screen for the tapped one. onCreate fills three
 * parallel lists and registers a one-shot layout listener. That listener computes the cell width
 * from the grid's measured width and only then attaches the adapter, because getView scales each
 * head box by that width. A tap passes the cell's position as the templateIndex extra to
 * GymnastResultActivity, which looks up the template by that index in its own lists.
 */
package com.dalretra.seniorenzocken.minigame.gymnast;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.dalretra.seniorenzocken.R;
import com.dalretra.seniorenzocken.WonderMojiApp;

import java.util.ArrayList;

public class GymnastTemplateActivity extends AppCompatActivity {

    ArrayList templateImages = new ArrayList();
    ArrayList templatePositions = new ArrayList();
    ArrayList templateOrientations = new ArrayList();
    GridView templateGridView;
    /**
     * Hand-written adapter over templateImages. Its observer methods keep no observers, so the
     * grid is never told of changes; this holds up because the lists are filled once, before the
     * adapter is attached.
     */
    private ListAdapter gridAdapter = new ListAdapter() {
        @Override
        public void registerDataSetObserver(DataSetObserver dataSetObserver) {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {

        }

        @Override
        public int getCount() {
            return templateImages.size();
        }

        @Override
        public Object getItem(int i) {
            // Callers work by position; the click listener reads only its position argument.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        // Each call inflates a fresh row_template row instead of using the passed view, then fills
        // in the template image, the head photo and the head's scaled box.
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.row_template, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.templateImageView);
            ImageView headImageView = (ImageView) view.findViewById(R.id.headImageView);
            imageView.setImageResource((Integer) templateImages.get(i));
            headImageView.setImageBitmap(WonderMojiApp.getInstance().getLastPhotoUsed());

            // Scale the head placement from the 800px-wide template to the cell, enlarged by 15%
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) headImageView.getLayoutParams();
            Rect r = (Rect) templatePositions.get(i);
            // itemWidth is set by the layout listener before the adapter is attached, and the
            // template is taken as 800px wide. With itemWidth 522 the ratio is 0.6525, so template
            // 0's head width becomes (int)(108 × 0.6525 × 1.15) = 81.
            float ratio = (float) itemWidth / 800;

            // Same centring as on the result screen: the box moves back by half its 15% growth on
            // each axis.
            layoutParams.leftMargin = (int) (r.left * ratio - r.right * ratio * (1.15f - 1) / 2);
            layoutParams.topMargin = (int) (r.top * ratio - r.bottom * ratio * (1.15f - 1) / 2);
            layoutParams.width = (int) (r.right * ratio * 1.15f);
            layoutParams.height = (int) (r.bottom * ratio * 1.15f);
            headImageView.setLayoutParams(layoutParams);

            headImageView.setRotation((int) templateOrientations.get(i));

            return view;
        }

        @Override
        public int getItemViewType(int i) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean isEmpty() {
            // Reports non-empty even when the list is empty; getCount alone limits the cells.
            return false;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public boolean isEnabled(int i) {
            return true;
        }
    };

    private float itemWidth;
    private float templateWidth;

    ViewTreeObserver.OnGlobalLayoutListener gridLayoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    // Two columns per row
                    itemWidth = (templateGridView.getMeasuredWidth()/2-16) - 2;

                    // Reads only the first template's size into templateWidth, without allocating
                    // its pixels.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeResource(getResources(), R.mipmap.image_scape1, options);
                    templateWidth = options.outWidth;

                    // Attached only now, so getView never runs while itemWidth is still 0.
                    // Removing the listener stops later layouts, including the one the new adapter
                    // triggers, from recomputing and re-attaching.
                    templateGridView.setAdapter(gridAdapter);
                    templateGridView.getViewTreeObserver().removeOnGlobalLayoutListener(gridLayoutListener);
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gymnast_template);
        setTitle("Gymnastic Poses");

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Add the template images
        templateImages.add(R.mipmap.image_scape1);
        templateImages.add(R.mipmap.image_scape2);
        templateImages.add(R.mipmap.image_scape3);
        templateImages.add(R.mipmap.image_scape4);
        templateImages.add(R.mipmap.image_scape5);

        // Head placement per template: left, top, width, height in template pixels
        templatePositions.add(new Rect(200, 8, 108, 140));
        templatePositions.add(new Rect(192, 13, 92, 129));
        templatePositions.add(new Rect(340, 138, 85, 119));
        templatePositions.add(new Rect(480, 56, 96, 134));
        templatePositions.add(new Rect(31, 143, 110, 160));

        // Head rotation per template, in degrees
        templateOrientations.add(0);
        templateOrientations.add(0);
        templateOrientations.add(0);
        templateOrientations.add(0);
        templateOrientations.add(-54);

        templateGridView = (GridView) findViewById(R.id.gymnastTemplateGridView);
        // The measured width is unknown in onCreate, so sizing waits for the first layout.
        templateGridView.getViewTreeObserver().addOnGlobalLayoutListener(gridLayoutListener);

        templateGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                Intent intent = new Intent(GymnastTemplateActivity.this, GymnastResultActivity.class);
                // The grid position equals the list index, which the result screen uses to pick
                // the same template's entries from its own lists.
                intent.putExtra("templateIndex", i);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
