/*
 * Info screen whose button opens the terms page in an external browser and whose close button
 * finishes the screen with a push-down animation.
 */
package com.dalretra.seniorenzocken;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

public class WebInfoActivity extends AppCompatActivity {

    private ImageView imvWebInfo;

    private void initUI() {
        // Called from onCreate after setContentView, because findViewById needs the layout
        // inflated first.
        imvWebInfo = (ImageView)findViewById(R.id.imvWebInfo);
    }

    public void goWebPage(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://terms.example/")));
    }

    public void tappedClose(View view) {
        overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webinfo);

        initUI();


    }
}
