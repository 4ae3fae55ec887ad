/*
 * Shows the site at HOME_URL inside one WebView, with a Lottie loading overlay, a help bottom
 * sheet and a refresh button. onCreate looks up the views, configures the WebView and its two
 * clients, and attaches the button listeners. On a fresh start only, it loads either the home page
 * or a bundled offline page, depending on NetworkUtils.isConnected. The WebViewClient switches
 * between the overlay and the WebView around each load, sends off-site links to other apps, and
 * swaps in the offline page on errors. MyWebChromeClient moves fullscreen views in and out of
 * customViewContainer, sharing that state with onBackPressed.
 */
package com.example.applicationmralialmasekh;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class MainActivity extends AppCompatActivity {

    /**
     * Runs the delayed hiding of the overlay after each page finishes; onDestroy empties its
     * queue.
     */
    private Handler handler = new Handler();

    private WebView webView;
    private LottieAnimationView animationView;
    private FrameLayout loadingContainer;
    private FrameLayout customViewContainer;
    /**
     * Non-null only while a fullscreen custom view is shown, so MyWebChromeClient uses it as the
     * flag that one is already showing.
     */
    private View mCustomView;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    private MyWebChromeClient myWebChromeClient;
    private ImageView helpButton;
    private ImageView refreshButton;
    /**
     * Used for the first load and, with "help" appended, for the help page, so it must keep its
     * trailing slash.
     */
    private final String HOME_URL = "https://admin.tutor-portal.example/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Set before super.onCreate and setContentView so the inflated layout uses this theme.
        setTheme(R.style.Theme_ApplicationMralialmasekh);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Prevent screenshots and screen recording
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
        );

        // The views must be looked up first, because setupWebView and setupButtonListeners use
        // them.
        initializeViews();
        setupWebView();
        setupButtonListeners();

        // On recreation onRestoreInstanceState restores the WebView history instead, and loading
        // here would replace it.
        if (savedInstanceState == null) {
            loadInitialContent();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the WebView back/forward list so onRestoreInstanceState can bring the page back
        // after recreation.
        webView.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        webView.restoreState(savedInstanceState);
    }

    private void initializeViews() {
        webView = findViewById(R.id.webview);
        animationView = findViewById(R.id.english_learning_loading);
        loadingContainer = findViewById(R.id.loading_container);
        customViewContainer = findViewById(R.id.customViewContainer);
        helpButton = findViewById(R.id.help_button);
        refreshButton = findViewById(R.id.refresh_button);

        // Start the loading animation immediately
        animationView.playAnimation();
    }

    private void setupWebView() {
        setupWebSettings();

        myWebChromeClient = new MyWebChromeClient();
        webView.setWebChromeClient(myWebChromeClient);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Every navigation, including reloads and the offline page, hides the WebView
                // behind the overlay until onPageFinished.
                animationView.setVisibility(View.VISIBLE);
                animationView.playAnimation();
                loadingContainer.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            }

            // Hides the overlay 300 ms after the page finishes, posting through handler so
            // onDestroy can cancel the pending step.
            @Override
            public void onPageFinished(WebView view, String url) {
                // Delay hiding the loading animation
                handler.postDelayed(() -> {
                    animationView.setVisibility(View.GONE);
                    loadingContainer.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }, 300);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true cancels the in-app load after handing the URL to another app
                // through ACTION_VIEW, and false lets the WebView load on-site URLs itself. If no
                // app handles the URL, startActivity throws and only a toast is shown.
                String url = request.getUrl().toString();
                // Handle external links
                if (isExternalLink(url)) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        Toast.makeText(MainActivity.this,
                                "Cannot open this link", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                return false;
            }

            // Older callback without a request: any error it reports replaces the page with the
            // offline page.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Handle network errors
                loadOfflinePage();
            }

            // Subresource failures, such as a missing image, are ignored here, and only a failed
            // main-frame load shows the offline page. This override does not call super, so it
            // does not forward to the older overload above.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // For newer API levels
                if (request.isForMainFrame()) {
                    loadOfflinePage();
                }
            }
        });
    }

    /**
     * A host counts as internal only when it equals the domain or ends with a dot plus the domain.
     * A subdomain therefore stays in-app, while a host that merely ends in the domain text without
     * the dot is external. A null host, as with mailto: or tel: URLs, also counts as external.
     */
    private boolean isExternalLink(String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        return host == null || !(host.equals("tutor-portal.example") || host.endsWith(".tutor-portal.example"));
    }

    private void setupWebSettings() {
        WebSettings webSettings = webView.getSettings();
        // With JavaScript and DOM storage on, the site can run its scripts and keep local storage,
        // and overview mode with a wide viewport fits wide pages to the screen width.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // Security settings
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowContentAccess(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);

        // setSafeBrowsingEnabled exists only from API 26.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webSettings.setSafeBrowsingEnabled(true);
        }
    }

    private void loadInitialContent() {
        // This check decides only the first page; later failures reach the offline page through
        // onReceivedError.
        if (NetworkUtils.isConnected(this)) {
            webView.loadUrl(HOME_URL);
        } else {
            loadOfflinePage();
        }
    }

    private void loadOfflinePage() {
        // This load also fires onPageStarted and onPageFinished, so the overlay shows briefly for
        // the offline page too.
        webView.loadUrl("file:///android_asset/offline.html");
    }

    private void setupButtonListeners() {
        helpButton.setOnClickListener(v -> showHelpBottomSheet());

        refreshButton.setOnClickListener(v -> webView.reload());

        // Long press clears the disk cache (true) and form autofill data without reloading. It
        // returns true to consume the press, so the tap listener's reload does not also fire.
        refreshButton.setOnLongClickListener(v -> {
            clearCache();
            Toast.makeText(this, "Cache cleared", Toast.LENGTH_SHORT).show();
            return true;
        });
    }

    private void clearCache() {
        webView.clearCache(true);
        webView.clearFormData();
    }

    private void showHelpBottomSheet() {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        // Inflated with a null parent, since setContentView attaches the view to the dialog.
        View sheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_help, null);
        ImageView helpImage = sheetView.findViewById(R.id.helpImage);

        helpImage.setOnClickListener(v -> {
            webView.loadUrl(HOME_URL + "help");
            bottomSheetDialog.dismiss();
        });

        bottomSheetDialog.setContentView(sheetView);
        if(bottomSheetDialog.getWindow() != null) {
            bottomSheetDialog.getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // A transparent window lets the layout's own background define how the sheet looks.
            bottomSheetDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        bottomSheetDialog.show();
    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Only one custom view at a time: a second request is refused at once by reporting it
            // as hidden.
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }

            // The WebView is hidden so the fullscreen view, such as a video, fills the container.
            webView.setVisibility(View.GONE);
            customViewContainer.setVisibility(View.VISIBLE);
            customViewContainer.addView(view);
            mCustomView = view;
            mCustomViewCallback = callback;
        }

        @Override
        public void onHideCustomView() {
            if (mCustomView == null) {
                return;
            }

            customViewContainer.setVisibility(View.GONE);
            customViewContainer.removeView(mCustomView);
            webView.setVisibility(View.VISIBLE);

            // Notifying the callback lets the page leave fullscreen, and the fields are cleared
            // afterwards so a later onShowCustomView is accepted.
            if (mCustomViewCallback != null) {
                mCustomViewCallback.onCustomViewHidden();
            }

            mCustomView = null;
            mCustomViewCallback = null;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Speed up the loading animation once the page is mostly loaded
            if (newProgress > 70) {
                animationView.setSpeed(2.0f);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes fullscreen, then steps back through WebView history, and only then
        // finishes the activity.
        if (customViewContainer.getVisibility() == View.VISIBLE) {
            myWebChromeClient.onHideCustomView();
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // pauseTimers acts on every WebView in the process, so onResume must call resumeTimers to
        // restart JavaScript timers.
        webView.onPause();
        webView.pauseTimers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        webView.resumeTimers();
    }

    @Override
    protected void onDestroy() {
        // Removes the pending overlay runnable so it cannot run after the WebView is destroyed and
        // nulled.
        handler.removeCallbacksAndMessages(null);
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
