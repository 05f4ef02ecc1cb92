/*
 * Shows the purchase-order confirmation screen. It reads the property, reference, unit and P.O.
 * number from the launching intent, shows the P.O. number, plays a beat animation on the
 * completion image and morphs a button into a green done circle. initData must run before initUi,
 * because initUi formats the P.O. number that initData reads. The back key, the back icon and the
 * service button all move on with the same property item.
 */
package com.app.newbuildmax;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.newbuildmax.model.PropertiesItem;
import com.dd.morphingbutton.MorphingButton;

public class ActivityGneneratePO extends ActivityBase {

    /**
     * Toggle for onMorphButton1Clicked. 1 selects the success morph and 0 the square morph; it
     * starts at 1, so the first call shows success.
     */
    private int mMorphCounter1 = 1;
    TextView tvbackserv, tvponum;
    ImageView ivBack, imgcomplt;
    Button btnservice;
    PropertiesItem propertiesItem;
    String reffno, unitno, ponumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_generatepo);
        final MorphingButton btnMorph1 = findViewById(R.id.btnMorph1);
        hideSoftKeyboard();
        initData();
        initUi();
        // Called once on entry. With the counter at 1, this morphs straight to the success circle
        // and leaves the counter at 0.
        onMorphButton1Clicked(btnMorph1);
    }

    @Override
    protected void initData() {
        super.initData();
        propertiesItem = (PropertiesItem) getIntent().getSerializableExtra("PROPERTY_LIST");
        reffno = getIntent().getStringExtra("reffno");
        unitno = getIntent().getStringExtra("unitno");
        ponumber = getIntent().getStringExtra("ponumber");
        // The intent must carry a PropertiesItem under "PROPERTY_LIST", since getName() is called
        // on it here.
        Log.e("GeneratePOO", "" + propertiesItem.getName());
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour, so the activity is not simply popped; the user goes
        // to the all-services screen for the same property.
        goToActivityAllServiceScreen(propertiesItem);
    }

    private void initUi() {
        tvbackserv = findViewById(R.id.tvtitle);
        tvponum = findViewById(R.id.tvponum);
        ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        imgcomplt = findViewById(R.id.imgcomplt);

        final Animation animScale = AnimationUtils.loadAnimation(this, R.anim.anim_beat);
        imgcomplt.startAnimation(animScale);

        btnservice = findViewById(R.id.btnservice);
        btnservice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToPropertyDescriptionScreen(propertiesItem);
            }
        });

        // For example, a ponumber of "1024" shows as "P.O. #1024", and an absent extra shows as
        // "P.O. #null".
        tvponum.setText("P.O. #" + ponumber);
    }

    /**
     * Each call flips the counter between 0 and 1, so repeated calls alternate between the square
     * and success morphs.
     */
    private void onMorphButton1Clicked(final MorphingButton btnMorph) {
        if (mMorphCounter1 == 0) {
            mMorphCounter1++;
            morphToSquare(btnMorph, getResources().getInteger(R.integer.mb_animation));
        } else if (mMorphCounter1 == 1) {

            mMorphCounter1 = 0;
            morphToSuccess(btnMorph);
        }
    }

    private void morphToSuccess(final MorphingButton btnMorph) {
        // Width, height and corner radius all use the same dimension, which makes the button a
        // circle that shows the done icon.
        MorphingButton.Params circle = MorphingButton.Params.create()
                .duration(getResources().getInteger(R.integer.mb_animation))
                .cornerRadius((int) getResources().getDimension(R.dimen.mb_width_100))
                .width((int) getResources().getDimension(R.dimen.mb_width_100))
                .height((int) getResources().getDimension(R.dimen.mb_width_100))
                .color(getResources().getColor(R.color.mb_green))
                .colorPressed(getResources().getColor(R.color.mb_green_dark))
                .icon(R.drawable.ic_done);
        btnMorph.morph(circle);
    }

    private void morphToSquare(final MorphingButton btnMorph, int duration) {
        // Corner radius equals the side length here as well, with the blue colours and the
        // duration the caller passes in.
        MorphingButton.Params square = MorphingButton.Params.create()
                .duration(duration)
                .cornerRadius((int) getResources().getDimension(R.dimen.margin_50dp))
                .width((int) getResources().getDimension(R.dimen.margin_50dp))
                .height((int) getResources().getDimension(R.dimen.margin_50dp))
                .color(getResources().getColor(R.color.mb_blue))
                .colorPressed(getResources().getColor(R.color.mb_blue_dark));
        btnMorph.morph(square);
    }
}
