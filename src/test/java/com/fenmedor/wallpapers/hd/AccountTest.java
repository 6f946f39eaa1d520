/*
 * Drives the account screens in Robolectric against the server replacement that AppHost starts
 * before each test and stops after it. Each test opens a screen, types into its fields, clicks,
 * then runs the main looper until the server's answer shows as a toast, a finishing screen or a
 * started activity. The screens and the tests share the "settings" preferences, where a login or
 * registration stores the profile as JSON under us_profile and the password under us_password.
 * Mails the server records stand in for the user's inbox in the recovery and verification tests.
 */
package com.fenmedor.wallpapers.hd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenmedor.wallpapers.hd.activity.ActivityLoginEmail;
import com.fenmedor.wallpapers.hd.activity.ActivityLoginPass;
import com.fenmedor.wallpapers.hd.activity.ActivityProfileView;
import com.fenmedor.wallpapers.hd.activity.ActivityRegistred;
import com.fenmedor.wallpapers.hd.classes.str_county;
import com.fenmedor.wallpapers.hd.classes.str_user;
import com.fenmedor.wallpapers.hd.dialog.DialogVerification;
import com.fenmedor.wallpapers.hd.function.ApiServer;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import apiserver.WallpaperServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in by e-mail, password login and recovery, registration, the profile. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppHost {

    /**
     * The server replacement's uploader account; AppHost.signInAsUploader logs in with it and
     * "uploader1", so the e-mail screen treats it as a known address.
     */
    private static final String EMAIL = "uploader@mail.example";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The same file the screens write the signed-in profile and password to, so assertions read
     * what the app stored.
     */
    private final SharedPreferences settings = app.getSharedPreferences("settings", Context.MODE_PRIVATE);

    /**
     * Builds, creates, starts and resumes the screen with the address as its "email" extra; a null
     * address is passed on as a null extra.
     */
    private <T extends Activity> T open(Class<T> screen, String email) {
        return Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("email", email)).setup().get();
    }

    /**
     * Only sets the field's text; the test clicks the button itself.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Background requests report on the main looper, so it runs until the latest toast shows the
     * expected string or 15 s have passed.
     */
    private void waitToast(int message) {
        String text = app.getString(message);
        AppHost.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Parses the profile JSON the app stored, as the profile screen would read it.
     */
    private str_user profile() {
        return new Gson().fromJson(settings.getString("us_profile", null), str_user.class);
    }

    /** The next email screen goes where the server's profile.php says, carrying the address. */
    private Intent next(String email) {
        // A fresh e-mail screen on each call, so the started activity read afterwards belongs to
        // this address only.
        Activity screen = open(ActivityLoginEmail.class, null);
        type(screen, R.id.PROFILE_EMAIL, email);
        screen.findViewById(R.id.PROFILE_EMAIL_NEXT).performClick();
        // The screen finishes only after the server has answered and the next screen has been
        // started.
        AppHost.waitFor(screen::isFinishing);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(email, intent.getStringExtra("email"));
        return intent;
    }

    @Test
    public void signInByEmailChecksTheAddressThenGoesToPasswordOrRegistration() {
        Activity screen = open(ActivityLoginEmail.class, null);
        type(screen, R.id.PROFILE_EMAIL, "name@");
        screen.findViewById(R.id.PROFILE_EMAIL_NEXT).performClick();
        // The address check runs before any request, so the error toast is already there right
        // after the click.
        assertEquals(app.getString(R.string.error_email), ShadowToast.getTextOfLatestToast());
        // Gives any stray background answer time to report, so the null check below means no
        // screen was started at all.
        AppHost.settle(300);
        assertNull(shadowOf(screen).getNextStartedActivity());

        // A known address leads to the password screen, an unknown one to registration.
        assertEquals(ActivityLoginPass.class.getName(), next(EMAIL).getComponent().getClassName());
        assertEquals(ActivityRegistred.class.getName(), next("new.user@mail.example").getComponent().getClassName());
    }

    @Test
    public void wrongPasswordOffersRecoveryWhoseMailedPasswordLogsIn() {
        ActivityLoginPass screen = open(ActivityLoginPass.class, EMAIL);
        View recovery = screen.findViewById(R.id.PROFILE_RECOVERY);
        // Recovery is hidden until a login has failed.
        assertEquals(View.INVISIBLE, recovery.getVisibility());
        type(screen, R.id.PROFILE_PASSWORD, "not-my-password");
        screen.findViewById(R.id.PROFILE_PASSWORD_LOGIN).performClick();
        waitToast(R.string.error_password_result);
        assertEquals(View.VISIBLE, recovery.getVisibility());

        recovery.performClick();
        waitToast(R.string.profile_recovery_email_ok);
        // The latest mail is the recovery mail, and its last line holds the new password.
        WallpaperServer.Mail mail = server.mails().get(server.mails().size() - 1);
        assertEquals(EMAIL, mail.to);
        String[] lines = mail.text.trim().split("\n");
        String password = lines[lines.length - 1].trim();

        type(screen, R.id.PROFILE_PASSWORD, password);
        screen.findViewById(R.id.PROFILE_PASSWORD_LOGIN).performClick();
        AppHost.waitFor(screen::isFinishing);
        assertEquals(ActivityProfileView.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("fenmedor", profile().getUsername());
        // The app stores the password that actually logged in, not the rejected one.
        assertEquals(password, settings.getString("us_password", null));
    }

    @Test
    public void loginWithTheServerDownShowsTheConnectionError() {
        ActivityLoginPass screen = open(ActivityLoginPass.class, EMAIL);
        // Stopped after the screen is open, so the click meets a refused connection rather than a
        // wrong password.
        server.stop();
        type(screen, R.id.PROFILE_PASSWORD, "uploader1");
        screen.findViewById(R.id.PROFILE_PASSWORD_LOGIN).performClick();
        waitToast(R.string.error_internet);
        // A connection failure must not offer recovery, which is kept for a wrong password.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.PROFILE_RECOVERY).getVisibility());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertNull(settings.getString("us_profile", null));
    }

    private static void fill(Activity a, String user, String pass, String repass) {
        type(a, R.id.PROFILE_USER_NAME, user);
        type(a, R.id.PROFILE_PASSWORD, pass);
        type(a, R.id.PROFILE_REPASSWORD, repass);
        a.findViewById(R.id.PROFILE_REGISTRED).performClick();
    }

    @Test
    public void registrationSendsCountryAndGenderAndShowsTheServersError() {
        ActivityRegistred screen = open(ActivityRegistred.class, "new.user@mail.example");
        Spinner countries = screen.findViewById(R.id.PROFILE_COUNTRY);
        // Each country name must sort no later than the next one, so the list is in ascending
        // order.
        for (int i = 1; i < countries.getCount(); i++) {
            String before = ((str_county) countries.getItemAtPosition(i - 1)).getName();
            assertTrue(before.compareTo(((str_county) countries.getItemAtPosition(i)).getName()) <= 0);
        }
        // The preselected country is the one of the default locale.
        assertEquals(Locale.getDefault().getCountry(), ((str_county) countries.getSelectedItem()).getCode());
        Spinner gender = screen.findViewById(R.id.PROFILE_GENDER);
        assertEquals(2, gender.getCount());
        // Index 1 is stored as the female gender string, as the registration assertion below
        // checks.
        gender.setSelection(1);

        fill(screen, "fenmedor", "secret1", "secret1");
        // "fenmedor" is the uploader's user name, so the server refuses it and its message is
        // shown word for word.
        AppHost.waitFor(() -> "This user name is already taken.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(screen).getNextStartedActivity());

        // The age is filled in only before the second attempt.
        type(screen, R.id.PROFILE_AGE, "30");
        fill(screen, "newuser", "secret1", "secret1");
        AppHost.waitFor(screen::isFinishing);
        assertEquals(ActivityProfileView.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        str_user user = profile();
        assertEquals("newuser", user.getUsername());
        assertEquals(app.getString(R.string.profile_gender_female), user.getGender());
        assertEquals(Locale.getDefault().getCountry(), user.getCountry());
        assertEquals("secret1", settings.getString("us_password", null));
    }

    @Test
    public void registrationChecksNameLengthPasswordLengthAndMatch() {
        ActivityRegistred screen = open(ActivityRegistred.class, "new.user@mail.example");
        // Four letters fail the name check and five pass; a five-letter password fails the length
        // check and seven letters pass; then differing passwords fail the match.
        fill(screen, "abcd", "secret1", "secret1");
        assertEquals(app.getString(R.string.error_user_name), ShadowToast.getTextOfLatestToast());
        fill(screen, "abcde", "abcde", "abcde");
        assertEquals(app.getString(R.string.error_password_length), ShadowToast.getTextOfLatestToast());
        fill(screen, "abcde", "secret1", "secret2");
        assertEquals(app.getString(R.string.error_password_not_match), ShadowToast.getTextOfLatestToast());
        AppHost.settle(300);
        // All three checks are local: no dialog opens and no screen starts.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void profileVerifiesByTheMailedLinkThenShowsWallpapersAndLogsOut() throws Exception {
        // Registers straight through ApiServer and stores the result as a login would, so the
        // profile screen opens signed in but not yet verified.
        ApiServer api = new ApiServer();
        str_user user = api.register("new.user@mail.example", "newuser", "secret1", "30", "Female", "DE", null, app).getUser();
        settings.edit().putString("us_profile", new Gson().toJson(user)).putString("us_password", "secret1").commit();

        ActivityProfileView screen = Robolectric.buildActivity(ActivityProfileView.class).setup().get();
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        assertEquals("newuser", screen.getTitle().toString());
        // The subtitle joins gender and age, then a comma and the country code.
        assertEquals("Female 30, DE", toolbar.getSubtitle().toString());
        View verify = screen.findViewById(R.id.PROFILE_VERIFICATION_EMAIL);
        View tabs = screen.findViewById(R.id.TAB_LAYOUT);
        assertEquals(View.VISIBLE, verify.getVisibility());
        assertEquals(View.GONE, tabs.getVisibility());

        verify.performClick();
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialogVerification);
        List<WallpaperServer.Mail> mails = server.mails();
        String text = mails.get(mails.size() - 1).text.trim();
        // The verification link is the mail's last line; opening it marks the address verified on
        // the server before the dialog's OK asks the app to check again.
        HttpURLConnection link = (HttpURLConnection) new URL(text.substring(text.lastIndexOf('\n') + 1)).openConnection();
        assertEquals(200, link.getResponseCode());
        ShadowDialog.getLatestDialog().findViewById(R.id.DIALOG_OK).performClick();
        AppHost.waitFor(() -> tabs.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, verify.getVisibility());
        assertEquals("Yes", profile().getEmail_verify());
        TextView upload = screen.findViewById(R.id.MAIN_HEADER).findViewById(R.id.FOOTER_TITLE);
        assertEquals(app.getString(R.string.profile_upload) + " " + app.getString(R.string.menu_wallpapers), upload.getText().toString());

        // Logging out removes the stored profile and closes the screen.
        shadowOf(screen).clickMenuItem(R.id.action_logout);
        assertTrue(screen.isFinishing());
        assertNull(settings.getString("us_profile", null));
    }
}
