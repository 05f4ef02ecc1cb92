package com.app.newbuildmax;

import android.os.Bundle;

import com.app.newbuildmax.fragment.FragmentCreateProperty;

/**
 * Hosts the add-property form, as ActivityMain hosts its fragments.
 */
public class ActivityCreateProperty extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createproperty);
        initData();
        getSupportFragmentManager().beginTransaction().replace(R.id.container, FragmentCreateProperty.newInstance()).commit();
    }

    @Override
    public void onBackPressed() {
        // Main closed itself when it opened this screen.
        goToMainScreen();
    }
}
