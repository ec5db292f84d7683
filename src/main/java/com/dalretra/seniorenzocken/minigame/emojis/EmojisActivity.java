/*
 * Shows a grid of the bundled emoji images and sends taps on to the zoom screen. initUI makes the
 * back arrow finish the activity and fills the grid from an ImageAdapter. A tap starts
 * ZoomEmojisActivity with the tapped grid position as the "id" extra, and that activity uses it to
 * index the same image array. installKeyboard opens the keyboard setup screen with a slide-up
 * animation and logs an analytics event.
 */
package com.dalretra.seniorenzocken.minigame.emojis;

import android.app.ActivityOptions;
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
import com.dalretra.seniorenzocken.SetupKeyboardActivity;
import com.dalretra.seniorenzocken.WonderMojiApp;

import org.json.JSONException;
import org.json.JSONObject;

public class EmojisActivity extends AppCompatActivity {

    private Typeface face;

    private TextView txtTitle;
    private GridView gridEmojis;
    private ImageView imgBack;

    /*
    *   Init UI.
    * */
    private void initUI() {

        txtTitle = (TextView) findViewById(R.id.txt_emojis_title);

        imgBack = (ImageView) findViewById(R.id.iv_emojis_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        gridEmojis = (GridView) findViewById(R.id.grid_emojis_view);
        // Positions follow the adapter's array order, so position i here is the index
        // ZoomEmojisActivity reads back into that array.
        gridEmojis.setAdapter(new ImageAdapter(this));

        gridEmojis.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getApplicationContext(), ZoomEmojisActivity.class);
                // The raw grid position is passed, not a resource id; tapping the first cell sends
                // 0, which ZoomEmojisActivity later names sz_1.
                intent.putExtra("id", i);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emojis);

        face = Typeface.createFromAsset(getAssets(), "font/lunch.ttf");

        // This runs after setContentView because initUI looks up views that exist only once the
        // layout is inflated.
        initUI();
    }

    /*
    *   Lead user to setup keyboard interface.
    * */
    public void installKeyboard(View view){
        Intent intent_setup = new Intent(getBaseContext(), SetupKeyboardActivity.class);
        ActivityOptions options = ActivityOptions.makeCustomAnimation(getBaseContext(), R.anim.push_up_in, R.anim.push_up_out);
        startActivity(intent_setup, options.toBundle());

        // Track install keyboard
        JSONObject properties = new JSONObject();
        try {
            // The event is tagged with the main screen as its page; a JSONException from put is
            // only printed, and the setup screen has already been started either way.
            properties.put("Page", "Main Screen");
            WonderMojiApp.getInstance().getMixpanelAPI().track("Viewed Keyboard Install", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
