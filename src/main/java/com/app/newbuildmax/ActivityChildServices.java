/*
 * Shows the child services of one selected service for a property as a list loaded one page at a
 * time from the API, with optional search text, and lets each row be added to or removed from a
 * PO. The selected service and property arrive as intent extras and feed every request.
 * loadChildServices appends each page to dataitem, which the inner adapter displays. The search
 * icon, swipe refresh and a successful removal each clear the list and reload page 1. Binding the
 * last row asks for the next page. Paging state is held in PAGE_START, isLoading, alProduct and
 * searchText, which the callbacks and the adapter all read and change.
 */
package com.app.newbuildmax;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.newbuildmax.Iosprogress.IOSDialog;
import com.app.newbuildmax.Util.ApiClient;
import com.app.newbuildmax.model.ChildServiceItem;
import com.app.newbuildmax.model.PropertiesItem;
import com.app.newbuildmax.model.ServiceItem;
import com.google.gson.reflect.TypeToken;
import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityChildServices extends ActivityBase{


    EditText edtserch;
    LinearLayout linsearch;
    private ImageView ivUserImage;
    private TextView tvUserName, tvLocation, tvLanguage;
    private boolean isFromFilter;
    ServiceItem selectedservice;
    PropertiesItem propertiesItem;
    TextView tvbackserv;

    /**
     * Rows the adapter displays, in the order the pages arrived. It is cleared before each page-1
     * reload started by search, refresh or removal, and each successful page is appended to it.
     */
    ArrayList<ChildServiceItem> dataitem;

    private AdapterService adservice;
    ImageView ivBack,ivserch;

    String status;
    String message;
    private RecyclerView recycselct;

    /**
     * The most recently parsed page. The adapter checks its size to decide whether another page
     * may follow, so a page that comes back empty stops paging. It is assigned before the adapter
     * is created, so binding never sees it null.
     */
    ArrayList<ChildServiceItem> alProduct;

    Button btndone;
    //For pagination
    private static int PAGE_START = 1;
    private boolean isLastPage = false;
    /**
     * Set when the adapter requests the next page and cleared when that request returns or fails.
     * While it is set, binding the last row again does not start a second request.
     */
    private boolean isLoading = false;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Search term read from the edit text on each page-1 load and reused for later pages, so every
     * page of one listing uses the same filter.
     */
    String searchText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_childservice);
        hideSoftKeyboard();
        // Must run before initUi, which reads the selected service's name for the title.
        initData();
        initUi();

    }


    @Override
    protected void initData() {
        super.initData();
          // The log line below calls getName on this extra, so starting the screen without it
          // throws a NullPointerException here.
          selectedservice = (ServiceItem) getIntent().getSerializableExtra("SELECTED_CHILD");
          // Passed unchanged to the add-to-PO and done screens.
          propertiesItem = (PropertiesItem) getIntent().getSerializableExtra("SELECTED_PROPERTY");

          // Created before any request can start, so the callbacks and the adapter always have a
          // list to use.
          dataitem=new ArrayList<>();

        Log.e("propactivityy--->", "" + selectedservice.getName() + "--" + selectedservice.getPropertyid());

    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide-out transition for the activity that super.onBackPressed has just
        // finished.
        overridePendingTransition(R.anim.slide_in_from_left_to_right, R.anim.slide_out_from_left_to_right);
    }

    private void initUi() {

        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               onBackPressed();
            }
        });

        tvbackserv=findViewById(R.id.tvtitle);
        ivBack=findViewById(R.id.ivBack);

        recycselct=findViewById(R.id.recycselct);
        // A span count of 1 lays the rows out as a single column.
        recycselct.setLayoutManager(new GridLayoutManager(getApplicationContext(),1));

        btndone=findViewById(R.id.btndone);
        btndone.setVisibility(View.VISIBLE);
        btndone.setOnClickListener(doneClickListener);

        edtserch=findViewById(R.id.edtserch);
        linsearch=findViewById(R.id.linsearch);

        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);

        linsearch.setVisibility(View.VISIBLE);
        // Concatenating with "" turns a null name into the text "null" instead of throwing.
        tvbackserv.setText(""+selectedservice.getName());

        ivserch=findViewById(R.id.ivserch);
        ivserch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard();
                searchText=""+edtserch.getText().toString();
                Log.e("iv====","Enter pressed-"+searchText );
                // The counter goes back to 1 so that paging after this search starts again from
                // page 2.
                PAGE_START=1;

                if(isFromFilter){
                    // The list is emptied before the request is sent, so the search results
                    // replace the old rows instead of following them.
                    dataitem.clear();
                    loadChildServices(PAGE_START,searchText );
                }else {
                    dataitem.clear();
                    loadChildServices(PAGE_START,searchText );
                }
                // The adapter is null until the first non-empty page arrives. Otherwise this
                // notify empties the list at once, before the response comes in.
                if (adservice != null) adservice.notifyDataSetChanged();
            }
        });

        // Posting defers the first load until the layout is attached, so the refresh spinner can
        // show. dataitem is still empty at this point, so it is not cleared here.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                hideSoftKeyboard();
                // The spinner stays visible until loadChildServices gets a parsed response or
                // fails.
                swipeRefreshLayout.setRefreshing(true);
                searchText=""+edtserch.getText().toString();
                PAGE_START=1;
                if(isFromFilter){
                    loadChildServices(PAGE_START,searchText );
                }else {
                    loadChildServices(PAGE_START,searchText );
                }
            }
        });

        // SWIPE REFRESH LISTENER
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                hideSoftKeyboard();
                // A pull to refresh resets paging and clears the rows, the same as a search with
                // the current text.
                PAGE_START=1;
                searchText=""+edtserch.getText().toString();
                if(isFromFilter){
                    dataitem.clear();
                    loadChildServices(PAGE_START,searchText );
                }else {
                    dataitem.clear();
                    loadChildServices(PAGE_START,searchText );
                }
                if (adservice != null) adservice.notifyDataSetChanged();
            }
        });
    }
    /**
     * Opens the selected-service screen for this property with the property item.
     */
    View.OnClickListener doneClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            goToSelectedServiceScreen(selectedservice.getPropertyid(),propertiesItem);
        }
    };

    /**
     * Requests one page of child services using the key, the user's token and id, the property and
     * service ids, the page number as a string, the page limit and the search text. A response
     * with status "true" and a "services" array is appended to dataitem. The adapter is then
     * either created or told which rows were added. An unreadable or failed response is routed to
     * onFailure.
     */
    private void loadChildServices(int pageno, String serch) {

        Log.e("chielddpropppid",selectedservice.getPropertyid()+"\n servid"+selectedservice.getServiceId());

        ApiClient.getApiService().FetchChildServices( ApiClient.API_KEY,
                libFile.getUserToken(),
                libFile.getUserId(),
                selectedservice.getPropertyid(),selectedservice.getServiceId(),""+pageno,ApiClient.PAGE_LIMIT,serch
        ).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Retrofit gives a null body for a non-2xx response. Routing it to onFailure keeps
                // the page rewind and spinner handling in one place.
                if (response.body() == null) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                isLoading = false;
                JSONObject jsonObject = null;
                try {
                    // Reads the whole body into memory and decodes it with the platform default
                    // charset.
                    String responseText = new String(response.body().bytes());
                    Log.e("resppoo----", responseText + "\n ress==" + response);
                    jsonObject = new JSONObject(responseText);

                    // A missing "status" or "message" key throws JSONException, which sends the
                    // call to onFailure.
                    status  = jsonObject.getString("status");
                    message  = jsonObject.getString("message");

                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(call, e);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    onFailure(call, e);
                    return;
                }
                // The spinner is stopped here only after a successful parse. The failure paths
                // stop it in onFailure.
                swipeRefreshLayout.setRefreshing(false);

                // The status is compared as the string "true". Any other value shows the server's
                // message.
                if(status.equals("true")){

                    // When the key is missing, nothing is appended and no message is shown.
                    if(jsonObject.has("services")){
                        try {
                            // The TypeToken carries the generic list type, so the array is parsed
                            // as ChildServiceItem elements.
                            alProduct = (ArrayList<ChildServiceItem>) fromJson(jsonObject.get("services").toString(), new TypeToken<ArrayList<ChildServiceItem>>() {
                            }.getType());
                            dataitem.addAll(alProduct);
                            Log.e("BMAX", "propp SIZE : " + dataitem.size());
                            if (dataitem.size()>0){
                                // The adapter is set once; a later page only adds its rows, so
                                // the list keeps its scroll position.
                                if (recycselct.getAdapter() == null) {
                                    adservice = new AdapterService();
                                    recycselct.setAdapter(adservice);
                                } else {
                                    // Example: with 10 rows shown and a page of 10 added, size is
                                    // 20, so rows 10 to 19 are reported inserted. After a reload
                                    // cleared the list, this reports rows 0 to n-1.
                                    adservice.notifyItemRangeInserted(dataitem.size() - alProduct.size(), alProduct.size());
                                }
                            }else {
                                // Shown only when the combined list is still empty after this
                                // page, not each time a later page comes back empty. The rows
                                // shown before the search went when the list was cleared for it.
                                Toast.makeText(ActivityChildServices.this, getString(R.string.txt_no_user_found), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }else {
                    Toast.makeText(getApplicationContext(),""+message,Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A failed next page puts the counter back, so the next bind of the last row asks
                // for it again.
                isLoading = false;
                // Example: page 3 fails while the counter is 3, so the counter goes back to 2, and
                // the next bind raises it to 3 again. If a page-1 reload has meanwhile reset the
                // counter, the check leaves it alone.
                if (pageno > 1 && PAGE_START == pageno) PAGE_START = pageno - 1;
                swipeRefreshLayout.setRefreshing(false);
                Toast.makeText(getApplicationContext(), "something went wrong",Toast.LENGTH_SHORT).show();
            }
        });
    }



    /**
     * Removes the row's service from the PO on the server behind a progress dialog. On success it
     * reloads page 1 so the list reflects the change. On failure it only shows a message.
     */
    private void DeleteChildPost(final int position){

        final IOSDialog ckDeleteProgress = new IOSDialog.Builder(this).build();
        ckDeleteProgress.show();
        // Not cancelable, so the user cannot dismiss it while the request runs. Both the success
        // and failure paths dismiss it.
        ckDeleteProgress.setCancelable(false);


        // position is the adapter position of the row when it was tapped, and it indexes
        // dataitem as it stood then.
        Log.e("deleteee",dataitem.get(position).getUserServiceId() );
        ApiClient.getApiService().RemoveChild(
                ApiClient.API_KEY,libFile.getUserToken(),libFile.getUserId(), dataitem.get(position).getUserServiceId()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A null body goes to onFailure, which dismisses the dialog and shows the error.
                if (response.body() == null) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }

                ckDeleteProgress.dismiss();
                JSONObject jsonObject = null;
                try {
                    String responseText = new String(response.body().bytes());
                    Log.e("resppoo----", responseText + "\n ress==" + response);
                    jsonObject = new JSONObject(responseText);

                    // Same status and message fields as in the page response, so a missing key
                    // also ends in onFailure.
                    status  = jsonObject.getString("status");
                    message  = jsonObject.getString("message");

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

                            hideSoftKeyboard();
                            // The spinner covers the reload and is hidden when loadChildServices
                            // finishes.
                            swipeRefreshLayout.setRefreshing(true);
                            searchText=""+edtserch.getText().toString();
                            PAGE_START=1;
                            searchText=""+edtserch.getText().toString();
                                if(isFromFilter){
                                    // Cleared so the reloaded page replaces the rows, including
                                    // the one just removed.
                                    dataitem.clear();
                                    loadChildServices(PAGE_START,searchText );
                                }else {
                                    dataitem.clear();
                                    loadChildServices(PAGE_START,searchText );
                                }
                                if (adservice != null) adservice.notifyDataSetChanged();
                        }
                    });
                }else {
                    Toast.makeText(getApplicationContext(),""+message,Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ckDeleteProgress.dismiss();
                Toast.makeText(getApplicationContext(), "something went wrong",Toast.LENGTH_SHORT).show();
            }
        });
    }




    /**
     * Displays dataitem rows showing each service's name, its price per type, and an add or remove
     * button. Binding the last row is what starts the next page request.
     */
    public class AdapterService extends RecyclerView.Adapter<AdapterService.MyViewHolder> {

        /**
         * Last row position that started a page request.
         */
        private int previousPosition = 0;

        Context ctx;

        public AdapterService(Context context){
            this.ctx = context;
        }

        public AdapterService() {

        }


        @Override
        public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView attaches the row itself.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_childservice, parent, false);

            return new MyViewHolder(itemView);
        }


        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {

            holder.tvcompname.setText(""+dataitem.get(position).getName());

            // The price goes through a string before being parsed, so a null price becomes "null"
            // and parseDouble throws NumberFormatException.
            String newrate=""+dataitem.get(position).getPrice();
            double prets=Double.parseDouble(newrate);
            // String.format uses the default locale, so the decimal separator follows the device
            // locale.
            String rounded = String.format("%.2f", prets);

            Log.e("newrate---", "" + rounded);


            // Example: a price of 12.5 with type "hour" shows "$12.50/hour". A price of 0 or less
            // shows "To be Quoted/hour".
            if (prets>0){
                holder.tvstats.setText("$"+rounded+"/"+dataitem.get(position).getType());
            }else {
                holder.tvstats.setText("To be Quoted"+"/"+dataitem.get(position).getType());
            }
            // Binding the last row is the trigger for the next page. If the last page had items and
            // no page is still loading, PAGE_START goes up by one, for example from 1 to 2, and
            // that page is requested. The request appends to dataitem without clearing it.
            if (position==(getItemCount()-1)){
            // Que add more data when last item
                Log.e("sizzzzzzz", "" + getItemCount() + "  -=====" + alProduct.size());
                // An empty last page means there is no more data, and isLoading blocks a duplicate
                // request while a page is still pending.
                if(alProduct.size()<=0 || isLoading){
                    Log.e("totallasttt", ""+PAGE_START);
                } else {
                    Log.e("moreelasttt",""+PAGE_START);
                    PAGE_START=PAGE_START+1;
                    isLoading=true;
                    // Both branches slide in the row that triggered the load.
                    if (position > previousPosition) {
                        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_from_bottom);
                        holder.itemView.startAnimation(animation);
                    } else {
                        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_from_bottom);
                        holder.itemView.startAnimation(animation);
                    }
                    previousPosition = position;
                    if (!isFromFilter) {
                        loadChildServices(PAGE_START,searchText);
                    } else {
                        loadChildServices(PAGE_START,searchText);
                    }
                }

            }

            Log.e("addremovee---",""+dataitem.get(position).getIsAddedToPO() );
            // The flag is captured when the row is bound and made final for the click listener.
            // "0" means the service is not yet in the PO.
            final String addremove=""+dataitem.get(position).getIsAddedToPO();
            // Any other value, including "null" for a missing flag, shows the remove style.
            if (addremove.equalsIgnoreCase("0")){
                holder.btnright.setBackgroundResource(R.drawable.addbutton);
                holder.btnright.setTextColor(getResources().getColor(R.color.color_black));
                holder.btnright.setText(getResources().getString(R.string.txt_addto_po));
            }else {
                holder.btnright.setBackgroundResource(R.drawable.new_remove);
                holder.btnright.setTextColor(getResources().getColor(R.color.color_white));
                holder.btnright.setText(getResources().getString(R.string.txt_remove));
            }


            holder.btnright.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The row's position now, not the one it had when bound: the list may have
                    // been emptied or reloaded since.
                    final int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    // The choice uses the flag captured at bind time, while the item comes from
                    // the row's current position.
                    if (addremove.equalsIgnoreCase("0")){
                        // Passes the row's item together with the property to the add-to-PO
                        // screen.
                        goToAddtoPO(dataitem.get(position),propertiesItem);
                    }else {

                        // The dialog is built from the root view's context and needs the user to
                        // confirm before anything is removed.
                        final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(view.getRootView().getContext(), SweetAlertDialog.WARNING_TYPE);
                        sweetAlertDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                        sweetAlertDialog.setTitleText(""+getString(R.string.txt_removedialog));
                        sweetAlertDialog.setConfirmText(getString(R.string.txt_ok));
                        sweetAlertDialog.setCancelText(getString(R.string.txt_no));
                        // Not cancelable, so only the two buttons close the dialog.
                        sweetAlertDialog.setCancelable(false);

                        // sweetalert click listener

                        sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {

                                sweetAlertDialog.cancel();
                                // Uses the position read when the button was tapped.
                                // DeleteChildPost reads the row's id from dataitem at that index.
                                DeleteChildPost(position);

                            }
                        });

                        sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {

                                sweetAlertDialog.cancel();

                            }
                        });
                        sweetAlertDialog.show();
                    }


                }
            });

        }
        @Override
        public int getItemCount() {
            // The count follows dataitem directly, so clearing the list and notifying empties the
            // view.
            return dataitem.size();
        }

        /**
         * Looks up the row's views once when the row is inflated, so binding only sets their text
         * and style.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView tvcompname,tvstats;
            private Button btnright;
            CardView crdprop;
            public MyViewHolder(View itemView) {
                super(itemView);

                tvcompname =itemView.findViewById(R.id.tvcompname);
                tvstats=itemView.findViewById(R.id.tvstats);
                crdprop=itemView.findViewById(R.id.crdprop);
                btnright=itemView.findViewById(R.id.btnright);
            }
        }
    }
}
