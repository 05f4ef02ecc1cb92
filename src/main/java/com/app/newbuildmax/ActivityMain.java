/*
 * Runs the main screen: a navigation drawer with home, profile, add-property and logout entries, a
 * toolbar heading in tvheading, and one fragment container. The Load methods swap what the
 * container shows. Top-level screens use replace with no back stack entry, and detail screens use
 * add with a named back stack entry. Logout asks for confirmation and then calls the logout
 * endpoint. On success it clears the stored user but keeps the device identifiers. On Android M
 * and later, creation requests any missing runtime permissions. The back key closes the drawer,
 * pops the back stack, or needs a second press within 3.5 seconds to leave.
 */
package com.app.newbuildmax;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.newbuildmax.Iosprogress.IOSDialog;
import com.app.newbuildmax.Util.ApiClient;
import com.app.newbuildmax.Util.ApiInterface;
import com.app.newbuildmax.fragment.FragmentAddPO;
import com.app.newbuildmax.fragment.FragmentAllServices;
import com.app.newbuildmax.fragment.FragmentChildService;
import com.app.newbuildmax.fragment.FragmentCreateProperty;
import com.app.newbuildmax.fragment.FragmentPropDescri;
import com.app.newbuildmax.fragment.fragmentGeneratePO;
import com.app.newbuildmax.model.ChildServiceItem;
import com.app.newbuildmax.model.PropertiesItem;
import com.app.newbuildmax.model.ServiceItem;
import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ActivityMain extends ActivityBase {

    private Toolbar toolbar;
    private DrawerLayout drawer;
    /**
     * Set by the first back press that would leave the screen and cleared 3.5 seconds later by a
     * delayed task; while it is true, the next back press goes to the default handling.
     */
    private boolean isExit;
    private LinearLayout llDrawer;
    /**
     * Holds the last fragment set by LoadAllProperties, LoadUserProfile, LoadChildService or
     * LoadAllServicesBack; the other Load methods keep theirs in locals, so this is not always the
     * fragment on screen.
     */
    Fragment fragment;
    LinearLayout ll_homee, ll_setting, ll_logout;
    TextView tvheading, tvnamee;
    ImageView ivaddpro;
    /**
     * Written by the logout callback from the response's "status" and "message" keys; they are
     * fields so the anonymous callback can assign them.
     */
    String status, message;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult, so only
     * results of this request are acted on.
     */
    public static final int MULTIPLE_PERMISSIONS = 10;
    /**
     * Rebuilt by each checkPermissions call with the entries of permissions that are not yet
     * granted, in array order.
     */
    List<String> listPermissionsNeeded;
    /**
     * Runtime permissions requested together in one dialog; onRequestPermissionsResult judges each
     * answer only by the first permission in that request.
     */
    String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        hideSoftKeyboard();

        toolbar = findViewById(R.id.toolbar);
        llDrawer = findViewById(R.id.nvView);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Select Property");
        // The heading is shown by tvheading alone.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        drawer =  findViewById(R.id.drawer);
        // Both drawer callbacks invalidate the options menu, so it is rebuilt for the new drawer
        // state.
        final ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            public void onDrawerClosed(View view) {
                supportInvalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
                supportInvalidateOptionsMenu();
            }
        };
        drawer.setDrawerListener(drawerToggle);
        tvnamee = findViewById(R.id.tvnamee);

        // Matches the toolbar icon to the drawer's current open or closed state, after the
        // listener is attached.
        drawerToggle.syncState();
        // Replaces the toolbar click handler that the toggle installed, so a tap first hides the
        // keyboard and then opens or closes llDrawer directly.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                if (drawer.isDrawerOpen(llDrawer)) {
                    drawer.closeDrawer(llDrawer);
                } else {
                    drawer.openDrawer(llDrawer);
                }
            }
        });
        initData();
        // Runtime permission requests exist only from Android M. The boolean result is not used;
        // the user's answer arrives later in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissions();
        }
        tvheading = findViewById(R.id.tvheading);
        ivaddpro = findViewById(R.id.ivaddpro);
        ll_homee = findViewById(R.id.ll_homee);
        ll_setting = findViewById(R.id.ll_setting);
        ll_logout = findViewById(R.id.ll_logout);


        // This must come after tvheading is looked up, because LoadAllProperties writes the heading.
        LoadAllProperties();
        // The add icon is hidden on every screen except the property list; only the home entry
        // makes it visible again.
        findViewById(R.id.ivaddpro).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ivaddpro.setVisibility(View.GONE);
                goToCreatePropertScreen();
                drawer.closeDrawers();
            }
        });
        // Home rebuilds the property list, which also resets the heading, and shows the add icon
        // again.
        findViewById(R.id.ll_homee).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ivaddpro.setVisibility(View.VISIBLE);
                LoadAllProperties();

                drawer.closeDrawers();
            }
        });
        findViewById(R.id.ll_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ivaddpro.setVisibility(View.GONE);
                LoadUserProfile();
                drawer.closeDrawers();
            }
        });
        findViewById(R.id.ll_addprop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ivaddpro.setVisibility(View.GONE);
                goToCreatePropertScreen();
                drawer.closeDrawers();
            }
        });
        findViewById(R.id.ll_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                drawer.closeDrawers();

                // "No" is the confirm button and "Yes" the cancel button, so cancel performs the logout
                final SweetAlertDialog pDialog = new SweetAlertDialog(ActivityMain.this, SweetAlertDialog.WARNING_TYPE);
                pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                pDialog.setTitleText(getString(R.string.txt_logoutdialog));
                pDialog.setConfirmText(getString(R.string.txt_no));
                pDialog.setCancelable(false);
                pDialog.setCancelText(getString(R.string.txt_yes));

                pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        pDialog.cancel();
                    }
                });
                pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {

                        // The request runs asynchronously with its own progress dialog, so this
                        // confirmation dialog closes right away.
                        logOutUser();
                        pDialog.cancel();
                    }
                });
                pDialog.show();

            }
        });


        // With name N, email E and mobile M, the drawer shows three lines: "N--", then E, then M.
        tvnamee.setText(libFile.getFullName() + "--" + "\n" + libFile.getEmailId() + "\n" + libFile.getMobile());


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void logOutUser() {
        // Builds a Retrofit client with no converter, so the call yields a raw ResponseBody and
        // the JSON is parsed by hand below.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiClient.BASE_URL).build();

        // The progress dialog cannot be cancelled by the user; each path through the callback
        // dismisses it, either directly or through onFailure.
        final IOSDialog dialog = new IOSDialog.Builder(this).build();
        dialog.show();
        dialog.setCancelable(false);
        ApiInterface apiInterface = retrofit.create(ApiInterface.class);
        Call<ResponseBody> bodyCall = apiInterface.Logoutapi(libFile.getUserToken(), ApiClient.API_KEY,
                libFile.getUserId());
        bodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Retrofit gives a null body for non-success HTTP codes. Such replies go to
                // onFailure, so the dialog is dismissed and the generic toast shown; a 500 reply,
                // for example, becomes IOException "HTTP 500".
                if (response.body() == null) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                dialog.dismiss();
                String strResp = null;
                try {
                    // bytes() reads the whole body, which can be consumed only once, and new
                    // String decodes it with the platform default charset.
                    strResp = new String(response.body().bytes());
                    Log.e("resppoo----", strResp + "\n ress==" + response);
                    JSONObject jsonObject = new JSONObject(strResp);
                    status = jsonObject.getString("status");
                    message = jsonObject.getString("message");

                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(call, e);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    onFailure(call, e);
                    return;
                }
                // A body that cannot be read or parsed goes to onFailure above, so status and
                // message here are always this response's.
                if ("true".equals(status)) {

                    // keep device identifiers across the logout
                    String deviceToken = libFile.getDeviceToken();
                    // These three values must be read before the clear calls below, which would
                    // wipe them; they are written back right after.
                    String macAddress = libFile.getMacAddress();
                    String IpAddresss = libFile.getIPAddress();

                    libFile.clearCurrentUser(ActivityMain.this);
                    libFile.clearCurrentUserWrapper(ActivityMain.this);
                    libFile.clearCache();

                    libFile.setDeviceToken(deviceToken);
                    libFile.setMacAddress(macAddress);
                    libFile.setIPAddress(IpAddresss);
                    // Runs only after the stored user and cache are cleared and the device values
                    // are restored.
                    goToLoginWithClearCache();

                } else {
                    // Any status other than the exact string "true" leaves the user signed in and
                    // shows the server's message.
                    Toast.makeText(ActivityMain.this, "" + message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                dialog.dismiss();
                Toast.makeText(ActivityMain.this, "something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Asks checkSelfPermission about each entry of permissions and requests only the ones not
     * granted, all in one dialog under MULTIPLE_PERMISSIONS. It returns true only when nothing is
     * missing. For example, if only CAMERA and ACCESS_FINE_LOCATION are missing, the request holds
     * exactly those two, in that order.
     */
    private boolean checkPermissions() {
        int result;
        listPermissionsNeeded = new ArrayList<>();
        for (String p : permissions) {
            result = ContextCompat.checkSelfPermission(getApplicationContext(), p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Cleared here, but checkPermissions rebuilds the list before reading it.
        listPermissionsNeeded = new ArrayList<>();
        switch (requestCode) {
            case MULTIPLE_PERMISSIONS: {
                // ask again while the first permission is still denied, unless "never ask again"
                // was picked for it
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else if (grantResults.length == 0 || ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                    // grantResults[0] belongs to the first permission in this request. A denial of
                    // it that the system may ask again starts a new request for every permission
                    // still missing; after "never ask again" the answer is final, so no loop.
                    checkPermissions();
                }
                return;
            }
        }
    }


    @Override
    public void onBackPressed() {
        // An open drawer takes the back press first, so that press neither pops a fragment nor
        // arms the exit flag.
        if (drawer.isDrawerOpen(llDrawer)) {
            drawer.closeDrawer(llDrawer);
        } else if (isExit || getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // This pops entries added by the Load methods that use addToBackStack first, and
            // leaves the screen only when none is left.
            super.onBackPressed();
        } else {
            // isExit is cleared when the toast goes, so only a second press while it shows
            // leaves the screen.
            isExit = true;
            Toast.makeText(this, "Press back again to exit", Toast.LENGTH_LONG).show();
            drawer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 3500);
        }
    }


    @Override
    protected void initData() {
        super.initData();
    }


    /**
     * Replaces whatever the container shows and adds no back stack entry of its own. tvheading
     * must already be looked up, because it is written right after the commit.
     */
    public void LoadAllProperties() {

        fragment = FragmentSelectProperty.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        tvheading.setText("Select Property");

    }

    /**
     * Uses the same replace pattern as LoadAllProperties, for the profile screen and its heading.
     */
    public void LoadUserProfile() {

        fragment = FragmentEditProfile.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        tvheading.setText("User Profile");

    }

    /**
     * Replaces the container with the child services of mCategory and leaves the heading
     * unchanged.
     */
    public void LoadChildService(ServiceItem mCategory) {
        fragment = FragmentChildService.newInstance(mCategory);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    public void LoadServiceSelected(ServiceItem mCategory) {
    }

    /**
     * Adds the create-property screen on top of the current fragment instead of replacing it. It
     * records the step under "CREATE_PROPERTY", so back removes it and shows the fragment beneath.
     */
    public void LoadCreateProperty() {

        FragmentCreateProperty mCreateProperty = FragmentCreateProperty.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.container, mCreateProperty);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack("CREATE_PROPERTY");
        transaction.commit();

    }

    /**
     * Uses the same add-and-back-stack pattern as LoadCreateProperty, under the same entry name.
     */
    public void LoadGeneratePO() {

        fragmentGeneratePO mfragmentGeneratePO = fragmentGeneratePO.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.container, mfragmentGeneratePO);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack("CREATE_PROPERTY");
        transaction.commit();

    }

    /**
     * Replaces the container with the services for myProperties. The screen is held in a local, so
     * neither the fragment field nor the heading changes.
     */
    public void LoadAllServices(PropertiesItem myProperties) {
        FragmentAllServices mChoosedService = FragmentAllServices.newInstance(myProperties);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, mChoosedService).commit();
    }

    /**
     * Uses the no-argument factory, so the screen is built without a PropertiesItem and stored in
     * the fragment field.
     */
    public void LoadAllServicesBack() {
        fragment = FragmentAllServices.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    /**
     * Sets the heading, then adds the detail screen for mProp over the current fragment under the
     * "PROPERTY_DETAIL" entry, so back removes it. Popping that entry does not change tvheading
     * back.
     */
    public void LoadPropertyDescription(PropertiesItem mProp) {
        tvheading.setText("Property Details");
        FragmentPropDescri mFragmentPropDescri = FragmentPropDescri.newInstance(mProp);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.container, mFragmentPropDescri);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack("PROPERTY_DETAIL");
        transaction.commit();
    }

    /**
     * Uses the same add-and-back-stack pattern as LoadPropertyDescription, for childService, with
     * its own heading and the same entry name.
     */
    public void LoadAddToPO(ChildServiceItem childService) {
        tvheading.setText("Add To PO");
        FragmentAddPO mAddPO = FragmentAddPO.newInstance(childService);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.container, mAddPO);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack("PROPERTY_DETAIL");
        transaction.commit();
    }
}
