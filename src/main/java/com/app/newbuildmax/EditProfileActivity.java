/*
 * Shows the signed-in user's name, email and mobile from libFile in editable fields. The edit
 * button posts them as a multipart profile update through a Retrofit client built for that one
 * call. The asynchronous callback parses the JSON reply. When status is true it writes the
 * returned name, email and mobile back to libFile and goes to the main screen; otherwise it toasts
 * the server message. The progress dialog is dismissed on every callback path, and a missing body
 * or an unreadable or malformed reply ends in a generic failure toast.
 */
package com.app.newbuildmax;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.app.newbuildmax.Iosprogress.IOSDialog;
import com.app.newbuildmax.Util.ApiClient;
import com.app.newbuildmax.Util.ApiInterface;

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

public class EditProfileActivity extends ActivityBase {

    /**
     * The current text of these fields is what editProfile sends.
     */
    EditText tvlname,tvlogmail,tvmobile;
    ApiInterface service;
    /**
     * These two values choose the image part: an empty name sends a blank placeholder part, and a
     * non-empty one uploads the file at imagePathHolder under that name.
     */
    String imageNameHolder = "",imagePathHolder = "";
    LinearLayout linpasswrd;
    Button btnedit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editprofile);
        hideSoftKeyboard();
        initData();
        initUi();
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the default back handling does not run and navigation goes
        // through goToMainScreen instead.
        goToMainScreen();
    }

    private void initUi() {

        tvlname         = findViewById(R.id.tvlname);
        tvlogmail       = findViewById(R.id.tvlogmail);
        linpasswrd      = findViewById(R.id.linpasswrd);
        tvmobile        = findViewById(R.id.tvmobile);
        btnedit         = findViewById(R.id.btnedit);

        // Concatenating with "" means a null value from libFile shows as the text null.
        tvlname.setText(""+libFile.getFullName());
        tvlogmail.setText(""+libFile.getEmailId());
        tvmobile.setText(""+libFile.getMobile());

        btnedit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editProfile();
            }
        });

        linpasswrd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToChangePass();
            }
        });

    }

    private void editProfile() {
        // The dialog is made non-cancelable so back cannot close it while the request runs; only
        // the callbacks below dismiss it.
        final IOSDialog progressDialog = new IOSDialog.Builder(EditProfileActivity.this).build();
        progressDialog.show();
        progressDialog.setCancelable(false);
        MultipartBody.Part imageToUpload = null;
        // With no image name, an empty text/plain part is still sent under the field name image,
        // so the part is present even without a photo.
        if (imageNameHolder.equalsIgnoreCase(null) || imageNameHolder.equalsIgnoreCase("")) {
            Log.e("no imagee foundd", "");
            imageToUpload = MultipartBody.Part.createFormData("image", "", RequestBody.create(MediaType.parse("text/plain"), ""));
        } else {
            try {
                final File mediaData = new File(imagePathHolder);
                Log.e("fileeeee newewewew",mediaData+"\n"+mediaData.getName());
                // The file's bytes are read when OkHttp writes the request, not at this point.
                RequestBody imageBody = RequestBody.create(MediaType.parse("image/*"), mediaData);
                imageToUpload = MultipartBody.Part.createFormData("image", imageNameHolder, imageBody);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        // Each field travels as its own text/plain part: the API key and the token and user id
        // from libFile first, then the three edited values as typed.
        RequestBody access_kBody = RequestBody.create(MediaType.parse("text/plain"), ApiClient.API_KEY);
        RequestBody access_tokBody = RequestBody.create(MediaType.parse("text/plain"), libFile.getUserToken());
        RequestBody access_id = RequestBody.create(MediaType.parse("text/plain"), libFile.getUserId());
        RequestBody name = RequestBody.create(MediaType.parse("text/plain"), ""+tvlname.getText().toString());
        RequestBody phone = RequestBody.create(MediaType.parse("text/plain"), ""+tvmobile.getText().toString());
        RequestBody email = RequestBody.create(MediaType.parse("text/plain"), ""+tvlogmail.getText().toString());


        // Each submit builds a new OkHttp client with BASIC logging, which logs request and
        // response lines only, plus a new Retrofit service that replaces the service field.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient okHttpClient = new OkHttpClient.Builder().addInterceptor(logging).build();
        service = new Retrofit.Builder().baseUrl(ApiClient.BASE_URL).client(okHttpClient).build().create(ApiInterface.class);
        Call<ResponseBody> call = service.EditProfile(access_kBody,access_tokBody,access_id,name,phone,email,imageToUpload);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Retrofit leaves body null for non-2xx responses. Routing that case to onFailure
                // reuses its dismiss and toast and puts the status code in the exception.
                if (response.body() == null) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                String responses = null;
                progressDialog.dismiss();
                try {
                    // A response body can be read only once, so its text is kept in responses for
                    // both parsing and logging.
                    responses = new String(response.body().bytes());
                    JSONObject jsonObject = new JSONObject(responses);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    // A status of true shows the server message and then applies the returned
                    // profile; any other status only toasts the message and stays on this screen.
                    if (status.equalsIgnoreCase("true")){
                        if (status.equals("true")) {
                            Toast.makeText(getApplicationContext(),""+message, Toast.LENGTH_LONG).show();
                            try {
                                // Only name, email and mobile are stored; imagePath is read just
                                // for the log. A missing key jumps to the inner catch before any
                                // setter runs, so libFile stays unchanged and the screen stays
                                // open.
                                JSONObject jsonObject1 = jsonObject.getJSONObject("profile");
                                String imagePath = jsonObject1.getString("imagePath");
                                String namee = jsonObject1.getString("name");
                                String email = jsonObject1.getString("email");
                                String phone = jsonObject1.getString("mobile");
                                Log.e("edtaccsid----",  imagePath +"\n name=="+ namee+"--"+email);
                                libFile.setFullName(""+namee);
                                libFile.setEmailId(""+email);
                                libFile.setMobile(""+phone);
                                Toast.makeText(EditProfileActivity.this.getApplicationContext(), "Edit Profile Successfully", Toast.LENGTH_LONG).show();
                                goToMainScreen();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        Toast.makeText(EditProfileActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                    }

                    Log.e("resppoo----", responses+"\n ress=="+ response);
                } catch (IOException e) {
                    e.printStackTrace();
                    onFailure(call, e);
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(call, e);
                    return;
                }
                Log.e("resppoo----", ""+ responses);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(EditProfileActivity.this.getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG).show();
                t.printStackTrace();
            }
        });
    }

}
