/*
 * Second step of sign-in: it takes an e-mail address from the launching Intent, asks for a
 * password, and sends both to ApiServer.login on a background AsyncTask. A reply with code 0 saves
 * the returned user as JSON and the password in the private "settings" preferences, then opens
 * ActivityProfileView and closes this screen. A reply with code 1 reveals the recovery link, which
 * sends ApiServer.recovery for the same address. While either request runs, the llWait panel
 * replaces llContent, and the two are swapped back when the result arrives, unless the activity is
 * finishing.
 */
package com.fenmedor.wallpapers.hd.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.Gson;
import com.fenmedor.wallpapers.hd.R;
import com.fenmedor.wallpapers.hd.classes.str_response;
import com.fenmedor.wallpapers.hd.function.ApiServer;

public class ActivityLoginPass extends AppCompatActivity {

    /**
     * Intent extra key that callers must set; without it onCreate finishes at once.
     */
    public static final String PARAM_EMAIL = "email";

    /**
     * llContent and llWait always change together: the wait panel is visible while a server call
     * runs, and the content panel is visible otherwise.
     */
    private LinearLayout llContent;
    private LinearLayout llWait;
    /**
     * Kept as a field because the login result handler makes it visible after a code-1 reply.
     */
    private TextView tvRecovery;

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing 0 for both animations makes the screen appear without a transition.
        overridePendingTransition(0, 0);

        setContentView(R.layout.activity_login_pass);

        // Flurry is initialised on every create, whatever the value of R.bool.analytics; that flag
        // gates only the session calls in onStart and onStop.
        FlurryAgent.init(this, getString(R.string.flurry_analytics));

        final String email = getIntent().getStringExtra(PARAM_EMAIL);

        // With no e-mail nothing can be sent, so the screen closes; no listeners are attached and
        // the view fields stay null.
        if (email == null) {
            finish();
        } else {

            // FLAG_TRANSLUCENT_STATUS exists only from API 19 (KitKat), hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Window w = getWindow();
                w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }

            // One Roboto typeface is loaded from assets and shared by all four text views.
            final Typeface tpRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

            llContent = (LinearLayout) findViewById(R.id.PROFILE_CONTENT);
            llWait = (LinearLayout) findViewById(R.id.PROFILE_WAIT);

            final TextView tvTitle = (TextView) findViewById(R.id.PROFILE_TITLE);
            tvRecovery = (TextView) findViewById(R.id.PROFILE_RECOVERY);

            final EditText etPassword = (EditText) findViewById(R.id.PROFILE_PASSWORD);
            final Button btnLogin = (Button) findViewById(R.id.PROFILE_PASSWORD_LOGIN);

            tvTitle.setTypeface(tpRegular);
            etPassword.setTypeface(tpRegular);
            btnLogin.setTypeface(tpRegular);
            tvRecovery.setTypeface(tpRegular);

            btnLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String password = etPassword.getText().toString();

