/*
 * Shows the services chosen for one property and lets the user raise a purchase order for them.
 * initData reads the property and its id from the launching intent. The back arrow, the system
 * back key and the add-more button all return to the all-services screen with that same property.
 * The generate button sends one request built from the stored session, the intent id and two fixed
 * values, then reports the server's answer in a toast.
 */
package com.app.newbuildmax;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.newbuildmax.Iosprogress.IOSDialog;
import com.app.newbuildmax.Util.ApiClient;
import com.app.newbuildmax.model.ChildServiceItem;
import com.app.newbuildmax.model.InnerServicesItem;
import com.app.newbuildmax.model.PropertiesItem;
import com.app.newbuildmax.model.ServiceItem;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivitySelectedServices extends ActivityBase {

    ArrayList<ServiceItem> servicelist;
    ArrayList<PropertiesItem> proplist;
    ArrayList<ChildServiceItem> dataitem;
    ArrayList<InnerServicesItem> inneritem;
    TextView tvbackserv;
    ImageView ivBack;
    private RecyclerView recycselct;

    Button btnaddmor, btngeneratpo;
    PropertiesItem propertiesItem;

    String propertyid;
    String status, message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_selectedservice);
        hideSoftKeyboard();
        initData();
        initUi();

    }

    @Override
    protected void initData() {
        super.initData();
        servicelist = new ArrayList<>();
        proplist = new ArrayList<>();
        // Read from the "SELECTED_CHILD" extra and sent as the property id argument of the
        // purchase-order request.
        propertyid = getIntent().getStringExtra("SELECTED_CHILD");
        propertiesItem = (PropertiesItem) getIntent().getSerializableExtra("SELECTED_PROPERTY");
        dataitem = new ArrayList<>();
        Log.e("propactivityy--->", servicelist.size() + "\n proppert");

    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour by routing to the all-services screen with the
        // property from the intent, the same target as the add-more button.
        goToActivityAllServiceScreen(propertiesItem);
    }

    private void initUi() {
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tvbackserv = findViewById(R.id.tvtitle);
        ivBack = findViewById(R.id.ivBack);
        recycselct = findViewById(R.id.recycselct);
        recycselct.setLayoutManager(new GridLayoutManager(getApplicationContext(), 1));

        btnaddmor = findViewById(R.id.btnaddmor);
        btngeneratpo = findViewById(R.id.btngeneratpo);

        btnaddmor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToActivityAllServiceScreen(propertiesItem);
            }
        });

        btngeneratpo.setOnClickListener(onClickListener);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GeneratePOupload();

        }
    };

    private void GeneratePOupload() {
        // The dialog is non-cancelable while the request runs; the success path and onFailure both
        // dismiss it.
        final IOSDialog progressDialog = new IOSDialog.Builder(this).build();
        progressDialog.show();
        progressDialog.setCancelable(false);
        String userToken = libFile.getUserToken();
        String userId = libFile.getUserId();
        String vendor = "14251";
        String remKey = "1222";

        // Retrofit arguments are positional and must follow the GenerateNewPOrder parameter order:
        // key, token, user id, vendor, property id, then remKey.
        Call<ResponseBody> call = ApiClient.getApiService().GenerateNewPOrder(ApiClient.API_KEY, userToken, userId, vendor, propertyid, remKey);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Retrofit leaves body() null for non-2xx responses, so an HTTP 404 becomes an
                // IOException reading "HTTP 404". onFailure then dismisses the dialog and shows
                // the generic toast.
                if (response.body() == null) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                progressDialog.dismiss();

                JSONObject jsonObject;
                try {
                    String resp = new String(response.body().bytes());
                    jsonObject = new JSONObject(resp);
                    // getString throws if "status" is absent, which sends the call to onFailure.
                    String statuss = jsonObject.getString("status");
                    // The status is matched ignoring case, so "TRUE" also counts as success; on
                    // any other value optString gives an empty toast if "message" is missing.
                    if (statuss.equalsIgnoreCase("true")) {
                        Toast.makeText(getApplicationContext(), "PO Generated Successfully", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "" + jsonObject.optString("message"), Toast.LENGTH_LONG).show();
                    }
                    Log.e("Generateresppoo----", resp + "\n ress==" + response);

                } catch (IOException e) {
                    e.printStackTrace();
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
                // Handles transport errors, non-2xx responses and unreadable or malformed bodies.
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG).show();
                t.printStackTrace();
            }
        });
    }


}
