/*
 * Shows a grid of films whose titles match the text typed into a search field, and opens a film's
 * detail screen when a cell is tapped. onCreate builds the adapter and its click handler,
 * onCreateView wires the field and the grid to that adapter, and loadData refills it from
 * DbHelper.findMovies on every resume and after every edit. The click handler reads listView and
 * listAdapter, so it relies on onCreateView having run before any cell can be tapped.
 */
package ch.evrotra.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import ch.evrotra.app.activity.MovieActivity;
import ch.evrotra.app.adapter.MovieListAdapter;
import ch.evrotra.app.data.DbHelper;

import com.webgearing.evrotra.R;

/**
 * Search field above a grid of the films whose title contains the text. Tapping a cell opens
 * MovieActivity with that entry's film_id.
 */
public class SearchFragment extends Fragment implements TextWatcher {

    private RecyclerView listView;
    private EditText searchEditText;

    private MovieListAdapter listAdapter;

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built only if none exists yet, so a repeated onCreate on this instance
        // keeps the current one and its results.
        if (listAdapter == null) {
            listAdapter = new MovieListAdapter(getActivity()) {
                @Override
                public void onClick(View v) {
                    // getChildAdapterPosition maps the tapped view back to its row; NO_POSITION
                    // means the view is not bound to a row at that moment, so the tap is ignored.
                    int position = listView.getChildAdapterPosition(v);
                    if (position != RecyclerView.NO_POSITION) {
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
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);

        searchEditText = (EditText) rootView.findViewById(R.id.searchEditText);
        // Registering this fragment as the watcher sends every edit to afterTextChanged, which
        // reloads the list.
        searchEditText.addTextChangedListener(this);

        listView = (RecyclerView) rootView.findViewById(R.id.listView);
        listView.setHasFixedSize(true);

        // The column count comes from a resource integer, so it can differ by screen
        // configuration.
        final int cols = getResources().getInteger(R.integer.program_cols);
        listView.setLayoutManager(new GridLayoutManager(getActivity(), cols));
        listView.setAdapter(listAdapter);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so a new import shows up on return.
        loadData();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each edit runs a new query with the whole field text, so typing "r" and then "ri"
        // queries twice.
        loadData();
    }

    /**
     * An empty field lists every film.
     */
    private void loadData() {
        DbHelper dbHelper = new DbHelper(getActivity());
        listAdapter.setResults(dbHelper.findMovies(searchEditText.getText().toString(), "2016"));
    }
}
