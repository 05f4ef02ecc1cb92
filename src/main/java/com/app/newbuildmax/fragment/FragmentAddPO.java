/*
 * Shows a form for attaching photos to the child service passed in through newInstance, and can
 * send those photos with the service and property ids as a multipart request to the add-to-PO
 * endpoint. initData restores the ChildServiceItem from the arguments. onCreateView then decides
 * which rate panel to show from that item's square-foot and piece rates. Tapping the add-picture
 * row opens a chooser that launches ImagePicker. onActivityResult replaces the selection, mirrors
 * it into imagesUriList and refreshes the thumbnail strip. addPostupload turns imagesUriList into
 * file parts, and on a "true" status asks ActivityMain to load the generate-PO screen.
 */
package com.app.newbuildmax.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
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

import com.app.newbuildmax.ActivityMain;
import com.app.newbuildmax.FragmentBase;
import com.app.newbuildmax.Iosprogress.IOSDialog;
import com.app.newbuildmax.R;
import com.app.newbuildmax.Util.ApiClient;
import com.app.newbuildmax.Util.ApiInterface;
import com.app.newbuildmax.adapter.ImageAdapter;
import com.app.newbuildmax.model.ChildServiceItem;
import com.app.newbuildmax.model.PropertiesItem;
import com.nguyenhoanglam.imagepicker.model.Image;
import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePicker;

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

public class FragmentAddPO extends FragmentBase {

    LinearLayout linaddpic;
    TextView tvpice, tvsqrt, pathh, tvcomment;
    Button btndone;
    EditText sqrate, piecrate, tvlname;
    RecyclerView recyclerpic;
    LinearLayout linsqrt, linpiec;
    /**
     * Current picker selection; it is handed back to the picker as preselected images and replaced
     * wholesale by each picker result.
     */
    private ArrayList<Image> images = new ArrayList<>();
    private ImageAdapter adapter;
    ImageView takeimg;
    ArrayList<String> encodedImageList;

    ApiInterface service;
    ArrayList<PropertiesItem> dataitem;
    public static final int PICK_IMAGE = 100;
    public static final int REQUEST_CAMERA = 150;
    /**
     * File URIs built from the picked image paths; addPostupload reads this list to build one file
     * part per entry.
     */
    ArrayList<Uri> imagesUriList;
    /**
     * lastrat holds the rate text chosen in onCreateView: the piece rate, the square-foot rate or
     * an empty string.
     */
    String sqratee, piecerate, lastrat;
    String imageNameHolder, imagePathHolder;
    ChildServiceItem serviceItem;

    /**
     * Stores the child service under SELECTED_CHILD; initData reads it back from the arguments, so
     * the fragment needs to be created here for getArguments() to be non-null.
     */
    public static FragmentAddPO newInstance(ChildServiceItem childServiceItem) {
        FragmentAddPO fragment = new FragmentAddPO();
        Bundle args = new Bundle();
        args.putSerializable("SELECTED_CHILD", childServiceItem);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.add_to_po, null);
        hideSoftKeyboard();
        // initData has to run before the rate checks below because it is what sets serviceItem.
        initData();
        initUi();

        linaddpic = view.findViewById(R.id.linaddpic);
        pathh = view.findViewById(R.id.pathh);
        btndone = view.findViewById(R.id.btndone);
        sqrate = view.findViewById(R.id.sqrate);
        tvsqrt = view.findViewById(R.id.tvsqrt);
        linsqrt = view.findViewById(R.id.linsqrt);
        recyclerpic = view.findViewById(R.id.recyclerpic);
        piecrate = view.findViewById(R.id.piecrate);
        linpiec = view.findViewById(R.id.linpiec);


        // Both rate fields are read only once, at view creation, so text typed later does not
        // reach sqratee, piecerate or lastrat.
        sqratee = sqrate.getText().toString();
        piecerate = piecrate.getText().toString();

        // String concatenation turns a null rate into the text "null", which is what the checks
        // below match.
        String sqft = "" + serviceItem.getSqftRate();
        String piece = "" + serviceItem.getPiece_rate();

        // Show only the rate input that the service does not already define
        if (sqft.equalsIgnoreCase(null) || sqft.equalsIgnoreCase("null")) {
            linsqrt.setVisibility(View.GONE);
            linpiec.setVisibility(View.VISIBLE);
            // For example, a service with no square-foot rate but a piece rate shows only the
            // piece panel, and lastrat takes the piece-rate text.
            lastrat = piecerate;

        } else if (piece.equalsIgnoreCase(null) || piece.equalsIgnoreCase("null")) {
            linsqrt.setVisibility(View.VISIBLE);
            linpiec.setVisibility(View.GONE);
            lastrat = sqratee;
        } else {
            // Both rates are defined here, so neither input is shown and lastrat is empty.
            linsqrt.setVisibility(View.GONE);
            linpiec.setVisibility(View.GONE);
            lastrat = "";
        }

