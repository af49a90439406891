/*
 * Search screen. With no query it lists a recommended entry followed by one GenreModel per genre
 * resource string. After the search button is pressed, it lists online tracks that match the
 * trimmed text.
 */
package com.mirafen.twoopac.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.mirafen.twoopac.MainActivity;
import com.mirafen.twoopac.R;
import com.mirafen.twoopac.abtractclass.fragment.DBFragment;

import java.util.ArrayList;

import unnamed.DataManager;
import unnamed.GenreModel;
import unnamed.StringUtils;

public class FragmentSearchTrack extends DBFragment {
    /**
     * Null until the first search. An empty or blank search brings back the genre menu.
     */
    private String query;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.layout_search).setVisibility(View.VISIBLE);
        final EditText searchEdit = view.findViewById(R.id.edit_search);
        view.findViewById(R.id.btn_search).setOnClickListener(v -> {
            query = searchEdit.getText().toString().trim();
            // Calls refreshData because startLoadData would skip the load once the menu has
            // loaded.
            refreshData();
        });
    }

    @Override
    protected ArrayList<?> loadData() {
        if (!StringUtils.isEmpty(query)) {
            return DataManager.getInstance().getOnlineTracks(query, null);
        }
        ArrayList<Object> rows = new ArrayList<>();
        // The first row is a plain String, and onItemClick uses that type to tell the recommended
        // entry apart from the genres.
        rows.add(getString(R.string.title_recommended));
        for (String genre : getResources().getStringArray(R.array.genres)) {
            rows.add(new GenreModel(genre));
        }
        return rows;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object row = rows.get(position);
        // The row's type chooses the action: a genre opens its detail, the String opens the
        // recommended list, and a track plays through DBFragment.
        if (row instanceof GenreModel) {
            ((MainActivity) getActivity()).openGenreDetail((GenreModel) row);
        } else if (row instanceof String) {
            ((MainActivity) getActivity()).showRecommendedList();
        } else {
            super.onItemClick(parent, view, position, id);
        }
    }
}
