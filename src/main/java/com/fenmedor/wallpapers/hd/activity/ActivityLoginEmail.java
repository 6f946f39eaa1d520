/*
 * Handles the first step of email login: the user types an address, it is checked against
 * Android's email pattern, and profileEmail asks ApiServer.isProfile about it on a background
 * task. The integer code that comes back chooses the next screen, and the address is passed along
 * as the "email" extra. This activity finishes once it moves on. While the request runs, llWait is
 * shown in place of llContent. The analytics hooks follow the same pattern as the other screens
 * and run only when the analytics boolean resource is true.
 */
package com.fenmedor.wallpapers.hd.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.View;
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
import com.fenmedor.wallpapers.hd.R;
import com.fenmedor.wallpapers.hd.classes.str_response;
import com.fenmedor.wallpapers.hd.function.ApiServer;

@SuppressLint("InlinedApi")
public class ActivityLoginEmail extends AppCompatActivity {

    private LinearLayout llContent;
    private LinearLayout llWait;
    /**
     * The handler is created on the main thread together with the activity, so the runnable posted
     * from onPostExecute runs on the UI thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_email);
        FlurryAgent.init(this, getString(R.string.flurry_analytics));

        // FLAG_TRANSLUCENT_STATUS exists from API 19; older devices keep the normal status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // The font is loaded from the app assets on every creation and is applied to the title,
        // the field and the button.
        Typeface robotoRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        llContent = (LinearLayout) findViewById(R.id.PROFILE_CONTENT);
        llWait = (LinearLayout) findViewById(R.id.PROFILE_WAIT);
        TextView tvTitle = (TextView) findViewById(R.id.PROFILE_TITLE);
        // The field is final so the click listener can read its text and window token.
        final EditText etEmail = (EditText) findViewById(R.id.PROFILE_EMAIL);
        Button btnNext = (Button) findViewById(R.id.PROFILE_EMAIL_NEXT);

        tvTitle.setTypeface(robotoRegular);
        etEmail.setTypeface(robotoRegular);
        btnNext.setTypeface(robotoRegular);

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = etEmail.getText().toString();
                // Empty or partial input fails the match as well. For example, "name@" shows the
                // error toast and sends nothing.
                if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.error_email), Toast.LENGTH_SHORT).show();
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // The keyboard is hidden before the wait panel replaces the form.
                    imm.hideSoftInputFromWindow(etEmail.getWindowToken(), 0);
                    profileEmail(email);
                }
            }
        });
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

    @SuppressLint("NewApi")
    private void profileEmail(final String email) {
        // doInBackground returns an Integer status.
        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // This runs on the UI thread before the request starts. Hiding the form keeps the
                // button from being pressed again while waiting.
                llWait.setVisibility(View.VISIBLE);
                llContent.setVisibility(View.GONE);
            }
            @Override
            protected Integer doInBackground(Void... params) {
                // The status stays at -1 if any exception is thrown, including a network failure
                // or a null response, and onPostExecute reports that as a connection error.
                int status = str_response.CODE_ERROR_INTERNET;
                try {
                    ApiServer api = new ApiServer();
                    str_response result = api.isProfile(email);
                    status = result.getCode();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return status;
            }
            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                // All UI work is skipped if the activity is already finishing, for example when
                // the user closed it during the request.
                if (isFinishing() == false) {
                    Intent intentLogin;
                    // A code of -1 shows a connection-error toast. A code of 0 opens
                    // ActivityLoginPass, and 1 opens ActivityRegistred; both pass the email and
                    // finish this screen. Any other code matches no case and leaves the user on
                    // the form.
                    switch (result) {
                        case str_response.CODE_ERROR_INTERNET:
                            Toast.makeText(getApplicationContext(), getString(R.string.error_internet), Toast.LENGTH_SHORT).show();
                            break;
                        case 0:
                            intentLogin = new Intent(getApplicationContext(), ActivityLoginPass.class);
                            intentLogin.putExtra("email", email);
                            startActivity(intentLogin);
                            finish();
                            break;
                        case 1:
                            intentLogin = new Intent(getApplicationContext(), ActivityRegistred.class);
                            intentLogin.putExtra("email", email);
                            startActivity(intentLogin);
                            finish();
                            break;
                    }
                    // After 400 ms the form comes back on the handler's thread, so after an error
                    // or an unknown code the user can try again. This runs even when finish() was
                    // called above.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            llWait.setVisibility(View.GONE);
                            llContent.setVisibility(View.VISIBLE);
                        }
                    }, 400);
                }
            }
        };

        // executeOnExecutor is available from API 11 and runs the task on the shared thread pool;
        // earlier versions fall back to execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

}
