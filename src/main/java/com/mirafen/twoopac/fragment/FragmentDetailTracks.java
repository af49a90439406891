/*
 * Track list for one detail screen, chosen by the integer "type" argument. Below 14 it lists the
 * saved tracks of DataManager's current playlist and offers a remove-from-playlist action.
 * Otherwise it lists online tracks, filtered by the current genre when type is 16.
 */
package com.mirafen.twoopac.fragment;

import android.os.Bundle;
import android.view.View;

import com.mirafen.twoopac.MainActivity;
import com.mirafen.twoopac.R;
import com.mirafen.twoopac.abtractclass.fragment.DBFragment;

import java.util.ArrayList;

import unnamed.DataManager;
import unnamed.TrackModel;

/** The tracks of the current playlist (type 12, 13), the recommended ones (15) or the current genre (16). */
public class FragmentDetailTracks extends DBFragment {
    private boolean isPlaylist() {
        // A missing "type" key reads as 0, so it counts as a playlist.
        return getArguments().getInt("type") < 14;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loads as soon as the view exists, whether or not the fragment is first in its tab.
        // startLoadData still skips the load once one has begun.
        startLoadData();
    }

    @Override
    protected ArrayList<?> loadData() {
        DataManager dataManager = DataManager.getInstance();
        if (isPlaylist()) {
            return dataManager.getPlaylistTracks(dataManager.getCurrentPlaylist().getName());
        }
        // Passing neither query nor genre gives the recommended tracks, as for type 15. Type 16
        // passes the current genre's name.
        return dataManager.getOnlineTracks(null, getArguments().getInt("type") == 16
                ? dataManager.getCurrentGenre().getName() : null);
    }

    @Override
    protected ArrayList<Integer> getTrackActions(TrackModel track) {
        ArrayList<Integer> actions = super.getTrackActions(track);
        if (isPlaylist()) {
            actions.add(R.string.title_remove_playlist);
        }
        return actions;
    }

    @Override
    protected void onTrackAction(TrackModel track, int action) {
        if (action == R.string.title_remove_playlist) {
            DataManager dataManager = DataManager.getInstance();
            // Removes the track from the current playlist by id, then hands the id to
            // MainActivity.onItemCallback with 11. This fragment does not reload its own rows
            // here.
            dataManager.editPlaylist(dataManager.getCurrentPlaylist().getName(), track, false);
            ((MainActivity) getActivity()).onItemCallback(11, track.getId());
        } else {
            super.onTrackAction(track, action);
        }
    }
}
