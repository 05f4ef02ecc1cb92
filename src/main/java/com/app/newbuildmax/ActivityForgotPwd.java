/*
 * Sends a password-reset request for a typed email address. The send button hides the keyboard and
 * checks the address with Validator.validateEmail, and only then posts it through ApiClient while
 * a spinner blocks the screen. The server's JSON message is shown in a dialog, and the screen
 * closes only when the status reads true.
 */
package com.app.newbuildmax;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.app.newbuildmax.Iosprogress.IOSDialog;
import com.app.newbuildmax.Util.ApiClient;
import com.app.newbuildmax.Util.Validator;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class ActivityForgotPwd extends ActivityBase {

    EditText tvforgotmail;
    Button btnsend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgotpwd);
        initData();
        initUi();
    }

    private void initUi() {
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tvforgotmail = findViewById(R.id.tvforgotmail);
        btnsend = findViewById(R.id.btnsend);
        btnsend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                // An invalid address stops here with a toast, so no request is made and no spinner
                // is shown.
                if (!Validator.validateEmail(tvforgotmail.getText().toString())) {
                    Toast.makeText(getApplicationContext(), "Enter Valid Email", Toast.LENGTH_LONG).show();
                    return;
                }
                forgotPassword();
            }
        });
    }

    private void forgotPassword() {
        final IOSDialog dialog = new IOSDialog.Builder(this).build();
        dialog.show();
        // Not cancelable, so back or an outside tap cannot hide the spinner before the callback
        // dismisses it.
        dialog.setCancelable(false);
        ApiClient.getApiService().ForgotPassword(ApiClient.API_KEY, tvforgotmail.getText().toString()).enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Retrofit leaves body() null for an error status, so a 404 ends in the failure
                // path with the generic toast rather than a dialog.
                if (response.body() == null) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                dialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(new String(response.body().bytes()));
                    // The status is compared ignoring case, so "true" and "TRUE" both count as
                    // sent. A missing status or message key throws JSONException and ends in
                    // onFailure.
                    final boolean sent = jsonObject.getString("status").equalsIgnoreCase("true");
                    new AlertDialog.Builder(ActivityForgotPwd.this)
                            .setMessage("" + jsonObject.getString("message"))
                            .setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {
                                // This dialog parameter shadows the spinner and is the alert
                                // itself. After a send that did not succeed, the user stays on the
                                // form to try again.
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if (sent) {
                                        finish();
                                    }
                                }
                            }).show();
                } catch (IOException e) {
                    e.printStackTrace();
                    onFailure(call, e);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(call, e);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG).show();
            }
        });
    }
}
