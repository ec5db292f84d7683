/*
 * Login screen that signs the user in with Facebook through Parse and records the result in a
 * local SessionManager session. Tapping the Facebook button starts the Parse login; for a user
 * created by this login, name and email are then fetched from the Graph API and saved to the Parse
 * user, while a returning user's details are read from the stored Parse user. onActivityResult
 * must hand results to ParseFacebookUtils for the login callback to fire. The screen also applies
 * a custom font to its buttons and labels and can open the main menu.
 */
package com.dalretra.seniorenzocken;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.parse.LogInCallback;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.dalretra.seniorenzocken.model.GlobalScope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class facebooklogin extends Activity {

    // Facebook read permissions requested at login
    public static final List permissions = new ArrayList() {{
        add("public_profile");
        add("email");
    }};

    private final String TAG = this.getClass().getSimpleName();
    /**
     * Filled by the Graph callback and read by saveNewUser; each stays null when its field could
     * not be read.
     */
    String emailId = null;
    String userNameText = null;
    Button fb;
    SessionManager session;
    private String ITEM_SKU;

    /**
     * Filled by initializeAppData; unlockPack writes a preference only for SKUs found in this
     * list.
     */
    private ArrayList arrSKUs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebooklogin);


        initializeAppData();


        // Initialize Parse with configuration keys. Parse and its Facebook utilities set up once per
        // process: a second call of either throws, so the screen reopened or rotated skips them.
        boolean firstStart = !Parse.isLocalDatastoreEnabled();
        if (firstStart) Parse.enableLocalDatastore(this);
        Parse.initialize(this);

        // Loaded from assets each time the screen is created; createFromAsset throws if the font
        // file is absent.
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "font/aaa.ttf");
        Button paypal = (Button)findViewById(R.id.faceinstall1);
        paypal.setTypeface(typeFace);
       fb = (Button) findViewById(R.id.faceinstall2);
        fb.setTypeface(typeFace);
        TextView pack1= (TextView)findViewById(R.id.pack1);
        pack1.setTypeface(typeFace);
        TextView pack2= (TextView)findViewById(R.id.pack2);
        pack2.setTypeface(typeFace);

        // Create Session Manager
        session = new SessionManager(getApplicationContext());

        // Setup simple login if the user is already logged in
        if (session.isLoggedIn()) {
            fb.setText("loggined");
        }
        // Initialize Facebook SDK
        FacebookSdk.sdkInitialize(getApplicationContext());
        if (firstStart) ParseFacebookUtils.initialize(this);

        // Listener for Facebook button
        fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Login Parse user by Facebook permission
                ParseFacebookUtils.logInWithReadPermissionsInBackground(facebooklogin.this, permissions, new LogInCallback() {
                    @Override
                    public void done(ParseUser user, ParseException err) {
                        // A null user shows the failure toast whatever the error was; err itself
                        // is not inspected.
                        if (user == null) {
                            Log.d("Myapp", "Uhoh");
                            Toast.makeText(facebooklogin.this, "failed", Toast.LENGTH_LONG).show();
                        } else if (user.isNew()) {
                            getUserDetailsFromFB();

                        } else {
                            Toast.makeText(facebooklogin.this, "loginned user", Toast.LENGTH_LONG).show();
                            getUserDetailsFromParse();
                        }
                    }

                });
            }
        });
    }


    private void getUserDetailsFromFB() {
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response) {

                        // A failed request, e.g. without network, brings no object at all.
                        if (object == null) {
                            Toast.makeText(facebooklogin.this, "failed", Toast.LENGTH_LONG).show();
                            return;
                        }
                        try {
                            userNameText = object.getString("name");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            emailId = object.getString("email");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs even when a read failed; a null email is left off the user, since
                        // Parse refuses null values.
                        saveNewUser();

                    }


                });


        Bundle parameters = new Bundle();
        // Requests just these two fields; a field that is not returned makes getString throw
        // JSONException, which the callback catches.
        parameters.putString("fields", "name,email");
        request.setParameters(parameters);
        request.executeAsync();


    }

    private void getUserDetailsFromParse() {
        // Reads the user the login just set as current.
        ParseUser currentUser = ParseUser.getCurrentUser();
        fb.setText("loggined");
        // Throws if the stored user has no username; a user who declined the email has none.
        session.createLoginSession(currentUser.getUsername().toString(), currentUser.getEmail());
        Toast.makeText(facebooklogin.this, "welcome back : " + currentUser.getUsername().toString(), Toast.LENGTH_LONG).show();

    }

    private void initializeAppData() {

        // Copied into an ArrayList because Arrays.asList returns a fixed-size list.
        arrSKUs = new ArrayList(Arrays.asList(new String[]{"com.example.stickers.firstpack"}));
    }




    private void saveNewUser() {
        ParseUser currentUser = ParseUser.getCurrentUser();
        currentUser.setUsername(userNameText);
        if (emailId != null) {
            currentUser.setEmail(emailId);
        }
        fb.setText("loggined");
        // The session is created before the save finishes, so it exists even if the save later
        // fails.
        session.createLoginSession(userNameText, emailId);


        currentUser.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                // Reports sign-up only when the save succeeded.
                Toast.makeText(facebooklogin.this, e == null ? "New user : " + userNameText + "Signed Up" : "failed", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void unlockPack(String SKU) {
        // Linear search: a match stores true under that SKU key and stops, while an unknown SKU
        // changes nothing.
        for (int i = 0; i < arrSKUs.size(); i++) {
            String SKUTemp = (String) arrSKUs.get(i);
            if (SKUTemp.equals(SKU)) {
                GlobalScope.preferences.setBooleanValue(SKU, true);
                break;
            }

        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the login activity's result to ParseFacebookUtils; without it the LogInCallback
        // set in onCreate would not be called.
        ParseFacebookUtils.onActivityResult(requestCode, resultCode, data);
    }






    @Override
    protected void onStart() {
        super.onStart();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }


    public void gotomain(View v) {
        // Starts the main menu without finishing this screen, so Back returns here; the custom
        // animation applies to this transition.
        Intent i = new Intent(this,MainActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);

    }
}
