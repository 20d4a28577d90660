// Stand-in for the Android device that hosts the app: Robolectric plays the device. It starts the
// telematics server stand-in, points the SDK at it (system property telematics.server), launches
// the launcher activity and prints what its screen shows. As a device's WebView would, it shows
// the text of a loaded page and reports the page finished.
// Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
package com.bralatix.host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.bralatix.server.TelematicsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.util.Collections;
import java.util.Scanner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        TelematicsServer server = new TelematicsServer(0, Collections.<String>emptyList());
        System.setProperty("telematics.server", "http://127.0.0.1:" + server.getPort());
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + activity.getTitle() + " ==");
        print(activity, activity.getWindow().getDecorView());
        server.stop();
    }

    private static void print(Activity activity, View view) throws Exception {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            ShadowWebView webView = shadowOf((WebView) view);
            String url = webView.getLastLoadedUrl();
            System.out.println("[page " + url + "]");
            String asset = "file:///android_asset/";
            if (url != null && url.startsWith(asset)) {
                try (InputStream in = activity.getAssets().open(url.substring(asset.length()))) {
                    String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                    System.out.println(html.replaceAll("(?s)<head>.*</head>", "").replaceAll("<[^>]+>", "").trim());
                }
            }
            webView.getWebViewClient().onPageFinished((WebView) view, url);
            shadowOf(Looper.getMainLooper()).idle();
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(activity, ((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
