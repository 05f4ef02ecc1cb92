/*
 * Shows the services already chosen for one property, grouped into named sections, with subtotal,
 * tax and grand total, and lets the user edit or remove a service or go on to a purchase order
 * preview. initData reads the property from the intent, loadPOServices fetches the sections and
 * totals from the server into headeritem, and a section adapter shows each section with its own
 * nested adapter for the services in it. Removing a service calls the server and then reopens the
 * screen instead of updating the list in place. Generating the PO needs a unit number and at least
 * one section.
 */
package com.app.newbuildmax;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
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

import com.afollestad.sectionedrecyclerview.SectionedRecyclerViewAdapter;
import com.app.newbuildmax.Iosprogress.IOSDialog;
import com.app.newbuildmax.Util.ApiClient;
import com.app.newbuildmax.Util.Validator;
import com.app.newbuildmax.model.ChildServiceItem;
import com.app.newbuildmax.model.InnerServicesItem;
import com.app.newbuildmax.model.PropertiesItem;
import com.app.newbuildmax.swiperelative.SwipeRevealLayout;
import com.google.gson.reflect.TypeToken;
import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DemoTestSelection extends ActivityBase {
    private RecyclerView recycselct;
    TextView tvbackserv, tvsubtotal, tvhsttitle, tvhstvalue, tvlasttotal, tvlasttitle;
    ImageView ivBack;
    Button btngeneratpo, btnaddmor;
    /**
     * Sections of the cart, shared by both adapters and the generate-PO click; loadPOServices
     * clears and refills it, and the item adapter finds a service through its section index in
     * this list.
     */
    ArrayList<ChildServiceItem> headeritem;
    SectionedRecyclerViewAdapter sectionAdapter;
    NewSectionRecyclerViewAdapter newadapter;
    /**
     * selectedProperty holds the SELECTED_CHILD extra, passed on again when the screen is reopened
     * after a removal; strreffno and strunitno are read from the fields on each generate-PO click.
     */
    String selectedProperty, strreffno, strunitno;
    EditText edtunitno, edtrefno;
    ArrayList<InnerServicesItem> items;
    PropertiesItem propertiesItem;
    /**
     * Both the fetch and the remove callbacks write status and message, so they hold whatever
     * response was parsed last.
     */
    String status, message;
    ArrayList<PropertiesItem> proplist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_selectedservice);
        hideSoftKeyboard();
        // initData must run first: initUi and loadPOServices both use propertiesItem, which it
        // reads from the intent.
        initData();
        initUi();
        loadPOServices();

        btngeneratpo.setOnClickListener(onClickListener);

    }

    @Override
    protected void initData() {
        super.initData();
        headeritem = new ArrayList<ChildServiceItem>();
        proplist = new ArrayList<PropertiesItem>();

        items = new ArrayList<>();

        selectedProperty = getIntent().getStringExtra("SELECTED_CHILD");
        propertiesItem = (PropertiesItem) getIntent().getSerializableExtra("SELECTED_PROPERTY");

        // This screen needs the SELECTED_PROPERTY extra; the log line already calls getName on it.
        Log.e("demoacttctivityy--->", selectedProperty + "\n proppert" + propertiesItem.getName());

    }

    @Override
    public void onBackPressed() {
        // Back does not pop the stack; it opens the property description for the same property.
        goToPropertyDescriptionScreen(propertiesItem);
    }

    private void initUi() {

        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        tvsubtotal = findViewById(R.id.tvsubtotal);
        tvhsttitle = findViewById(R.id.tvhsttitle);

        tvhstvalue = findViewById(R.id.tvhstvalue);
        tvlasttotal = findViewById(R.id.tvlasttotal);
        tvlasttitle = findViewById(R.id.tvlasttitle);
        edtunitno = findViewById(R.id.edtunitno);
        edtrefno = findViewById(R.id.edtrefno);
        tvbackserv = findViewById(R.id.tvtitle);
        ivBack = findViewById(R.id.ivBack);

        recycselct = findViewById(R.id.recycselct);

        // A span count of 1 makes the grid a single column of sections.
        recycselct.setLayoutManager(new GridLayoutManager(getApplicationContext(), 1));
        btnaddmor = findViewById(R.id.btnaddmor);
        btngeneratpo = findViewById(R.id.btngeneratpo);
        btnaddmor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full service list for the same property so more services can be added.
                goToActivityAllServiceScreen(propertiesItem);
            }
        });

    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Both fields are read at click time, so the values passed on are what is typed when
            // the button is pressed.
            strreffno = "" + edtrefno.getText().toString();
            strunitno = "" + edtunitno.getText().toString();

            if (validated()){
                if (headeritem.size() > 0) {
                    Log.e("headrrsize", "" + headeritem.size());
                    // The totals go on as the text shown on screen, "$" sign included; for example
                    // a subtotal of 12.5 from the server arrives as "$12.50".
                    gotoPreviewPO(headeritem, propertiesItem, tvlasttotal.getText().toString(), tvhsttitle.getText().toString(), tvhstvalue.getText().toString(), tvsubtotal.getText().toString(), strreffno, strunitno);
                } else {
                    Toast.makeText(getApplicationContext(), "No items available in cart", Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    private boolean validated() {
        // Only the unit number is checked; the reference number is passed on as typed, even when
        // empty.
        if (!Validator.validateNameNotNull(strunitno)) {
            Toast.makeText(getApplicationContext(), "Enter Unit No.", Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    private void loadPOServices() {

        Log.e("apikeyy", "" + libFile.getUserId());

        // The property id is appended to an empty string so it is sent as text.
        ApiClient.getApiService().FetchuserPOServices(ApiClient.API_KEY, libFile.getUserToken(), libFile.getUserId(), propertiesItem.getPropertyId() + "").enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Retrofit leaves body null for a non-2xx reply, so the HTTP code is passed to
                // onFailure, for example "HTTP 500"; the user sees only the generic toast.
                if (response.body() == null) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }

                JSONObject jsonRootObject = null;
                try {
                    // bytes() consumes the body, so it is read once here and parsed from the
                    // string.
                    String body = new String(response.body().bytes());
                    Log.e("resppoodemoo----", body + "\n ress==" + response);

                    jsonRootObject = new JSONObject(body);
                    // getString throws when a key is missing, so a reply without status or message
                    // goes to onFailure.
                    status = jsonRootObject.getString("status");
                    message = jsonRootObject.getString("message");

                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(call, e);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    onFailure(call, e);
                    return;
                }

                // Only the exact text "true" counts as success; anything else zeroes the totals
                // and shows the server message.
                if (status.equals("true")) {
                    if (jsonRootObject.has("services")) {


                        JSONArray jsonArray1 = null;
                        try {
                            jsonArray1 = jsonRootObject.getJSONArray("services");
                            // Clearing first makes a reload replace the sections instead of
                            // appending to them.
                            headeritem.clear();
                            // A section missing name or inner_services throws out of the loop, so
                            // the sections added before it stay in headeritem but no new adapter
                            // is set.
                            for (int i = 0; i < jsonArray1.length(); i++) {

                                JSONObject jsehdr = jsonArray1.getJSONObject(i);
                                ChildServiceItem headeritem2 = new ChildServiceItem();
                                headeritem2.setName(jsehdr.getString("name"));

                                // The anonymous TypeToken subclass keeps the generic type
                                // ArrayList<InnerServicesItem> at runtime so the inner_services
                                // array can be deserialized as that list.
                                headeritem2.setInnerServices((ArrayList<InnerServicesItem>) fromJson(jsehdr.get("inner_services").toString(), new TypeToken<ArrayList<InnerServicesItem>>() {
                                }.getType()));
                                headeritem.add(headeritem2);
                                Log.e("headerlengthh--->>", headeritem.size() + "\n" + headeritem2.getName() + "====" + headeritem2.getInnerServices().size());
                            }

                            // A new adapter is set after each successful parse; it reads
                            // headeritem directly rather than holding a copy.
                            newadapter = new NewSectionRecyclerViewAdapter();
                            recycselct.setAdapter(newadapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (jsonRootObject.has("subTotal")) {
                        try {

                            // Formats to two decimals, for example "12.5" becomes "12.50", shown
                            // as "$12.50".
                            String s1 = String.format("%.2f", Double.parseDouble("" + jsonRootObject.getString("subTotal")));
                            tvsubtotal.setText("$" + s1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    if (jsonRootObject.has("grandTotal")) {
                        try {
                            String s1 = String.format("%.2f", Double.parseDouble("" + jsonRootObject.getString("grandTotal")));
                            tvlasttotal.setText("$" + s1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // No has check here: a missing tax object or key is caught and logged, leaving
                    // the tax title and value as they were.
                    try {
                        JSONObject tax = jsonRootObject.getJSONObject("tax");
                        tvhsttitle.setText(tax.getString("name"));
                        String s1 = String.format("%.2f", Double.parseDouble("" + tax.getString("addedValue")));
                        tvhstvalue.setText("$" + s1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // On a failure status the three amount fields read "$ 0.00" with a space,
                    // while the tax title and the sections already in the list are left unchanged.
                    tvsubtotal.setText("$ 0.00");
                    tvlasttotal.setText("$ 0.00");
                    tvhstvalue.setText("$ 0.00");
                    Toast.makeText(getApplicationContext(), "" + message, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network errors, null bodies and unreadable replies all end here with one generic
                // toast and no change to the list.
                Toast.makeText(getApplicationContext(), "something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Removes one service on the server by its user service id while a progress dialog blocks the
     * screen, then on success reopens the screen through goToSelectedServiceScreen so the list and
     * totals are fetched again.
     */
    private void DeleteChildPost(final int dpos, String servid) {

        final IOSDialog progressDialog = new IOSDialog.Builder(DemoTestSelection.this).build();
        progressDialog.show();
        progressDialog.setCancelable(false);
        Log.e("deleteee", servid + "");

        ApiClient.getApiService().RemoveChild(ApiClient.API_KEY, libFile.getUserToken(), libFile.getUserId(), servid).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The dialog is dismissed in onFailure on this path and directly below on every
                // other, so no reply leaves it open.
                if (response.body() == null) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                progressDialog.dismiss();

                JSONObject jsonRootObject = null;
                try {
                    String body = new String(response.body().bytes());
                    Log.e("resppoo----", body + "\n ress==" + response);

                    jsonRootObject = new JSONObject(body);
                    status = jsonRootObject.getString("status");
                    message = jsonRootObject.getString("message");

                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(call, e);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    onFailure(call, e);
                    return;
                }

                if (status.equals("true")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            goToSelectedServiceScreen(selectedProperty, propertiesItem);
                        }
                    });
                } else {
                    // On a failure status the list is left as it is and only the server message is
                    // shown.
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
     * Lists the services of one section; newpos is that section's index in headeritem, and edit
     * and remove look the service up again through headeritem at that index rather than through
     * itemLIst.
     */
    public class ItemRecyclerViewAdapter extends RecyclerView.Adapter<ItemRecyclerViewAdapter.ItemViewHolder> {

        private Context context;
        int newpos;
        ArrayList<InnerServicesItem> itemLIst;

        public ItemRecyclerViewAdapter(Context context, int newpos, ArrayList<InnerServicesItem> items) {
            this.context = context;
            this.itemLIst = items;
            this.newpos = newpos;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_recsubitem, viewGroup, false);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder itemViewHolder, int i) {

            itemViewHolder.itemLabel.setText("" + itemLIst.get(i).getServiceName());
            // A price of zero or less is shown as "To be Quoted"; for example "45" shows "$45.00"
            // and "0" shows "To be Quoted".
            double v1 = Double.parseDouble("" + itemLIst.get(i).getServiceTotalPrice());
            String s1 = String.format("%.2f", v1);

            if (v1 > 0.00) {
                itemViewHolder.tvrate.setText("$" + s1);
            } else {
                itemViewHolder.tvrate.setText("To be Quoted");
            }

            itemViewHolder.tv_qty.setText(itemLIst.get(i).getQty() + " " + itemLIst.get(i).getType());

            Log.e("demoitemedit", newpos + "=====");
            // Both click listeners are set again on each bind and capture the row index i from
            // that bind.
            itemViewHolder.linedit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goToEditPO(headeritem.get(newpos).getInnerServices().get(i), propertiesItem);
                    itemViewHolder.swipelayout.close(true);
                }
            });

            itemViewHolder.lindelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemViewHolder.swipelayout.close(true);
                    // The remove dialog cannot be dismissed by tapping outside or pressing back;
                    // the user must pick one of its two buttons.
                    SweetAlertDialog removeDialog = new SweetAlertDialog(DemoTestSelection.this, SweetAlertDialog.WARNING_TYPE);
                    removeDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                    removeDialog.setTitleText(getString(R.string.txt_removedialog));
                    removeDialog.setConfirmText(getString(R.string.txt_no));
                    removeDialog.setCancelable(false);
                    removeDialog.setCancelText(getString(R.string.txt_remove));

                    // The "confirm" button is labelled "No" and only dismisses; the "cancel" button removes the item
                    removeDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            removeDialog.cancel();
                        }
                    });
                    removeDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialogg) {
                            // The row index goes in as dpos; the service is identified to the
                            // server only by its user service id.
                            DeleteChildPost(i, headeritem.get(newpos).getInnerServices().get(i).getUserServiceId() + "");
                        }
                    });
                    removeDialog.show();
                }
            });

            Log.e("itemsub", i + "==size==" + itemLIst.size() + "==" + itemLIst.get(i).getServiceName());
        }

        @Override
        public int getItemCount() {
            return itemLIst.size();
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {

            private TextView itemLabel, tv_qty, tvrate;
            LinearLayout linedit, lindelete;
            SwipeRevealLayout swipelayout;

            public ItemViewHolder(View itemView) {
                super(itemView);
                itemLabel = itemView.findViewById(R.id.tvsqrt);
                tv_qty = itemView.findViewById(R.id.tv_qty);
                tvrate = itemView.findViewById(R.id.tvrate);
                linedit = itemView.findViewById(R.id.linedit);
                lindelete = itemView.findViewById(R.id.lindelete);
                swipelayout = itemView.findViewById(R.id.swipelayout);
            }
        }
    }

    /**
     * One row per section in headeritem, each holding a nested vertical RecyclerView of that
     * section's services.
     */
    public class NewSectionRecyclerViewAdapter extends RecyclerView.Adapter<NewSectionRecyclerViewAdapter.SectionViewHolder> {

        private Context context;

        public NewSectionRecyclerViewAdapter() {
            this.context = DemoTestSelection.this;
        }

        @Override
        public SectionViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_header, viewGroup, false);

            return new SectionViewHolder(v);
        }

        @Override
        public void onBindViewHolder(SectionViewHolder sectionViewHolder, final int position) {

            sectionViewHolder.sectionLabel.setText(headeritem.get(position).getName());
            // Nested scrolling is turned off so the inner list scrolls with the outer one instead
            // of separately.
            sectionViewHolder.itemRecyclerView.setHasFixedSize(true);
            sectionViewHolder.itemRecyclerView.setNestedScrollingEnabled(false);
            Log.e("innerviewsize", "" + headeritem.get(position).getInnerServices().size());
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            sectionViewHolder.itemRecyclerView.setLayoutManager(layoutManager);
            Log.e("headerposs", "" + position + "===" + position);

            // A new item adapter and layout manager are made on every bind, passing position so
            // the item rows can find their section in headeritem.
            final ItemRecyclerViewAdapter itemRecyclerViewAdapter = new ItemRecyclerViewAdapter(context, position, headeritem.get(position).getInnerServices());
            sectionViewHolder.itemRecyclerView.setAdapter(itemRecyclerViewAdapter);


        }


        @Override
        public int getItemCount() {
            // The count comes from headeritem itself, so after it is cleared and refilled the
            // adapter must be replaced, as loadPOServices does, or notified.
            return headeritem.size();
        }

        class SectionViewHolder extends RecyclerView.ViewHolder {

            private TextView sectionLabel;
            private RecyclerView itemRecyclerView;

            public SectionViewHolder(View view) {
                super(view);


                sectionLabel = view.findViewById(R.id.tvtitle);
                itemRecyclerView = view.findViewById(R.id.item_recycler_view);


            }
        }
    }
}
