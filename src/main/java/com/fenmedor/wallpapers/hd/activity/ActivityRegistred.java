/*
 * Collects registration details for the email passed in through the launching intent, checks them
 * on the main thread and sends them to the server on a background task. onCreate builds the form:
 * a country spinner filled from the device's available locales, deduplicated by display name,
 * sorted and preselected to the default locale's country, plus a two-entry gender spinner. A
 * button click runs the checks in order and calls registred. Its AsyncTask shows a wait dialog and
 * calls ApiServer.register; on code 0 it saves the returned profile as JSON and the password in
 * the "settings" preferences, then logs analytics events. onPostExecute opens the profile view or
 * shows an error toast, and the lifecycle methods report to the analytics SDKs only when the
 * analytics flag resource is true.
 */
package com.fenmedor.wallpapers.hd.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.fenmedor.wallpapers.hd.MobogemApp;
import com.fenmedor.wallpapers.hd.R;
import com.fenmedor.wallpapers.hd.adapter.AdapterSpinnerCountries;
import com.fenmedor.wallpapers.hd.adapter.AdapterSpinnerGender;
import com.fenmedor.wallpapers.hd.classes.str_county;
import com.fenmedor.wallpapers.hd.classes.str_response;
import com.fenmedor.wallpapers.hd.dialog.DialogWait;
import com.fenmedor.wallpapers.hd.function.ApiServer;
import com.fenmedor.wallpapers.hd.function.SortCountries;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Needs the PARAM_EMAIL extra; without it onCreate finishes the activity before building any
 * views.
 */
public class ActivityRegistred extends AppCompatActivity {

    /**
     * Set in the registration task's onPreExecute; onPostExecute dismisses whatever dialog this
     * field holds when it runs.
     */
    private DialogWait dialogWait;

    /**
     * Intent extra key read in onCreate; its value is sent as the account email and is never
     * edited on this screen.
     */
    public static final String PARAM_EMAIL = "email";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set View
        setContentView(R.layout.activity_registred);

        // Flurry is initialised here so that the session calls in onStart, which runs after
        // onCreate, have a configured agent.
        FlurryAgent.init(this, getString(R.string.flurry_analytics));