                    // An empty password is rejected locally with a toast and no request is sent; a
                    // password of only spaces is not empty and goes to the server.
                    if (password.isEmpty()) {
                        Toast.makeText(getApplicationContext(), getString(R.string.error_password), Toast.LENGTH_SHORT).show();
                    } else {

                        // Hides the keyboard before the wait panel replaces the form.
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(etPassword.getWindowToken(), 0);

                        profileLogin(email, password);
                    }
                }
            });

            // Recovery link only appears after a wrong password
            tvRecovery.setVisibility(View.INVISIBLE);
            // Recovery always uses the address from the Intent, not anything typed on this screen.
            tvRecovery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    profileRecovery(email);
                }
            });
        }
    }

    /**
     * When analytics is enabled, the Facebook SDK is initialised only if it is not already, then
     * app activation is logged before the superclass resume.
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
        // Sessions opened here are closed in onStop under the same flag, so the two calls stay
        // paired.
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

    /**
     * Sends the login request off the main thread and maps the returned code to navigation or a
     * toast once it is back on the main thread.
     */
    @SuppressLint("NewApi")
    private void profileLogin(final String email, final String pass) {

        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // Hiding the form while waiting means the login button cannot be pressed again
                // during the request.
                llWait.setVisibility(View.VISIBLE);
                llContent.setVisibility(View.GONE);
            }

            @Override
            protected Integer doInBackground(Void... params) {

                // Starts as the network-error code, so any exception in the call leads to the
                // internet-error toast.
                int result = str_response.CODE_ERROR_INTERNET;

                try {

                    ApiServer mApi = new ApiServer();
                    str_response response = mApi.login(email, pass);

                    // Only a received reply with code 0 is saved: the user becomes JSON under
                    // "us_profile", which ActivityProfileView reads back, and the password is
                    // stored under "us_password". commit writes synchronously, which here happens
                    // on the background thread.
                    if (response.isResponse() && response.getCode() == 0) {

                        SharedPreferences mSettings = getSharedPreferences("settings", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = mSettings.edit();

                        Gson gson = new Gson();

                        editor.putString("us_profile", gson.toJson(response.getUser()));
                        editor.putString("us_password", pass);
                        editor.commit();
                    }

                    // Every received code is passed on; onPostExecute acts only on the network
                    // code, 0 and 1, and any other value just restores the form.
                    result = response.getCode();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);

                // Skips all UI updates if the screen was left while the request ran.
                if (!isFinishing()) {

                    switch (result) {
                        case str_response.CODE_ERROR_INTERNET:

                            Toast.makeText(getApplicationContext(), getString(R.string.error_internet), Toast.LENGTH_SHORT).show();

                            break;
                        case 0:

                            // The profile screen reads the data just saved; finishing keeps this
                            // screen out of the back stack.
                            startActivity(new Intent(getApplicationContext(), ActivityProfileView.class));
                            finish();

                            break;
                        case 1:

                            Toast.makeText(getApplicationContext(), getString(R.string.error_password_result), Toast.LENGTH_SHORT).show();

                            // Only a code-1 reply makes the recovery link visible.
                            tvRecovery.setVisibility(View.VISIBLE);

                            break;
                    }

                    // Runs after every case, including codes the switch does not list.
                    llWait.setVisibility(View.GONE);
                    llContent.setVisibility(View.VISIBLE);
                }
            }
        };

        // From API 11, executeOnExecutor runs the task on the shared thread pool; older versions
        // only offer execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else task.execute();
    }

    /**
     * Follows the same pattern as profileLogin but calls ApiServer.recovery for the address and
     * only shows a message for each outcome.
     */
    @SuppressLint("NewApi")
    private void profileRecovery(final String email) {

        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                llWait.setVisibility(View.VISIBLE);
                llContent.setVisibility(View.GONE);
            }

            @Override
            protected Integer doInBackground(Void... params) {

                int result = str_response.CODE_ERROR_INTERNET;

                try {

                    ApiServer mApi = new ApiServer();
                    str_response response = mApi.recovery(email);

                    // Unlike login, a reply whose isResponse is false keeps the network-error code
                    // and so shows the internet toast.
                    if (response.isResponse()) {
                        result = response.getCode();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);

                if (!isFinishing()) {

                    switch (result) {
                        case str_response.CODE_ERROR_INTERNET:

                            Toast.makeText(getApplicationContext(), getString(R.string.error_internet), Toast.LENGTH_SHORT).show();

                            break;
                        // Codes 0 and 1 show the profile_recovery_email_ok and
                        // profile_recovery_email_empty messages; the form is restored after any
                        // code.
                        case 0:

                            Toast.makeText(getApplicationContext(), getString(R.string.profile_recovery_email_ok), Toast.LENGTH_SHORT).show();

                            break;
                        case 1:

                            Toast.makeText(getApplicationContext(), getString(R.string.profile_recovery_email_empty), Toast.LENGTH_SHORT).show();

                            break;
                    }

                    llWait.setVisibility(View.GONE);
                    llContent.setVisibility(View.VISIBLE);
                }
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else task.execute();
    }
}
