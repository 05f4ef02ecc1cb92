/*
 * Provides the shared base for the app's screens: connectivity monitoring, navigation helpers,
 * dialogs, and small utilities for keyboard, web, email, maps, dialer and JSON. While an activity
 * is resumed it listens for connectivity broadcasts and is the application's connectivity
 * listener, so losing the network raises a blocking dialog through showSnack. Each goTo helper
 * starts a target activity with the same slide transition and passes models as extras under fixed
 * keys such as PROPERTY_LIST and SELECTED_CHILD, which the target screens must read back.
 * Subclasses must call initData before using libFile, which the Maps helper and subclasses rely
 * on.
 */
package com.app.newbuildmax;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.app.newbuildmax.Util.ConnectivityReceiver;
import com.app.newbuildmax.Util.LibFile;
import com.app.newbuildmax.Util.MyApplication;
import com.app.newbuildmax.model.ChildServiceItem;
import com.app.newbuildmax.model.InnerServicesItem;
import com.app.newbuildmax.model.PropertiesItem;
import com.app.newbuildmax.model.ServiceItem;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActivityBase extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    private static boolean flag;
    /**
     * Session and user store shared by subclasses, read here for the current latitude and
     * longitude; it stays null until initData runs.
     */
    protected LibFile libFile;
    /**
     * A new receiver is created on each resume and released on pause, so it is registered only
     * while the activity is in the foreground.
     */
    private ConnectivityReceiver connectivityReceiver;

    /**
     * Subclasses call this, usually through super, before anything touches libFile; the singleton
     * is fetched with the application context so the activity is not held by it.
     */
    protected void initData() {
        libFile = LibFile.getInstance(getApplicationContext());
    }

    /**
     * Reads the current connectivity state once and passes it to showSnack, which shows the dialog
     * again only if the device is still offline.
     */
    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);
    }

    /**
     * Does nothing when connected; when offline it shows a titled dialog instead of a snackbar
     * despite the name, and each false callback opens a new dialog.
     */
    public void showSnack(boolean isConnected) {
        Log.e("conneccttion",isConnected+"");
        if (!isConnected) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("No Internet Connection");
            builder.setMessage("Please check your internet connection to continue");
            builder.setNegativeButton("OK", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    // Re-checking after dismissal keeps the user blocked: if still offline, a
                    // fresh dialog appears, and the loop ends only once connectivity returns.
                    checkConnection();
                }
            });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            // Non-cancelable so Back or an outside tap cannot dismiss it; only the OK button
            // closes it, which triggers the re-check.
            alertDialog.setCancelable(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // register connection status listener; onPause unregisters it
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        connectivityReceiver = new ConnectivityReceiver();
        registerReceiver(connectivityReceiver, intentFilter);
        // Registers this activity with the application object as the listener, so connectivity
        // changes reach onNetworkConnectionChanged and then showSnack.
        MyApplication.getInstance().setConnectivityListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; the receiver set there must be the one
        // unregistered here.
        unregisterReceiver(connectivityReceiver);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        showSnack(isConnected);
    }

    protected void goToLoginScreen() {
        Intent intent = new Intent(getApplicationContext(), ActivityLogin.class);
        // Clearing the task makes login the only screen in the stack, so Back after logout cannot
        // return to a signed-in screen; finish() also closes this one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);
        finish();
    }

    protected void goToSignUpScreen() {
        Intent intent = new Intent(getApplicationContext(), ActivitySignUp.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);
    }

    protected void goToMainScreen() {
        Intent intent = new Intent(getApplicationContext(), ActivityMain.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);
        finish();
    }

    protected void goToCreatePropertScreen(){

        Intent intent = new Intent(getApplicationContext(), ActivityCreateProperty.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);
        // The current screen is finished, so Back from the create-property screen skips it.
        finish();
    }

    protected void goToActivityAllServiceScreen(PropertiesItem propertiesItem){

        Intent intent = new Intent(getApplicationContext(), ActivityServicesDetail.class);
        // ActivityServicesDetail reads the property back from the PROPERTY_LIST key; the model
        // must be Serializable or Parcelable for putExtra to accept it.
        intent.putExtra("PROPERTY_LIST", propertiesItem);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);
    }

    protected void goToChieldServiceScreen(ServiceItem serviceItem, PropertiesItem propertiesItem){
        Intent intent = new Intent(getApplicationContext(), ActivityChildServices.class);
        // SELECTED_CHILD carries a different type depending on the helper: a ServiceItem here, a
        // String, a ChildServiceItem, an InnerServicesItem, or a list in the other helpers. The
        // receiver must cast to the matching type.
        intent.putExtra("SELECTED_CHILD", serviceItem);
        intent.putExtra("SELECTED_PROPERTY", propertiesItem);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);
    }

    protected void goToSelectedServiceScreen(String parentService, PropertiesItem propertiesItem){
        // Here the parent service is passed as a plain String under the same SELECTED_CHILD key,
        // together with the property under SELECTED_PROPERTY rather than PROPERTY_LIST.
        Intent intent = new Intent(getApplicationContext(), DemoTestSelection.class);
        intent.putExtra("SELECTED_CHILD", parentService);
        intent.putExtra("SELECTED_PROPERTY", propertiesItem);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);
    }

    protected void goToAddtoPO(ChildServiceItem childServiceItem, PropertiesItem propertiesItem){

        Intent intent = new Intent(getApplicationContext(), ActivityAddToPO.class);
        intent.putExtra("SELECTED_CHILD", childServiceItem);
        intent.putExtra("PROPERTY_LIST", propertiesItem);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);

    }

    protected void goToEditPO(InnerServicesItem childServiceItem, PropertiesItem propertiesItem){

        Intent intent = new Intent(getApplicationContext(), ActivityEditPO.class);
        intent.putExtra("SELECTED_CHILD", childServiceItem);
        intent.putExtra("PROPERTY_LIST", propertiesItem);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);

    }

    protected void goToLoginWithClearCache(){
        Intent intent = new Intent(getApplicationContext(), ActivityLogin.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        // CLEAR_TOP is added on top of CLEAR_TASK and NEW_TASK; apart from that, this behaves like
        // goToLoginScreen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);
        finish();
    }

    protected void goToForgotPasswordScreen() {
        Intent intent = new Intent(getApplicationContext(), ActivityForgotPwd.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);
    }

    protected void goToEditProfile() {
        Intent intent = new Intent(getApplicationContext(), EditProfileActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);
    }

    protected void goToChangePass() {
        Intent intent = new Intent(getApplicationContext(), ActivityChangePass.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);
    }

    protected void goToTermsConditionsPage() {
        Intent intent = new Intent(getApplicationContext(), ActivityTermsCondition.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);
    }

    protected void goToPrivacyPolicyPage() {
        Intent intent = new Intent(getApplicationContext(), ActivityPrivecyPolicy.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);
    }


    /**
     * Carries the PO number, reference number, unit number and property as separate extras; the
     * receiving screen reads the keys ponumber, reffno and unitno.
     */
    protected void goToGeneratePO(String ponumber,String reffno,String unitno,PropertiesItem propertiesItem) {
        Intent intent = new Intent(getApplicationContext(), ActivityGneneratePO.class);
        intent.putExtra("ponumber", ponumber);
        intent.putExtra("PROPERTY_LIST", propertiesItem);
        intent.putExtra("reffno", reffno);
        intent.putExtra("unitno", unitno);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);
    }

    /**
     * The totals and tax label arrive already formatted as Strings and are forwarded unchanged, so
     * the preview screen shows them as given rather than recomputing them from the item list.
     */
    protected void gotoPreviewPO(ArrayList<ChildServiceItem> childServiceItems, PropertiesItem propertiesItem,String lasttotal,String hsttitle,String hstvalue,String subtotal,String reffno,String unitno){
        Intent intent = new Intent(getApplicationContext(), ActivityPreviewPO.class);
        intent.putExtra("SELECTED_CHILD", childServiceItems);
        intent.putExtra("PROPERTY_LIST", propertiesItem);
        intent.putExtra("lasttotal", lasttotal);
        intent.putExtra("hsttitle", hsttitle);
        intent.putExtra("hstvalue", hstvalue);
        intent.putExtra("subtotal", subtotal);
        intent.putExtra("reffno", reffno);
        intent.putExtra("unitno", unitno);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);
    }

    protected void goToPropertyDescriptionScreen(PropertiesItem propertiesItem) {
        Intent intent = new Intent(getApplicationContext(), ActivityPropertyDescrip.class);
        intent.putExtra("PROPERTY_LIST", propertiesItem);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);
        // Finishes the caller, so leaving the description screen does not return here.
        finish();
    }

    protected void hideSoftKeyboard() {
        // The soft keyboard can only be hidden using the window token of the focused view, so this
        // call does nothing when no view has focus.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    protected void loadWebsite(String webUrl) {
        if (!webUrl.contains("http")) {
            webUrl = "http://" + webUrl;
        }
        Log.v("BMAX", "URL LINK : " + webUrl);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(webUrl));
        // No ActivityNotFoundException handling here, unlike loadEmail, so a device with no app
        // for the URI fails at this call.
        startActivity(i);
    }

    protected void showOKAlertMsg(String title, String msg, final boolean isFinish) {
        AlertDialog.Builder alertBox = new AlertDialog.Builder(this);
        alertBox.setTitle(title);
        alertBox.setMessage(msg);
        alertBox.setPositiveButton(getString(R.string.txt_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // When isFinish is true, OK also closes the activity, for example after a message
                // that ends the screen's task.
                if (isFinish) {
                    finish();
                }
                dialog.dismiss();
            }
        });
        alertBox.show();
    }

    protected void loadEmail(String emailId, String emailSubject) {

        // ACTION_SENDTO with a mailto URI limits the handlers to email apps; the subject is
        // prefilled and the body is left empty.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + emailId));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
        try {
            // When no app can handle mailto, the resulting ActivityNotFoundException is caught and
            // shown as a toast instead of crashing.
            startActivity(Intent.createChooser(emailIntent, ""));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getApplicationContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }

    }

    // Go To Direction
    protected void goToDirection(String lat, String lng) {
        // The start point is the device position stored in libFile and the destination is the
        // given coordinates, so libFile must already be set by initData.
        String url = "http://maps.google.com/maps?saddr=" + libFile.getLatitude() + "," + libFile.getLongitude() + "&daddr="+lat+"," + lng;
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    // Call to Mobile
    protected void loadCall(String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // The number is trimmed and URI-encoded so characters such as spaces or # survive in the
        // tel URI; ACTION_DIAL only fills in the dialer and does not place the call.
        intent.setData(Uri.parse("tel:" + Uri.encode(number.trim())));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    protected void showMsgDialog(String msg) {
        Toast.makeText(ActivityBase.this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Taking a reflect Type lets callers deserialize generic types such as lists built with a Gson
     * TypeToken; the result is an Object the caller must cast.
     */
    public static Object fromJson(String jsonObject, Type type) {
        Gson gson = new Gson();
        return gson.fromJson(jsonObject, type);
    }

    // Rejects edits that would leave more digits before or after the decimal separator than allowed
    public class DecimalDigitsInputFilter implements InputFilter {

        private final Pattern mFormatPattern = Pattern.compile("\\d+\\.\\d+");
        private Pattern mPattern;

        public DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero) {
            // Either '.' or ',' is accepted as the separator, and every part may be empty. With 5
            // and 2, the inputs "12", "12." and "12,34" match, while "123456" and "1.234" do not.
            mPattern = Pattern.compile("^\\d{0," + digitsBeforeZero + "}([\\.,](\\d{0," + digitsAfterZero + "})?)?$");
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Builds the text as it would be after the edit: the part of dest before the replaced
            // range, the inserted slice of source, then the part after it. This lets pasted text
            // and deletions be checked, not just single keystrokes.
            String newInput = dest.toString().substring(0, dstart) + source.toString().substring(start, end) + dest.toString().substring(dend, dest.toString().length());
            Matcher mMatcher = mPattern.matcher(newInput);
            if (!mMatcher.matches()) {
                // Returning an empty string drops the insertion, while null accepts the edit as
                // typed. With 2 decimals, typing 5 into "12.34" gives "12.345", which is rejected.
                return "";
            }

            return null;
        }
    }

}
