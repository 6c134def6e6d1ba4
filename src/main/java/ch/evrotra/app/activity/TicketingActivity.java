/*
 * Shows the ticketing web page in a WebView under a toolbar that has an up button. onCreate builds
 * the views and installs a WebViewClient, and onStart loads the page URL from a string resource.
 * The client sends links with a non-network scheme to other apps and shows or hides the progress
 * bar around each page load. The progress bar field is shared between the activity and those
 * callbacks: it starts visible, is shown on every page start and is hidden on every page finish.
 */
package ch.evrotra.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.webgearing.evrotra.R;

public class TicketingActivity extends AppCompatActivity {

    private ProgressBar progressBar;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticketing);

        Toolbar toolbar = (Toolbar) findViewById(R.id.theActionBar);
        setSupportActionBar(toolbar);

        // get the actionbar and show the up button
        ActionBar bar = getSupportActionBar();
        // getSupportActionBar returns the bar created from the toolbar, so setSupportActionBar has
        // to run first.
        bar.setHomeButtonEnabled(true);
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setTitle(R.string.ticketing_title);

        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Made visible before anything loads, so the bar stays up until the first onPageFinished
        // hides it.
        this.progressBar.setVisibility(View.VISIBLE);

        this.webView = (WebView) findViewById(R.id.webView);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("APP", "shouldOverrideUrlLoading " + url);

                boolean ret = false;
                Uri webpage = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                // A link leaves the WebView only when it is not http or https and some installed
                // activity can open it. Returning true then stops the WebView from loading it.
                // Network links, and schemes that no app handles, go to the default handling.
                if (!URLUtil.isNetworkUrl(url) && intent.resolveActivity(getPackageManager()) != null) {
                    // web links stay in the page; others can be handled, e.g. email link
                    startActivity(intent);
                    ret = true;
                } else {
                    ret = super.shouldOverrideUrlLoading(view, url);
                }
                return ret;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // INVISIBLE rather than GONE, so the bar keeps its space in the layout.
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The load happens in onStart rather than onCreate, so the page is requested again each
        // time the activity becomes visible, for example after coming back from an app that a link
        // opened.
        webView.loadUrl(getString(R.string.ticketing_content_url));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;

        int id = item.getItemId();
        switch (id) {
            // The up button acts like back. ret stays true to report the item as handled.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }
}
