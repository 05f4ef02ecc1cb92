/*
 * Shows a confirmation screen: a pulsing image, a button that morphs into a round green check
 * mark, and a button that leads back to the property list.
 */
package com.app.newbuildmax.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.app.newbuildmax.ActivityMain;
import com.app.newbuildmax.FragmentBase;
import com.app.newbuildmax.R;
import com.dd.morphingbutton.MorphingButton;

/**
 * Fragment form of the PO screen (ActivityGneneratePO), opened by ActivityMain.LoadGeneratePO.
 */
public class fragmentGeneratePO extends FragmentBase {
    ImageView imgcomplt;
    Button btnservice;

    public static fragmentGeneratePO newInstance() {
        return new fragmentGeneratePO();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_generatepo, container, false);
        initData();
        imgcomplt = view.findViewById(R.id.imgcomplt);
        // The beat animation starts as the view is built, before the fragment is on screen.
        imgcomplt.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_beat));

        MorphingButton btnMorph1 = view.findViewById(R.id.btnMorph1);
        // Width, height and corner radius all use mb_width_100, so the button becomes a circle.
        // The change animates over the mb_animation duration.
        btnMorph1.morph(MorphingButton.Params.create()
                .duration(getResources().getInteger(R.integer.mb_animation))
                .cornerRadius((int) getResources().getDimension(R.dimen.mb_width_100))
                .width((int) getResources().getDimension(R.dimen.mb_width_100))
                .height((int) getResources().getDimension(R.dimen.mb_width_100))
                .color(getResources().getColor(R.color.mb_green))
                .colorPressed(getResources().getColor(R.color.mb_green_dark))
                .icon(R.drawable.ic_done));

        btnservice = view.findViewById(R.id.btnservice);
        // The listener casts the host to ActivityMain, so hosting this fragment in any other
        // activity throws ClassCastException on the tap.
        btnservice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActivityMain) getActivity()).LoadAllProperties();
            }
        });
        return view;
    }
}
