/*
 * Lets a user edit one service entry of a PO (its quantity, comment and photo) and send the change
 * to the AddTOpo endpoint. initData loads the InnerServicesItem and PropertiesItem from the
 * launching intent and must run before initUi and the field setup, which both read that item;
 * onCreate binds the views initUi needs before calling it. Images already on the server are shown
 * through AdapterListImages, and removing one there records its id in removedImageIds. Images
 * picked through ImagePicker arrive in onActivityResult, are shown through ImageAdapter and are
 * mirrored as Uris in imagesUriList. The done button checks the quantity against unitValueType,
 * and addPostupload packs sqratee, the comment, the picked files and the removal list into one
 * multipart request.
 */
package com.app.newbuildmax;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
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
import com.app.newbuildmax.model.ImagesInner;
import com.app.newbuildmax.model.InnerServicesItem;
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
import retrofit2.converter.gson.GsonConverterFactory;

public class ActivityEditPO extends ActivityBase {
    ImageView ivBack, takeimg;
    Button btndone;
    TextView tvcancel, pathh;
    EditText sqrate;
    TextView tvsqrt, tvcomment, tvbackserv, tvremove;
    LinearLayout linsqrt, bottom_sheet, linaddpic;
    RecyclerView recyclerpic;
    ApiInterface service;
    LinearLayoutManager layoutManager;
    AdapterListImages adapterListImages;
    /**
     * Server images of the service being edited, taken from serviceItem in initData;
     * AdapterListImages binds from this list and its removal dialog deletes from it.
     */
    ArrayList<ImagesInner> innersimglist;
    /**
     * Paths of the images picked on this screen, parsed as Uris in the picker's order, so
     * ImageAdapter can remove an entry at the same position as its image; addPostupload uploads
     * each one as a file.
     */
    ArrayList<Uri> imagesUriList;
    InnerServicesItem serviceItem;
    PropertiesItem propertiesItem;
    ArrayList<PropertiesItem> dataitem;

