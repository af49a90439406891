/*
 * Lists the saved playlists. A tap opens that playlist's detail with type 12, which
 * FragmentDetailTracks treats as a playlist.
 */
package com.mirafen.twoopac.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.mirafen.twoopac.MainActivity;
import com.mirafen.twoopac.abtractclass.fragment.DBFragment;

import java.util.ArrayList;

import unnamed.DataManager;
import unnamed.PlaylistModel;

public class FragmentPlaylistHome extends DBFragment {
    @Override
    protected ArrayList<?> loadData() {
        return DataManager.getInstance().getPlaylists();
    }

    /**
     * Every row here is a PlaylistModel, because loadData returns only playlists.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((MainActivity) getActivity()).openPlaylistDetail((PlaylistModel) rows.get(position), 12);
    }
}
