/*
 * Shows the program of one festival day as a grid of screenings and reloads it whenever the cinema
 * or section filter preferences change. newInstance stores the day's ContentValues in the
 * arguments. onCreate registers for preference changes, builds the adapter with a click handler
 * that opens the tapped film, and loads the day's program from the database. onCreateView puts
 * that adapter in a grid where view type 1 rows span all columns, and onDestroy unregisters the
 * listener. onSharedPreferenceChanged reloads when either filter key is written, for example by
 * ProgramFilterFragment.
 */
package ch.evrotra.app.fragment;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.evrotra.app.activity.MovieActivity;
import ch.evrotra.app.adapter.ProgramListAdapter;
import ch.evrotra.app.data.DbHelper;

import com.webgearing.evrotra.R;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class ProgramListFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String ARG_FESTIVALDAY = "ch.evrotra.app.fragment.ProgramListFragment.ARG_FESTIVALDAY";

    private GridLayoutManager listLayoutManager;
    private RecyclerView listView;

    private ProgramListAdapter listAdapter;

    // view type 1 rows span the full width of the grid
    private GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            // With a span count of 3, a type 1 row returns 3 and fills a whole line, while every
            // other row takes one cell. The lookup depends on listAdapter, which onCreate sets
            // before any layout happens.
            if ( listAdapter.getItemViewType(position) == 1 ) {
                return listLayoutManager.getSpanCount();
            } else {
                return 1;
            }
        }
    };

    /**
     * Passing the day through the arguments lets it survive recreation by the framework, which
     * restores arguments but not fields.
     */
    public static ProgramListFragment newInstance(ContentValues festivalDay) {
        ProgramListFragment fragment = new ProgramListFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_FESTIVALDAY, festivalDay);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The empty public constructor is required because the framework re-instantiates fragments by
     * reflection.
     */
    public ProgramListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The listener stays registered until onDestroy, so filter changes still reload the
        // adapter while no view exists. The preferences hold it only weakly, and the fragment
        // itself keeps it alive.
        preferences.registerOnSharedPreferenceChangeListener(this);


        if ( listAdapter == null ) {
            listAdapter = new ProgramListAdapter(getActivity()) {
                @Override
                public void onClick(View v) {
                    int position = listView.getChildAdapterPosition(v);
                    if ( position != RecyclerView.NO_POSITION ) {
                        Intent movieIntent = new Intent(getActivity(), MovieActivity.class);
                        String movieId = listAdapter.getProgramItem(position).optString("film_id");
                        movieIntent.putExtra(MovieActivity.EXTRA_MOVIE_ID, movieId);
                        startActivity(movieIntent);
                    }
                }
            };
            // loadData needs listAdapter to be set, so it must follow the assignment; it runs only
            // when the adapter is new, and later views reuse the filled adapter.
            loadData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_programlist, container, false);

        listView = (RecyclerView) rootView.findViewById(R.id.listView);
        listView.setHasFixedSize(true);

        final int cols = getResources().getInteger(R.integer.program_cols);
        listLayoutManager = new GridLayoutManager(getActivity(), cols);
        // The lookup must be set before the first layout, and it reads listLayoutManager, which is
        // assigned just above.
        listLayoutManager.setSpanSizeLookup(spanSizeLookup);

        listView.setLayoutManager(listLayoutManager);
        listView.setAdapter(listAdapter);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // This pairs with the registration in onCreate; without it, later filter changes would
        // still call into this destroyed fragment.
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    private void loadData() {
        // The listener is registered before the adapter exists, so this guard skips any reload
        // that arrives before onCreate has built it.
        if ( listAdapter != null ) {
            Bundle args = getArguments();
            ContentValues cv = args.getParcelable(ARG_FESTIVALDAY);
            if (cv != null) {
                DbHelper dbHelper = new DbHelper(getActivity());
                // The ContentValues must hold festivalday_ts, which is read as seconds since the
                // epoch.
                Date day = new Date(cv.getAsLong("festivalday_ts") * 1000);
                // The seconds value is multiplied by 1000 to get milliseconds, so a stored 86400
                // becomes a Date of 86400000 ms.
                List<JSONObject> program = dbHelper.getProgram(day);
                listAdapter.setProgram(program);
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Each filter key triggers a full reload, and changes to any other preference key are
        // ignored.
        if ( "program-filter-cinemas".equals(key) ) {
            Log.e("APP", "PING");
            loadData();
        }
        if ( "program-filter-sections".equals(key)) {
            Log.e("APP", "PING");
            loadData();
        }
    }
}
