/*
 * Lists the services for one property in a two-column grid and opens the child-service screen for
 * the tapped service. onCreate must call initView, then initData, then loadServices. The request
 * needs the property that initData reads, and its callback sets an adapter on the RecyclerView
 * that initView found. The response's services array is parsed into dataitem and each item is
 * tagged with the property id. The inner adapter reads that field directly for its rows, and back
 * returns to the property description screen.
 */
package com.app.newbuildmax;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.newbuildmax.Iosprogress.IOSDialog;
import com.app.newbuildmax.Util.ApiClient;
import com.app.newbuildmax.Util.ApiInterface;
import com.app.newbuildmax.model.PropertiesItem;
import com.app.newbuildmax.model.ServiceItem;
import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityServicesDetail extends ActivityBase {
    TextView tvbackserv;
    ImageView ivBack;
    EditText tvlname;
    TextView tvcomment;
    ImageView takeimg;
    LinearLayout linaddpic;
    LinearLayout linsearch;
    ArrayList<ServiceItem> dataitem;
    PropertiesItem propertiesItem;
    String status, message;
    private RecyclerView recycselct;
    private ImageView ivUserImage;
    private TextView tvUserName, tvLocation, tvLanguage;
    Button btnaddprop;
    ApiInterface service;
    private AdapterService adservice;
    public static final int PICK_IMAGE = 100;
    public static final int REQUEST_CAMERA = 150;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allservices);
        hideSoftKeyboard();
        initView();
        initData();
        loadServices();
    }

    @Override
    protected void initData() {
        super.initData();
        dataitem = new ArrayList<>();
        // The intent must carry a Serializable PropertiesItem under "PROPERTY_LIST"; without it
        // the log call below throws a NullPointerException.
        propertiesItem = (PropertiesItem) getIntent().getSerializableExtra("PROPERTY_LIST");
        Log.e("propactivityy--->", propertiesItem.getName() + "--" + propertiesItem.getPropertyId());
    }

    @Override
    public void onBackPressed() {
        goToPropertyDescriptionScreen(propertiesItem);
    }

    public void initView() {

        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tvbackserv = findViewById(R.id.tvtitle);
        ivBack = findViewById(R.id.ivBack);
        recycselct = findViewById(R.id.recycselct);
        linsearch = findViewById(R.id.linsearch);
        // The layout's search row is hidden; nothing in this screen filters the list.
        linsearch.setVisibility(View.GONE);

        // Two columns per row, while the selected-services screen uses a single column.
        recycselct.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
    }


    private void loadServices() {
        final IOSDialog progressDialog = new IOSDialog.Builder(this).build();
        progressDialog.show();
        progressDialog.setCancelable(false);
        String userToken = libFile.getUserToken();
        String userId = libFile.getUserId();
        // The property id read in initData is the only per-property argument of the AllServices
        // request.
        String propertId = propertiesItem.getPropertyId();
        Call<ResponseBody> call = ApiClient.getApiService().AllServices(ApiClient.API_KEY, userToken, userId, propertId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A non-2xx response has a null body in Retrofit, so it is sent to onFailure as
                // "HTTP <code>", and that dismisses the dialog.
                if (response.body() == null) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                progressDialog.dismiss();
                JSONObject jsonObject = null;

                try {
                    String resp = new String(response.body().bytes());
                    Log.e("resppoo----", resp + "\n ress==" + response);
                    jsonObject = new JSONObject(resp);
                    // Both keys are required: a missing "status" or "message" raises
                    // JSONException, and the call is then treated as a failure even if the server
                    // reported success.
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


                // Compared case-sensitively, so only the exact string "true" counts as success. A
                // success without a "services" key leaves the grid unset and shows no message.
                if (status.equals("true")) {

                    if (jsonObject.has("services")) {
                        try {
                            // The services value is re-serialized with toString and mapped to
                            // ServiceItem objects through the Gson TypeToken for
                            // ArrayList<ServiceItem>.
                            dataitem = (ArrayList<ServiceItem>) fromJson(jsonObject.get("services").toString(), new TypeToken<ArrayList<ServiceItem>>() {
                            }.getType());
                            // Stamps every parsed service with the current property id, so each
                            // ServiceItem passed to the child-service screen carries it. For
                            // example, three services loaded for property 12 all get 12.
                            for (int i = 0; i < dataitem.size(); i++) {
                                dataitem.get(i).setPropertyid(propertiesItem.getPropertyId());
                            }
                            Log.e("BMAX", "propp SIZE : " + dataitem.size());
                            // The adapter keeps no list of its own and reads the activity's
                            // dataitem field on every bind, so it is attached only after that
                            // field holds the parsed list.
                            adservice = new AdapterService();

                            recycselct.setAdapter(adservice);


                        } catch (JSONException e) {
                            // A parse failure here is only logged, so the dialog is already gone
                            // and the grid simply stays empty.
                            e.printStackTrace();
                        }
                    }

                } else {
                    Toast.makeText(getApplicationContext(), "" + message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Binds each ServiceItem in the activity's dataitem to a tile showing its name, image and a
     * rotating background colour.
     */
    public class AdapterService extends RecyclerView.Adapter<AdapterService.MyViewHolder> {
        private int previousPosition = 0;
        /**
         * Row backgrounds cycle through these six colours by position.
         */
        int[] listItemBackground = {
                R.color.color_one,
                R.color.color_two,
                R.color.color_three,
                R.color.color_four,
                R.color.color_five,
                R.color.color_six,

        };

        public class MyViewHolder extends RecyclerView.ViewHolder {
            private ImageView imgserv;
            LinearLayout linserv;
            private TextView tvservname;

            public MyViewHolder(View itemView) {
                super(itemView);
                linserv = itemView.findViewById(R.id.linserv);
                tvservname = itemView.findViewById(R.id.tvservname);
                imgserv = itemView.findViewById(R.id.imgserv);
            }

        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_services, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            holder.tvservname.setText("" + dataitem.get(position).getName());
            Glide.with(getApplicationContext())
                    .load(dataitem.get(position).getImage())
                    .into(holder.imgserv);
            // Wraps the position into the colour array: with six colours, position 7 gives 7 % 6 =
            // 1, the second colour, so rows 1 and 7 share a colour.
            final int colorPos = position % listItemBackground.length;
            holder.linserv.setBackgroundResource(listItemBackground[colorPos]);
            Log.e("propppid", "" + dataitem.get(position).getPropertyid());

            holder.linserv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is looked up at tap time using the position captured at bind, then
                    // handed with the property to the child-service screen.
                    goToChieldServiceScreen(dataitem.get(position), propertiesItem);
                }
            });
        }


        @Override
        public int getItemCount() {
            // Mirrors the current size of the activity's dataitem list.
            return dataitem.size();
        }


    }
}
