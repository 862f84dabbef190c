/*
 * Loads one page in a WebView and keeps the bar title in step with it: a sent title wins,
 * otherwise the title the page reports fills the bar once it arrives. Back, from the title arrow
 * or the system key, first walks the WebView's own history and closes the screen only when that
 * history is empty.
 */
package com.renvavel.fzsw.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvavel.fzsw.R;
import com.renvavel.fzsw.util.StringUtils;

/**
 * Shows the web page of the extra "newsUrl" (a news article or a task page) under the title of the
 * extra "title", or under the page's own title when none is sent. Links open inside the screen.
 */
public class WebViewActivity extends BaseActivity {

    private WebView webView;
    private TextView tvTitle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_layout);
        initView();
    }

    @Override
    protected void initView() {
        ImageView imgTitleBack = (ImageView) findViewById(R.id.img_titleBack);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        webView = (WebView) findViewById(R.id.webView);
        // The arrow goes through onBackPressed rather than finish, so it steps back through the
        // page history first.
        imgTitleBack.setOnClickListener(v -> onBackPressed());

        // Final so the chrome client below can test it; a missing or empty title leaves the bar to
        // the page.
        final String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("newsUrl");
        if (!StringUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient makes link clicks load in this WebView instead of being handed to
        // an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // Every page load reports its title, so with no sent title the bar follows each
                // page navigated to.
                if (StringUtils.isEmpty(title) && !StringUtils.isEmpty(pageTitle)) {
                    tvTitle.setText(pageTitle);
                }
            }
        });
        // With no url the WebView stays blank.
        if (!StringUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView's page and resources; webView must not be used after this.
        webView.destroy();
        super.onDestroy();
    }
}
