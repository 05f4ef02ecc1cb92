/*
 * Shows a read-only preview of a purchase order and sends the request that creates it. Intent
 * extras supply the selected service groups, the property, the reference and unit numbers and the
 * money strings. initData reads them and initUi formats them into the views, so onCreate must call
 * initData first. NewSectionRecyclerViewAdapter shows each group by name and gives each row its
 * own ItemRecyclerViewAdapter over that group's inner services. The generate button posts the
 * order through ApiClient, and on a "true" status the returned order id goes to goToGeneratePO.
 */
package com.app.newbuildmax;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.newbuildmax.Iosprogress.IOSDialog;
import com.app.newbuildmax.Util.ApiClient;
import com.app.newbuildmax.model.ChildServiceItem;
import com.app.newbuildmax.model.InnerServicesItem;
import com.app.newbuildmax.model.PropertiesItem;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class ActivityPreviewPO extends ActivityBase{

    private RecyclerView recycselct;
    NewSectionRecyclerViewAdapter newadapter;
    PropertiesItem propertiesItem;
    InnerServicesItem serviceItem;
    ArrayList<PropertiesItem> proplist;
    ImageView ivBack;
    /**
     * Service groups from the SELECTED_CHILD extra; the empty-cart check and the outer list both
     * read this same list.
     */
    ArrayList<ChildServiceItem> headeritem;
    TextView tvsubtotal ,tvhstvalue,tvlasttotal,tvhsttitle,tvunitno,tvrefno,tvbillto
            ,tvshipadd,tvcomment;
    TextView tvlasttitle;
    EditText tvlname,sqrate;

    RecyclerView recyclerpic;
    LinearLayout linaddpic,linship,linbill;

    ImageView takeimg;

    Button btnaddmor,btndone,btngeneratpo;
    TextView pathh;
    /**
     * Money values as they arrive in the intent, possibly with a leading dollar sign; initUi
     * strips the sign and reformats them to two decimals.
     */
    String lasttotal,hsttitle,hstvalue,subtotal;
    /**
     * Built by prefixing an empty string, so a missing extra becomes the text "null" rather than a
     * Java null, and that same text is shown and sent to the server.
     */
    String reffno,unitno;
    /**
     * Pixel heights of the shipping and billing address views, written by the global layout
     * listeners in initUi; both start at 0.
     */
    int shipHeight=0,billHeight=0;
    private SparseArray<View> mapViewHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_po);
        hideSoftKeyboard();
        initData();
        initUi();
    }

    @Override
    protected void initData() {
        super.initData();
        headeritem = new ArrayList<>();
        // The empty list is replaced at once by the extra, so SELECTED_CHILD and PROPERTY_LIST are
        // both required: the logging below dereferences each of them.
        headeritem= (ArrayList<ChildServiceItem>) getIntent().getSerializableExtra("SELECTED_CHILD");

        propertiesItem= (PropertiesItem) getIntent().getSerializableExtra("PROPERTY_LIST");
        lasttotal=getIntent().getStringExtra("lasttotal");
        hsttitle=getIntent().getStringExtra("hsttitle");
        hstvalue=getIntent().getStringExtra("hstvalue");
        subtotal=getIntent().getStringExtra("subtotal");
        reffno=""+getIntent().getStringExtra("reffno");
        unitno=""+getIntent().getStringExtra("unitno");
        mapViewHolder = new SparseArray<View>();
        proplist =new ArrayList<>();

            Log.e("previewwwcttctivity-->",headeritem.size()+"\n proppert"+propertiesItem.getName());
        // Walks every group and its inner services only to log names, reference and unit numbers;
        // nothing is stored.
        for (int i=0;i<headeritem.size();i++){
            Log.e("looppp-->",headeritem.get(i).getInnerServices().size()+"\n"+headeritem.get(i).getName()+
                    headeritem.get(i).getReff_no()+"\n unitt--"+headeritem.get(i).getUnit_no());

            for (int j=0;j<headeritem.get(i).getInnerServices().size();j++){

                Log.e("innerrlooppp-->",headeritem.get(i).
                        getInnerServices().get(j).getServiceName()+"");
            }
        }
    }




    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition is set after super.onBackPressed so the slide animation applies to this
        // activity's exit.
        overridePendingTransition(R.anim.slide_in_from_left_to_right, R.anim.slide_out_from_left_to_right);
        finish();
    }

    private void initUi(){
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tvsubtotal=findViewById(R.id.tvsubtotal);
        tvhsttitle=findViewById(R.id.tvhsttitle);
        tvhstvalue=findViewById(R.id.tvhstvalue);
        tvlasttotal=findViewById(R.id.tvlasttotal);
        tvlasttitle=findViewById(R.id.tvlasttitle);
        tvunitno=findViewById(R.id.tvunitno);
        tvrefno=findViewById(R.id.tvrefno);
        tvshipadd=findViewById(R.id.tvshipadd);
        tvbillto=findViewById(R.id.tvbillto);
        linship=findViewById(R.id.linship);
        linbill=findViewById(R.id.linbill);
        // Prefixing an empty string turns a null address into the text "null" instead of throwing.
        tvshipadd.setText(""+propertiesItem.getAddress());
        // The view has a measured height only once a layout pass has run, so the height is
        // recorded in shipHeight from a global layout listener, which then removes itself.
        tvshipadd.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onGlobalLayout() {

                        int height = tvshipadd.getHeight();
                        shipHeight=height;
                        Log.e("heigh111",height+"=="+shipHeight);
                        // Ensure you call it only once :
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            // Before Jelly Bean only the deprecated removeGlobalOnLayoutListener
                            // exists; removeOnGlobalLayoutListener was added in API 16.
                            tvshipadd.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            tvshipadd.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });


        tvbillto.setText(""+propertiesItem.getBillingAddress());

        // This does the same for the billing address, storing its height in billHeight.
        tvbillto.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onGlobalLayout() {

                        int height = tvbillto.getHeight();
                        billHeight=height;
                        Log.e("heigh222",height+"=="+billHeight);
                        // Ensure you call it only once :
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            tvbillto.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            tvbillto.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });




        // Both address containers take the taller of the two recorded heights so the two boxes
        // line up. For example, shipHeight 120 and billHeight 80 set both to 120. Equal heights,
        // including both 0, leave the layout params untouched.
        if (billHeight>shipHeight){
            Log.e("2222isheigh",shipHeight+"=="+billHeight);

            linship.getLayoutParams().height=billHeight;
            // requestLayout is needed because changing LayoutParams.height in place does not
            // trigger a new measure.
            linship.requestLayout();

            linbill.getLayoutParams().height=billHeight;
            linbill.requestLayout();
        }else if (shipHeight>billHeight){
            Log.e("11111isheigh",shipHeight+"=="+billHeight);

            linship.getLayoutParams().height=shipHeight;
            linship.requestLayout();

            linbill.getLayoutParams().height=shipHeight;
            linbill.requestLayout();
        }


        // Each money string has any dollar sign stripped, is parsed and is reformatted to two
        // decimals with a new dollar sign. For example, "$12.5" parses to 12.5 and displays as
        // "$12.50". A missing extra becomes "null", and parseDouble then throws
        // NumberFormatException.
        String originalString = ""+subtotal;
        double originalValue = Double.parseDouble(originalString.replace("$", ""));
        String twoDecm=String.format("%.2f", originalValue);
        tvsubtotal.setText("$"+twoDecm);

        String originalString1 = ""+lasttotal;
        double originalValue1 = Double.parseDouble(originalString1.replace("$", ""));
        String twoDecm1=String.format("%.2f", originalValue1);
        tvlasttotal.setText("$"+twoDecm1);
        tvhsttitle.setText(hsttitle);
        String originalString2 = ""+hstvalue;
        double originalValue2 = Double.parseDouble(originalString2.replace("$", ""));
        String twoDecm2=String.format("%.2f", originalValue2);
        tvhstvalue.setText("$"+twoDecm2);

        tvrefno.setText(reffno);
        tvunitno.setText(unitno);

        recycselct=findViewById(R.id.recycselct);
        // A one-column GridLayoutManager gives one service group per row.
        recycselct.setLayoutManager(new GridLayoutManager(getApplicationContext(), 1));
        // The adapter keeps the same headeritem reference, so its row count follows that list.
        newadapter = new NewSectionRecyclerViewAdapter(headeritem);
        recycselct.setAdapter(newadapter);

        btngeneratpo =findViewById(R.id.btngeneratpo);

        btngeneratpo.setOnClickListener(onClickListener);

    }

    View.OnClickListener onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // An empty group list shows a toast instead of calling the server.
            if (headeritem.size() > 0) {

                GeneratePOupload();

            } else {
                Toast.makeText(getApplicationContext(), "No items available in cart",
                        Toast.LENGTH_LONG).show();
            }

        }
    };


    private void GeneratePOupload(){
        // The dialog cannot be cancelled while the request is in flight; the response and failure
        // paths both dismiss it.
        final IOSDialog progressDialog = new IOSDialog.Builder(ActivityPreviewPO.this).build();
        progressDialog.show();
        progressDialog.setCancelable(false);

        // Sends the API key, user token, user id, reference number, property id and unit number.
        // enqueue runs the call in the background, and Retrofit delivers the callbacks on the
        // Android main thread, so they may touch views.
        ApiClient.getApiService().GenerateNewPOrder(ApiClient.API_KEY,libFile.getUserToken(),
                libFile.getUserId(),reffno,propertiesItem.getPropertyId(), unitno+"").enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A null body, which Retrofit gives for non-2xx replies, is sent to onFailure with
                // the HTTP code in the message, so the dialog is still dismissed.
                if (response.body() == null) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }

                progressDialog.dismiss();
                String resp = null;
                JSONObject jsonObject;
                try {
                    // bytes() reads the whole body and closes it, so the body can be consumed only
                    // once.
                    resp = new String(response.body().bytes());
                    Log.e("Generateresppoo----", resp + "\n" + " ress==" + response);

                    // The reply must contain "status" and "message". getString throws
                    // JSONException for a missing key; that, or a body that is not JSON, is
                    // handled as a failure.
                    jsonObject = new JSONObject(resp);

                    String status=""+ jsonObject.getString("status");
                    String message=""+ jsonObject.getString("message");
                    // A failure reply carries no order id, so it is read as optional.
                    String puchaseorderssid=""+jsonObject.optString("purchaseOrderId");
                    // Status is compared case-insensitively with "true". Any other value shows the
                    // message and does not navigate.
                    if(status.equalsIgnoreCase("true")){

                        Toast.makeText(getApplicationContext(),""+message,Toast.LENGTH_LONG).show();

                        // The order id from the reply goes to the next screen together with the
                        // reference, unit and property already held here.
                        goToGeneratePO(puchaseorderssid,reffno,unitno,propertiesItem);
                    } else {
                        Toast.makeText(getApplicationContext(),""+message,Toast.LENGTH_LONG).show();
                    }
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
                // Shared by transport errors, null bodies and parse errors, so each error path
                // ends with the dialog dismissed and the same generic toast.
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(),"Something went wrong"
                        ,Toast.LENGTH_LONG).show();
                t.printStackTrace();
            }
        });
    }


    /**
     * Outer adapter: one row per ChildServiceItem, showing the group name above a nested list of
     * that group's inner services.
     */
    public class NewSectionRecyclerViewAdapter extends RecyclerView.Adapter<NewSectionRecyclerViewAdapter.SectionViewHolder> {
        private Context context;
        ArrayList<ChildServiceItem> itemms;


        public NewSectionRecyclerViewAdapter(ArrayList<ChildServiceItem> itemms) {
            context=context;
            this.itemms = itemms;
        }

        @Override
        public SectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemLayoutView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_header, parent, false);
            return new SectionViewHolder(itemLayoutView);
        }


        @Override
        public void onBindViewHolder(SectionViewHolder holder, int position) {

            holder.sectionLabel.setText(itemms.get(position).getName());
            holder.itemRecyclerView.setHasFixedSize(true);
            holder.itemRecyclerView.setNestedScrollingEnabled(false);

            Log.e("innerviewsize",itemms.get(position).getInnerServices().size()+"");
            LinearLayoutManager listLayoutManager = new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false);
            holder.itemRecyclerView.setLayoutManager(listLayoutManager);
            ItemRecyclerViewAdapter itemRecyclerViewAdapter = new ItemRecyclerViewAdapter(context, itemms.get(position).getInnerServices());
            holder.itemRecyclerView.setAdapter(itemRecyclerViewAdapter);
        }

        @Override
        public int getItemCount() {
            return itemms.size();
        }

        class SectionViewHolder extends RecyclerView.ViewHolder {
            private TextView sectionLabel;
            private RecyclerView itemRecyclerView;
            public SectionViewHolder(View itemView) {
                super(itemView);
                sectionLabel = itemView.findViewById(R.id.tvtitle);
                itemRecyclerView = itemView.findViewById(R.id.item_recycler_view);
            }
        }
    }


    /**
     * Inner adapter: one row per inner service, showing its name, its quantity with unit type and
     * its total price.
     */
    public class ItemRecyclerViewAdapter extends RecyclerView.Adapter<ItemRecyclerViewAdapter.ItemViewHolder> {

        private Context context;
        ArrayList<InnerServicesItem> inneritemlist;



        public ItemRecyclerViewAdapter(Context context,ArrayList<InnerServicesItem> inneritemlist) {
            this.context=context;
            this.inneritemlist = inneritemlist;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemLayoutView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_previewpo, parent, false);
            return new ItemViewHolder(itemLayoutView);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {

            holder.itemLabel.setText(""+inneritemlist.get(position).getServiceName());
            holder.tv_qty.setText(inneritemlist.get(position).getQty()+" "+inneritemlist.get(position).getType());

            // The total is parsed from its text form. A value of 0 or less shows "To be Quoted"
            // instead of a price, while 45.5 shows "$45.50". A null total becomes "null" and fails
            // to parse.
            String priceintvalue= ""+inneritemlist.get(position).getServiceTotalPrice();
            double price = Double.parseDouble(priceintvalue);
            String twoDecm=String.format("%.2f", price);

            if (price > 0){
                holder.tvrate.setText("$"+twoDecm);
            }
            else {
                holder.tvrate.setText("To be Quoted");
            }
            holder.tv_qty.setText(inneritemlist.get(position).getQty()+" "+inneritemlist.get(position).getType());
            Log.e("itemsub",inneritemlist.size()+"=="+inneritemlist.get(position).getServiceName());

        }

        @Override
        public int getItemCount() {
            return inneritemlist.size();
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {
            private TextView itemLabel,tvrate,tv_qty;

            public ItemViewHolder(View itemView) {
                super(itemView);
                itemLabel = itemView.findViewById(R.id.tvsqrt);
                tv_qty = itemView.findViewById(R.id.tv_qty);
                tvrate = itemView.findViewById(R.id.tvrate);

            }
        }
    }


}
