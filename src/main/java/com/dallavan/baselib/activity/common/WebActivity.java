/*
 * Hosts a WebView page whose title, URL and mode come from intent extras. In the default mode the
 * URL is loaded at once with JavaScript, DOM storage and geolocation on and caching off.
 * Subclasses can override loadRelatedUrl to build the URL first and then call loadWebPage
 * themselves. Back presses and the toolbar navigation icon step back through the WebView history
 * before closing, and destroying the activity also clears all cookies.
 */
package com.dallavan.baselib.activity.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.baselib.R;
import com.dallavan.baselib.activity.base.BaseActivity;

@Route(path = "/baselib/WebActivity")
public class WebActivity extends BaseActivity {
    private String title;
    private String url;
    private boolean relateBusiness;

    protected ProgressBar progressBar;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity_web);

        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        // Defaults to false, so without this extra the URL is loaded directly and loadRelatedUrl
        // is never called.
        relateBusiness = getIntent().getBooleanExtra("isRelateBusiness", false);

        initViews();
        setupToolbar();
    }

    private void initViews() {
        initToolbar(title);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        webView = (WebView) findViewById(R.id.webView);
        // Runs after progressBar and webView are assigned, since subclass overrides of
        // loadRelatedUrl use them.
        if (relateBusiness) {
            loadRelatedUrl(url);
        } else {
            loadWebPage(url);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void loadWebPage(String url) {
        webView.requestFocus(View.FOCUS_DOWN);

        WebSettings webSettings = webView.getSettings();
        webSettings.setGeolocationEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Both overloads, the String one for older platforms and the request one for API 24 and
        // up, pass the URL to handleUri, whose false result lets the WebView load the link itself.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUri(Uri.parse(url));
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handleUri(request.getUrl());
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }
        });


        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar stays visible for every value below 100 and is hidden only once the page
                // reports full progress.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        // An empty or null URL leaves the WebView blank but still configured.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    /**
     * Hook for subclasses; returning true stops the WebView from navigating to the URI.
     */
    protected boolean handleUri(Uri uri) {
        return false;
    }

    private void setupToolbar() {
        // toolbar comes from the base class and is expected to be set by initToolbar, which
        // initViews calls before this.
        toolbar.setNavigationOnClickListener(view -> onNavigationClick(view));
    }

    private void onNavigationClick(View view) {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key while history exists; otherwise the key goes to the base handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            progressBar.setVisibility(View.GONE);
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        webView.destroy();
        super.onDestroy();
        CookieSyncManager.createInstance(this);
        // Removes cookies for every site, not just the pages shown here.
        CookieManager.getInstance().removeAllCookie();
    }

    protected void loadRelatedUrl(String url) {

    }

}