        // Get App Email
        final String email = getIntent().getStringExtra(PARAM_EMAIL);
        // The whole form is built only when an email was supplied; the else branch closes the
        // screen instead.
        if (email != null) {
            // Get Appbar object
            @SuppressWarnings("ConstantConditions")
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            // The toolbar must be installed as the action bar before getSupportActionBar is called
            // below, or that call returns null.
            setSupportActionBar(toolbar);

            // Toolbar
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // Custom font
            Typeface robotoRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

            // Get object with layout
            ImageView ivIcon = (ImageView) findViewById(R.id.PROFILE_ICON);
            final EditText etUserName = (EditText) findViewById(R.id.PROFILE_USER_NAME);
            final EditText etPassword = (EditText) findViewById(R.id.PROFILE_PASSWORD);
            final EditText etRePassword = (EditText) findViewById(R.id.PROFILE_REPASSWORD);
            final EditText etAge = (EditText) findViewById(R.id.PROFILE_AGE);
            final EditText etPhone = (EditText) findViewById(R.id.PROFILE_PHONE);
            final Spinner sCountry = (Spinner) findViewById(R.id.PROFILE_COUNTRY);
            final Spinner sGender = (Spinner) findViewById(R.id.PROFILE_GENDER);
            Button btnRegistration = (Button) findViewById(R.id.PROFILE_REGISTRED);

            // Set font
            etUserName.setTypeface(robotoRegular);
            etPassword.setTypeface(robotoRegular);
            etRePassword.setTypeface(robotoRegular);
            etAge.setTypeface(robotoRegular);
            etPhone.setTypeface(robotoRegular);

            // Set Countries
            final Locale[] locales = Locale.getAvailableLocales();
            ArrayList<String> countries = new ArrayList<>();
            final ArrayList<str_county> countiesStuct = new ArrayList<>();
            // The available locales hold several entries per country (en_US and es_US both give
            // one display name) plus language-only locales with an empty country. The trim check
            // drops the empty ones and the contains check keeps only the first locale per name.
            // getISO3Country can throw MissingResourceException for a country with no three-letter
            // code, and the catch simply skips that locale.
            for (Locale locale : locales) {
                try {
                    String country = locale.getDisplayCountry();
                    String iso3 = locale.getISO3Country();
                    String code = locale.getCountry();

                    // The countries list exists only for this duplicate test; contains is a linear
                    // scan, so building the list costs roughly the square of the locale count.
                    if (country.trim().length() > 0 && !countries.contains(country)) {
                        countries.add(country);

                        countiesStuct.add(new str_county(country, code, iso3));
                    }
                } catch (Exception ignored) {

                }
            }

            // Sort
            Collections.sort(countiesStuct, SortCountries.getComparator(SortCountries.SortParameter.ID_NAME));


            // Add adapter to spinner
            AdapterSpinnerCountries adapterSpinnerCountries = new AdapterSpinnerCountries(this, countiesStuct);
            sCountry.setAdapter(adapterSpinnerCountries);

            // Matches the default locale's two-letter country code against each sorted entry and
            // selects the first hit; with no match, for example a language-only default locale,
            // the spinner stays on position 0.
            Locale myLocale = Locale.getDefault();
            for (int i = 0; i < countiesStuct.size(); i++) {
                if (myLocale.getCountry().equals(countiesStuct.get(i).getCode())) {
                    sCountry.setSelection(i);
                    break;
                }
            }

            // Set Gender
            ArrayList<String> gender = new ArrayList<>();
            // Position 0 is male and position 1 female; the spinner's selected item is this
            // localized text, so that text is what gets sent to the server.
            gender.add(getString(R.string.progile_gender_male));
            gender.add(getString(R.string.profile_gender_female));

            AdapterSpinnerGender adapterSpinnerGender = new AdapterSpinnerGender(this, gender);
            sGender.setAdapter(adapterSpinnerGender);

            // On Click
            btnRegistration.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Get all value on layout
                    String user = etUserName.getText().toString().trim();
                    // Unlike the user name, the passwords are not trimmed, so leading or trailing
                    // spaces count toward the six-character minimum and must match exactly.
                    String pass = etPassword.getText().toString();
                    String repass = etRePassword.getText().toString();
                    String age = etAge.getText().toString().trim();
                    String phone = etPhone.getText().toString().trim();
                    // Sends the two-letter country code of the selected entry, such as "DE", not
                    // its display name.
                    String country = ((str_county) sCountry.getSelectedItem()).getCode();
                    String gender = (String) sGender.getSelectedItem();

                    // Error checking
                    if (user.length() < 5) {
                        Toast.makeText(getApplicationContext(), getString(R.string.error_user_name), Toast.LENGTH_SHORT).show();
                    } else if (pass.length() < 6) {
                        Toast.makeText(getApplicationContext(), getString(R.string.error_password_length), Toast.LENGTH_SHORT).show();
                    } else if (!pass.equals(repass)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.error_password_not_match), Toast.LENGTH_LONG).show();
                    } else {
                        // Registred User
                        registred(email, user, pass, age, gender, country, phone);
                    }
                }
            });
        } else {
            // Закрыть окно
            finish();
        }
    }

    /**
     * The Facebook SDK is initialised lazily here, before activateApp needs it, and only when
     * analytics are enabled.
     */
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
        // Pairs with onStop so both analytics sessions open and close with the activity's
        // visibility.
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
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen; the event is still passed on to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Every parameter is final because the anonymous AsyncTask reads them from its background
     * thread.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void registred(final String email, final String user, final String pass, final String age, final String gender, final String country, final String phone) {
        AsyncTask<Void, Void, str_response> task = new AsyncTask<Void, Void, str_response>() {

            @Override
            protected void onPreExecute() {
                // Runs on the main thread before doInBackground, so the dialog is visible for the
                // whole request.
                super.onPreExecute();

                // Show Wait dialog
                dialogWait = new DialogWait(ActivityRegistred.this);
                dialogWait.show();
            }

            @Override
            protected str_response doInBackground(Void... params) {
                str_response response;
                try {
                    ApiServer api = new ApiServer();
                    // Empty optional fields become null before sending, so an untouched age field
                    // is sent as null rather than "". Gender and country always come from spinner
                    // entries.
                    response = api.register(email, user, pass, age.isEmpty() ? null : age, gender.isEmpty() ? null : gender, country.isEmpty() ? null : country, phone.isEmpty() ? null : phone, getApplicationContext());

                    // Registrted Ok
                    if (response.getCode() == 0) {
                        // Code 0 means success. commit writes synchronously on this background
                        // thread, so the profile is stored before onPostExecute opens
                        // ActivityProfileView.
                        SharedPreferences sp = getSharedPreferences("settings", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();

                        // Set user preferences
                        Gson gson = new Gson();
                        // The user object returned by the server is stored as JSON under
                        // "us_profile", next to the plain password under "us_password".
                        editor.putString("us_profile", gson.toJson(response.getUser()));
                        editor.putString("us_password", pass);

                        // Confirm
                        editor.commit();

                        // Add statick code
                        if (getResources().getBoolean(R.bool.analytics)) {
                            // Analytics
                            Tracker t = ((MobogemApp) getApplication()).getTracker();
                            // All three SDKs log the same event name with the label "COUNTRY: "
                            // plus the code, for example "COUNTRY: DE".
                            t.setScreenName(ActivityRegistred.class.getName());
                            t.send(new HitBuilders.EventBuilder()
                                    .setCategory("Profile Registred")
                                    .setAction("COUNTRY: " + country)
                                    .build());

                            Map<String, String> articleParams = new HashMap<String, String>();
                            articleParams.put("ScreenName", ActivityRegistred.class.getName());
                            articleParams.put("Action", "COUNTRY: " + country);
                            FlurryAgent.onEvent("Profile Registred", articleParams);

                            AppEventsLogger logger = AppEventsLogger.newLogger(ActivityRegistred.this, getString(R.string.facebook_app_id));
                            Bundle parameters = new Bundle();
                            parameters.putString("fb_description", "COUNTRY: " + country);

                            logger.logEvent("Profile Registred", parameters);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including a null response whose getCode call fails, becomes
                    // an internet-error result, so onPostExecute always receives a non-null value.
                    response = new str_response(false, str_response.CODE_ERROR_INTERNET);
                }
                return response;
            }

            @Override
            protected void onPostExecute(str_response result) {
                super.onPostExecute(result);

                // If the user has already left, the dialog is left alone and no toast or
                // navigation happens.
                if (!isFinishing()) {
                    // Hide Wait
                    if (dialogWait != null && dialogWait.isShowing()) {
                        dialogWait.dismiss();
                    }

                    // Internet errors show a fixed message, code 0 opens the profile screen and
                    // finishes this one so Back does not return to the form, and every other code
                    // shows the server's own error text.
                    switch (result.getCode()) {
                        case str_response.CODE_ERROR_INTERNET:
                            Toast.makeText(getApplicationContext(), getString(R.string.error_internet), Toast.LENGTH_SHORT).show();
                            break;
                        case 0:
                            // All Good we open new Window
                            startActivity(new Intent(getApplicationContext(), ActivityProfileView.class));
                            finish();
                            break;
                        default:
                            Toast.makeText(getApplicationContext(), result.getError(), Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            }
        };

        // For Android v3.0 and later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Work async task
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // Older platforms have no executeOnExecutor, so plain execute is used; on API 11 and
            // later the branch above uses the thread pool so the request does not queue behind
            // other AsyncTasks on the default serial executor.
            task.execute();
        }
    }



}
