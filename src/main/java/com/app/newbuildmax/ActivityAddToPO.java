/*
 * Lets the user enter a quantity and optionally attach a photo for one selected child service,
 * then posts them with a comment as a multipart request that adds the item to a PO. onCreate reads
 * the service and property from the launching intent through initData and sets up the quantity
 * field according to the service's unit value type. It also wires the photo tile and the Done
 * button. The picker result arrives in onActivityResult, which rebuilds imagesUriList; the inner
 * ImageAdapter shows those images as thumbnails and removes entries at the same index when the
 * user deletes one. addPostupload reads imagesUriList, the comment text and sqratee, so the Done
 * handler must store sqratee before calling it.
 */
package com.app.newbuildmax;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.InputType;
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
import com.app.newbuildmax.model.ChildServiceItem;
import com.app.newbuildmax.model.PropertiesItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.nguyenhoanglam.imagepicker.model.Image;
import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePicker;
import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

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

public class ActivityAddToPO extends ActivityBase {
    ImageView ivBack, takeimg;
    TextView tvbackserv, tvcomment;
    public static final int PICK_IMAGE = 100, REQUEST_CAMERA = 150;
    /**
     * Latest picker selection; it is passed back to the picker as the preselection and replaced by
     * each picker result.
     */
    private ArrayList<Image> images = new ArrayList<>();
    ImagePicker imagePicker;
    ArrayList<PropertiesItem> dataitem;
    TextView pathh;
    LinearLayout linaddpic,linsqrt;
    RecyclerView recyclerpic;
    private ImageAdapter adapter;
    LinearLayoutManager layoutManager;
    /**
     * sqratee is the quantity text captured when Done is pressed; imagePathHolder and
     * imageNameHolder end up holding the last image from the most recent result loop.
     */
    String imagePathHolder,sqratee;
    String imageNameHolder;
    EditText tvlname,sqrate;
    Button btndone;
    TextView tvsqrt;
    ArrayList<String> encodedImageList;
    /**
     * One Uri per picked image, in the same order as the adapter's list; this is the list that
     * addPostupload uploads.
     */
    ArrayList<Uri> imagesUriList;
    ChildServiceItem serviceItem;
    PropertiesItem propertiesItem;
    ApiInterface service;
    /**
     * unitValueType and typeid come from the selected service; a unitValueType of "2" (compared
     * ignoring case) switches the quantity field to whole numbers.
     */
    String piecerate,unitValueType,lastrat,typeid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_to_po);
        hideSoftKeyboard();
        linaddpic=findViewById(R.id.linaddpic);
        pathh=findViewById(R.id.pathh);
        btndone=findViewById(R.id.btndone);
        sqrate=findViewById(R.id.sqrate);
        tvsqrt=findViewById(R.id.tvsqrt);
        linsqrt=findViewById(R.id.linsqrt);
        recyclerpic=findViewById(R.id.recyclerpic);
        tvcomment=findViewById(R.id.tvcomment);
        initData();
        initUi();
        // The hint uses the service's unit type, so a type of "Sq Ft" gives "Enter Sq Ft".
        sqrate.setHint("Enter "+serviceItem.getType());
        // The price is turned into text and parsed back; valu is that value rounded to two
        // decimals, so 12.5 becomes "12.50" for the label below.
        double value = Double.parseDouble(""+serviceItem.getPrice());
        String valu=String.format("%.2f", value);
        typeid=serviceItem.getTypeId();
        unitValueType=serviceItem.getUnitValueType();
        // Each tap on the field reapplies the digits-only input type when the unit type is "2".
        sqrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(unitValueType.equalsIgnoreCase("2")){
                    sqrate.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            }
        });
        // Unit type "2" allows digits only, up to 7 characters; any other type gets a
        // DecimalDigitsInputFilter built with 7 and 2 instead.
        if(unitValueType.equalsIgnoreCase("2")){
            sqrate.setInputType(InputType.TYPE_CLASS_NUMBER);
            sqrate.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});
        }else{
            sqrate.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(7,2)});
        }
        // Whole-number units start at 1, the smallest value the Done check accepts for that type.
        if(unitValueType.equalsIgnoreCase("2")){
            sqrate.setText("1");
        }

        // A positive price shows the rate per unit, for example "Paint($ 12.50/Sq Ft)"; a zero or
        // negative price shows "To be Quoted" in its place.
        if(value>0)
            tvsqrt.setText(serviceItem.getName()+"($ "+valu+"/"+serviceItem.getType()+")");
        else
            tvsqrt.setText(serviceItem.getName()+"(To be Quoted/ "+serviceItem.getType()+")");
        if(linaddpic != null) {
            linaddpic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideSoftKeyboard();
                    selectImage();
                }
            });
        }
        // Done checks the quantity before uploading: empty text shows a toast; otherwise unit type
        // "2" needs at least 1 and other types need more than 0, so "0.5" passes for a decimal
        // type but "0" fails for both.
        btndone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("lastrattee==>",""+lastrat);
                // Kept in a field because addPostupload reads it when building the quantity part.
                sqratee=sqrate.getText().toString();
                if(sqratee.length()==0) {
                    Toast.makeText(getApplicationContext(),
                            "Enter Some Units", Toast.LENGTH_LONG).show();
                }
                else{
                    Double last=Double.parseDouble(sqratee);
                    if(unitValueType.equalsIgnoreCase("2")){
                        if(last>=1.0){
                            addPostupload();
                        }else{
                            Toast.makeText(getApplicationContext(),
                                    "Enter Valid Value", Toast.LENGTH_LONG).show();
                        }
                    }else{
                        if(last > 0.0){
                            addPostupload();
                        }else{
                            Toast.makeText(getApplicationContext(),
                                    "Enter Some Units", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });
    }

    /**
     * Reads the "SELECTED_CHILD" and "PROPERTY_LIST" extras and creates fresh lists; onCreate
     * calls this before it dereferences serviceItem, so the launching intent must carry that
     * extra.
     */
    @Override
    protected void initData() {
        super.initData();
        serviceItem = (ChildServiceItem) getIntent().getSerializableExtra("SELECTED_CHILD");
        propertiesItem = (PropertiesItem) getIntent().getSerializableExtra("PROPERTY_LIST");
        dataitem=new ArrayList<>();
        images = new ArrayList<>();
        imagesUriList = new ArrayList<>();
        encodedImageList = new ArrayList<>();
        Log.e("addtoponamee--->",serviceItem.getName()+"--"+serviceItem.getPropertyid());
    }

    /**
     * Plays the slide-out animation when leaving; the toolbar back icon also routes through here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_from_left_to_right, R.anim.slide_out_from_left_to_right);
        finish();
    }
    /**
     * Sets up the back icon and a horizontal thumbnail list; the same adapter and layout manager
     * are reused by the picker result and by image removal.
     */
    private void initUi() {
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tvbackserv=findViewById(R.id.tvtitle);
        ivBack = findViewById(R.id.ivBack);
        adapter=new ImageAdapter(getApplicationContext());
        layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerpic.setLayoutManager(layoutManager);
        recyclerpic.setAdapter(adapter);
    }

    /**
     * Offers camera, gallery or cancel; the camera choice clears the old selection and opens a
     * camera-only picker limited to one image.
     */
    private void selectImage() {
        final CharSequence[] options = {"Take Photo", "Choose From Gallery", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAddToPO.this);
        builder.setTitle("Attach File!");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals("Take Photo")) {
                    images.clear();
                    ImagePicker.with(ActivityAddToPO.this)
                            .setFolderMode(false)
                            .setCameraOnly(true)
                            .setFolderTitle("Camera")
                            .setMultipleMode(false)
                            .setSelectedImages(images)
                            .setMaxSize(1)
                            .setKeepScreenOn(true)
                            .start();
                } else if (options[item].equals("Choose From Gallery")) {
                    // Clearing first means the gallery opens with nothing preselected.
                    images.clear();
                    start();
                }
                else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Opens the gallery picker in folder mode with the current selection preselected; multiple
     * mode is on, but the maximum size of 1 caps the pick at one image.
     */
    private void start() {
        ImagePicker.with(this)
                .setFolderMode(true)
                .setCameraOnly(false)
                .setFolderTitle("Album")
                .setMultipleMode(true)
                .setSelectedImages(images)
                .setMaxSize(1)
                .setKeepScreenOn(true)
                .start();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result or one without data leaves the current images and upload list
        // untouched; the request code is not checked, so any OK result with data is read as a
        // picker result.
        if (resultCode == RESULT_OK && data != null) {
            // The picker returns its images under the "ImagePickerImages" key.
            images = data.getParcelableArrayListExtra("ImagePickerImages");
            Log.e("Image Listt==>",""+images);
            printImages(images);
            // The picker returns the full selection, so the upload list mirrors it
            imagesUriList.clear();
            for(int i=0;i<images.size();i++) {
                imageNameHolder = images.get(i).getName();
                imagePathHolder = images.get(i).getPath();
                // The file path is wrapped in a Uri; addPostupload calls getPath on it to get back
                // the file path for the upload.
                Uri imagepath=Uri.parse(images.get(i).getPath());
                Log.e("lastturiii--->",imagepath+"\n holder-- "+imagePathHolder);
                imagesUriList.add(imagepath);
            }
            // The add-photo tile is hidden once an image exists and shown again when the list is
            // empty.
            if(images.size()>0){
                recyclerpic.setLayoutManager(layoutManager);
                recyclerpic.setAdapter(adapter);
                linaddpic.setVisibility(View.GONE);
            }
            else
                linaddpic.setVisibility(View.VISIBLE);
            if(images.size()>0)
                linaddpic.setVisibility(View.GONE);
            else
                linaddpic.setVisibility(View.VISIBLE);
            // The adapter copies this list into its own, so later changes on either side do not
            // affect the other.
            adapter.setData(images);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows a non-cancelable progress dialog, then builds a new OkHttp client with BASIC logging
     * and a new Retrofit instance on each call. With no converter factory added, the call yields
     * the raw ResponseBody, which is parsed as JSON in onResponse.
     */
    private void addPostupload() {
        IOSDialog progressDialog = new IOSDialog.Builder(this).build();
        progressDialog.show();
        progressDialog.setCancelable(false);
        Log.e("fileeeee newewewew", imagesUriList.size() + "\n" + imagesUriList);
        File file;
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .build();
        List<MultipartBody.Part> ImgData = new ArrayList<>();
        for (int i = 0; i < imagesUriList.size(); i++) {
            file = new File(imagesUriList.get(i).getPath());
            RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
            MultipartBody.Part bodyfile = MultipartBody.Part.createFormData("image[]", file.getName(), requestFile);
            Log.e("fileeeeuriiiiiii", imagesUriList.get(i).getPath() + "\n");
            ImgData.add(bodyfile);
        }
        // The remaining fields go as text/plain parts: API key, user token, user id, service id,
        // property id, quantity and comment.
        RequestBody apiKey = RequestBody.create(MediaType.parse("text/plain"), ApiClient.API_KEY);
            RequestBody userToken = RequestBody.create(MediaType.parse("text/plain"), libFile.getUserToken());
            RequestBody userId = RequestBody.create(MediaType.parse("text/plain"), libFile.getUserId());
            RequestBody servcid = RequestBody.create(MediaType.parse("text/plain"), ""+serviceItem.getServiceId());
            RequestBody PropID = RequestBody.create(MediaType.parse("text/plain"), ""+serviceItem.getPropertyid());
            RequestBody sqrates = RequestBody.create(MediaType.parse("text/plain"), ""+sqratee);
            RequestBody comment = RequestBody.create(MediaType.parse("text/plain"), ""+tvcomment.getText().toString());
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(ApiClient.BASE_URL)
                    .client(client)
                    .build();

            ApiInterface service = retrofit.create(ApiInterface.class);
        Call<ResponseBody> call = service.AddTOpo(apiKey,userToken,userId,servcid,PropID, sqrates,comment,ImgData,null);
            // The request runs in the background, and Retrofit on Android delivers these callbacks
            // on the main thread, so they can update the UI.
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Retrofit sets a null body for non-2xx responses, so a 500, for example, is
                    // sent to onFailure as "HTTP 500" and the user sees the generic error toast.
                    if (response.body() == null) {
                        onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }
                    progressDialog.dismiss();
                    try {
                        // The body can be read only once, so its text is kept in responseValue for
                        // both parsing and logging.
                        String responseValue = new String(response.body().bytes());
                        JSONObject object = new JSONObject(responseValue);
                        String status = object.getString("status");
                        // Only a status of "true" (any case) shows the success toast and
                        // navigates; any other status shows the server's message and leaves the
                        // user here. A body that fails to parse is handled as a failure.
                        if (status.equalsIgnoreCase("true")) {
                            Toast.makeText(getApplicationContext(), "PO Added Successfully",
                                    Toast.LENGTH_LONG).show();
                            // On success the user goes to the selected-service screen for this
                            // property, with the property passed along.
                            goToSelectedServiceScreen(serviceItem.getPropertyid(),propertiesItem);
                        } else {
                            Toast.makeText(getApplicationContext(), "" + object.optString("message"),
                                    Toast.LENGTH_LONG).show();
                        }
                        Log.e("resppoo----", responseValue + "\n ress==" + response);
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
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Something went wrong",
                            Toast.LENGTH_LONG).show();
                    t.printStackTrace();
                }
            });
        }
    /**
     * Writes each image path followed by a blank line into pathh; a null list leaves the text as
     * it was.
     */
    private void printImages(List<Image> images) {
        if (images == null) return;
        StringBuilder stringBuffer = new StringBuilder();
        for (int i = 0, l = images.size(); i < l; i++) {
            stringBuffer.append(images.get(i).getPath()).append("\n \n");
        }
        pathh.setText(stringBuffer.toString());
    }

    /**
     * Keeps its own copy of the images and loads each thumbnail with Glide, using the placeholder
     * drawable both while loading and on error.
     */
    public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {
        private Context context;
        private LayoutInflater inflater;
        private List<Image> images;
        /**
         * Starts empty; isSelected and removeSelected work against this list, matching entries by
         * path or by object.
         */
        private List<Image> selectedImages = new ArrayList<>();
        private RequestOptions options;
        public ImageAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            images = new ArrayList<>();
            options = new RequestOptions()
                    .placeholder(R.drawable.image_placeholder)
                    .error(R.drawable.image_placeholder);
            if (selectedImages != null && !selectedImages.isEmpty()) {
                this.selectedImages.addAll(selectedImages);
            }
        }
        @Override
        public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ImageViewHolder(inflater.inflate(R.layout.item_image, parent, false));
        }

        class ImageViewHolder extends RecyclerView.ViewHolder {

            ImageView imageView;
            public ImageViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.image_thumbnail);
            }
        }
        /**
         * Tapping a thumbnail opens a warning dialog: its confirm button, labelled with txt_no,
         * only closes the dialog, and its cancel button, labelled with txt_remove, deletes the
         * image.
         */
        @Override
        public void onBindViewHolder(final ImageViewHolder holder, final int position) {
            final Image image = images.get(position);
            isSelected(image);
            Glide.with(context)
                    .load(image.getPath())
                    .apply(options)
                    .into(holder.imageView);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    SweetAlertDialog alertDialog = new SweetAlertDialog(view.getRootView().getContext(), SweetAlertDialog.WARNING_TYPE);
                    alertDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                    alertDialog.setTitleText(context.getString(R.string.txt_removeimage));
                    alertDialog.setConfirmText(context.getString(R.string.txt_no));
                    alertDialog.setCancelable(false);
                    alertDialog.setCancelText(context.getString(R.string.txt_remove));
                    alertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.cancel();
                        }
                    });
                    alertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            // Removes the entry at the bound position from the adapter's list and
                            // the same index from imagesUriList, so the upload list stays aligned
                            // with the thumbnails; the bounds check guards the Uri list.
                            sweetAlertDialog.cancel();
                            images.remove(position);
                            if (position < imagesUriList.size()) {
                                imagesUriList.remove(position);
                            }
                            notifyDataSetChanged();
                            // When the last image is gone, the add-photo tile is shown again so
                            // the user can pick another one.
                            if (images.size() > 0) {
                                recyclerpic.setLayoutManager(layoutManager);
                                recyclerpic.setAdapter(adapter);
                                linaddpic.setVisibility(View.GONE);
                            } else
                                linaddpic.setVisibility(View.VISIBLE);
                        }
                    });
                    alertDialog.show();
                }
            });
        }

        /**
         * Linear search that returns true on the first selected image with an equal path, and
         * false for an empty list.
         */
        private boolean isSelected(Image image) {
            for (Image selectedImage : selectedImages) {
                if (selectedImage.getPath().equals(image.getPath())) {
                    return true;
                }
            }
            return false;
        }

        public void removeSelected(Image image, int position) {
            selectedImages.remove(image);
            notifyItemChanged(position);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return images.size();
        }

        /**
         * Replaces the contents instead of the list reference; a null argument simply empties the
         * adapter.
         */
        public void setData(List<Image> images) {
            this.images.clear();
            if (images != null) {
                this.images.addAll(images);
            }
            notifyDataSetChanged();
        }
    }

}
