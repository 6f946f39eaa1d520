/*
 * Shows the signed-in user's profile, rebuilt from the JSON that the login screen saved under
 * "us_profile" in the "settings" preferences. The toolbar shows the username with a subtitle of
 * gender, age and country. A one-page tab pager is shown only when the user's e-mail is marked
 * "Yes"; otherwise a verification message and button take its place. The button runs
 * ApiServer.verify in the background: code 1 marks the user verified and saves the updated JSON
 * under the same key, and code 0 opens a dialog that can repeat the check. Logging out clears the
 * saved profile and closes the screen, and a MoPub banner lives from create to destroy.
 */
package com.fenmedor.wallpapers.hd.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.Gson;
import com.mopub.mobileads.MoPubView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.fenmedor.wallpapers.hd.R;
import com.fenmedor.wallpapers.hd.classes.str_pager;
import com.fenmedor.wallpapers.hd.classes.str_response;
import com.fenmedor.wallpapers.hd.classes.str_user;
import com.fenmedor.wallpapers.hd.dialog.DialogVerification;
import com.fenmedor.wallpapers.hd.dialog.DialogWait;
import com.fenmedor.wallpapers.hd.function.ApiServer;
import com.fenmedor.wallpapers.hd.function.Utils;
import com.fenmedor.wallpapers.hd.pageAdapter.PageAdapterProfile;

import java.util.ArrayList;
import java.util.List;

public class ActivityProfileView extends AppCompatActivity {

    /**
     * Parsed once in onCreate; changed and saved again after a successful verification.
     */
    private str_user user;

    private LinearLayout llTab;

    private TextView txtVerification;
    private Button btnVerification;

    /**
     * A new dialog is created for each verification request and dismissed when that request's
     * result arrives.
     */
    private DialogWait dialogWait;

