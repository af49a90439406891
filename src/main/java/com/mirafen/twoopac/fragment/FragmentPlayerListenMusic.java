/*
 * Now-playing screen that reuses the list layout with its control bar shown and lists
 * PlayerManager's current track list. The play button toggles playback through MusicService, and
 * the seek bar seeks only on user drags. updatePlayState, onPlayerStop, showLoading and
 * updateProgress are called from outside and use views set in onViewCreated, so they must not run
 * before it.
 */
package com.mirafen.twoopac.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import com.mirafen.twoopac.MainActivity;
import com.mirafen.twoopac.R;
import com.mirafen.twoopac.abtractclass.fragment.DBFragment;
import com.mirafen.twoopac.view.CircularProgressBar;
import com.mirafen.twoopac.view.MaterialIconView;

import java.util.ArrayList;

import unnamed.PlayerManager;
import unnamed.TrackModel;

public class FragmentPlayerListenMusic extends DBFragment implements SeekBar.OnSeekBarChangeListener {
    private MaterialIconView playButton;
    private SeekBar seekBar;
    private CircularProgressBar loadingProgress;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.layout_controls).setVisibility(View.VISIBLE);
        playButton = view.findViewById(R.id.btn_play_full);
        playButton.setOnClickListener(v -> ((MainActivity) getActivity()).startMusicService(".action.TOGGLE_PLAYBACK"));
        seekBar = view.findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(this);
        loadingProgress = view.findViewById(R.id.progress_loading);
        // Always reloads here and ignores isLoaded, so a recreated view shows the player's current
        // queue rather than stale rows.
        refreshData();
        updatePlayState(PlayerManager.getInstance().isPlaying());
    }

    @Override
    protected ArrayList<?> loadData() {
        // Returns the player's own list, which showRows then copies.
        return PlayerManager.getInstance().getTrackList();
    }

    public void setTrackList(ArrayList<TrackModel> trackList) {
        // Shows a new queue directly, without a background load.
        showRows(trackList);
    }

    public void updatePlayState(boolean isPlaying) {
        playButton.setText(isPlaying ? R.string.icon_pause : R.string.icon_play);
    }

    public void onPlayerStop() {
        updatePlayState(false);
        seekBar.setProgress(0);
    }

    public void showLoading(boolean show) {
        playButton.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        loadingProgress.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void updateProgress(int position) {
        // The max is set to the track's duration in milliseconds on every update. A player must
        // exist when this is called.
        seekBar.setMax(PlayerManager.getInstance().getPlayer().getDuration());
        seekBar.setProgress(position);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser filters out the setProgress calls made by updateProgress, which would otherwise
        // seek to where playback already is.
        if (fromUser) {
            PlayerManager.getInstance().seekTo(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