    public static final int PICK_IMAGE = 100;
    public static final int REQUEST_CAMERA = 150;
    /**
     * Last picker result. It is cleared before each picker launch because it is passed as the
     * preselection, and onActivityResult replaces it.
     */
    private ArrayList<Image> images = new ArrayList<>();
    private ImageAdapter adapter;
    /**
     * removedImageIds collects, as strings, the ids of the server images the user removed in
     * AdapterListImages.
     */
    ArrayList<String> removedImageIds, encodedImageList;
    EditText tvlname;
    /**
     * sqratee holds the quantity text read when done is pressed, and addPostupload sends it;
     * unitValueType "2" selects whole-number entry, and any other value selects decimal entry.
     */
    String sqratee, unitValueType, imageNameHolder, imagePathHolder, typeid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_to_po);
        hideSoftKeyboard();

        linaddpic = findViewById(R.id.linaddpic);
        pathh = findViewById(R.id.pathh);
        btndone = findViewById(R.id.btndone);
        sqrate = findViewById(R.id.sqrate);
        tvsqrt = findViewById(R.id.tvsqrt);
        linsqrt = findViewById(R.id.linsqrt);
        recyclerpic = findViewById(R.id.recyclerpic);
        tvcomment = findViewById(R.id.tvcomment);
        // Every line below dereferences serviceItem, so initData must come first; initUi also
        // needs recyclerpic and linaddpic, which are bound above.
        initData();
        initUi();

        Log.e("picrattee==>", serviceItem.getType() + "");
        sqrate.setHint("Enter " + serviceItem.getType());
        // Concatenating with an empty string turns the quantity into text whatever its type; a
        // null quantity would show as "null".
        sqrate.setText("" + serviceItem.getQty());
        tvcomment.setText(serviceItem.getExtraInformation());
        // The price is parsed from its string form so any numeric value works; a price of 12.5
        // gives doubleVale 12.5 and value "12.50" after the two-decimal format.
        double doubleVale = Double.parseDouble("" + serviceItem.getPrice());
        String value = String.format("%.2f", doubleVale);
        typeid = serviceItem.getTypeId();
        unitValueType = serviceItem.getUnitValueType();
        sqrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (unitValueType.equalsIgnoreCase("2")) {
                    sqrate.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            }
        });
        // Unit type "2" means whole units: a number-only keyboard and at most seven characters.
        // Other types keep the layout's input type and pass through DecimalDigitsInputFilter with
        // arguments 7 and 2.
        if (unitValueType.equalsIgnoreCase("2")) {
            sqrate.setInputType(InputType.TYPE_CLASS_NUMBER);
            sqrate.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});
        } else {
            sqrate.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(7, 2)});
        }
        // Re-applies number-only input and a seven-em width on whole-unit types each time the
        // field is tapped.
        sqrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (unitValueType.equalsIgnoreCase("2")) {
                    sqrate.setInputType(InputType.TYPE_CLASS_NUMBER);
                    sqrate.setMaxEms(7);
                }
            }
        });
        // A positive price shows the rate per unit, for example "Tiling($ 12.50/sqft)"; a zero or
        // negative price shows "To be Quoted" instead of the rate.
        if (doubleVale > 0) {
            tvsqrt.setText(serviceItem.getServiceName() + "($ " + value + "/" + serviceItem.getType() + ")");
        } else {
            tvsqrt.setText(serviceItem.getServiceName() + "(To be Quoted/ " + serviceItem.getType() + ")");
        }
        // findViewById returns null when the layout has no add-picture row; when the row exists, a
        // tap hides the keyboard and opens the source chooser.
        if (linaddpic != null) {
            linaddpic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideSoftKeyboard();
                    selectImage();
                }
            });
        }
        btndone.setOnClickListener(onClickListener);
    }


    @Override
    protected void initData() {
        super.initData();
        // The caller must supply SELECTED_CHILD; everything after this line uses serviceItem
        // without a null check.
        serviceItem = (InnerServicesItem) getIntent().getSerializableExtra("SELECTED_CHILD");
        propertiesItem = (PropertiesItem) getIntent().getSerializableExtra("PROPERTY_LIST");
        dataitem = new ArrayList<>();
        images = new ArrayList<>();
        imagesUriList = new ArrayList<>();
        encodedImageList = new ArrayList<>();
        innersimglist = new ArrayList<>();
        removedImageIds = new ArrayList<>();
        Log.e("Edittoponamee--->", serviceItem.getServiceName() + "--"
                + serviceItem.getPropertyId() + "--" + "\n" + serviceItem.getImages());
        // Replaces the empty list created above with the list returned by getImages, which
        // AdapterListImages reads and shrinks.
        innersimglist = serviceItem.getImages();
    }


    @Override
    public void onBackPressed() {
        // The transition is set after super so the screen slides out left to right, and then
        // finish is called explicitly.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_from_left_to_right, R.anim.slide_out_from_left_to_right);
        finish();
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
        // Both adapters get the application context for inflation and Glide loads; the dialogs
        // they open use the activity or a view's context instead.
        adapter = new ImageAdapter(getApplicationContext());
        adapterListImages = new AdapterListImages(getApplicationContext());
        // A single horizontal layout manager is shared, and whichever adapter is showing (server
        // images or picked images) is attached to recyclerpic with it.
        layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // While server images are shown, the add-picture row stays hidden, so a new picture can be
        // added only after the shown image is removed.
        if(serviceItem.getImages().size() > 0){
            recyclerpic.setLayoutManager(layoutManager);
            recyclerpic.setAdapter(adapterListImages);
            linaddpic.setVisibility(View.GONE);
        }else{
            linaddpic.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Validates the quantity and chooses the removal list to send. For unit type "2", "0" shows
     * "Enter Valid Value" and "3" is sent. Other types reject "0" with "Enter Some Units" and
     * accept "0.5".
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.e("last rattee==>", sqratee + "" + removedImageIds.size());
            for (int i = 0; i < removedImageIds.size(); i++) {
                Log.e("arrayimageremove", removedImageIds.size() + "==" + removedImageIds.get(i));
            }
            // sqratee is set here, before addPostupload runs, because the request sends this field
            // rather than reading the view again.
            sqratee = sqrate.getText().toString();
            if (sqratee.length() == 0) {
                Toast.makeText(getApplicationContext(), "Enter Some Units", Toast.LENGTH_LONG).show();
            } else {
                // The text is parsed as a double before the unit-type check, so whole-unit input
                // "3" becomes 3.0 and passes the rate >= 1 test.
                Double rate = Double.parseDouble(sqratee);
                if (unitValueType.equalsIgnoreCase("2")) {
                    if (rate >= 1) {
                        // removedImageIds holds the ids of server images removed on this screen. They
                        // are sent as the removal list only when removedImageIds is non-empty and the
                        // service has no images left. Every other path sends null.
                        if (removedImageIds.size() > 0) {
                            if (serviceItem.getImages().size() > 0) {
                                Log.e("service available+++++", removedImageIds.size() + "==" + serviceItem.getImages().size());
                                addPostupload(null, null);
                            } else {
                                Log.e("service notvalila+++++", removedImageIds.size() + "==" + serviceItem.getImages().size());
                                addPostupload(removedImageIds, null);
                            }
                        } else {
                            Log.e("photodirect+++++", removedImageIds.size() + "--" + serviceItem.getImages().size());
                            addPostupload(null, null);
                        }

                    } else {
                        Toast.makeText(getApplicationContext(), "Enter Valid Value", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Decimal unit types accept any positive value; the image routing inside
                    // repeats the whole-unit branch.
                    if (rate > 0) {
                        if (removedImageIds.size() > 0) {
                            if (serviceItem.getImages().size() > 0) {
                                Log.e("service zeroavailable+++++", removedImageIds.size() + "==" + serviceItem.getImages().size());
                                addPostupload(null, null);
                            } else {
                                Log.e("service zeronotvalila+++++", removedImageIds.size() + "==" + serviceItem.getImages().size());
                                addPostupload(removedImageIds, null);
                            }
                        } else {
                            Log.e("zerophotodirect+++++", removedImageIds.size() + "--" + serviceItem.getImages().size());
                            addPostupload(null, null);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Enter Some Units", Toast.LENGTH_LONG).show();
                    }
                }

            }
        }
    };


    private void selectImage() {


        // The handler below matches on these labels, so a changed label needs the same change in
        // its comparison.
        final CharSequence[] options = {"Take Photo", "Choose From Gallery", "Cancel"};

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);

        builder.setTitle("Attach File!");

        builder.setItems(options, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {

                // The camera path opens the picker in camera-only, single mode with at most one
                // image.
                if (options[item].equals("Take Photo")) {
                    images.clear();
                    ImagePicker.with(ActivityEditPO.this)
                            .setFolderMode(false)
                            .setCameraOnly(true)
                            .setFolderTitle("Camera")
                            .setMultipleMode(false)
                            .setSelectedImages(images)
                            .setMaxSize(1)
                            .setKeepScreenOn(true)
                            .start();

                } else if (options[item].equals("Choose From Gallery")) {
                    images.clear();
                    // The gallery path goes through start, also after clearing the preselection.
                    start();

                } else if (options[item].equals("Cancel")) {

                    dialog.dismiss();

                }

            }

        });

        builder.show();

    }


    /**
     * Opens the gallery picker in folder mode; multiple mode is on, but setMaxSize(1) still limits
     * the pick to one image. The result comes back through onActivityResult.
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


    /**
     * Shows images picked on this screen. Removing one here also drops it from imagesUriList, so
     * it is not uploaded.
     */
    public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {

        private Context context;
        private LayoutInflater inflater;
        /**
         * The adapter's own list, refilled by setData, so later changes to the activity's images
         * field do not reach it.
         */
        private List<Image> images;
        /**
         * Glide shows the placeholder while loading and also on a load error.
         */
        private RequestOptions options;
        private List<Image> selectedImages = new ArrayList<>();


        public ImageAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            images = new ArrayList<>();
            options = new RequestOptions()
                    .placeholder(R.drawable.image_placeholder)
                    .error(R.drawable.image_placeholder);
            if (selectedImages != null && !selectedImages.isEmpty()) {
                selectedImages.addAll(selectedImages);
            }
        }

        @Override
        public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ImageViewHolder(inflater.inflate(R.layout.item_image, parent, false));
        }

        @Override
        public void onBindViewHolder(ImageViewHolder holder, final int position) {
            // position is captured for the removal dialog; notifyDataSetChanged after a removal
            // rebinds every row, so the rows that remain get their current positions.
            final Image image = images.get(position);
            boolean isSelected = isSelected(image);

            Glide.with(context)
                    .load(image.getPath())
                    .apply(options)
                    .into(holder.imageView);

            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is built on the clicked view's root context rather than the
                    // adapter's application context.
                    SweetAlertDialog pDialog = new SweetAlertDialog(v.getRootView().getContext(), SweetAlertDialog.WARNING_TYPE);
                    pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                    pDialog.setTitleText(context.getString(R.string.txt_removeimage));
                    // The confirm handler only closes the dialog; the removal is in the cancel
                    // handler, whose button carries the txt_remove text.
                    pDialog.setConfirmText(context.getString(R.string.txt_no));
                    pDialog.setCancelable(false);
                    pDialog.setCancelText(context.getString(R.string.txt_remove));

                    pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(final SweetAlertDialog pDialog) {

                            pDialog.cancel();
                        }
                    });
                    pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(final SweetAlertDialog pDialog) {
                            pDialog.cancel();
                            // Both lists are trimmed at the same position, which matches only
                            // while imagesUriList keeps the picker's order. For example, removing
                            // position 1 of three picks leaves two images and two Uris.
                            ImageAdapter.this.images.remove(position);
                            imagesUriList.remove(position);
                            notifyDataSetChanged();
                            // Reattaching keeps the picked-image adapter showing; when none are
                            // left, the add-picture row comes back so another image can be chosen.
                            if (ImageAdapter.this.images.size() > 0) {
                                recyclerpic.setLayoutManager(layoutManager);
                                recyclerpic.setAdapter(adapter);
                                linaddpic.setVisibility(View.GONE);

                            } else {
                                linaddpic.setVisibility(View.VISIBLE);
                            }

                        }
                    });
                    pDialog.show();

                }
            });
        }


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
         * A null argument leaves the list empty; otherwise the given images are copied in, and
         * then every row is redrawn.
         */
        public void setData(List<Image> images) {
            this.images.clear();

            if (images != null) {
                this.images.addAll(images);
            }
            notifyDataSetChanged();
        }

        class ImageViewHolder extends RecyclerView.ViewHolder {

            ImageView imageView;

            public ImageViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.image_thumbnail);
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any successful result that carries data is handled as a picker result, whatever the
        // request code.
        if (resultCode == Activity.RESULT_OK && data != null) {
            // The result replaces the images field, and imagesUriList mirrors it, as in
            // ActivityAddToPO.
            images = data.getParcelableArrayListExtra("ImagePickerImages");
            imagesUriList.clear();
            Log.e("Image Listt==>", images + "");
            // printImages writes the picked paths into the pathh text view.
            printImages(images);


            for (int i = 0; i < images.size(); i++) {
                imageNameHolder = images.get(i).getName();
                imagePathHolder = images.get(i).getPath();
                // Uri.parse on a plain file path keeps it as the Uri's path, which addPostupload
                // reads back with getPath to open the File.
                Uri uri = Uri.parse(images.get(i).getPath());
                Log.e("lastturiii--->", uri + "" + "\n holder-- " + imagePathHolder);
                imagesUriList.add(uri);
                recyclerpic.setLayoutManager(layoutManager);
                recyclerpic.setAdapter(adapter);
            }
            // The adapter copies the list and redraws; imagesUriList was filled in the same order,
            // and the adapter's removal by position depends on that.
            adapter.setData(images);
            // With picks present, the add row is hidden and the recycler is made visible again,
            // because removing a server image had set it to GONE.
            if (images.size() > 0) {
                linaddpic.setVisibility(View.GONE);
                recyclerpic.setVisibility(View.VISIBLE);
            } else {
                linaddpic.setVisibility(View.VISIBLE);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Shows the service's existing server images from innersimglist and lets the user mark one for
     * removal on the server.
     */
    public class AdapterListImages extends RecyclerView.Adapter<AdapterListImages.MyViewHolder> {
        MultipartBody.Part body = null;
        Context ctx;
        private RequestOptions options;

        public AdapterListImages(Context ctx) {
            this.ctx = ctx;
            // icon_no_image shows while loading and image_placeholder shows if the URL fails to
            // load.
            options = new RequestOptions()
                    .placeholder(R.drawable.icon_no_image)
                    .error(R.drawable.image_placeholder);
        }

        @Override
        public AdapterListImages.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false);
            return new AdapterListImages.MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {

            // The image is loaded from its server URL.
            Glide.with(ctx)
                    .load(innersimglist.get(position).getUrl())
                    .apply(options)
                    .into(holder.image_thumbnail);

            body = MultipartBody.Part.createFormData("removedImageId", "",
                    RequestBody.create(MediaType.parse("text/plain"), innersimglist.get(position).getId()));
            Log.e("arraybody", removedImageIds + "==" + innersimglist.get(position).getId());
            holder.image_thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The buttons work as in ImageAdapter: confirm only closes the dialog, and
                    // cancel removes the image.
                    SweetAlertDialog pDialog = new SweetAlertDialog(ActivityEditPO.this, SweetAlertDialog.WARNING_TYPE);
                    pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                    pDialog.setTitleText(getString(R.string.txt_removeimage));
                    pDialog.setConfirmText(getString(R.string.txt_no));
                    pDialog.setCancelable(false);
                    pDialog.setCancelText(getString(R.string.txt_remove));

                    pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(final SweetAlertDialog pDialog) {

                            pDialog.cancel();
                        }
                    });
                    pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(final SweetAlertDialog pDialog) {

                            // remember the removed image id so the server can drop it
                            removedImageIds.add(innersimglist.get(position).getId() + "");
                            // The entry is dropped only after its id has been saved, because the
                            // id is read from this same entry.
                            innersimglist.remove(position);

                            adapterListImages.notifyDataSetChanged();

                            pDialog.cancel();
                            // Hiding the strip and showing the add row lets the user pick a
                            // replacement; onActivityResult makes the strip visible again.
                            recyclerpic.setVisibility(View.GONE);
                            linaddpic.setVisibility(View.VISIBLE);
                        }
                    });
                    pDialog.show();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reports one row whatever the list size, so only the first server image shows; initUi
            // attaches this adapter only when getImages is non-empty.
            return  1 ;
        }


        public class MyViewHolder extends RecyclerView.ViewHolder {
            private ImageView image_thumbnail, imgright;

            public MyViewHolder(View v) {
                super(v);
                image_thumbnail = v.findViewById(R.id.image_thumbnail);
            }
        }
    }

    /**
     * Sends the edited entry as one multipart request; arrayList is the removal list chosen by the
     * done listener, or null.
     */
    private void addPostupload(ArrayList<String> arrayList, ArrayList<MultipartBody.Part> fileEditRemove) {

        final IOSDialog progressDialog = new IOSDialog.Builder(this)
                .build();
        // The dialog cannot be cancelled and is closed only in the callbacks, so the user waits
        // for the server's answer.
        progressDialog.show();
        progressDialog.setCancelable(false);
        Log.e("fileEditRemove ", arrayList + "\n" + imagesUriList.size() + "\n" + imagesUriList);
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // request bodies carry the API key and user token, so only basic info is logged
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(interceptor).build();
        ArrayList<MultipartBody.Part> fileToUpload = new ArrayList<>();

        // Each picked Uri becomes a file part named image[] carrying its own file name; with no
        // picks, fileToUpload is null and no file part is built.
        if (imagesUriList.size() > 0) {
            for (int i = 0; i < imagesUriList.size(); i++) {
                File f = new File(imagesUriList.get(i).getPath());
                RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), f);
                MultipartBody.Part file = MultipartBody.Part.createFormData("image[]", f.getName(), requestFile);
                Log.e("fileeeeuriiiiiii", imagesUriList.get(i).getPath() + "\n");
                fileToUpload.add(file);
            }
        } else {
            fileToUpload = null;
        }

        RequestBody apikey = RequestBody.create(MediaType.parse("text/plain"), ApiClient.API_KEY);
        RequestBody userToken = RequestBody.create(MediaType.parse("text/plain"), libFile.getUserToken());
        RequestBody userid = RequestBody.create(MediaType.parse("text/plain"), libFile.getUserId());
        RequestBody serviceid = RequestBody.create(MediaType.parse("text/plain"), "" + serviceItem.getServiceId());
        RequestBody propertyid = RequestBody.create(MediaType.parse("text/plain"), "" + serviceItem.getPropertyId());
        // Sends sqratee, which the done listener set just before calling this method.
        RequestBody qty = RequestBody.create(MediaType.parse("text/plain"), "" + sqratee);
        RequestBody comment = RequestBody.create(MediaType.parse("text/plain"), "" + tvcomment.getText().toString());
        // Concatenation gives the list's toString form: ids 12 and 15 become "[12, 15]", and a
        // null list becomes "null".
        RequestBody removeimagearray = RequestBody.create(MediaType.parse("text/plain"), "" + arrayList);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiClient.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
        final ApiInterface service = retrofit.create(ApiInterface.class);
        final Call<ResponseBody> call2 = service.AddTOpo(apikey,userToken, userid, serviceid, propertyid,
                qty, comment, fileToUpload,removeimagearray);
        // enqueue runs the call asynchronously, and Retrofit on Android delivers both callbacks on
        // the main thread, so they can show toasts and dismiss the dialog.
        call2.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Retrofit leaves body null for an unsuccessful HTTP status, so such a response is
                // treated as a failure that carries the code, for example "HTTP 500".
                if (response.body() == null) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }

                progressDialog.dismiss();

                try {
                    // The whole body is read once here; an IOException from the read goes to
                    // onFailure.
                    String jsonResponse = new String(response.body().bytes());
                    JSONObject jsonObject = new JSONObject(jsonResponse);

                    // The save counts as successful only when "status" equals "true", ignoring
                    // case. Any other value shows the server's message. A missing key throws
                    // JSONException, which is handled below as a failure.
                    String code = jsonObject.getString("status");
                    if (code.equalsIgnoreCase("true")) {
                        Toast.makeText(getApplicationContext(), "PO Added Successfully", Toast.LENGTH_LONG).show();
                        // On success the user moves on with the entry's property id and the
                        // property item taken from the intent.
                        goToSelectedServiceScreen(serviceItem.getPropertyId(), propertiesItem);

                    } else {
                        // optString returns an empty string when "message" is missing, so the
                        // toast can be blank.
                        Toast.makeText(getApplicationContext(), "" + jsonObject.optString("message"), Toast.LENGTH_LONG).show();
                    }
                    Log.e("resppoo----", jsonResponse + "\n" + " ress==" + response);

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
                // Every failure path closes the progress dialog, including the ones forwarded from
                // onResponse.
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG).show();
                t.printStackTrace();
            }
        });
    }

    /**
     * Lists each picked path followed by a blank line in pathh; a null list leaves the view
     * unchanged.
     */
    private void printImages(List<Image> images) {
        if (images == null) return;

        StringBuilder stringBuffer = new StringBuilder();
        for (int i = 0, l = images.size(); i < l; i++) {
            stringBuffer.append(images.get(i).getPath()).append("\n \n");
        }
        pathh.setText(stringBuffer.toString());
    }
}
