package com.dalretra.seniorenzocken.sticker;

import android.content.Intent;
import android.os.Bundle;

import com.dalretra.seniorenzocken.spruche.SprucheActivity;

/**
 * Entry of the sticker flow: opens the sticker grid and leaves the back stack to it.
 */
public class EntryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, SprucheActivity.class));
        // Finishing keeps this screen off the back stack, so back from the grid skips it.
        finish();
    }
}
