/*
 * Shows one property's details. newInstance stores a PropertiesItem in the arguments Bundle under
 * "SELECTED_DESC", and onCreateView calls initData to read it back before filling the address,
 * name and extra-info views and asking the child SupportMapFragment for its map. When the map is
 * ready, onMapReady places a fixed marker at the property's parsed coordinates and moves the
 * camera there. Both callbacks read the shared selectedproperty field, so initData has to run
 * before any view or map code touches it.
 */
package com.app.newbuildmax.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.newbuildmax.FragmentBase;
import com.app.newbuildmax.R;
import com.app.newbuildmax.model.PropertiesItem;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class FragmentPropDescri extends FragmentBase implements OnMapReadyCallback  {
    TextView tvaddres,tvpropname,tvcomment,propcode;
    ImageView landmarkk;
    GoogleMap googleMap;
    Button btnservice;
    SupportMapFragment mapFrag;
    private PropertiesItem selectedproperty;
    public FragmentPropDescri() {
        // Required empty public constructor
    }


    /**
     * Because the item is Serializable it can travel inside the Bundle, so a recreated fragment
     * rebuilds it from its arguments. Built through the empty constructor instead, getArguments()
     * is null and initData throws NullPointerException.
     */
    public static FragmentPropDescri newInstance(PropertiesItem item) {
        FragmentPropDescri fragment = new FragmentPropDescri();
        Bundle bundle = new Bundle();
        bundle.putSerializable("SELECTED_DESC", item);
        fragment.setArguments(bundle);
        return fragment;
    }



    private static final int GOOGLE_API_CLIENT_ID = 0;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated tree is kept in the view field inherited from FragmentBase, and every
        // findViewById below searches it.
        view = inflater.inflate(R.layout.fragment_propdescrip, null);
        // Must come before the map request and the setText calls, all of which dereference
        // selectedproperty.
        initData();
        // The map is a child fragment declared in the layout with id map; if it is absent, mapFrag
        // is null and the next line throws NullPointerException.
        mapFrag = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // The map arrives later through onMapReady, and selectedproperty is already set by then
        // because initData ran first.
        mapFrag.getMapAsync(this);
        btnservice = view.findViewById(R.id.btnservice);
        tvaddres = view.findViewById(R.id.tvaddres) ;
        tvpropname = view.findViewById(R.id.tvpropname) ;
        tvcomment = view.findViewById(R.id.tvcomment) ;
        propcode = view.findViewById(R.id.propcode) ;
        landmarkk=view.findViewById(R.id.landmarkk);
        // Prepending "" makes a null address or name display as the word "null".
        tvaddres.setText(""+selectedproperty.getAddress());
        tvpropname.setText(""+selectedproperty.getName());

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Property Details");
        // A missing, blank or literal "null" extra-info string, in any letter case, hides both the
        // comment and its landmark icon.
        if(selectedproperty.getExtraInfo() == null || selectedproperty.getExtraInfo().equalsIgnoreCase("") || selectedproperty.getExtraInfo().equalsIgnoreCase("null") || selectedproperty.getExtraInfo().equalsIgnoreCase(null)){
            tvcomment.setVisibility(View.GONE);
            landmarkk.setVisibility(View.GONE);
        }else {
            tvcomment.setVisibility(View.VISIBLE);
            landmarkk.setVisibility(View.VISIBLE);
            tvcomment.setText(""+selectedproperty.getExtraInfo());
        }
        btnservice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return view;
    }

    @Override
    protected void initData() {
        super.initData();
        selectedproperty = (PropertiesItem) getArguments().getSerializable("SELECTED_DESC");
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        // The marker and camera need no location permission; below API 23, or without fine
        // location permission, only the my-location layer is left alone. Coordinates are parsed
        // from strings, so a value that is not a number throws NumberFormatException here.
        LatLng latLng = new LatLng(Double.parseDouble(selectedproperty.getLatitude()),Double.parseDouble(selectedproperty.getLongitude()));
        // draggable(false) keeps the marker fixed at the parsed property position.
        MarkerOptions markerOptions = new MarkerOptions().position(latLng).draggable(false);
        googleMap.addMarker(markerOptions);
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                //Location Permission already granted
                googleMap.setMyLocationEnabled(false);
            }
        }
        // The my-location button is turned off whatever the API level or permission state.
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        // This second move recentres on the same point and sets zoom level 10; the earlier
        // newLatLng move kept whatever zoom the map already had.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 10));
    }
}
