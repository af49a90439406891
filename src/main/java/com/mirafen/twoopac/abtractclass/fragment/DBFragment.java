/*
 * Base list fragment. refreshData runs the subclass's loadData on an AsyncTask background thread,
 * and on the main thread the result becomes rows and the ListView adapter. Rows outlive view
 * recreation, so onViewCreated shows them again instead of reloading. A fragment with no rows
 * loads at once only when marked first in its tab; otherwise it loads when startLoadData is called
 * or the network returns. Taps on track rows play the whole list through MainActivity, and
 * long-presses offer the actions from getTrackActions, which subclasses extend together with
 * onTrackAction.
 */
package com.mirafen.twoopac.abtractclass.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mirafen.twoopac.MainActivity;
import com.mirafen.twoopac.R;

import java.util.ArrayList;

import unnamed.TrackModel;

public abstract class DBFragment extends Fragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    /**
     * Copy of the last loaded result. It stays null until the first load finishes.
     */
    protected ArrayList<Object> rows;
    protected ListView listView;
    private boolean isFirstInTab;
    /**
     * Set when a load starts, not when it ends, so startLoadData never starts a second load.
     * refreshData ignores this flag.
     */
    private boolean isLoaded;

    /** Reads the rows; runs off the main thread. */
    protected abstract ArrayList<?> loadData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        listView = view.findViewById(R.id.list);
        listView.setEmptyView(view.findViewById(R.id.empty));
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        // Rows kept from an earlier view are shown again without a new load.
        if (rows != null) {
            showRows(rows);
        } else if (isFirstInTab) {
            startLoadData();
        }
    }

    public void setFirstInTab(boolean firstInTab) {
        isFirstInTab = firstInTab;
    }

    public void startLoadData() {
        if (!isLoaded) {
            refreshData();
        }
    }

    public void refreshData() {
        isLoaded = true;
        new AsyncTask<Void, Void, ArrayList<?>>() {
            @Override
            protected ArrayList<?> doInBackground(Void... voids) {
                return loadData();
            }

            @Override
            protected void onPostExecute(ArrayList<?> result) {
                showRows(result);
            }
        }.execute();
    }

    protected void showRows(ArrayList<?> result) {
        // The result is copied into a new list, so later changes to the loader's list do not reach
        // rows. If there is no view yet, the rows are only stored, and onViewCreated shows them
        // later.
        rows = new ArrayList<Object>(result);
        if (listView != null) {
            listView.setAdapter(new ArrayAdapter<>(listView.getContext(), android.R.layout.simple_list_item_1, rows));
        }
    }

    public void onNetworkChanged(boolean isOnline) {
        // Only regaining a connection triggers a load, and only for a fragment that has not loaded
        // yet.
        if (isOnline) {
            startLoadData();
        }
    }

    public boolean handleBackPressed() {
        // By default the fragment does not consume the back press.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows that are not tracks do nothing here. For a track, the whole rows list is passed as
        // the track list through an unchecked cast.
        if (rows.get(position) instanceof TrackModel) {
            ((MainActivity) getActivity()).playTrackList((TrackModel) rows.get(position), (ArrayList) rows);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false for a row that is not a track leaves the press unhandled, and no menu is
        // shown.
        if (!(rows.get(position) instanceof TrackModel)) {
            return false;
        }
        final TrackModel track = (TrackModel) rows.get(position);
        final ArrayList<Integer> actions = getTrackActions(track);
        String[] names = new String[actions.size()];
        // Menu labels come from the action string ids, and the chosen index maps back to the same
        // id in actions.
        for (int i = 0; i < names.length; i++) {
            names[i] = getString(actions.get(i));
        }
        new AlertDialog.Builder(getActivity())
                .setItems(names, (dialog, which) -> onTrackAction(track, actions.get(which))).show();
        return true;
    }

    /** The string ids of the actions a long-press on the track offers. */
    protected ArrayList<Integer> getTrackActions(TrackModel track) {
        ArrayList<Integer> actions = new ArrayList<>();
        // Add-to-playlist is always offered. Delete is offered only for tracks stored on the
        // device.
        actions.add(R.string.title_add_playlist);
        if (track.isLocal()) {
            actions.add(R.string.title_delete);
        }
        return actions;
    }

    /**
     * Reports the track id to MainActivity with 83 for the delete action and 82 for any other
     * action.
     */
    protected void onTrackAction(TrackModel track, int action) {
        ((MainActivity) getActivity()).onTrackCallback(track.getId(), action == R.string.title_delete ? 83 : 82, null);
    }
}
