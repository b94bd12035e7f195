/*
 * Loads the address from the launching intent's "url" extra into a ProgressWebView with JavaScript
 * on. The title bar's back area is made visible, labelled "返回", and finishes the activity when
 * tapped.
 */
package com.syremex.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syremex.R;
import com.syremex.base.BaseActivity;
import com.syremex.utils.ProgressWebView;

/**
 * Shows the page passed as the "url" extra; back closes it.
 */
public class WebviewActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        LinearLayout back = (LinearLayout) findViewById(R.id.titlebar_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView backText = (TextView) findViewById(R.id.back_text);
        backText.setText("返回");
        ProgressWebView webview = (ProgressWebView) findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes links open inside this view instead of being passed to
        // another app.
        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl(getIntent().getStringExtra("url"));
    }
}
