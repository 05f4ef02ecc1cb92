/*
 * Collects name, email, company, mobile and password for a new account, checks them, and registers
 * the user through the API. One TextWatcher on all five fields redraws each field's tick or error
 * icon on every keystroke. The register button runs the blocking checks in order: validated(), the
 * mobile length rule, then the terms checkbox. On success the user object from the response is
 * copied into libFile along with the typed password, and the app moves to the login screen. The
 * terms and privacy labels open their pages, and the already-registered label goes straight to
 * login.
 */
package com.app.newbuildmax;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
import android.widget.LinearLayout;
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

public class ActivitySignUp extends ActivityBase {
    TextView tvtermcon, tvprivcy;
    CheckBox checkb;
    EditText tvlname, tvlogmail, tvlogpass, tvcompnay, tvmobile;
    Button btnregisterr;
    TextView alreadyacc;
    LinearLayout linregg;
    /**
     * Filled from the register response: status decides the outcome and message is shown to the
     * user in either case.
     */
    String status, message;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_main);
        tvlname = findViewById(R.id.tvlname);
        tvlogmail = findViewById(R.id.tvlogmail);
        tvcompnay = findViewById(R.id.tvcompnay);
        tvlogpass = findViewById(R.id.tvlogpass);
        tvmobile = findViewById(R.id.tvmobile);


        linregg = findViewById(R.id.linregg);
        btnregisterr = findViewById(R.id.btnregisterr);
        tvprivcy = findViewById(R.id.tvprivcy);
        tvtermcon = findViewById(R.id.tvtermcon);
        checkb = findViewById(R.id.checkb);
        initData();
        // Html.fromHtml turns the markup into underlined, coloured text so the label reads as a
        // link; SPANNABLE keeps those spans on the TextView.
        tvtermcon.setText(Html.fromHtml("<u><font color='#1a2fef'>Terms & Conditions</font></u>"),
                TextView.BufferType.SPANNABLE);
        tvtermcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToTermsConditionsPage();
            }
        });

        tvprivcy.setText(Html.fromHtml("<u><font color='#1a2fef'> Privacy Policy</font></u>"),
                TextView.BufferType.SPANNABLE);
        tvprivcy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPrivacyPolicyPage();
            }
        });

        btnregisterr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("regg clickkk---", "");
                hideSoftKeyboard();

                // validated() shows a toast for the first failing field only and returns false, so
                // one problem is reported per tap.
                if (!validated())
                    return;

                // Only the length of the raw text is checked here: 9 characters is rejected, while
                // 10 or more passes.
                if (tvmobile.getText().toString().length() < 10) {
                    Toast.makeText(getApplicationContext(), "Enter valid mobile number", Toast.LENGTH_LONG).show();
                    return;
                }
                // Registration runs only when the terms box is ticked; otherwise only a reminder
                // toast appears.
                if (checkb.isChecked()) {
                    userRegistration();
                } else {
                    Toast.makeText(getApplicationContext(), "Please accept terms and conditions", Toast.LENGTH_LONG).show();

                }
            }
        });


        alreadyacc = findViewById(R.id.alreadyacc);
        alreadyacc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                goToLoginScreen();
            }
        });

        Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        linregg.startAnimation(myAnim);

        // The same watcher is attached to all five fields, so editing any one of them refreshes
        // the icons of all five.
        tvlogmail.addTextChangedListener(mEntryWatcher);
        tvlogpass.addTextChangedListener(mEntryWatcher);
        tvcompnay.addTextChangedListener(mEntryWatcher);
        tvmobile.addTextChangedListener(mEntryWatcher);
        tvlname.addTextChangedListener(mEntryWatcher);
    }

    /**
     * Checks run in a fixed order (name, email, company, mobile, password) and stop at the first
     * failure. Mobile uses the same check as name and company here; its length rule comes later in
     * the click handler.
     */
    private boolean validated() {


        if (!Validator.validateNameNotNull(tvlname.getText().toString())) {
            Toast.makeText(getApplicationContext(), "Enter Your Name", Toast.LENGTH_LONG).show();
            return false;
        }
        if (!Validator.validateEmail(tvlogmail.getText().toString())) {
            Toast.makeText(getApplicationContext(), "Enter Your Email", Toast.LENGTH_LONG).show();
            return false;
        }
        if (!Validator.validateNameNotNull(tvcompnay.getText().toString())) {
            Toast.makeText(getApplicationContext(), "Enter Your Company", Toast.LENGTH_LONG).show();
            return false;
        }

        if (!Validator.validateNameNotNull(tvmobile.getText().toString())) {
            Toast.makeText(getApplicationContext(), "Enter Your Mobile", Toast.LENGTH_LONG).show();
            return false;
        }
        if (!Validator.validatePasswordNotNull(tvlogpass.getText().toString())) {
            Toast.makeText(getApplicationContext(), "Enter Your Password", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }


    @Override
    protected void initData() {
        super.initData();

    }

    private void userRegistration() {
        final IOSDialog progressDialog = new IOSDialog.Builder(this).build();
        progressDialog.show();
        progressDialog.setCancelable(false);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiClient.BASE_URL)
                .build();
        ApiInterface service = ApiClient.getApiService();
        // Retrofit arguments are positional and must follow Registerapi's parameter order: key,
        // name, email, password, device id, company, mobile.
        Call<ResponseBody> call1 = service.Registerapi(ApiClient.API_KEY,
                tvlname.getText().toString(),
                tvlogmail.getText().toString(),
                tvlogpass.getText().toString(),
                ApiClient.DEVICE_ID,
                tvcompnay.getText().toString(),
                tvmobile.getText().toString());

        call1.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Retrofit gives a null body for non-2xx responses, so those go to onFailure as
                // "HTTP <code>", and that dismisses the dialog.
                if (response.body() == null) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                progressDialog.dismiss();
                JSONObject jsonObject = null;
                JSONObject jsonobject;

                try {
                    String resp = new String(response.body().bytes());
                    // the body carries the access token, so only the response line is logged
                    Log.e("resppoo----", "\n ress==" + response);
                    jsonObject = new JSONObject(resp);
                    // Both keys are required; if either is missing, the JSONException branch
                    // treats the call as a failure.
                    status = jsonObject.getString("status");
                    message = jsonObject.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(call, e);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    onFailure(call, e);
                    return;
                }


                // Exact, case-sensitive match on "true"; any other status shows the server's
                // message instead.
                if (status.equals("true")) {
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

                    try {
                        // All six user fields are read before anything is stored. If any key is
                        // missing, getString throws, nothing reaches libFile, and the screen stays
                        // open after the success toast.
                        jsonobject = jsonObject.getJSONObject("user");
                        String token = jsonobject.getString("accessToken");
                        String id = jsonobject.getString("userId");
                        String name = jsonobject.getString("name");
                        String emaill = jsonobject.getString("email");
                        String company = jsonobject.getString("companyName");
                        String mobilee = jsonobject.getString("mobile");


                        Log.e("accsid----", "\n name==" + name + "--" + company);
                        // Saved through libFile, from which the other screens read the token and
                        // user id for their API requests.
                        libFile.setUserToken(token);
                        libFile.setUserId("" + id);
                        libFile.setFullName("" + name);
                        libFile.setEmailId("" + emaill);
                        libFile.setCompanyName("" + company);
                        libFile.setMobile("" + mobilee);
                        // The stored password is the one typed into the form; the response does
                        // not supply it.
                        libFile.setPassword(tvlogpass.getText().toString());
                        goToLoginScreen();


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                } else {
                    Toast.makeText(ActivitySignUp.this, message, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(ActivitySignUp.this, "something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
    }


    TextWatcher mEntryWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Every change re-checks all five fields. The icon goes in the right-hand compound
        // drawable slot: error_validation when a check fails, greentick otherwise, with 0 leaving
        // the other three slots empty.
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!Validator.validateEmail(tvlogmail.getText().toString())) {
                tvlogmail.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.error_validation, 0);
            } else {
                tvlogmail.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.greentick, 0);
            }
            if (!Validator.validatePasswordNotNull(tvlogpass.getText().toString())) {
                tvlogpass.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.error_validation, 0);
            } else {
                tvlogpass.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.greentick, 0);
            }

            if (!Validator.validateNameNotNull(tvlname.getText().toString())) {
                tvlname.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.error_validation, 0);
            } else {
                tvlname.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.greentick, 0);
            }

            if (!Validator.validateNameNotNull(tvcompnay.getText().toString())) {
                tvcompnay.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.error_validation, 0);
            } else {
                tvcompnay.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.greentick, 0);
            }
            // The mobile icon reflects only this check; the 10-character rule is applied only when
            // the register button is pressed.
            if (!Validator.validateNameNotNull(tvmobile.getText().toString())) {
                tvmobile.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.error_validation, 0);
            } else {
                tvmobile.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.greentick, 0);
            }

        }

        public void afterTextChanged(Editable s) {

        }
    };
}
