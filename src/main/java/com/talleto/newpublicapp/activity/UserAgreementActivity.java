/*
 * Shows the privacy agreement page in an in-app WebView and picks a Chinese or English page from
 * the device language. onCreate runs setupViews, which fills the language code into agreementUrl,
 * before loadAgreement loads that URL, so this order must stay.
 */
package com.talleto.newpublicapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.talleto.newpublicapp.R;

import java.util.Locale;

public class UserAgreementActivity extends BaseActivity {

    public WebView webView;
    /**
     * Format string whose %s receives the language code in setupViews; the field is then replaced
     * by the formatted URL, so it holds the final address only after setupViews runs.
     */
    public String agreementUrl="http://privacy.example/%s.html";

    public static void start(Context context) {
        Intent intent = new Intent(context, UserAgreementActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);
        setupViews();
        loadAgreement();
    }

    public void setupViews() {
        findView(R.id.im_start).setOnClickListener(backClickListener);
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.privacy_agreement));

        webView = findView(R.id.main_webview);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets this WebView load links itself instead of handing them to
                // another app.
                return false;
            }
        });
        // Only "zh" gets the Chinese page; "en" and every other language, for example "fr", get
        // "en".
        String language = Locale.getDefault().getLanguage();
        if ("zh".equals(language)) {
            agreementUrl=String.format(agreementUrl, "zh");
        } else if ("en".equals(language)) {
            agreementUrl=String.format(agreementUrl, "en");
        } else {
            agreementUrl=String.format(agreementUrl, "en");
        }
    }

    public void loadAgreement() {
        webView.loadUrl(agreementUrl);
    }

    /**
     * Finishes the activity only when the clicked view is im_start; other ids match no case and do
     * nothing.
     */
    public View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.im_start:
                    finish();
                    break;
            }
        }
    };

}
