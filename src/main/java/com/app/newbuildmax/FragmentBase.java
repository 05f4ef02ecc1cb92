/*
 * A base fragment with shared helpers: loading libFile, hiding the keyboard, and intents that open
 * a web page, an email composer, map directions or the phone dialer. It also shows alert, snackbar
 * and toast messages. libFile stays null until a subclass calls initData, and goToDirection reads
 * it.
 */
package com.app.newbuildmax;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.app.newbuildmax.Util.LibFile;

public class FragmentBase extends Fragment {
    protected View view;
    protected LibFile libFile;
    /**
     * Subclasses must call this before anything that reads libFile; LibFile.getInstance receives
     * the host activity.
     */
    protected void initData() {
        libFile = LibFile.getInstance(getActivity());
    }

    protected void hideSoftKeyboard() {
        // There is nothing to hide when no view has focus; the focused view supplies the window
        // token.
        if (getActivity().getCurrentFocus() != null) {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    protected void loadWebsite(String mWebUrl) {
        if (!mWebUrl.contains("http"))
            mWebUrl = "http://".concat(mWebUrl);

        Log.v("BMAX", "URL LINK : " + mWebUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(mWebUrl));
        startActivity(intent);
    }

    protected void showOKAlertMsg(String title, String Message, final boolean finish) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(title);
        alert.setMessage(Message);
        alert.setPositiveButton(getString(R.string.txt_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // When finish is true, the host activity closes as soon as OK is tapped.
                if (finish)
                    getActivity().finish();
                dialog.dismiss();
            }
        });
        alert.show();
    }

    protected void loadEmail(String toEmail, String subject) {
        // ACTION_SENDTO with a mailto URI limits the chooser to email apps; the catch covers
        // devices that have none.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + toEmail));

        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
        try {
            startActivity(Intent.createChooser(emailIntent, ""));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }
    protected void goToDirection(String destination_lat,String destination_long){
        // The start point comes from the latitude and longitude stored in libFile, so initData
        // must have run first.
        String uri = "http://maps.google.com/maps?saddr=" + libFile.getLatitude()  + "," + libFile.getLongitude()  + "&daddr=" + destination_lat + "," + destination_long;
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(uri));
        startActivity(intent);
    }
    protected void loadCall(String phone) {
        // ACTION_DIAL only fills in the dialer and places no call. The number is trimmed and
        // URI-encoded so characters such as # survive the tel URI.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + Uri.encode(phone.trim())));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    protected void showSnackBar(View view, String msg) {
        // A null view skips the message without any notice. Otherwise the bar is restyled black
        // with white text through the support library's snackbar_text view.
        if(view!=null){
            Snackbar snackbar =Snackbar.make(view, msg, Snackbar.LENGTH_LONG);
            snackbar.getView().setBackgroundColor(Color.BLACK);
            TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
        }
    }

    /**
     * Despite its name, this shows msg as a long toast, not a dialog.
     */
    protected void showMsgDialog(String msg){
        Toast.makeText(getActivity(),msg, Toast.LENGTH_LONG).show();
    }
}
