/*
 * Shows the favorite movies stored in the local database as a grid, and opens the movie screen
 * when an item is tapped. The adapter is built once in onCreate along with a click handler that
 * maps the tapped view back to a position. onCreateView attaches that adapter to a grid whose
 * column count comes from a resource. onResume reloads the favorites each time, so the grid
 * reflects changes made while another screen was in front.
 */
package ch.evrotra.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.evrotra.app.activity.MovieActivity;
import ch.evrotra.app.adapter.MovieListAdapter;
import ch.evrotra.app.data.DbHelper;

import com.webgearing.evrotra.R;

import java.util.List;

import org.json.JSONObject;

public class FavoriteListFragment extends Fragment {

    private GridLayoutManager listLayoutManager;
    private RecyclerView listView;

    private MovieListAdapter listAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created only once per fragment instance, and every view built by
        // onCreateView attaches this same adapter.
        if ( listAdapter == null) {
            listAdapter = new MovieListAdapter(getActivity()) {
                @Override
                public void onClick(View v) {
                    // The handler reads listView, so it relies on onCreateView having assigned it
                    // before any item can be clicked.
                    int position = listView.getChildAdapterPosition(v);
                    // NO_POSITION comes back when the view is no longer bound to an adapter
                    // position, such as during a layout change, so those clicks are ignored.
                    if ( position != RecyclerView.NO_POSITION ) {
                        Intent movieIntent = new Intent(getActivity(), MovieActivity.class);
                        String movieId = listAdapter.getResultItem(position).optString("film_id");
                        movieIntent.putExtra(MovieActivity.EXTRA_MOVIE_ID, movieId);
                        startActivity(movieIntent);
                    }
                }
            };
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_programlist, container, false);

        listView = (RecyclerView) rootView.findViewById(R.id.listView);
        listView.setHasFixedSize(true);

        final int cols = getResources().getInteger(R.integer.program_cols);
        listLayoutManager = new GridLayoutManager(getActivity(), cols);

        listView.setLayoutManager(listLayoutManager);
        listView.setAdapter(listAdapter);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Loading here rather than in onCreate means every return to this screen queries the
        // database again.
        loadData();
    }

    private void loadData() {
        // A new helper is made on each load, and the query runs on the thread that called
        // onResume.
        DbHelper dbHelper = new DbHelper(getActivity());
        List<JSONObject> results = dbHelper.getFavorites();
        listAdapter.setResults(results);
    }

}
