/*
 * Shows a paged, searchable list of the user's properties and opens a property's description
 * screen when its card is tapped. initUi wires up the search icon, the pull-to-refresh gesture and
 * a first refresh that is posted to run later. Each of these resets the shared page counter to 1
 * and calls userSelectProperty with the search field's text. userSelectProperty fetches one page
 * through Retrofit, keeps it in alProduct and appends it to dataitem, which the adapter reads.
 * Binding the last row raises the counter and requests the next page, guarded by isLoading, which
 * the response and failure callbacks clear.
 */
package com.app.newbuildmax;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.newbuildmax.Util.ApiClient;
import com.app.newbuildmax.model.PropertiesItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class FragmentSelectProperty extends FragmentBase {

    private TextView tvUserName,tvLanguage,tvLocation;
    private ImageView ivUserImage;
    String message;
    private int previousPosition = 0;
    /**
     * Static, so every instance of this fragment shares it. Each request path reads and writes it,
     * and it holds the page most recently requested rather than a fixed starting page.
     */
    private static int PAGE_START = 1;
    private int currentPage = PAGE_START;
    private boolean isLastPage = false;
    /**
     * Set when the last row asks for a page and cleared by the response or failure callback. This
     * stops repeated binds of the last row from sending duplicate requests.
     */
    private boolean isLoading = false;

    private AdapterProperty adproperty;
    /**
     * Holds only the newest page. It is null until the first successful reply, but the adapter is
     * created only after it has been assigned, so the bind code can read its size.
     */
    ArrayList<PropertiesItem> alProduct;
    /**
     * Rows from every page received so far. Search and pull-to-refresh empty it before asking for
     * page 1.
     */
    ArrayList<PropertiesItem> dataitem;
    private SwipeRefreshLayout swipeRefreshLayout;

    private RecyclerView recycselct;
    ImageView ivserch;
    EditText edtserch;
    String status;
    private boolean isFromFilter;
    String searchText;
    LinearLayoutManager linearLayoutManager;
    LayoutAnimationController controller;
    public static FragmentSelectProperty newInstance() {
        return new FragmentSelectProperty();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated layout goes into the inherited view field, which initUi reads, so it must
        // be assigned before initUi runs.
        view = inflater.inflate(R.layout.fragment_selectprop, null);
        hideSoftKeyboard();

        // initData must come first because the click, refresh and posted handlers set up in initUi
        // all use dataitem.
        initData();
        initUi();

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Select Property");
        return view;
    }

    @Override
    protected void initData() {
        super.initData();

        dataitem = new ArrayList<>();
    }

    private void initUi() {
        recycselct = view.findViewById(R.id.recycselct);
        linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recycselct.setLayoutManager(linearLayoutManager);

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);

        edtserch=view.findViewById(R.id.edtserch);


        ivserch=view.findViewById(R.id.ivserch);
        ivserch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard();
                searchText=""+edtserch.getText().toString();
                Log.e("iv====",""+searchText+"Enter pressed"+"-"+dataitem.size());
                // Resetting the counter and clearing dataitem makes the results replace the list
                // instead of being appended to it. Notifying the adapter empties the visible rows
                // while the request runs.
                PAGE_START=1;

                if (isFromFilter) {
                    dataitem.clear();
                    userSelectProperty(PAGE_START,searchText);
                } else {
                    dataitem.clear();
                    userSelectProperty(PAGE_START,searchText);
                }
                if (adproperty != null) adproperty.notifyDataSetChanged();

            }
        });

        // Posting runs the first load after the layout is attached, so the spinner can show. It
        // does not clear dataitem, because initData has just created it empty.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                hideSoftKeyboard();
                swipeRefreshLayout.setRefreshing(true);
                searchText=""+edtserch.getText().toString();
                PAGE_START=1;

                if (isFromFilter) {
                    userSelectProperty(PAGE_START,searchText);
                } else {
                    userSelectProperty(PAGE_START,searchText);
                }
            }
        });
        // Pull-to-refresh reloads from page 1 with the current search text, in the same way as the
        // search icon.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                hideSoftKeyboard();
                PAGE_START=1;
                searchText=""+edtserch.getText().toString();
                if (isFromFilter) {
                    dataitem.clear();
                    userSelectProperty(PAGE_START,searchText);
                } else {
                    dataitem.clear();
                    userSelectProperty(PAGE_START,searchText);
                }
                if (adproperty != null) adproperty.notifyDataSetChanged();
            }
        });
    }

    /**
     * An inner class, so it reads the fragment's dataitem, alProduct and paging fields directly
     * rather than keeping its own copy of the rows.
     */
    public class AdapterProperty extends RecyclerView.Adapter<AdapterProperty.MyViewHolder> {

        Context ctx;
        int lastPosition=-1;
        private RequestOptions options;
        public AdapterProperty(Context ctx) {

            this.ctx = ctx;
            // A row shows the same no-image drawable while its picture loads and if the load
            // fails.
            options = new RequestOptions().placeholder(R.drawable.icon_no_image).error(R.drawable.icon_no_image);

        }

        @Override
        public AdapterProperty.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Inflating against the parent without attaching gives the row the RecyclerView's
            // layout params.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_selectprop, viewGroup, false);
            return new AdapterProperty.MyViewHolder(view);
        }
        @Override
        public void onBindViewHolder(AdapterProperty.MyViewHolder holder, final int position) {


                holder.tvcompname.setText(""+ dataitem.get(position).getName());
                holder.tvstats.setText(""+dataitem.get(position).getApprovalStatus());

                // Only the values 0, 1 and 2 set a colour. Any other value leaves the status text
                // with whatever colour it already has.
                String status=dataitem.get(position).getApprovalStatusType();
                if (status.equalsIgnoreCase("0"))
                {
                    //pending
                    holder.tvstats.setTextColor(getResources().getColor(R.color.color_pending));

                }
                else if (status.equalsIgnoreCase("1"))
                {
                    //approve
                    holder.tvstats.setTextColor(getResources().getColor(R.color.color_approved));

                }
                else if (status.equalsIgnoreCase("2"))
                {
                    //reject
                    holder.tvstats.setTextColor(getResources().getColor(R.color.color_rejected));

                }

                // Prefixing "" turns a null image into the text "null", which the check below
                // catches. A missing image and an empty one therefore both show the add-property
                // drawable.
                String img=""+dataitem.get(position).getImage();
                if (!img.equalsIgnoreCase("") && !img.equalsIgnoreCase("null") && !img.equalsIgnoreCase(null))
                {
                    Glide.with(ctx).load(dataitem.get(position).getImage()).apply(options).into(holder.imgprop);
                }
                else
                {
                    Glide.with(ctx).load(R.drawable.icon_add_property).into( holder.imgprop);
                }


            // The listener is attached again on every bind. It looks up the row when tapped, so it
            // picks up positions that have changed since binding.
            holder.crdprop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The row's position now, not the one captured at bind.
                    if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    final PropertiesItem item =  dataitem.get(holder.getAdapterPosition());
                        ((ActivityMain) getActivity()).goToPropertyDescriptionScreen(item);
                }
            });

            // Last item bound: request the next page while the previous page still returned data
            if (position==getItemCount()-1)
            {
                Log.e("sizzzzzzz",""+getItemCount()+"  -====="+alProduct.size());
                // alProduct holds only the most recently received page. Once a page comes back
                // empty, binding the last row asks for nothing more, so paging stops until the
                // counter is reset. While a page is loading, binding it again asks for nothing.
                if (alProduct.size()>0 && !isLoading)
                {
                    Log.e("moreelasttt",""+PAGE_START);
                    // Example: page 1 returns 10 rows. Binding row 9 raises PAGE_START to 2, sets
                    // isLoading and requests page 2. The reply appends rows 10 to 19 and clears
                    // isLoading, so binding row 19 asks for page 3.
                    PAGE_START=PAGE_START+1;
                    isLoading=true;


                    // The row that starts a load slides in from the bottom, and previousPosition
                    // records that row.
                    if (position > previousPosition) {

                        Animation animation = AnimationUtils.loadAnimation(getActivity(),
                                R.anim.slide_from_bottom);
                        holder.itemView.startAnimation(animation);
                    } else {
                        Animation animation = AnimationUtils.loadAnimation(getActivity(),
                                R.anim.slide_from_bottom);
                        holder.itemView.startAnimation(animation);
                    }
                    previousPosition = position;

                    if (!isFromFilter)
                    {
                        userSelectProperty(PAGE_START,searchText);
                    }
                    else
                    {
                        userSelectProperty(PAGE_START,searchText);
                    }
                }
                else
                {
                    Log.e("totallasttt",""+PAGE_START);
                }
            }
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull MyViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
            // Clearing the animation on detach stops a recycled view from carrying a running slide
            // into its next position.
            holder.itemView.clearAnimation();
        }

        @Override
        public int getItemCount() {
            // The count follows dataitem, so new rows appear as each page is appended.
            return dataitem.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder{
            private ImageView imgprop,imgright;
            private TextView tvcompname,tvstats;
            CardView crdprop;
            public MyViewHolder(View view) {
                super(view);
                imgprop = view.findViewById(R.id.imgprop);
                tvcompname = view.findViewById(R.id.tvcompname);
                tvstats = view.findViewById(R.id.tvstats);
                imgright=view.findViewById(R.id.imgright);
                crdprop=view.findViewById(R.id.crdprop);
            }
        }
    }


    /**
     * Sends the page number as a string, together with PAGE_LIMIT, the search text and the user's
     * token and id from libFile. The reply arrives in the callbacks below.
     */
    private void userSelectProperty(final int page, String search) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiClient.BASE_URL)
                .build();
        Call<ResponseBody> call = ApiClient.getApiService().GetAllProperties(ApiClient.API_KEY,libFile.getUserToken(),libFile.getUserId(), page+"", ApiClient.PAGE_LIMIT,search);


        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Both callbacks touch views, resources and the context, so they return early once
                // the fragment is no longer attached.
                if (!isAdded()) return;
                if (response.body() == null) {
                    // A reply with no body is handled as a failure, so the spinner and the page
                    // counter are treated the same way as for a network error.
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                // isLoading is cleared before parsing, so a reply without properties still lets
                // the next bind of the last row try again.
                isLoading = false;
                JSONObject jsonObject = null;
                try {
                    String s = new String(response.body().bytes());
                    Log.e("resppoo----",s+"\n ress=="+response);

                    jsonObject = new JSONObject(s);

                    // getString throws if status or message is missing, and the catch below then
                    // passes the error to onFailure.
                    status = jsonObject.getString("status");
                    message = jsonObject.getString("message");

                } catch (JSONException e1) {
                    e1.printStackTrace();
                    onFailure(call, e1);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    onFailure(call, e);
                    return;
                }

                swipeRefreshLayout.setRefreshing(false);
                // status is compared as the text "true". Any other value shows the server's
                // message and adds no rows.
                if (status.equals("true")) {
                    if (jsonObject.has("properties")) {
                        try {
                            // ActivityBase.fromJson is given the Gson TypeToken for a list of
                            // PropertiesItem. The raw cast stores the result in alProduct.
                            alProduct = (ArrayList) ActivityBase.fromJson(jsonObject.get("properties").toString(), new TypeToken<ArrayList<PropertiesItem>>() {
                            }.getType());

                            // Each page is appended to dataitem. The adapter is set on the first
                            // successful response and told of the added rows after that, so the
                            // list keeps its place. Its getItemCount and bind methods read
                            // dataitem directly.
                            dataitem.addAll(alProduct);
                            Log.e("BMAX", "proppSIZE : " + dataitem.size());
                            if (dataitem.size() > 0)
                            {
                                if (recycselct.getAdapter() == null) {
                                    adproperty=new AdapterProperty(getContext());
                                    recycselct.setAdapter(adproperty);
                                } else {
                                    // Example: dataitem held 10 rows and this page added 10, so
                                    // the size is 20. The insert then starts at 20 - 10 = 10 with
                                    // a count of 10.
                                    adproperty.notifyItemRangeInserted(dataitem.size() - alProduct.size(), alProduct.size());
                                }
                            }
                            else
                            {
                                // The rows shown before the search went when the list was
                                // cleared for it.
                                Toast.makeText(getContext(),getString(R.string.txt_no_user_found),Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e1) {
                            // Only a failed get of properties reaches this catch, and the spinner
                            // has already been stopped above.
                            e1.printStackTrace();
                        }
                    }
                } else {
                    Toast.makeText(getContext(),""+message,Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (!isAdded()) return;
                // A network failure stops the spinner and leaves the list as it is. A failed next
                // page puts the counter back, so the next bind of the last row asks for it again.
                isLoading = false;
                // Example: a last-row bind raised PAGE_START from 2 to 3 and page 3 failed, so the
                // counter goes back to 2 and the next bind asks for 3 again. If a search or
                // refresh has reset the counter since then, PAGE_START no longer equals page and
                // the counter is left alone.
                if (page > 1 && PAGE_START == page) PAGE_START = page - 1;
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }
}
