/*
 * Runs the login screen. It checks email and password as the user types, checks them again when
 * the login button is pressed, then posts the credentials with an API key and device id through
 * Retrofit. The status and message in the JSON reply decide the result. On "true", the user
 * object's fields, the typed password and the keep-login choice are saved through libFile before
 * the main screen opens. A blocking progress dialog covers the request and is dismissed on every
 * path that reaches onResponse or onFailure.
 */
package com.app.newbuildmax;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.newbuildmax.Iosprogress.IOSDialog;
import com.app.newbuildmax.Util.ApiClient;
import com.app.newbuildmax.Util.ApiInterface;
import com.app.newbuildmax.Util.Validator;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ActivityLogin extends ActivityBase {

    private Button btnlogin;
    private EditText tvlogmail, tvlogpass;
    TextView tvpolicy, tvterms, tvforgot, dontacc;
    private int mMorphCounter1 = 1;
    RadioButton rbOn, rbOff;
    RadioGroup radioGroupStatus;
    CheckBox checkb;
    String checkboxval = "false";
    /**
     * status and message are filled from each login reply inside the network callback and read
     * right after parsing.
     */
    String status, message, emaill, passs, stype;
    ImageView imgbeat;
    RelativeLayout rellogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_main);
        initData();
        imgbeat = findViewById(R.id.imgbeat);
        tvlogmail = findViewById(R.id.tvlogmail);
        tvlogpass = findViewById(R.id.tvlogpass);
        btnlogin = findViewById(R.id.btnlogin);
        checkb = findViewById(R.id.checkb);
        tvpolicy = findViewById(R.id.tvpolicy);
        tvterms = findViewById(R.id.tvterms);
        radioGroupStatus = findViewById(R.id.radioGroupStatus);
        rbOn = findViewById(R.id.rbOn);
        rellogin = findViewById(R.id.rellogin);

        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        rellogin.startAnimation(anim);

        // Html.fromHtml renders the label underlined and in blue so that it reads as a link.
        tvterms.setText(Html.fromHtml("<u><font color='#1a2fef'> " + "Terms & Conditions" + "</font></u>"), TextView.BufferType.SPANNABLE);
        tvterms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToTermsConditionsPage();
            }
        });

        tvpolicy.setText(Html.fromHtml("<u><font color='#1a2fef'> " + "Privacy Policy" + "</font></u>"), TextView.BufferType.SPANNABLE);
        tvpolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToPrivacyPolicyPage();
            }
        });

        btnlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard();
                // Stops before any network call when validation fails; validated() has already
                // shown the reason in a toast.
                if (!(validated())) {
                    return;
                }
                Log.e("clickkk---", "");
                userLogin();
            }
        });

        tvforgot = findViewById(R.id.tvforgot);
        dontacc = findViewById(R.id.dontacc);


        dontacc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToSignUpScreen();
            }
        });

        tvforgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("meeeee---", "");
                goToForgotPasswordScreen();
            }
        });

        // Both fields share one watcher, so editing either one refreshes the icons on both.
        tvlogmail.addTextChangedListener(mEntryWatcher);
        tvlogpass.addTextChangedListener(mEntryWatcher);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void initData() {
        super.initData();
    }

    /**
     * Checks the email first and returns at the first failure, so at most one toast appears. For
     * example, a bad email with an empty password reports only the email.
     */
    private boolean validated() {
        if (!(Validator.validateEmail(tvlogmail.getText().toString()))) {
            Toast.makeText(getApplicationContext(), "Enter Valid Email", Toast.LENGTH_LONG).show();
            return false;
        }

        if (!(Validator.validateNameNotNull(tvlogpass.getText().toString()))) {
            Toast.makeText(getApplicationContext(), "Enter Your Password", Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    private void userLogin() {
        // No converter factory is added, so the call yields a raw ResponseBody that is parsed by
        // hand as JSON below.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(ApiClient.BASE_URL).build();
        final IOSDialog dialog = new IOSDialog.Builder(this).build();
        dialog.show();
        // The user cannot cancel the dialog; only the callback dismisses it.
        dialog.setCancelable(false);
        Call<ResponseBody> call = retrofit.create(ApiInterface.class).Loginapi(tvlogmail.getText().toString(), ApiClient.API_KEY, tvlogpass.getText().toString(), ApiClient.DEVICE_ID);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A null body, as Retrofit gives for a non-2xx status, is passed to onFailure with
                // the HTTP code. The dialog is still dismissed and the error toast is shown.
                if (response.body() == null) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                dialog.dismiss();

                JSONObject jsonObject = null;
                try {
                    // An OkHttp response body can be read only once, so it is copied into a string
                    // before parsing.
                    String resp = new String(response.body().bytes());
                    Log.e("resppoo----", "\n ress==" + response);
                    jsonObject = new JSONObject(resp);

                    status = jsonObject.getString("status");
                    message = jsonObject.getString("message");

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not valid JSON, or that lacks status or message, is handled
                    // as a failure.
                    onFailure(call, e);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    onFailure(call, e);
                    return;
                }
                // Compares against the string "true". A null or any other status value falls
                // through to a toast with the server's message.
                if ("true".equals(status)) {

                    Toast.makeText(getApplicationContext(), "" + message, Toast.LENGTH_LONG).show();

                    try {
                        // Every key read here must be present. If one is missing, the catch below
                        // skips all of the libFile writes and the move to the main screen,
                        // although the success toast has already appeared.
                        JSONObject user = jsonObject.getJSONObject("user");
                        String accessToken = user.getString("accessToken");
                        String userId = user.getString("userId");
                        String fullname = user.getString("name");
                        String email = user.getString("email");
                        String companyName = user.getString("companyName");
                        String mobileno = user.getString("mobile");

                        Log.e("accsid----", "\n name==" + fullname + "--" + companyName);


                        libFile.setUserToken(accessToken);
                        // The empty-string prefix turns each value into a String before it is
                        // stored.
                        libFile.setUserId("" + userId);
                        libFile.setFullName("" + fullname);
                        libFile.setEmailId("" + email);
                        libFile.setCompanyName("" + companyName);
                        libFile.setMobile("" + mobileno);
                        libFile.setPassword(tvlogpass.getText().toString());

                        // Keep-login is stored as the text "true" or "false", not as a boolean.
                        if (checkb.isChecked()) {
                            libFile.setKeepLogin("true");
                        } else {
                            libFile.setKeepLogin("false");
                        }

                        goToMainScreen();

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                } else {
                    Toast.makeText(ActivityLogin.this, "" + message, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Also reached from onResponse for empty bodies, read errors and parse errors, so
                // those paths all end here with the dialog dismissed.
                dialog.dismiss();
                Toast.makeText(ActivityLogin.this, "something went wrong", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Created along with the activity object, before onCreate runs. It touches the views only when
     * text changes, by which time onCreate has assigned them.
     */
    TextWatcher mEntryWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Puts a green tick or an error icon at the right end of each field to match its
            // current validity. The password icon uses validatePasswordNotNull, while the submit
            // check in validated() uses validateNameNotNull.
            if (!(Validator.validateEmail(tvlogmail.getText().toString()))) {
                tvlogmail.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.error_validation, 0);
            } else {
                tvlogmail.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.greentick, 0);
            }

            if (!(Validator.validatePasswordNotNull(tvlogpass.getText().toString()))) {
                tvlogpass.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.error_validation, 0);
            } else {
                tvlogpass.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.greentick, 0);
            }


        }
    };

}
