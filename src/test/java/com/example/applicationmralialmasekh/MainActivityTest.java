/*
 * Robolectric tests that start MainActivity from its launcher intent and check its behaviour
 * through shadows of the WebView, toasts, dialogs and started activities. Each test begins with
 * start(), which fills the shared fields. It then calls the WebViewClient or WebChromeClient
 * callbacks that the activity registered, as a real WebView would. Delayed work is checked by
 * advancing the main looper's clock with idle(). Both load URLs are compared against HOME and
 * OFFLINE, so those constants must match what MainActivity loads.
 */
package com.example.applicationmralialmasekh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String HOME = "https://admin.tutor-portal.example/";
    private static final String OFFLINE = "file:///android_asset/offline.html";

    /**
     * The controller, activity, webView and web fields are null until start() runs; every test
     * calls start() first.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView webView;
    private ShadowWebView web;
    /**
     * Collects each custom view whose hide callback the activity invoked, in call order.
     */
    private final List<View> hiddenViews = new ArrayList<>();

    // Starts the app as the host does: from the manifest's launcher intent.
    private Intent start() {
        String app = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(app);
        // The intent's component must resolve to MainActivity; the first test asserts this.
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.webview);
        web = shadowOf(webView);
        return launch;
    }

    /**
     * A dynamic proxy stands in for a WebResourceRequest. getUrl answers the parsed URL, and every
     * other method answers the boxed mainFrame flag. That only fits methods that return a boolean,
     * such as isForMainFrame.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url) : mainFrame);
    }

    /**
     * True means the client took the URL away from the WebView instead of letting it load there.
     */
    private boolean opensOutside(String url) {
        return web.getWebViewClient().shouldOverrideUrlLoading(webView, request(url, true));
    }

    private View showCustomView() {
        View video = new View(activity);
        // The callback records the view, so a test can tell whether and when the activity released
        // it.
        web.getWebChromeClient().onShowCustomView(video, () -> hiddenViews.add(video));
        return video;
    }

    private static void idle(long millis) {
        // Advances the paused main looper's clock by millis and runs every task that falls due
        // within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void startOnlineLoadsHomeBehindThePlayingAnimation() {
        assertEquals(MainActivity.class.getName(), start().getComponent().getClassName());
        assertEquals(R.style.Theme_ApplicationMralialmasekh, activity.getThemeResId());
        // A non-zero masked value means FLAG_SECURE is set on the window.
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
        // The host's window manager shows the window, a step that Robolectric leaves out.
        ShadowChoreographer.setPaused(true);
        // Marking the window visible lets the Lottie view start playing, which the next assertion
        // checks.
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        idle(100);
        assertTrue(((LottieAnimationView) activity.findViewById(R.id.english_learning_loading)).isAnimating());
        assertEquals(HOME, web.getLastLoadedUrl());
    }

    @Test
    public void startOfflineLoadsTheOfflinePage() throws Exception {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // With no active network, NetworkUtils.isConnected returns false and the activity loads
        // the offline page instead of HOME.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        start();
        assertEquals(OFFLINE, web.getLastLoadedUrl());
        // Fails with an IOException if the offline.html asset is missing.
        activity.getAssets().open("offline.html").close();
    }

    @Test
    public void loadingOverlayHidesThePageWhileItLoads() {
        start();
        View loading = activity.findViewById(R.id.loading_container);
        LottieAnimationView animation = activity.findViewById(R.id.english_learning_loading);
        web.getWebViewClient().onPageFinished(webView, HOME);
        // The overlay hides exactly 300 ms after onPageFinished: it is still visible at 299 ms and
        // gone at 300.
        idle(299);
        assertEquals(View.VISIBLE, loading.getVisibility());
        idle(1);
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.GONE, animation.getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());

        // A new page start undoes the hide, showing the overlay and animation again and taking the
        // WebView out of layout.
        web.getWebViewClient().onPageStarted(webView, HOME, null);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(View.VISIBLE, animation.getVisibility());
        assertEquals(View.GONE, webView.getVisibility());
        // Progress 70 keeps the animation at normal speed and 71 doubles it, so the speed-up
        // applies only above 70.
        web.getWebChromeClient().onProgressChanged(webView, 70);
        assertEquals(1f, animation.getSpeed(), 0f);
        web.getWebChromeClient().onProgressChanged(webView, 71);
        assertEquals(2f, animation.getSpeed(), 0f);
    }

    @Test
    public void portalLinksStayAndOthersOpenOutside() {
        start();
        // The admin subdomain and the bare portal domain stay in the WebView. A host that merely
        // ends with the same text, such as xtutor-portal.example, opens outside.
        assertFalse(opensOutside(HOME + "lessons"));
        assertFalse(opensOutside("https://tutor-portal.example/"));
        assertTrue(opensOutside("https://xtutor-portal.example/"));
        // An outside link is handed to the system as an ACTION_VIEW intent carrying the unchanged
        // URL.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://xtutor-portal.example/", opened.getDataString());
        assertTrue(opensOutside("mailto:teacher@tutor-portal.example"));
        // Non-http schemes such as mailto are also taken out of the WebView, so the last load is
        // still HOME.
        assertEquals(HOME, web.getLastLoadedUrl());

        // With activity checking on, Robolectric throws ActivityNotFoundException when no app
        // resolves the intent, and the activity reports that failure with a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(opensOutside("https://example.org/"));
        assertEquals("Cannot open this link", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mainFrameErrorsLoadTheOfflinePageAndSubResourceErrorsDoNot() {
        start();
        // A failed sub-resource, here an image, must leave the current page in place.
        web.getWebViewClient().onReceivedError(webView, request(HOME + "logo.png", false), null);
        assertEquals(HOME, web.getLastLoadedUrl());
        web.getWebViewClient().onReceivedError(webView, request(HOME, true), null);
        assertEquals(OFFLINE, web.getLastLoadedUrl());
        // Reloading HOME first gives the older error-code callback a fresh state, so it is tested
        // on its own.
        webView.loadUrl(HOME);
        web.getWebViewClient().onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", HOME);
        assertEquals(OFFLINE, web.getLastLoadedUrl());
    }

    @Test
    public void refreshReloadsAndLongPressOnlyClearsTheCache() {
        start();
        View refresh = activity.findViewById(R.id.refresh_button);
        // A long press returns true, so it counts as consumed, and it clears the cache, disk files
        // and form data without reloading.
        assertTrue(refresh.performLongClick());
        assertTrue(web.wasClearCacheCalled() && web.didClearCacheIncludeDiskFiles() && web.wasClearFormDataCalled());
        assertEquals("Cache cleared", ShadowToast.getTextOfLatestToast());
        assertEquals(0, web.getReloadInvocations());
        refresh.performClick();
        assertEquals(1, web.getReloadInvocations());
    }

    @Test
    public void helpSheetImageOpensTheHelpPage() {
        start();
        activity.findViewById(R.id.help_button).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog && sheet.isShowing());
        // Tapping the sheet's image loads the help page and dismisses the sheet.
        sheet.findViewById(R.id.helpImage).performClick();
        assertEquals(HOME + "help", web.getLastLoadedUrl());
        assertFalse(sheet.isShowing());
    }

    @Test
    public void fullscreenVideoReplacesTheWebViewAndRefusesASecond() {
        start();
        View video = showCustomView();
        View second = showCustomView();
        // The second request arrives while a custom view is already shown, so its hide callback
        // runs at once and only the first view is attached.
        assertEquals(List.of(second), hiddenViews);
        ViewGroup container = activity.findViewById(R.id.customViewContainer);
        assertEquals(1, container.getChildCount());
        assertSame(video, container.getChildAt(0));
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(View.GONE, webView.getVisibility());

        web.getWebChromeClient().onHideCustomView();
        assertEquals(0, container.getChildCount());
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());
        // Leaving fullscreen releases the first view, so its callback follows the second one's.
        assertEquals(List.of(second, video), hiddenViews);
    }

    @Test
    public void backLeavesFullscreenThenWalksHistoryThenLeaves() {
        start();
        web.pushEntryToHistory(HOME);
        web.pushEntryToHistory(HOME + "lessons");
        showCustomView();
        // The first back press only leaves fullscreen. The second goes back one history entry, and
        // with no entry left before that, the third finishes the activity.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(0, web.getGoBackInvocations());
        activity.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreationRestoresHistoryWithoutLoadingHomeAgain() {
        Intent launch = start();
        web.pushEntryToHistory(HOME);
        web.pushEntryToHistory(HOME + "lessons");
        Bundle state = new Bundle();
        // State is saved before the activity is torn down, like the host does when a configuration
        // change recreates an activity.
        controller.saveInstanceState(state).pause().stop().destroy();
        ActivityController<MainActivity> recreated = Robolectric.buildActivity(MainActivity.class, launch).create(state);
        ShadowWebView restored = shadowOf((WebView) recreated.get().findViewById(R.id.webview));
        // Creating with a saved bundle must not load HOME; the page comes back only at the restore
        // step.
        assertNull(restored.getLastLoadedUrl());
        recreated.start().restoreInstanceState(state);
        // The restored WebView shows the last history entry, not the home page.
        assertEquals(HOME + "lessons", restored.getLastLoadedUrl());
    }

    @Test
    public void lifecycleReachesTheWebView() {
        start();
        assertTrue(web.wasOnResumeCalled());
        controller.pause();
        assertTrue(web.wasOnPauseCalled());
        // This schedules the 300 ms overlay hide, which is still pending when the activity is
        // destroyed.
        web.getWebViewClient().onPageFinished(webView, HOME);
        controller.stop().destroy();
        assertTrue(web.wasDestroyCalled());
        // Running the pending hide after destroy must not throw, or the test fails here.
        idle(300);
    }
}
