/*
 * Lists the services available for a property in a two-column grid and forwards a tapped service
 * to ActivityMain. newInstance stores the chosen PropertiesItem in the arguments. onCreateView
 * restores it, sets up the grid and immediately requests the services for that property id. A
 * successful response is parsed into dataitem, each item is stamped with the property id, and a
 * new AdapterService is attached. The adapter reads dataitem straight from the fragment, so that
 * field is the single list the grid shows.
 */
package com.app.newbuildmax.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.newbuildmax.ActivityBase;
import com.app.newbuildmax.ActivityMain;
import com.app.newbuildmax.FragmentBase;
import com.app.newbuildmax.Iosprogress.IOSDialog;
import com.app.newbuildmax.R;
import com.app.newbuildmax.Util.ApiClient;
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

public class FragmentAllServices extends FragmentBase {

    private TextView tvLocation, tvLanguage, tvUserName;
    private ImageView ivUserImage;
    LinearLayout linsearch;
    private AdapterService adservice;
    ArrayList<ServiceItem> dataitem;
    private RecyclerView recycselct;
    PropertiesItem selectedProperty;
    /**
     * Last parsed status and message from the services response; message is shown when status is
     * not "true".
     */
    String status, message;

    public static FragmentAllServices newInstance(PropertiesItem selectedProperty) {
        FragmentAllServices fragment = new FragmentAllServices();
        Bundle bundle = new Bundle();
        bundle.putSerializable("SELECTED_PROPERTY", selectedProperty);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_selectprop, null);
        hideSoftKeyboard();
        initData();
        initUi();
        // loadServices depends on selectedProperty from initData and recycselct from initUi, so it
        // runs after both.
        loadServices();
        return view;
    }

    @Override
    protected void initData() {
        super.initData();
        selectedProperty = (PropertiesItem) getArguments().getSerializable("SELECTED_PROPERTY");
        dataitem = new ArrayList<>();
    }

    private void initUi() {
        recycselct = view.findViewById(R.id.recycselct);
        linsearch = view.findViewById(R.id.linsearch);
        // The search row in this layout is hidden on this screen.
        linsearch.setVisibility(View.GONE);
        GridLayoutManager myLayoutManager = new GridLayoutManager(getContext(), 2);
        recycselct.setLayoutManager(myLayoutManager);
    }

    public static FragmentAllServices newInstance() {
        return new FragmentAllServices();
    }


    private void loadServices() {
        final IOSDialog dialog = new IOSDialog.Builder(getContext()).build();
        dialog.show();
        dialog.setCancelable(false);


        // Requests the services for the selected property, authenticated with the API key, user
        // token and user id.
        ApiClient.getApiService().AllServices(ApiClient.API_KEY,
                libFile.getUserToken(),
                libFile.getUserId(),
                selectedProperty.getPropertyId()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A null body, as with an error status, goes to onFailure, which dismisses the
                // dialog and shows a generic message.
                if (response.body() == null) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                dialog.dismiss();
                JSONObject jsonObject = null;
                try {
                    String resp = new String(response.body().bytes());
                    Log.e("resppoo----", resp + "\n ress==" + response);
                    jsonObject = new JSONObject(resp);
                    // Both keys are required; a missing one throws JSONException and the call is
                    // treated as failed.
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
                // This comparison is case-sensitive, so only the exact string "true" loads
                // services.
                if ("true".equals(status)) {
                    // If the key is absent the grid stays empty and no message is shown.
                    if (jsonObject.has("services")) {
                        try {
                            dataitem = (ArrayList<ServiceItem>) ActivityBase.fromJson(jsonObject.get("services").toString(), new TypeToken<ArrayList<ServiceItem>>() {
                            }.getType());
                            // Services carry the id of the property they were loaded for
                            for (int i = 0; i < dataitem.size(); i++) {
                                // Stamping the property id lets the child-service screen know
                                // which property the service belongs to.
                                dataitem.get(i).setPropertyid(selectedProperty.getPropertyId());
                            }
                            Log.e("BMAX", "propp SIZE : " + dataitem.size());
                            // A fresh adapter is attached rather than notifying an old one,
                            // because dataitem was replaced with a new list.
                            adservice = new  AdapterService();
                            recycselct.setAdapter(adservice);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                } else {
                    Toast.makeText(getContext(), message + "", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                dialog.dismiss();
                Toast.makeText(getContext(), "something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Binds dataitem from the enclosing fragment to grid cells showing the name, a Glide-loaded
     * image and a cycling background color.
     */
    public class AdapterService extends RecyclerView.Adapter<AdapterService.MyViewHolder> {

        int[] listItemBackground;

        public AdapterService() {

            // Six background colors applied in repeating order across the grid.
            listItemBackground = new int[]{
                    R.color.color_one,
                    R.color.color_two,
                    R.color.color_three,
                    R.color.color_four,
                    R.color.color_five,
                    R.color.color_six
            };


        }

        @Override
        public AdapterService.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_services, parent, false);

            return new AdapterService.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final AdapterService.MyViewHolder holder, final int position) {
            holder.tvservname.setText(dataitem.get(position).getName() + "");
            Glide.with(getContext()).load(dataitem.get(position).getImage()).into(holder.imgserv);

            // Position 7 gives 7 % 6 = 1, so that cell gets color_two.
            int colorPosition = position % listItemBackground.length;
            holder.linserv.setBackgroundResource(listItemBackground[colorPosition]);

            Log.e("propppid", dataitem.get(position).getPropertyid() + "");

            holder.linserv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((ActivityMain) getActivity()).LoadChildService(dataitem.get(position));
                }
            });


        }


        @Override
        public int getItemCount() {
            return dataitem.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            LinearLayout linserv;
            private TextView tvservname;
            private ImageView imgserv;

            public MyViewHolder(View itemView) {
                super(itemView);
                linserv = itemView.findViewById(R.id.linserv);
                tvservname = itemView.findViewById(R.id.tvservname);
                imgserv = itemView.findViewById(R.id.imgserv);
            }
        }
    }
}
