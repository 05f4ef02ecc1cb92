/*
 * Shows the details of one property passed in the PROPERTY_LIST extra, with a map marker at its
 * coordinates. onCreate runs initData to read the property and initView to bind the back button
 * and title view before the other views are filled. The approval status type decides the status
 * colour and whether the services button is shown. That button hands the property on to the
 * all-services screen. The map is filled in onMapReady once the fragment delivers it.
 */
package com.app.newbuildmax;

import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.newbuildmax.model.PropertiesItem;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class ActivityPropertyDescrip extends ActivityBase implements OnMapReadyCallback {

    private static final int GOOGLE_API_CLIENT_ID = 0;
    GoogleMap googleMap;
    SupportMapFragment mapFrag;
    private PropertiesItem selectedproperty;
    Button btnservice;
    TextView tvaddres;
    TextView tvpropname,tvstatus,tvprounit,tvbackserv,propcode,tvcomment;
    ImageView landmarkk,ivstat,ivBack;
    LinearLayout lindescc;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_propdescrip);
        hideSoftKeyboard();
        initData();
        initView();
        mapFrag = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // selectedproperty is already set by initData at this point, and onMapReady relies on it.
        mapFrag.getMapAsync(this);
        btnservice=findViewById(R.id.btnservice);
        tvaddres=findViewById(R.id.tvaddres);
        tvpropname=findViewById(R.id.tvpropname);
        tvcomment=findViewById(R.id.tvcomment);
        propcode=findViewById(R.id.propcode);
        landmarkk=findViewById(R.id.landmarkk);
        tvprounit=findViewById(R.id.tvprounit);
        tvstatus=findViewById(R.id.tvstatus);
        ivstat=findViewById(R.id.ivstat);



        tvaddres.setText(""+selectedproperty.getAddress());
        tvpropname.setText(""+selectedproperty.getName());
        // tvbackserv is assigned in initView, which onCreate calls earlier; moving that call below
        // this line would leave the field null here.
        tvbackserv.setText(""+selectedproperty.getName());

        lindescc=findViewById(R.id.lindescc);
        final Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        lindescc.startAnimation(animation);

        tvcomment.setVisibility(View.VISIBLE);
        landmarkk.setVisibility(View.VISIBLE);

        // Missing or empty extra info, or the literal text "null", is displayed as " - ".
        if (selectedproperty.getExtraInfo()==null||selectedproperty.getExtraInfo().equalsIgnoreCase("")||selectedproperty.getExtraInfo().
                equalsIgnoreCase("null")||selectedproperty.getExtraInfo().equalsIgnoreCase(null)){
            tvcomment.setText(" - ");
        }else {
            tvcomment.setText(""+selectedproperty.getExtraInfo());
        }


        tvstatus.setText(""+selectedproperty.getApprovalStatus());

        // Both values become text by prefixing an empty string, so a null becomes "null"; the
        // checks below therefore compare against that literal.
        String statusType=""+selectedproperty.getApprovalStatusType();
        String noOfUnits=""+selectedproperty.getNoOfUnits();
        // An empty or missing unit count is shown as "0 units".
        if (noOfUnits.equalsIgnoreCase("")||noOfUnits.equalsIgnoreCase("null")||noOfUnits.
                equalsIgnoreCase(null)){
            tvprounit.setText("0"+" units");
        }else {
            tvprounit.setText(""+selectedproperty.getNoOfUnits()+" units");
        }

        //check status
        if (statusType.equalsIgnoreCase("0")){
            //pending proparty
            btnservice.setVisibility(View.GONE);
            // Only type "1" makes the services button visible. A value other than "0", "1" or "2"
            // changes neither the button nor the colours, leaving the layout defaults. MULTIPLY
            // blends the tint with the icon's own pixels.
            tvstatus.setTextColor(getResources().getColor(R.color.color_pending));
            ivstat.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.color_pending), android.graphics.PorterDuff.Mode.MULTIPLY);

        }else if (statusType.equalsIgnoreCase("1")){
            //approved Property
            btnservice.setVisibility(View.VISIBLE);
            tvstatus.setTextColor(getResources().getColor(R.color.color_approved));
            ivstat.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.color_approved), android.graphics.PorterDuff.Mode.MULTIPLY);

        }else if (statusType.equalsIgnoreCase("2")){
            //rejected property
            btnservice.setVisibility(View.GONE);
            tvstatus.setTextColor(getResources().getColor(R.color.color_rejected));
            ivstat.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.color_rejected), android.graphics.PorterDuff.Mode.MULTIPLY);

        }

        btnservice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The whole property object is handed to the next screen.
                goToActivityAllServiceScreen(selectedproperty);
            }
        });


    }

    @Override
    public void onBackPressed() {
        // Back does not call super.onBackPressed; it goes to goToMainScreen instead.
        goToMainScreen();
    }

    public void initView(){
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               onBackPressed();
            }
        });

        tvbackserv=findViewById(R.id.tvtitle);
        ivBack=findViewById(R.id.ivBack);


    }

    @Override
    protected void initData() {
        super.initData();
        // Both onCreate and onMapReady dereference this without a null check, so the extra is
        // required.
        selectedproperty = (PropertiesItem) getIntent().getSerializableExtra("PROPERTY_LIST");
    }

    /**
     * The marker and camera are set whatever the location permission, since placing a marker needs
     * none; only the my-location layer waits for fine location on API 23 or later. Latitude and
     * longitude are parsed from strings, and a non-numeric value throws NumberFormatException.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        LatLng propertyLocation = new LatLng(Double.parseDouble(selectedproperty.getLatitude()),
                Double.parseDouble(selectedproperty.getLongitude()));

        MarkerOptions marker = new MarkerOptions().position(propertyLocation).draggable(false).title(selectedproperty.getAddress());
        map.addMarker(marker);
        map.moveCamera(CameraUpdateFactory.newLatLng(propertyLocation));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(false);
        }
        // Hides the map toolbar and the my-location button.
        map.getUiSettings().setMapToolbarEnabled(false);
        map.getUiSettings().setMyLocationButtonEnabled(false);

        LatLng latLng = new LatLng( Double.parseDouble(selectedproperty.getLatitude()), Double.parseDouble(selectedproperty.getLongitude()) );
        // The earlier moveCamera keeps the current zoom; this one moves to the same point at zoom
        // 10, so the map ends centred on the property at that zoom.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 10);
        map.moveCamera(cameraUpdate);



    }

}