    private MoPubView moPubView;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile_view);

        FlurryAgent.init(this, getString(R.string.flurry_analytics));

        SharedPreferences mSettings = getSharedPreferences("settings", Context.MODE_PRIVATE);

        final String jUser = mSettings.getString("us_profile", null);

        // With no saved profile, whether never logged in or logged out, the screen closes at once;
        // user and the view fields stay null.
        if (jUser == null) {
            finish();
        } else {

            Gson gson = new Gson();
            user = gson.fromJson(jUser, str_user.class);

            // The checked value replaces the static database field shared with ActivityWallpaper.
            ActivityWallpaper.database = Utils.checkDatabase(getApplicationContext(), ActivityWallpaper.database);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setSubtitleTextAppearance(this, R.style.settings_path_subtitle);
            setSupportActionBar(toolbar);

            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);

            setTitle(user.getUsername());
            // Built as gender, a space, age, a comma and country; for example "M", 25 and "US"
            // give "M 25, US".
            toolbar.setSubtitle(user.getGender() + " " + user.getAge() + ", " + user.getCountry());

            final Typeface tpRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

            llTab = (LinearLayout) findViewById(R.id.TAB_LAYOUT);

            SmartTabLayout stIndicator = (SmartTabLayout) findViewById(R.id.PAGE_INDICATOR);
            ViewPager viewPager = (ViewPager) findViewById(R.id.PAGE_VIEW);

            btnVerification = (Button) findViewById(R.id.PROFILE_VERIFICATION_EMAIL);
            btnVerification.setTypeface(tpRegular);

            txtVerification = (TextView) findViewById(R.id.DIALOG_TEXT);
            txtVerification.setTypeface(tpRegular);

            // The tab indicator is hidden whatever the verification state; only one page is added
            // below.
            stIndicator.setVisibility(View.GONE);

            // Tabs stay hidden until the e-mail address is verified
            if (user.getEmail_verify().equalsIgnoreCase("Yes")) {

                btnVerification.setVisibility(View.GONE);
                txtVerification.setVisibility(View.GONE);

                llTab.setVisibility(View.VISIBLE);

            } else {

                btnVerification.setVisibility(View.VISIBLE);
                txtVerification.setVisibility(View.VISIBLE);

                llTab.setVisibility(View.GONE);
            }

            // The adapter receives a list holding one page, titled with the wallpapers menu
            // string.
            List<str_pager> pages = new ArrayList<>();
            pages.add(new str_pager(getString(R.string.menu_wallpapers)));

            PageAdapterProfile adapterProfile = new PageAdapterProfile(getSupportFragmentManager(), pages);

            viewPager.setAdapter(adapterProfile);
            stIndicator.setViewPager(viewPager);

            viewPager.setCurrentItem(0);

            btnVerification.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the address from the saved profile; there is no input field for it
                    // here.
                    profileVerification(user.getEmail());
                }
            });

            moPubView = (MoPubView) findViewById(R.id.adview);
            // The ad unit id comes from string resources; the view is released in onDestroy.
            moPubView.setAdUnitId(getString(R.string.mopub_banner));
            moPubView.loadAd();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_logout:

                SharedPreferences mSettings = getSharedPreferences("settings", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = mSettings.edit();

                // A null value removes the key in SharedPreferences, so the next onCreate here
                // finds no profile and finishes.
                editor.putString("us_profile", null);
                editor.commit();

                finish();
                break;
        }
        // Both handled items still go on to the superclass call.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        if (getResources().getBoolean(R.bool.analytics)) {
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.sdkInitialize(getApplicationContext());
            }
            AppEventsLogger.activateApp(this, getString(R.string.facebook_app_id));
        }
        super.onResume();
    }

    @Override
    protected void onStart() {
        if (getResources().getBoolean(R.bool.analytics)) {
            GoogleAnalytics.getInstance(getBaseContext()).reportActivityStart(this);
            FlurryAgent.onStartSession(getApplicationContext(), getString(R.string.flurry_analytics));
            FlurryAgent.onPageView();
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        if (getResources().getBoolean(R.bool.analytics)) {
            GoogleAnalytics.getInstance(getBaseContext()).reportActivityStop(this);
            FlurryAgent.onEndSession(getApplicationContext());
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // moPubView is null if onCreate returned early; clearing it after destroy keeps a second
        // call from repeating the destroy.
        if (moPubView != null) {
            moPubView.destroy();
            moPubView = null;
        }

        super.onDestroy();
    }

    /**
     * Asks the server about the address's verification state, showing a wait dialog during the
     * request, and applies the returned code on the main thread.
     */
    @SuppressLint("NewApi")
    private void profileVerification(final String email) {

        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // Each request, including a retry from the verification dialog, shows its own wait
                // dialog.
                dialogWait = new DialogWait(ActivityProfileView.this);
                dialogWait.show();
            }

            @Override
            protected Integer doInBackground(Void... params) {

                // The network-error code is the default, so an exception leads to the internet
                // toast; unlike login and recovery, isResponse is not checked before the code is
                // read.
                int result = str_response.CODE_ERROR_INTERNET;

                try {

                    ApiServer mApi = new ApiServer();
                    str_response response = mApi.verify(email);

                    result = response.getCode();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);

                // All result handling, including dismissing the wait dialog, runs only while the
                // activity is not finishing.
                if (!isFinishing()) {

                    if (dialogWait != null && dialogWait.isShowing()) {
                        dialogWait.dismiss();
                    }

                    switch (result) {
                        case str_response.CODE_ERROR_INTERNET:

                            Toast.makeText(getApplicationContext(), getString(R.string.error_internet), Toast.LENGTH_SHORT).show();

                            break;
                        case 0:

                            // Not verified yet: offer to check again
                            DialogVerification ldDialog = new DialogVerification(ActivityProfileView.this, new DialogVerification.DialogInterface() {

                                @Override
                                public void onOk() {
                                    // OK repeats the same request for the same address.
                                    profileVerification(email);
                                }
                            });
                            ldDialog.show();

                            break;
                        case 1:

                            // Code 1 swaps the prompt for the tabs and stores "Yes", so the
                            // equalsIgnoreCase check in onCreate shows the tabs next time.
                            txtVerification.setVisibility(View.GONE);
                            btnVerification.setVisibility(View.GONE);

                            llTab.setVisibility(View.VISIBLE);

                            user.setEmail_verify("Yes");

                            SharedPreferences mSettings = getSharedPreferences("settings", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = mSettings.edit();

                            Gson gson = new Gson();
                            // Overwrites the saved profile JSON so the verified state lasts; other
                            // codes leave the stored profile as it was.
                            editor.putString("us_profile", gson.toJson(user));
                            editor.commit();

                            break;
                    }
                }
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else task.execute();
    }
}
