/*
 * Builds the app's launcher activity from the package's launch intent and runs it through
 * Robolectric's full setup. It then drives the WebView's client callbacks in the order a real page
 * load fires them: started, progress 100, finished. It prints the loading overlay and WebView
 * visibility twice, once just after the page finishes and once after the main looper has advanced
 * 300 ms. This shows the overlay being hidden by a delayed main-thread task rather than
 * immediately.
 */
package com.example.applicationmralialmasekh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * The start: plays the Android host's part under Robolectric. It starts the activity that the manifest names as
 * MAIN/LAUNCHER from the launch intent, lets its page load and prints what the screen shows. The README's start
 * command runs it; plain {@code mvn test} leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launch intent names the activity only by class name, so it is loaded by reflection;
        // asSubclass throws ClassCastException if that class is not an Activity.
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and visible, so the activity has already
        // issued its first loadUrl by the time get() returns.
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        ShadowWebView page = shadowOf(webView);
        String url = page.getLastLoadedUrl();
        System.out.println(main.getSimpleName() + " started; the WebView loaded " + url);

        // Robolectric's WebView loads nothing, so the launcher reports the page's load to the app as a WebView would.
        page.getWebViewClient().onPageStarted(webView, url, null);
        // Reporting 100 means the activity sees a completed progress value before the finish
        // callback.
        page.getWebChromeClient().onProgressChanged(webView, 100);
        page.getWebViewClient().onPageFinished(webView, url);
        System.out.println("While the page loads: " + screen(activity, webView));
        // Runs main-looper tasks due within the next 300 ms, including any delayed hide that
        // onPageFinished posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        System.out.println("Once it has loaded: " + screen(activity, webView));
    }

    /**
     * Reads visibility only; View.VISIBLE counts as shown, and both INVISIBLE and GONE count as
     * hidden.
     */
    private static String screen(Activity activity, WebView webView) {
        boolean loading = activity.findViewById(R.id.loading_container).getVisibility() == View.VISIBLE;
        boolean page = webView.getVisibility() == View.VISIBLE;
        return "loading overlay " + (loading ? "visible" : "hidden") + ", WebView " + (page ? "visible" : "hidden");
    }
}