        if (linaddpic != null) {
            linaddpic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectImage();
                }
            });
        }

        btndone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logs lastrat as it was captured in onCreateView.
                Log.e("last rattee==>", lastrat + "");
            }
        });



        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Add To PO");
        return view;
    }

    @Override
    protected void initData() {
        super.initData();
        serviceItem = (ChildServiceItem) getArguments().getSerializable("SELECTED_CHILD");

        images = new ArrayList<>();
        imagesUriList = new ArrayList<>();
        encodedImageList = new ArrayList<>();
    }

    /**
     * Sets up the picked-image strip as a horizontal list backed by ImageAdapter; onActivityResult
     * feeds it through adapter.setData.
     */
    private void initUi() {
        adapter = new ImageAdapter(getContext());
        recyclerpic = view.findViewById(R.id.recyclerpic);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerpic.setLayoutManager(layoutManager);
        recyclerpic.setAdapter(adapter);


    }

    private void selectImage() {
        final CharSequence[] options = {"Take Photo", "Choose From Gallery", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Attach File!");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals("Take Photo")) {
                    // The camera branch starts the picker from the hosting activity, while the
                    // gallery branch starts it from this fragment.
                    ImagePicker.with(getActivity())
                            .setFolderMode(false)
                            .setCameraOnly(true)
                            .setFolderTitle("Camera")
                            .setMultipleMode(false)
                            .setSelectedImages(images)
                            .setMaxSize(1)
                            .setKeepScreenOn(true)
                            .start();
                } else if (options[item].equals("Choose From Gallery")) {

                    start();

                } else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Gallery picker: folder view, multiple selection capped at five images, with the current
     * selection preselected.
     */
    private void start() {
        ImagePicker.with(this)
                .setFolderMode(true)
                .setCameraOnly(false)
                .setFolderTitle("Album")
                .setMultipleMode(true)
                .setSelectedImages(images)
                .setMaxSize(5)
                .setKeepScreenOn(true)
                .start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Images chosen through ImagePicker are returned in this extra
        if (resultCode == Activity.RESULT_OK && data != null) {
            images = data.getParcelableArrayListExtra("ImagePickerImages");
            Log.e("Image Listt==>", images + "");
            printImages(images);

            // The picker returns the full selection, so the upload list mirrors it.
            imagesUriList.clear();
            for (int i = 0; i < images.size(); i++) {
                // After the loop, imageNameHolder and imagePathHolder hold the last image's name and
                // path.
                imageNameHolder = images.get(i).getName();
                imagePathHolder = images.get(i).getPath();
                // Parsing a plain file path gives a URI whose getPath returns that same path,
                // which addPostupload turns back into a File.
                Uri selectedFile = Uri.parse(images.get(i).getPath());
                Log.e("lastturiii--->", selectedFile + "\n" + " holder-- " + imagePathHolder);
                imagesUriList.add(selectedFile);
            }


            adapter.setData(images);
        }


        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows a non-cancelable progress dialog and builds a multipart request from imagesUriList
     * plus text fields for the API key, token, user, service and property ids, quantity and
     * comment.
     */
    private void addPostupload() {
        final IOSDialog dialog = new IOSDialog.Builder(getContext()).build();
        dialog.show();
        dialog.setCancelable(false);
        Log.e("fileeeee newewewew", imagesUriList.size() + "\n" + imagesUriList);

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        // BASIC logging records request and response lines only, not the image bodies.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(interceptor).build();

        List<MultipartBody.Part> filesToUpload = new ArrayList<>();
        // Every entry becomes a part under the same field "image[]"; with three picked photos,
        // three parts are sent under that name.
        for (int i = 0; i < imagesUriList.size(); i++) {
            File file = new File(imagesUriList.get(i).getPath());
            RequestBody filePart = RequestBody.create(MediaType.parse("image/*"), file);

            MultipartBody.Part fileToUpload = MultipartBody.Part.createFormData("image[]", file.getName(), filePart);

            Log.e("fileeeeuriiiiiii", imagesUriList.get(i).getPath() + "\n");
            filesToUpload.add(fileToUpload);

        }
        RequestBody Apikey = RequestBody.create(MediaType.parse("text/plain"), ApiClient.API_KEY);
        RequestBody Authtoken = RequestBody.create(MediaType.parse("text/plain"), libFile.getUserToken());
        RequestBody Uid = RequestBody.create(MediaType.parse("text/plain"), libFile.getUserId());
        RequestBody Pid = RequestBody.create(MediaType.parse("text/plain"), serviceItem.getServiceId()+"");
        RequestBody PROid = RequestBody.create(MediaType.parse("text/plain"), serviceItem.getPropertyid()+"");
        RequestBody Quantity = RequestBody.create(MediaType.parse("text/plain"), "50");
        RequestBody Comment = RequestBody.create(MediaType.parse("text/plain"), "qwrewrew");

        // A separate Retrofit instance is built so the request goes through the logging client
        // above.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(ApiClient.BASE_URL).client(client).build();
        ApiInterface apiService = retrofit.create(ApiInterface.class);
        Call<ResponseBody> call = apiService.AddTOpo(Apikey, Authtoken, Uid, Pid, PROid, Quantity,Comment, filesToUpload,null);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Retrofit leaves the body null for non-success responses; routing that to
                // onFailure dismisses the dialog and reports the HTTP code.
                if (response.body() == null) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                dialog.dismiss();
                String resp = null;
                try {
                    resp = new String(response.body().bytes());
                    JSONObject jsonObject= new JSONObject(resp);
                    String status=jsonObject.getString("status");
                    // The status is compared case-insensitively; on "true" the host is cast to
                    // ActivityMain, so this fragment has to live in that activity.
                    if (status.equalsIgnoreCase("true")){
                        ((ActivityMain) getActivity()).LoadGeneratePO();
                    }
                    Log.e("resppoo----", resp + "\n ress==" + response);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Shows the raw response text, or "null" when reading the body failed.
                Toast.makeText(getContext(), resp+"", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                dialog.dismiss();
                Toast.makeText(getContext(), "Something went wrong", Toast.LENGTH_LONG).show();
                t.printStackTrace();
            }
        });
    }


    /**
     * Joins every image path with a blank line between them into pathh; a null list leaves the
     * text unchanged.
     */
    private void printImages(List<Image> images) {
        if (images == null) return;
        StringBuilder stringBuffer = new StringBuilder();
        for (int i = 0, n = images.size(); i < n; i++) {
            stringBuffer.append(images.get(i).getPath()).append("\n \n");
        }
        pathh.setText(stringBuffer.toString());
    }


}
