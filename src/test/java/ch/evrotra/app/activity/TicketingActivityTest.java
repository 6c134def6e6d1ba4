/*
 * Checks the ticketing web screen. The configured start page is loaded on create, and the progress
 * bar hides when a page finishes. The WebViewClient sends mailto links to another installed app,
 * while https links load inside the WebView. A package manager entry handling both schemes is
 * registered so that an outside handler exists for either link.
 */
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

        // another app opens both mail and web links
        ComponentName otherApp = new ComponentName("org.example.browser", "org.example.browser.Browse");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mailto");
        filter.addDataScheme("https");
        // One component is registered for both schemes, so the different results below depend on
        // the scheme, not merely on whether some app can handle the link.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(otherApp);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(otherApp, filter);
        // true means the client handled the link itself by starting an activity with the mail URI,
        // so the WebView does not load it.
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:tickets@festival.example"));
        assertEquals("mailto:tickets@festival.example", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://tickets.festival.example/seats"));
        // No activity was started for the https link, so it stays in the WebView.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
