/*
 * Lists cinemas and festival sections and lets the user toggle each one in a filter kept in the
 * default SharedPreferences. A tap looks up the row's view type. Type 1 rows edit the
 * comma-separated id list under "program-filter-cinemas", and type 2 rows edit the one under
 * "program-filter-sections"; other types do nothing. The stored strings are the only state shared
 * with other screens: listeners on those keys, such as ProgramListFragment, react when a changed
 * list is committed.
 */
package ch.evrotra.app.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import ch.evrotra.app.adapter.ProgramFilterListAdapter;

import com.webgearing.evrotra.R;

import java.util.ArrayList;
import java.util.Arrays;

public class ProgramFilterFragment extends Fragment implements AdapterView.OnItemClickListener {

    private ListView listView;
    private ProgramFilterListAdapter listAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is created once, so the list keeps the same adapter when its view is
        // rebuilt.
        if ( listAdapter == null ) {
            listAdapter = new ProgramFilterListAdapter(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_programfilter, container, false);

        listView = (ListView) rootView.findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        listView.setAdapter(listAdapter);

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.e("APP", "pos: " + position);
        switch ( listAdapter.getItemViewType(position) ) {
            // cinema row: toggle the cinema in the filter
            case 1:
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                String cinemasPref = preferences.getString("program-filter-cinemas", "");
                ArrayList<String> cinemas = new ArrayList<>();
                // A stored empty string means nothing is selected; it is handled apart because
                // splitting it would give a list holding one empty id.
                if ( !cinemasPref.equals("") ) {
                    // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList
                    // before anything is added or removed.
                    cinemas = new ArrayList<>(Arrays.asList(cinemasPref.split(",")));
                }
                String cinemaId = listAdapter.getItem(position).optString("id");
                // Example: with "3,7" stored, tapping id 7 removes it and stores "3", while
                // tapping id 9 appends it and stores "3,7,9".
                if ( cinemas.contains(cinemaId) ) {
                    // cinemaId is a String, so this calls remove(Object), which drops the matching
                    // entry rather than removing by index.
                    cinemas.remove(cinemaId);
                } else {
                    cinemas.add(cinemaId);
                }
                // commit writes synchronously and notifies registered change listeners for this
                // key, which is how open program lists learn to reload.
                preferences.edit().putString("program-filter-cinemas", TextUtils.join(",", cinemas)).commit();
                break;
            // festival section row: toggle the section in the filter
            case 2:
                // This reuses the variable declared under case 1, because all cases of a switch
                // share one scope.
                preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                String sectionsPref = preferences.getString("program-filter-sections", "");
                ArrayList<String> sections = new ArrayList<>();
                if ( !sectionsPref.equals("") ) {
                    sections = new ArrayList<>(Arrays.asList(sectionsPref.split(",")));
                }
                String sectionId = listAdapter.getItem(position).optString("id");
                if ( sections.contains(sectionId) ) {
                    sections.remove(sectionId);
                } else {
                    // Same toggle as for cinemas: a new id is appended at the end, and an existing
                    // one is removed.
                    sections.add(sectionId);
                }
                preferences.edit().putString("program-filter-sections", TextUtils.join(",", sections)).commit();
                break;
        }
    }

}
