/*
 * Shows the child services under one parent service and lets the user add each one to a PO or
 * remove it. The parent service comes in through the fragment arguments and is kept in
 * selectedService. One request fetches the children, and its callback parses them into dataitem
 * and attaches the adapter, whose rows read dataitem directly. Button clicks hand off to
 * ActivityMain: Done passes the parent service, and each row button passes that row's child item.
 */
package com.app.newbuildmax.fragment;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.app.newbuildmax.model.ChildServiceItem;
import com.app.newbuildmax.model.ServiceItem;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentChildService extends FragmentBase {

    LinearLayout linsearch;
    private RecyclerView recycselct;
    private AdapterService adservice;
    Button btndone;
    /**
     * Read from the arguments in initData, then used by the request, the tagging loop and the Done
     * button.
     */
    ServiceItem selectedService;
    /**
     * Written by the response callback and read later in that callback to choose between showing
     * the list and showing a toast.
     */
    String status, message;
    /**
     * Starts empty so the adapter has a list to read, and is replaced by the parsed list once the
     * response arrives.
     */
    ArrayList<ChildServiceItem> dataitem;
    private ImageView ivUserImage;
    private TextView tvUserName, tvLanguage, tvLocation;

    /**
     * Stores the item under "SELECTED_CHILD", the key initData reads back, so the fragment must be
     * created here for getArguments to hold it.
     */
    public static FragmentChildService newInstance(ServiceItem serviceItem) {
        FragmentChildService fragment = new FragmentChildService();
        Bundle args = new Bundle();
        args.putSerializable("SELECTED_CHILD", serviceItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_selectprop, null);
        hideSoftKeyboard();
        initData();
        initUi();
        // The order matters. initData sets selectedService, which the request reads. initUi finds
        // recycselct, which the response callback fills.
        loadChildServices();
        return view;
    }

    @Override
    protected void initData() {
        super.initData();
        selectedService = (ServiceItem) getArguments().getSerializable("SELECTED_CHILD");
        dataitem = new ArrayList<>();
    }

    private void initUi() {
        recycselct = view.findViewById(R.id.recycselct);
        // A span count of 1 gives a single-column list.
        recycselct.setLayoutManager(new GridLayoutManager(getContext(), 1));
        btndone = view.findViewById(R.id.btndone);
        btndone.setVisibility(View.VISIBLE);
        btndone.setOnClickListener(doneClickListener);

        linsearch = view.findViewById(R.id.linsearch);
        linsearch.setVisibility(View.VISIBLE);
    }

    /**
     * Passes the parent service, not any one child.
     */
    View.OnClickListener doneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((ActivityMain) getActivity()).LoadServiceSelected(selectedService);
        }
    };

    private void loadChildServices() {
        // The dialog cannot be cancelled, so it stays up until onFailure, or onResponse with a
        // non-null body, dismisses it.
        IOSDialog progressDialog = new IOSDialog.Builder(getContext()).build();
        progressDialog.show();
        progressDialog.setCancelable(false);
        Log.e("chielddpropppid", selectedService.getPropertyid() + "\n servid" + selectedService.getServiceId());
        // Only the page given by ApiClient.CURRPAGE is requested, at ApiClient.PAGE_LIMIT items,
        // so further children are never loaded.
        ApiClient.getApiService().FetchChildServices(ApiClient.API_KEY, libFile.getUserToken()
                , libFile.getUserId()
                , selectedService.getPropertyid()
                , selectedService.getServiceId()
                , ApiClient.CURRPAGE, ApiClient.PAGE_LIMIT, "").enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Retrofit gives a null body for non-2xx responses, so these are sent to onFailure
                // with the HTTP code, which dismisses the dialog and shows the generic toast.
                if (response.body() == null) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                progressDialog.dismiss();
                JSONObject jsonObject = null;
                try {
                    // The body can be read only once, and reading it can throw IOException, which
                    // is also sent to onFailure.
                    String resp = new String(response.body().bytes());
                    Log.e("resppoo----", resp + "\n ress==" + response);
                    jsonObject = new JSONObject(resp);
                    // getString throws JSONException when "status" or "message" is missing, so a
                    // reply without either counts as a failure.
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

                // Only the exact string "true" counts as success. Any other status shows the
                // server's message instead.
                if ("true".equals(status) && jsonObject != null) {

                    // A successful reply without "services" leaves the list empty and shows no
                    // toast.
                    if (jsonObject.has("services")) {

                        try {
                            // jsonObject.get throws JSONException, which the catch below only
                            // logs, so the list stays empty.
                            dataitem = (ArrayList<ChildServiceItem>) ActivityBase.fromJson(jsonObject.get("services").toString(), new TypeToken<ArrayList<ChildServiceItem>>() {
                            }.getType());
                            // Tag each child service with the parent's property id
                            for (int i = 0; i < dataitem.size(); i++) {
                                dataitem.get(i).setPropertyid(selectedService.getPropertyid());
                            }
                            Log.e("BMAX", "propp SIZE : " + dataitem.size());
                            // A new adapter is built after dataitem has been replaced, so it
                            // counts and binds the new list.
                            adservice = new AdapterService();
                            recycselct.setAdapter(adservice);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Toast.makeText(getContext(), "" + message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // onResponse also calls this for a null body, a read error or a JSON parse error,
                // so the dialog is dismissed on each failure path.
                progressDialog.dismiss();
                Toast.makeText(getContext(), "something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Inner, not static, so it reads the fragment's dataitem and getResources directly.
     */
    public class AdapterService extends RecyclerView.Adapter<AdapterService.MyViewHolder> {
        public AdapterService() {
            super();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_childservice, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // Concatenating with "" shows the text "null" when the name is null.
            holder.tvcompname.setText("" + dataitem.get(position).getName());

            String sqrr = "" + dataitem.get(position).getSqftRate();
            String pcss = "" + dataitem.get(position).getPiece_rate();
            // Each rate is turned into a string with "" first, so a null rate becomes the text
            // "null". A missing square-foot rate shows the piece rate, and a missing piece rate, or
            // both rates present, shows the square-foot rate. The equalsIgnoreCase(null) check is
            // always false.
            if (sqrr.equalsIgnoreCase("null") || sqrr.equalsIgnoreCase(null)) {
                // Example: a sqft rate of null and a piece rate of 40 show "40 /Pcs.", and a sqft
                // rate of 12.5 shows "12.5 /Sq.Ft" whatever the piece rate is.
                holder.tvstats.setText(dataitem.get(position).getPiece_rate() + " /Pcs.");
            } else if (pcss.equalsIgnoreCase("null") || pcss.equalsIgnoreCase(null)) {
                holder.tvstats.setText(dataitem.get(position).getSqftRate() + " /Sq.Ft");
            } else {
                holder.tvstats.setText(dataitem.get(position).getSqftRate() + " /Sq.Ft");
            }

            String isPOra = "" + dataitem.get(position).getIsAddedToPO();
            // Any value other than "0" gives the remove style, including the text "null" from a
            // missing flag.
            if (!isPOra.equalsIgnoreCase("0")) {
                holder.btnright.setBackgroundColor(getResources().getColor(R.color.cardview_dark_background));
                holder.btnright.setTextColor(getResources().getColor(R.color.color_white));
                holder.btnright.setText(getResources().getString(R.string.txt_remove));
            } else {
                // A recycled row may still show the remove style, so the layout's look comes back.
                holder.btnright.setBackground(holder.addBackground);
                holder.btnright.setTextColor(holder.addTextColors);
                holder.btnright.setText(getResources().getString(R.string.txt_addto_po));
            }

            // A new listener is set on each bind, so a recycled row never keeps the previous
            // item's handler. The position captured here is the one at bind time.
            holder.btnright.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ActivityMain) getActivity()).LoadAddToPO(dataitem.get(position));
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reads the field each time, so after a new list is assigned, the count follows it
            // once the adapter is set again.
            return dataitem.size();
        }

        /**
         * Caches the row views once per inflated item view so binding does not look them up again.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView tvcompname, tvstats;
            CardView crdprop;
            private Button btnright;
            private Drawable addBackground;
            private ColorStateList addTextColors;

            public MyViewHolder(View itemView) {
                super(itemView);
                tvcompname = itemView.findViewById(R.id.tvcompname);
                tvstats = itemView.findViewById(R.id.tvstats);

                crdprop = itemView.findViewById(R.id.crdprop);
                btnright = itemView.findViewById(R.id.btnright);
                // Captured before any bind changes the button, so these hold the layout's own
                // "add" look that is restored for items not in the PO.
                addBackground = btnright.getBackground();
                addTextColors = btnright.getTextColors();
            }
        }
    }

}
