/*
 * Displays the terms and conditions page from ApiClient.TERMS_CONDITION in a WebView with
 * JavaScript enabled, keeping followed links inside the WebView and showing a progress bar from
 * the moment a link is followed until the page finishes loading. The back arrow and the back key
 * both leave with a left-to-right slide.
 */
package com.app.newbuildmax;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.app.newbuildmax.Util.ApiClient;

public class ActivityTermsCondition extends ActivityBase {
    WebView webtermcon;
    ProgressBar proggback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityterms_condition);
        hideSoftKeyboard();
        initData();
        initView();

        webtermcon = findViewById(R.id.webtermcon);
        proggback = findViewById(R.id.proggback);

        webtermcon.getSettings().setJavaScriptEnabled(true);
        webtermcon.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view,final String url) {
                proggback.setVisibility(View.VISIBLE);
                view.loadUrl(url);
                return true;
            }

            public void onPageFinished(WebView view, String url) {
                proggback.setVisibility(View.GONE);
            }
        });

        // The first load goes through loadUrl directly, not shouldOverrideUrlLoading, so the
        // progress bar keeps the visibility the layout gives it until onPageFinished hides it.
        webtermcon.loadUrl(ApiClient.TERMS_CONDITION);
    }
    public void initView() {
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
        overridePendingTransition(R.anim.slide_in_from_left_to_right, R.anim.slide_out_from_left_to_right);
        finish();
    }
}
