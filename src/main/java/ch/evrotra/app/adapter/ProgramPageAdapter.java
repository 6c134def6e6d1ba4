/*
 * Drives a ViewPager whose first page is a search fragment and whose later pages each show one
 * festival day's program list, titled with that day's date. Every position is shifted by one,
 * because position 0 is search and position n shows festivalDays.get(n - 1). setFestivalDays must
 * run before the pager first asks for a count, since getCount reads the list.
 */
package ch.evrotra.app.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import ch.evrotra.app.fragment.ProgramListFragment;
import ch.evrotra.app.fragment.SearchFragment;

import com.webgearing.evrotra.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ProgramPageAdapter extends FragmentStatePagerAdapter {

    private List<ContentValues> festivalDays;
    private Context context;
    private DateFormat titleDateFormat;


    public ProgramPageAdapter(Context c, FragmentManager fm) {
        super(fm);
        this.context = c;
        // Pattern for an abbreviated weekday followed by day and month without leading zeros, in
        // the default locale.
        this.titleDateFormat = new SimpleDateFormat("EEE d.M.");
    }

    public void setFestivalDays(List<ContentValues> festivalDays) {
        Log.e("APP", "setFestivalDayssetFestivalDays");
        this.festivalDays = festivalDays;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // For example, 5 festival days give 6 pages.
        return festivalDays.size() + 1; // the +1 is for the search tab
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;

        if (isSearchPosition(position)) {
            fragment = SearchFragment.newInstance();
        } else {
            ContentValues festivalDay = festivalDays.get(position - 1);  // -1 for search tab
            fragment = ProgramListFragment.newInstance(festivalDay);
        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String string;

        if (isSearchPosition(position)) {
            string = context.getString(R.string.tab_title_search);
        } else {
            ContentValues programTag = festivalDays.get(position - 1); // -1 for search tab
            // festivalday_ts is in seconds and is turned into milliseconds for Date. A missing key
            // makes getAsLong return null, and unboxing that throws.
            Date festivalDate = new Date(programTag.getAsLong("festivalday_ts") * 1000);
            string = titleDateFormat.format(festivalDate);
        }

        return string;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so a
        // new day list replaces all the old pages.
        return POSITION_NONE;
    }

    private boolean isSearchPosition(int position) {
        return (position == 0);
    }
}
