/*
 * Shows a grid of saying images in a custom font, and tapping a cell opens ZoomSprucheActivity for
 * that image. onCreate loads the typeface before initUI runs, because initUI applies it to the
 * title. The back arrow simply finishes the activity.
 */
package com.dalretra.seniorenzocken.spruche;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalretra.seniorenzocken.R;

public class SprucheActivity extends AppCompatActivity {

    private TextView txtTitle;
    private ImageView imgBack;
    private GridView gridSpruche;
    private Typeface face;

    private void initUI() {

        txtTitle = (TextView) findViewById(R.id.txt_stickers_title);
        txtTitle.setTypeface(face);

        imgBack = (ImageView) findViewById(R.id.iv_spruche_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        gridSpruche = (GridView) findViewById(R.id.grid_spruche_view);

        // The adapter's fixed image order defines what each grid position means.
        gridSpruche.setAdapter(new SprucheAdapter(this));
        gridSpruche.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {

                Intent in = new Intent(getApplicationContext(), ZoomSprucheActivity.class);
                // The grid position is passed as the "id" extra, and ZoomSprucheActivity uses it
                // as an index into the same adapter array, so both classes must keep one order.
                in.putExtra("id", position);
                startActivity(in);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spruche);

        // init typeface
        face = Typeface.createFromAsset(getAssets(), "font/RutheNeuFett.otf");

        initUI();
    }
}
