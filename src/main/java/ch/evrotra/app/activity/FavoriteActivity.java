/*
 * Shows the favorites screen: the activity_favorite layout with its toolbar installed as the
 * action bar, titled from favorites_title, with a home arrow that closes the screen like the back
 * key.
 */
package ch.evrotra.app.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.webgearing.evrotra.R;

/**
 * Hosts FavoriteListFragment under a toolbar with an up button.
 */
public class FavoriteActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);

        Toolbar toolbar = (Toolbar) findViewById(R.id.theActionBar);
        // Must come before getSupportActionBar, which returns the bar installed here.
        setSupportActionBar(toolbar);

        // get the actionbar and show the up button
        ActionBar bar = getSupportActionBar();
        bar.setHomeButtonEnabled(true);
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setTitle(R.string.favorites_title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Acting as back rather than opening a fixed parent returns to whichever screen opened
            // this one, and returning true marks the tap as handled.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
