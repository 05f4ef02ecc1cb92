/*
 * Shows a splash screen with a zoom-in animation and, after a 3000 ms delay, opens either the main
 * screen or the login screen depending on the stored user id and keep-login flag read from
 * LibFile. The delay is started by checkConnection in onCreate and restarted by every
 * onNetworkConnectionChanged call, each through showSnack, so routing happens 3000 ms after the
 * last of these. onResume registers a connectivity broadcast receiver that onPause unregisters,
 * and onDestroy cancels the pending timer.
 */
package com.app.newbuildmax;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.app.newbuildmax.Util.ConnectivityReceiver;
import com.app.newbuildmax.Util.LibFile;
import com.app.newbuildmax.Util.MyApplication;

import java.util.Timer;
import java.util.TimerTask;

public class ActivitySplash extends AppCompatActivity implements Animation.AnimationListener, ConnectivityReceiver.ConnectivityReceiverListener {
    String libuid = "";
    LibFile libFile;
    ImageView zoomimg;
    Animation animZoomIn;
    ConnectivityReceiver receiver;
    Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        animZoomIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in);
        zoomimg = findViewById(R.id.zoomimg);

        // The activity is its own animation listener, but all three callbacks are empty, so
        // routing never waits for the animation to end.
        animZoomIn.setAnimationListener(this);
        zoomimg.startAnimation(animZoomIn);

        initData();
        checkConnection();

    }

    protected void initData() {
        // LibFile must be set before the timer fires, since the routing task reads the stored
        // login from it; onCreate calls initData before checkConnection for that reason.
        libFile = LibFile.getInstance(getApplicationContext());


    }

    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);
    }
    /**
     * Nothing is shown here. The method schedules the routing step 3000 ms later (in place of one
     * still waiting), and isConnected is only logged, so the choice of screen never depends on it.
     */
    public void showSnack(boolean isConnected) {
        Log.e("Activity6yyy","---"+isConnected);
        // Without cancelling, a connectivity change during the delay would leave two tasks that
        // each start a screen and finish the activity.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // After the splash delay, route to the main screen if a stored login is kept
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer runs its task on its own background thread, so the stored values are read
                // and the next screen started on the main thread.
                ActivitySplash.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // Concatenating with an empty string turns a null user id into the text
                        // "null", which is why the check below rejects "null" as well as an empty
                        // id.
                        libuid = "" + libFile.getUserId();

                        Log.e("splashhuser--", libuid
                                +"\n"+libFile.getMobile()+"\n"+libFile.getEmailId()
                                +"\n"+libFile.getFullName()+"\n"+libFile.getKeepLogin()); 

                        // The main screen opens only with a non-empty id and a keep-login value
                        // other than "false" in any letter case; for example id 42 with "FALSE"
                        // still goes to login.
                        if (libuid != null && !libuid.equals("") && !libuid.equals("null") && !libFile.getKeepLogin().equalsIgnoreCase("false")) {
                            goToMainScreen();
                        } else {
                            goToLoginScreen();
                        }
                    }
                });
            }
        }, 3000);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Registers for CONNECTIVITY_ACTION broadcasts (until onPause) and sets this activity as
        // the application's connectivity listener.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
        receiver = new ConnectivityReceiver();
        registerReceiver(receiver, intentFilter);

        MyApplication.getInstance().setConnectivityListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash left before the delay ends opens no screen.
        timer.cancel();
    }


    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        showSnack(isConnected);

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    protected void goToLoginScreen() {

        final Intent intent = new Intent(getApplicationContext(), ActivityLogin.class);
        // Clearing the task means pressing back on the next screen does not return to the splash.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);
        finish();
    }

    protected void goToMainScreen() {

        final Intent intent = new Intent(getApplicationContext(), ActivityMain.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);
        finish();

    }
}
