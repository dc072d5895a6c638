/*
 * Shows the privacy policy in a WebView. BaseActivity.onCreate calls initView, which sets the
 * layout, binds the view through Butter Knife, titles the action bar and loads a fixed hosted
 * page.
 */
package com.personal.stickers.ui.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.wasticker.custom.diwali.stickerpack.R;

public class PrivacyActivity extends BaseActivity {
    @BindView(R.id.webview)
    WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void initView() {
        setContentView(R.layout.activity_policy_info);
        // Binding must follow setContentView because the generated binder searches the decor view.
        ButterKnife.bind(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.menu_privacy));
        }

        // Returning false lets the WebView load followed links itself instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }
        });
        webView.loadUrl("https://firebasestorage.googleapis.com/v0/b/your-project-id.appspot.com/o/PrivacyPolicy%2FPrivacyPolicyNew.html?alt=media");
    }


}
