/*
 * Lists the device's music files, sorted by title, which DataManager reads on the background
 * thread.
 */
package com.mirafen.twoopac.fragment;

import com.mirafen.twoopac.abtractclass.fragment.DBFragment;

import java.util.ArrayList;

import unnamed.DataManager;

public class FragmentLibraryHome extends DBFragment {
    @Override
    protected ArrayList<?> loadData() {
        return DataManager.getInstance().getLibraryTracks();
    }
}
