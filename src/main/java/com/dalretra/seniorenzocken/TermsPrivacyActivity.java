/*
 * Shows the terms and privacy page in an in-app WebView, with an action-bar up arrow that closes
 * the screen.
 */
package com.dalretra.seniorenzocken;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebView;

public class TermsPrivacyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_privacy);

        setTitle("Terms & Privacy");
        // getSupportActionBar returns null when the theme has no action bar, so this screen needs
        // a theme that provides one.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        WebView w = (WebView) findViewById(R.id.webview);

        w.loadUrl("http://terms.example/");

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home) {
            finish();
        }

        // Returns true for every item, not just home, so no further menu handling runs.
        return true;
    }
}
