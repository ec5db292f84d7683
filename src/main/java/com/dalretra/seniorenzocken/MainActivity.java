/*
 * Serves as the main menu: each public handler takes the tapped View, as a layout click handler
 * does, and either starts another screen of the app or opens a web page in a browser. Two handlers
 * also log an analytics event through the Mixpanel client held by the application singleton,
 * tagged with the page the tap came from.
 */
package com.dalretra.seniorenzocken;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.dalretra.seniorenzocken.minigame.emojis.EmojisActivity;
import com.dalretra.seniorenzocken.minigame.gif.GifAnimationActivity;
import com.dalretra.seniorenzocken.sticker.EntryActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity  {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    public void clickWhatsAppStickers(View clickedbtn) {
        startActivity(new Intent(this, EntryActivity.class));
        JSONObject props = new JSONObject();
        try {
            props.put("Page", "Main Screen");
            // getInstance returns the Application object set in WonderMojiApp.onCreate, which runs
            // before any activity, so the Mixpanel client exists here; the event is tracked after
            // the new screen has been requested.
            WonderMojiApp.getInstance().getMixpanelAPI().track("Viewed WhatsApp Stickers Install", props);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void clickemojis(View clickedbtn) {
        // Forwards to emojiminigames, so this button and any other wired to emojiminigames open
        // the same screen.
        emojiminigames(clickedbtn);
    }

    public void emojiminigames(View clickedbtn) {
        startActivity(new Intent(this, EmojisActivity.class));
    }

    public void merchClicked(View clickedbtn) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://merch.example/shop")));
        JSONObject props = new JSONObject();
        try {
            props.put("Page", "Main Screen");
            WonderMojiApp.getInstance().getMixpanelAPI().track("Viewed Merch Site", props);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void gifsClicked(View clickedbtn) {
        startActivity(new Intent(this, GifAnimationActivity.class));
    }

}
