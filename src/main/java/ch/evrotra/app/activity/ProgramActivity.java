/*
 * Main program screen, with a tabbed pager of festival days backed by ProgramPageAdapter, a
 * navigation drawer and a filter action. The drawer leads to the favourites, ticketing and city
 * map screens. On creation it starts ImportService. When that service broadcasts DATA_CHANGED
 * through LocalBroadcastManager, the receiver reloads the festival days from DbHelper into the
 * adapter and rebuilds the tabs. The receiver is registered in onCreate and unregistered in
 * onDestroy, so it is active for the whole life of the activity.
 */
package ch.evrotra.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import ch.evrotra.app.adapter.ProgramPageAdapter;
import ch.evrotra.app.data.DbHelper;
import ch.evrotra.app.service.ImportService;

import com.crashlytics.android.Crashlytics;
import com.webgearing.evrotra.R;

import io.fabric.sdk.android.Fabric;

public class ProgramActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    /**
     * Holds the current festival days. loadFestivalDays refreshes it in place rather than
     * replacing it.
     */
    ProgramPageAdapter pagerAdapter;
    ViewPager viewPager;
    private ActionBarDrawerToggle toggler;

    private DrawerLayout mDrawerLayout;


    /**
     * The intent filter already limits this receiver to DATA_CHANGED, and the action is checked
     * again before reloading.
     */
    private BroadcastReceiver festivalDaysChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (ImportService.DATA_CHANGED.equals(intent.getAction())) {
                Log.e("APP", "festivalDaysChangedReceiver");
                loadFestivalDays();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Crash reporting is initialised before anything else in the activity runs.
        Fabric.with(this, new Crashlytics());

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_program);

        Toolbar toolbar = (Toolbar) findViewById(R.id.theActionBar);
        setSupportActionBar(toolbar);

        // The receiver is registered before ImportService is started at the end of onCreate, so it
        // can receive the service's change broadcasts.
        LocalBroadcastManager.getInstance(this).registerReceiver(festivalDaysChangedReceiver,
                new IntentFilter(ImportService.DATA_CHANGED));


        // Here loadFestivalDays runs before viewPager is assigned, so only the adapter gets
        // filled. The tabs are set up a few lines below.
        if (pagerAdapter == null) {
            Log.e("APP", "baue pager adapter");
            pagerAdapter = new ProgramPageAdapter(this, getSupportFragmentManager());
            this.loadFestivalDays();
        }

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);

        // Opens on the second day page when there are at least two pages. With a single page, it
        // stays on the first.
        if (pagerAdapter.getCount() > 1) {
            viewPager.setCurrentItem(1);
        }

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.program_title);

        // NAVIGATION
        this.mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        // Links the drawer to the toolbar's home button. Its state must be resynced whenever the
        // drawer or the configuration may have changed.
        toggler=new ActionBarDrawerToggle(this,mDrawerLayout,R.string.navigation_drawer_open,R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View v) {
                super.onDrawerOpened(v);
            }

        };

        // Posting delays syncState until the layout has run, so the toolbar icon matches the
        // drawer's actual state.
        mDrawerLayout.post(new Runnable() {
            @Override public void run() {
                toggler.syncState();
            }
        });

        mDrawerLayout.setDrawerListener(toggler);

        NavigationView navigationView = (NavigationView)findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {

                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {

                        // Favourites, ticketing and city map each open their own activity, while
                        // program only closes the drawer. Returning false means the tapped item is
                        // not marked as selected.
                        switch (menuItem.getItemId()) {
                            case R.id.navigation_item_favorites:
                                Intent favoritesIntent = new Intent(ProgramActivity.this, FavoriteActivity.class);
                                startActivity(favoritesIntent);
                                break;
                            case R.id.navigation_item_ticketing:
                                Intent ticketingIntent = new Intent(ProgramActivity.this, TicketingActivity.class);
                                startActivity(ticketingIntent);
                                break;
                            case R.id.navigation_item_citymap:
                                Intent citymapIntent = new Intent(ProgramActivity.this, CityMapActivity.class);
                                startActivity(citymapIntent);
                                break;

                            case R.id.navigation_item_program:
                                mDrawerLayout.closeDrawers();
                                break;
                            default:
                                break;
                        }
                        return false;
                    }
                }
        );


        // Starts the import on every onCreate. Its results arrive later through the DATA_CHANGED
        // broadcast.
        Intent kickOff = new Intent(this, ImportService.class);
        startService(kickOff);

    }


    @Override
    public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);
        toggler.syncState();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // After a configuration change, the toggle is resynced so its icon matches the drawer
        // state.
        toggler.syncState();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate, so no broadcast reaches a destroyed
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.festivalDaysChangedReceiver);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.program, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {

            case android.R.id.home:
                // On this screen the home button opens the navigation drawer instead of going
                // back.
                mDrawerLayout.openDrawer(Gravity.START);
                return true;
            case R.id.action_filter:
                Intent programFilterIntent = new Intent(this, FilterActivity.class);
                startActivity(programFilterIntent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    private void loadFestivalDays() {
        Log.e("APP", "loadFestivalDays");
        // During the first call from onCreate, viewPager is still null, so only the adapter is
        // updated. Broadcast-driven calls also rebuild the tabs.
        if (pagerAdapter != null) {
            DbHelper dbHelper = new DbHelper(this);
            pagerAdapter.setFestivalDays(dbHelper.getFestivalDays());
            if (viewPager != null) {
                TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
                // Setting up the tab layout again makes the tabs match the newly loaded days.
                tabLayout.setupWithViewPager(viewPager);
            }

        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
