/*
 * Shows the privacy policy page from ApiClient.PRIVACY_POLICY in a WebView, with a progress bar
 * while a page loads.
 */
package com.app.newbuildmax;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.app.newbuildmax.Util.ApiClient;

public class ActivityPrivecyPolicy extends ActivityBase {

    WebView webtermcon;
    ProgressBar proggback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityterms_condition);
        hideSoftKeyboard();
        initData();
        initView();
        webtermcon=findViewById(R.id.webtermcon);
        proggback=findViewById(R.id.proggback);
        webtermcon.getSettings().setJavaScriptEnabled(true);

        // Returning true after loading the URL itself keeps clicked links inside this WebView
        // rather than opening another app. The progress bar is shown for each such navigation and
        // hidden when onPageFinished fires.
        webtermcon.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                proggback.setVisibility(View.VISIBLE);
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                proggback.setVisibility(View.GONE);
            }

        } );

        webtermcon.loadUrl(ApiClient.PRIVACY_POLICY);
    }

    public void initView(){
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });



    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition is set after super.onBackPressed so the left-to-right slide plays as this
        // screen closes.
        overridePendingTransition(R.anim.slide_in_from_left_to_right, R.anim.slide_out_from_left_to_right);
        finish();
    }



}
