/*
 * Drives the account screens as a user would, from sign-up, login, forgot password and the terms
 * pages to profile edit, password change, logout and the no-connection dialog. Screens are reached
 * through the base class helpers: launch follows the splash, follow waits for the screen a click
 * started, and awaitToast or idleUntil pump the main looper until network answers land. answerNext
 * swaps the server's next answer for one path, so a test can check the error branch and then the
 * real answer on the same form. The stored profile is shared through the LibFile singleton, and
 * each account uses a fresh address from newEmail so that tests do not collide.
 */
package com.app.newbuildmax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.app.newbuildmax.Util.ApiClient;
import com.app.newbuildmax.Util.LibFile;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class AccountJobsTest extends AppTestBase {

    /**
     * Same store the screens write to, so assertions on it see what sign-up, login, edit and
     * logout saved.
     */
    private static LibFile lib() {
        return LibFile.getInstance(RuntimeEnvironment.getApplication());
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Clicks a view and returns its screen, to follow the screen it opens. */
    private static Activity clickFrom(Activity a, int id) {
        // Returns the screen it clicked so the call can be passed to follow, as in
        // follow(clickFrom(launch(), R.id.dontacc)), which waits for the screen the click started.
        click(a, id);
        return a;
    }

    /**
     * Yields null until the latest dialog is a showing AlertDialog, so it can sit inside idleUntil
     * while the network answer is on its way.
     */
    private static String alertMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog && d.isShowing()
                ? ((TextView) d.findViewById(android.R.id.message)).getText().toString() : null;
    }

    /**
     * Creates the account on the server without the UI, so its email is already taken or can be
     * used to log in; the email is returned for chaining.
     */
    private static String registerDirectly(String email, String password) throws Exception {
        post("register", "name", "Lee Mason", "email", email, "password", password, "deviceId", ApiClient.DEVICE_ID,
                "companyName", "Mason Ltd", "mobile", "5550001111");
        return email;
    }

    /**
     * Fills every sign-up field but the terms checkbox, which each test sets itself; company and
     * password are fixed.
     */
    private static void fillSignUp(Activity a, String name, String email, String mobile) {
        type(a, R.id.tvlname, name);
        type(a, R.id.tvlogmail, email);
        type(a, R.id.tvcompnay, "Acme Build");
        type(a, R.id.tvlogpass, "pass123");
        type(a, R.id.tvmobile, mobile);
    }

    @Test
    public void signUpStoresTheProfileAndOpensLogin() throws Exception {
        // With no kept login stored, launch ends on the login screen, whose dontacc link opens
        // sign-up.
        ActivitySignUp signUp = follow(clickFrom(launch(), R.id.dontacc));
        String email = newEmail();
        fillSignUp(signUp, "Sam Roofer", email, "4165550123");
        ((CheckBox) signUp.findViewById(R.id.checkb)).setChecked(true);
        click(signUp, R.id.btnregisterr);
        assertTrue(follow(signUp) instanceof ActivityLogin);
        assertEquals("Sam Roofer", lib().getFullName());
        assertEquals(email, lib().getEmailId());
        assertEquals("4165550123", lib().getMobile());
        // The user id comes from the server's answer, so a non-empty value shows the answer was
        // stored.
        assertFalse(lib().getUserId().isEmpty());
    }

    @Test
    public void signUpRefusesBadInputAndATakenEmail() throws Exception {
        ActivitySignUp signUp = follow(clickFrom(launch(), R.id.dontacc));
        String taken = registerDirectly(newEmail(), "pw");
        // A name of a single space is refused with the empty-name message, before any request is
        // sent.
        fillSignUp(signUp, " ", taken, "4165550123");
        click(signUp, R.id.btnregisterr);
        assertEquals("Enter Your Name", ShadowToast.getTextOfLatestToast());
        type(signUp, R.id.tvlname, "Sam Roofer");
        // Nine digits are refused; the ten-digit number below passes this check.
        type(signUp, R.id.tvmobile, "416555012");
        click(signUp, R.id.btnregisterr);
        assertEquals("Enter valid mobile number", ShadowToast.getTextOfLatestToast());
        type(signUp, R.id.tvmobile, "4165550123");
        click(signUp, R.id.btnregisterr);
        assertEquals("Please accept terms and conditions", ShadowToast.getTextOfLatestToast());
        ((CheckBox) signUp.findViewById(R.id.checkb)).setChecked(true);
        // An HTTP 200 whose body is HTML, not JSON, gets the same generic toast as the HTTP 500
        // below.
        answerNext("register", 200, "<html>busy</html>");
        click(signUp, R.id.btnregisterr);
        awaitToast("something went wrong");
        // No swapped answer is set now, so the server answers, and the email was taken by
        // registerDirectly above.
        click(signUp, R.id.btnregisterr);
        awaitToast("An account with this email already exists");
        answerNext("register", 500, "");
        click(signUp, R.id.btnregisterr);
        awaitToast("something went wrong");
        // None of the refused or failed attempts started a screen.
        assertNull(shadowOf(signUp).getNextStartedActivity());
    }

    @Test
    public void loginStoresTheUserAndKeepLoginOrShowsTheServersRefusal() throws Exception {
        String email = registerDirectly(newEmail(), "right1");
        Activity login = launch();
        type(login, R.id.tvlogmail, email);
        type(login, R.id.tvlogpass, "wrong1");
        click(login, R.id.btnlogin);
        awaitToast("Invalid email or password");
        // The swapped 500 reaches the login only after the wrong password has already been refused
        // by the server.
        answerNext("login", 500, "");
        click(login, R.id.btnlogin);
        awaitToast("something went wrong");
        assertNull(shadowOf(login).getNextStartedActivity());

        type(login, R.id.tvlogpass, "right1");
        ((CheckBox) login.findViewById(R.id.checkb)).setChecked(true);
        click(login, R.id.btnlogin);
        Activity main = follow(login);
        assertTrue(main instanceof ActivityMain);
        assertEquals(email, lib().getEmailId());
        assertEquals("Lee Mason", lib().getFullName());
        assertFalse(lib().getUserToken().isEmpty());
        assertEquals("true", lib().getKeepLogin());
        // The drawer header in Main shows the signed-in email.
        assertTrue(((TextView) main.findViewById(R.id.tvnamee)).getText().toString().contains(email));

        // A fresh login screen starts with the box unchecked.
        Activity again = start(ActivityLogin.class, new Intent());
        type(again, R.id.tvlogmail, email);
        type(again, R.id.tvlogpass, "right1");
        click(again, R.id.btnlogin);
        assertTrue(follow(again) instanceof ActivityMain);
        assertEquals("false", lib().getKeepLogin());
    }

    @Test
    public void forgotPasswordShowsTheServersAnswer() throws Exception {
        String email = registerDirectly(newEmail(), "pw");
        ActivityForgotPwd forgot = follow(clickFrom(launch(), R.id.tvforgot));
        // nanoTime makes the address unknown to the server on every run.
        type(forgot, R.id.tvforgotmail, "nobody_" + System.nanoTime() + "@example.com");
        answerNext("forgot-password", 500, "");
        click(forgot, R.id.btnsend);
        // This screen's generic toast is capitalised, unlike sign-up's; toasts are compared by
        // exact text.
        awaitToast("Something went wrong");
        click(forgot, R.id.btnsend);
        // The server's refusal arrives in an alert dialog, not a toast; its OK button leaves the
        // screen open.
        idleUntil(() -> "No account found with this email".equals(alertMessage()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the click's queued work so finishing, if any, has happened before the check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(forgot.isFinishing());

        type(forgot, R.id.tvforgotmail, email);
        click(forgot, R.id.btnsend);
        // The success message carries the address, and its OK button finishes the screen.
        idleUntil(() -> ("A password reset mail has been sent to " + email).equals(alertMessage()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void termsAndPrivacyLinksLoadTheServersPages() throws Exception {
        Activity login = launch();
        // Both links are clicked on the same login screen; each follow takes the next intent it
        // started, in order.
        Activity terms = follow(clickFrom(login, R.id.tvterms));
        assertTrue(terms instanceof ActivityTermsCondition);
        assertPage(terms, ApiClient.TERMS_CONDITION, "Terms and Conditions");
        Activity privacy = follow(clickFrom(login, R.id.tvpolicy));
        assertTrue(privacy instanceof ActivityPrivecyPolicy);
        assertPage(privacy, ApiClient.PRIVACY_POLICY, "Privacy Policy");
    }

    /**
     * Checks the WebView was asked for exactly the URL constant, then fetches it directly; the \A
     * delimiter reads the whole body as one token, which must contain the title.
     */
    private static void assertPage(Activity a, String url, String title) throws Exception {
        assertEquals(url, shadowOf((WebView) a.findViewById(R.id.webtermcon)).getLastLoadedUrl());
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        assertTrue(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains(title));
    }

    @Test
    public void editProfileFromTheDrawerUpdatesTheStoredProfileOrShowsTheRefusal() throws Exception {
        signIn();
        // signIn stored a kept login, so launch ends on Main rather than the login screen.
        Activity main = launch();
        awaitToast("No records found");   // the empty list's answer, before leaving it
        // The profile form opens inside Main itself, so the test waits for its edit button to
        // exist there.
        click(main, R.id.ll_setting);
        idleUntil(() -> main.findViewById(R.id.btnedit) != null);
        assertEquals(lib().getFullName(), ((EditText) main.findViewById(R.id.tvlname)).getText().toString());
        type(main, R.id.tvlname, "Pat Renamed");
        // Six digits are refused at once, without a request, so the toast is checked without
        // waiting.
        type(main, R.id.tvmobile, "555123");
        click(main, R.id.btnedit);
        assertEquals("Enter valid mobile number", ShadowToast.getTextOfLatestToast());
        type(main, R.id.tvmobile, "6475550199");
        answerNext("edit-profile", 500, "");
        click(main, R.id.btnedit);
        awaitToast("Something went wrong");
        String own = lib().getEmailId();
        // Another account's email is refused by the server, and the stored email is left as it
        // was.
        type(main, R.id.tvlogmail, registerDirectly(newEmail(), "pw"));
        click(main, R.id.btnedit);
        awaitToast("An account with this email already exists");
        assertEquals(own, lib().getEmailId());   // the stored profile stays
        type(main, R.id.tvlogmail, own);
        click(main, R.id.btnedit);
        // The dialog shown right after the click is the busy one; leaving to home must dismiss it.
        Dialog busy = ShadowDialog.getLatestDialog();
        click(main, R.id.ll_homee);   // the user leaves the form before the answer comes
        idleUntil(() -> !busy.isShowing());
        // The form is opened again and saved without a swapped answer; success opens a new Main
        // and stores the new name and mobile.
        click(main, R.id.ll_setting);
        idleUntil(() -> main.findViewById(R.id.btnedit) != null);
        type(main, R.id.tvlname, "Pat Renamed");
        type(main, R.id.tvmobile, "6475550199");
        click(main, R.id.btnedit);
        assertTrue(follow(main) instanceof ActivityMain);
        assertEquals("Pat Renamed", lib().getFullName());
        assertEquals("6475550199", lib().getMobile());
    }

    @Test
    public void changePasswordFromTheProfileThenLogInWithTheNewOne() throws Exception {
        // signIn registered this user with password secret1, used below as the correct current
        // password.
        String email = signIn().get("email").getAsString();
        Activity main = launch();
        awaitToast("No records found");   // the empty list's answer, before leaving it
        click(main, R.id.ll_setting);
        idleUntil(() -> main.findViewById(R.id.linpasswrd) != null);
        ActivityChangePass change = follow(clickFrom(main, R.id.linpasswrd));
        // The first attempt gets the swapped 500; the second reaches the server, which refuses the
        // wrong current password in an alert.
        type(change, R.id.tvcurrpwd, "not-it");
        type(change, R.id.tvnewpwd, "fresh22");
        type(change, R.id.tvreenterpwd, "fresh22");
        answerNext("change-password", 500, "");
        click(change, R.id.btnedit);
        awaitToast("Something went wrong");
        click(change, R.id.btnedit);
        idleUntil(() -> "Old password is incorrect".equals(alertMessage()));

        type(change, R.id.tvcurrpwd, "secret1");
        click(change, R.id.btnedit);
        // Success is shown in a SweetAlertDialog; its confirm button returns to Main.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        SweetAlertDialog done = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Password changed successfully", done.getContentText());
        done.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue(follow(change) instanceof ActivityMain);

        // Logging in with the new password proves the server changed it.
        Activity login = start(ActivityLogin.class, new Intent());
        type(login, R.id.tvlogmail, email);
        type(login, R.id.tvlogpass, "fresh22");
        click(login, R.id.btnlogin);
        assertTrue(follow(login) instanceof ActivityMain);
    }

    @Test
    public void logOutAfterYesClearsTheUserButKeepsTheDevice() throws Exception {
        signIn();
        String token = lib().getUserToken(), userId = lib().getUserId();
        // Device values set here must survive logout, checked at the end.
        lib().setDeviceToken("push-token-1");
        lib().setMacAddress("02:00:00:00:00:01");
        lib().setIPAddress("10.0.0.7");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA, android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION);
        Activity main = launch();
        click(main, R.id.ll_logout);
        SweetAlertDialog ask = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        // In this dialog confirm means No and cancel means Yes, as the Yes label check below
        // confirms.
        ask.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick(); // "No"
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(token, lib().getUserToken());

        // Yes with a swapped 500 shows the toast and leaves the token in place.
        answerNext("logout", 500, "");
        click(main, R.id.ll_logout);
        ((SweetAlertDialog) ShadowDialog.getLatestDialog()).findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        awaitToast("something went wrong");
        assertEquals(token, lib().getUserToken());

        click(main, R.id.ll_logout);
        ask = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.txt_yes), ((TextView) ask.findViewById(cn.pedant.SweetAlert.R.id.cancel_button)).getText().toString());
        ask.findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        assertTrue(follow(main) instanceof ActivityLogin);
        // Only the user's id and token are cleared; push token, MAC and IP address stay.
        assertEquals("", lib().getUserId());
        assertEquals("", lib().getUserToken());
        assertEquals("push-token-1", lib().getDeviceToken());
        assertEquals("02:00:00:00:00:01", lib().getMacAddress());
        assertEquals("10.0.0.7", lib().getIPAddress());
        // The server refuses a second logout with the old token, showing the session really ended
        // there.
        assertEquals("false", post("logout", "accessToken", token, "userId", userId).get("status").getAsString());
    }

    @Test
    public void droppedNetworkShowsTheNoConnectionDialog() throws Exception {
        Activity login = launch();
        // No dialog exists before the network drops.
        assertNull(ShadowDialog.getLatestDialog());
        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        login.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof AlertDialog && d.isShowing());
        // The dialog title is read from the appcompat alertTitle id.
        assertEquals("No Internet Connection", ((TextView) d.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());

        int shown = ShadowDialog.getShownDialogs().size();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(login);   // left and back again
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(login);
        login.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Double the first count means the second broadcast added exactly as many dialogs as the
        // first, for example 1 then 2 in all; a receiver registered again on resume would make the
        // count larger.
        assertEquals(2 * shown, ShadowDialog.getShownDialogs().size());   // as many dialogs as the first time
    }
}
