package ch.evrotra.app.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.webgearing.evrotra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TicketingActivityTest {

    @Test
    public void loadsTheConfiguredPageKeepsWebLinksAndHandsMailLinksToAnotherApp() {
        TicketingActivity activity = Robolectric.buildActivity(TicketingActivity.class).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        assertEquals("https://tickets.festival.example/", shadowOf(webView).getLastLoadedUrl());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageFinished(webView, "https://tickets.festival.example/");
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressBar).getVisibility());

        ComponentName mailApp = new ComponentName("org.example.mail", "org.example.mail.Compose");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mailto");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(mailApp);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(mailApp, filter);
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:tickets@festival.example"));
        assertEquals("mailto:tickets@festival.example", shadowOf(activity).getNextStartedActivity().getDataString());

        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browse");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, web);
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://tickets.festival.example/seats"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
