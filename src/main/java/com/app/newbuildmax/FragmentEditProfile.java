/*
 * A fragment form for editing the signed-in user's name, email and mobile, prefilled from libFile.
 * It must be hosted by ActivityMain, which it casts to for navigation. One TextWatcher re-checks
 * all three fields on each keystroke and swaps a right-side error or tick icon. The edit button
 * runs validated() and a 10-character minimum on mobile before editProfile posts a multipart
 * update through a Retrofit client built for that call. The reply's status decides between storing
 * the returned profile in libFile and going to the main screen, or toasting the server message.
 */
package com.app.newbuildmax;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.app.newbuildmax.Iosprogress.IOSDialog;
import com.app.newbuildmax.Util.ApiClient;
import com.app.newbuildmax.Util.ApiInterface;
import com.app.newbuildmax.Util.Validator;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class FragmentEditProfile extends FragmentBase {
    /**
     * Bound in initUi; their current text is both validated and sent.
     */
    EditText tvlname, tvlogmail, tvmobile;
    ApiInterface service;
    /**
     * An empty imageNameHolder makes editProfile send a blank image part. A non-empty one uploads
     * the file at imagePathHolder under that name.
     */
    String imageNameHolder = "", imagePathHolder = "";
    LinearLayout linpasswrd;
    Button btnedit;

    public static FragmentEditProfile newInstance() {
        return new FragmentEditProfile();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflating with a null parent means the layout params on the XML root are not applied.
        view = inflater.inflate(R.layout.activity_editprofile, null);
        hideSoftKeyboard();
        // initData must come before initUi, because initUi reads libFile and initData sets it.
        initData();
        initUi();
        return view;

    }

    @Override
    protected void initData() {
        super.initData();
    }

    private void initUi() {

        tvlname = view.findViewById(R.id.tvlname);
        tvlogmail = view.findViewById(R.id.tvlogmail);
        tvmobile = view.findViewById(R.id.tvmobile);
        btnedit = view.findViewById(R.id.btnedit);

        tvlname.setText("" + libFile.getFullName());
        tvlogmail.setText("" + libFile.getEmailId());
        tvmobile.setText("" + libFile.getMobile());

        linpasswrd = view.findViewById(R.id.linpasswrd);
        // The host must be ActivityMain, or this cast throws ClassCastException.
        linpasswrd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ActivityMain) getActivity()).goToChangePass();
            }
        });

        // One watcher is shared by all three fields, so typing in any of them refreshes the icons
        // on every field.
        tvlogmail.addTextChangedListener(mEntryWatcher);
        tvmobile.addTextChangedListener(mEntryWatcher);
        tvlname.addTextChangedListener(mEntryWatcher);


        btnedit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                // Checks run in order: validated() first, then mobile length. For example, a
                // mobile of 98765 that passes validated() is still stopped here because it has
                // only 5 characters.
                if (!validated())
                    return;
                else if (tvmobile.getText().toString().length() < 10) {
                    Toast.makeText(getContext(), "Enter valid mobile number", Toast.LENGTH_LONG).show();
                } else {
                    editProfile();
                }
            }
        });

    }

    /**
     * Returns at the first failing field, in the order name, email, mobile, with one toast for
     * that field. Mobile uses the same validateNameNotNull rule as name.
     */
    private boolean validated() {
        if (!Validator.validateNameNotNull(tvlname.getText().toString())) {
            Toast.makeText(getContext(), "Enter Your Name", Toast.LENGTH_LONG).show();
            return false;
        } else if (!Validator.validateEmail(tvlogmail.getText().toString())) {
            Toast.makeText(getContext(), "Enter Your Email", Toast.LENGTH_LONG).show();
            return false;
        } else if (!Validator.validateNameNotNull(tvmobile.getText().toString())) {
            Toast.makeText(getContext(), "Enter Your Mobile", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    TextWatcher mEntryWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Icons go in the right slot, since the arguments are left, top, right, bottom, and 0
            // leaves the other slots empty.
            if (!Validator.validateEmail(tvlogmail.getText().toString())) {
                tvlogmail.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.error_validation, 0);
            } else
                tvlogmail.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.greentick, 0);

            if (!Validator.validateNameNotNull(tvlname.getText().toString())) {
                tvlname.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.error_validation, 0);
            } else
                tvlname.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.greentick, 0);

            if (!Validator.validateNameNotNull(tvmobile.getText().toString())) {
                tvmobile.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.error_validation, 0);
            } else
                tvmobile.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.greentick, 0);

        }

        public void afterTextChanged(Editable s) {
        }
    };

    private void editProfile() {
        final IOSDialog progressDialog = new IOSDialog.Builder(getContext()).build();
        progressDialog.show();
        // The dialog is made non-cancelable so back cannot close it mid-request; only the
        // callbacks below dismiss it.
        progressDialog.setCancelable(false);
        MultipartBody.Part imageToUpload = null;
        // With no image name, an empty text/plain part is still sent under the field name image.
        if (imageNameHolder.equalsIgnoreCase(null) || imageNameHolder.equalsIgnoreCase("")) {
            Log.e("no imagee foundd", "");
            imageToUpload = MultipartBody.Part.createFormData("image", "", RequestBody.create(MediaType.parse("text/plain"), ""));
        } else {
            try {
                final File mediaData = new File(imagePathHolder);
                Log.e("fileeeee newewewew", mediaData + "\n" + mediaData.getName());
                RequestBody imageBody = RequestBody.create(MediaType.parse("image/*"), mediaData);
                imageToUpload = MultipartBody.Part.createFormData("image", imageNameHolder, imageBody);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        // Each field travels as its own text/plain part: the API key and the token and user id
        // from libFile first, then the edited values as typed.
        RequestBody access_kBody = RequestBody.create(MediaType.parse("text/plain"), ApiClient.API_KEY);
        RequestBody access_tokBody = RequestBody.create(MediaType.parse("text/plain"), libFile.getUserToken());
        RequestBody access_id = RequestBody.create(MediaType.parse("text/plain"), libFile.getUserId());
        RequestBody name = RequestBody.create(MediaType.parse("text/plain"), "" + tvlname.getText().toString());
        RequestBody phone = RequestBody.create(MediaType.parse("text/plain"), "" + tvmobile.getText().toString());
        RequestBody email = RequestBody.create(MediaType.parse("text/plain"), "" + tvlogmail.getText().toString());


        // Each submit builds a new logging client and Retrofit service and replaces the service
        // field.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient okHttpClient = new OkHttpClient.Builder().addInterceptor(logging).build();
        service = new Retrofit.Builder().baseUrl(ApiClient.BASE_URL).client(okHttpClient).build().create(ApiInterface.class);
        Call<ResponseBody> call = service.EditProfile(access_kBody, access_tokBody, access_id, name, phone, email, imageToUpload);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Retrofit leaves body null for non-2xx responses; onFailure then dismisses the
                // dialog and reports the status code in the exception.
                if (response.body() == null) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                progressDialog.dismiss();
                // This check comes after the dismiss, so the dialog still closes when the fragment
                // has been detached. Past this point, getContext and getActivity need an attached
                // host.
                if (!isAdded()) return;
                try {
                    String responses = new String(response.body().bytes());
                    JSONObject jsonObject = new JSONObject(responses);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    // A status of true toasts the message and applies the profile; any other
                    // status only toasts the message.
                    if (status.equalsIgnoreCase("true")) {
                        if (status.equals("true")) {
                            Toast.makeText(getContext(), "" + message, Toast.LENGTH_LONG).show();
                            try {
                                // Only name, email and mobile reach libFile; imagePath is only
                                // logged. A missing key jumps to the catch before any setter runs,
                                // so libFile stays unchanged and no navigation happens.
                                JSONObject jsonObject1 = jsonObject.getJSONObject("profile");
                                String imagePath = jsonObject1.getString("imagePath");
                                String namee = jsonObject1.getString("name");
                                String email = jsonObject1.getString("email");
                                String phone = jsonObject1.getString("mobile");
                                Log.e("edtaccsid----", imagePath + "\n name==" + namee + "--" + email);
                                libFile.setFullName("" + namee);
                                libFile.setEmailId("" + email);
                                // Navigation to the main screen through the cast ActivityMain runs
                                // only after all three values are stored.
                                libFile.setMobile("" + phone);
                                ((ActivityMain) getActivity()).goToMainScreen();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        Toast.makeText(getContext(), "" + message, Toast.LENGTH_SHORT).show();
                    }

                    Log.e("resppoo----", responses + "\n ress==" + response);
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
                progressDialog.dismiss();
                // This guard stops a toast with a null context when the reply arrives after the
                // fragment has been detached.
                if (!isAdded()) return;
                Toast.makeText(getContext(), "Something went wrong", Toast.LENGTH_LONG).show();
                t.printStackTrace();
            }
        });
    }

}
