/*
 * Runs the change-password screen: a button click reads the current, new and confirmation fields,
 * checks that none is empty, then sends them to the ApiClient service with the API key and the
 * stored user token and id. The JSON reply is read for status and message. On success the new
 * password is saved in libFile and a dialog leads to the main screen with the task cleared.
 * Otherwise the server message is shown, and transport or parse errors end in a generic toast.
 */
package com.app.newbuildmax;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.app.newbuildmax.Iosprogress.IOSDialog;
import com.app.newbuildmax.Util.ApiClient;
import com.app.newbuildmax.Util.Validator;
import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class ActivityChangePass extends ActivityBase {

    EditText tvcurrpwd;
    EditText tvreenterpwd,tvnewpwd;
    Button btnedit;
    /**
     * Filled from the fields on each button click, then read by validated and changePassword, so
     * both see the values from the same click.
     */
    String stroldpass,strnewpass,strreenter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepass);
        hideSoftKeyboard();
        // initData must run before any click can reach changePassword, which reads the token, user
        // id and password store from libFile.
        initData();
        initUi();
    }

    @Override
    protected void initData() {
        super.initData();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void initUi() {
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tvcurrpwd=findViewById(R.id.tvcurrpwd);
        tvreenterpwd=findViewById(R.id.tvreenterpwd);
        tvnewpwd=findViewById(R.id.tvnewpwd);
        btnedit=findViewById(R.id.btnedit);
        btnedit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stroldpass = tvcurrpwd.getText().toString();
                strreenter = tvreenterpwd.getText().toString();
                strnewpass=tvnewpwd.getText().toString();
                if (!validated()) {
                    return;
                }
                else{
                    changePassword();
                }
            }
        });
    }

    /**
     * Checks the fields in a fixed order and stops at the first empty one, so only one toast is
     * shown per attempt, naming the first missing field.
     */
    private boolean validated() {
        if (!Validator.validateNameNotNull(stroldpass)) {
            Toast.makeText(getApplicationContext(),"Enter current password",Toast.LENGTH_LONG).show();
            return false;
        }
        if (!Validator.validateNameNotNull(strnewpass)) {
            Toast.makeText(getApplicationContext(),"Enter new password",Toast.LENGTH_LONG).show();
            return false;
        }
        if (!Validator.validateNameNotNull(strreenter)) {
            Toast.makeText(getApplicationContext(),"confirm your password",Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    private void changePassword() {
        // Non-cancelable so the request cannot be left running without a dialog; every path
        // through the callback dismisses it, either directly or through onFailure.
        final IOSDialog progressDialog = new IOSDialog.Builder(ActivityChangePass.this).build();
        progressDialog.show();
        progressDialog.setCancelable(false);
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .build();
        // The request carries the API key and the session token and user id from libFile, plus all
        // three password strings; the callback runs on the main thread, so it can touch the UI
        // directly.
        ApiClient.getApiService().ChangePassword(ApiClient.API_KEY,libFile.getUserToken(),libFile.getUserId(),stroldpass,strnewpass,strreenter).enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() == null) {
                    // A missing body, as on a non-2xx reply, is passed to onFailure as an
                    // IOException with the HTTP code, so the user sees the same generic toast as
                    // for network errors.
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                progressDialog.dismiss();
                try {
                    String resmain=new String(response.body().bytes());

                    JSONObject jsonObject=new JSONObject(resmain);
                    // getString throws JSONException when status or message is missing, which the
                    // catch below sends to onFailure.
                    String status=jsonObject.getString("status");
                    String message=jsonObject.getString("message");

                    // The server sends status as text, so it is compared case-insensitively with
                    // the word true rather than parsed as a boolean.
                    if (status.equalsIgnoreCase("true")){
                        // The stored password is updated only after the server confirms, so a
                        // failed change leaves the saved value as it was.
                        libFile.setPassword(""+strnewpass);

                        final SweetAlertDialog pDialog = new SweetAlertDialog(ActivityChangePass.this, SweetAlertDialog.WARNING_TYPE);
                        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                        pDialog.setContentText("" + message);
                        pDialog.setConfirmText(getString(R.string.txt_ok));
                        pDialog.setCancelable(false);
                        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.cancel();
                                // goToMainScreen clears the task, so this screen and the ones
                                // before it are not reachable with Back afterwards.
                                goToMainScreen();
                            }
                        });
                        pDialog.show();
                    }else {
                        // On a non-true status the server's message is shown in a plain dialog and
                        // the user stays on the form to try again.
                        new AlertDialog.Builder(ActivityChangePass.this)
                                .setMessage(""+message)
                                .setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();

                    }

                    Log.e("resppoo----",""+resmain+"\n ress=="+response);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Parse and read errors reuse onFailure so the progress dialog is dismissed
                    // and the generic toast is shown, as for network failures.
                    onFailure(call, e);
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(call, e);
                    return;
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(),"Something went wrong",Toast.LENGTH_LONG).show();
                t.printStackTrace();
            }
        });
    }

}
