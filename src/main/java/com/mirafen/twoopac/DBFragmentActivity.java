/*
 * Base activity that gives its screens shared access to data, the player, network changes and the
 * music service. onCreate builds a DataManager, and that instance becomes the one fragments reach
 * through DataManager.getInstance. initData must run before goToFragment, popFragmentBackStack or
 * notifyData, because it creates fragmentStack. Every fragment opened through goToFragment goes
 * both onto the support back stack and into fragmentStack, and notifyData and reloadData walk that
 * list to reload each DBFragment. Listeners registered here are detached in onDestroyData, and
 * onDestroy calls that only for the activity marked as root.
 */
package com.mirafen.twoopac;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mirafen.twoopac.abtractclass.fragment.DBFragment;

import java.util.ArrayList;

import unnamed.CacheManager;
import unnamed.DataManager;
import unnamed.NetworkUtils;
import unnamed.PlayerListener;
import unnamed.PlayerManager;
import unnamed.PlaylistModel;
import unnamed.StringUtils;

public class DBFragmentActivity extends AppCompatActivity {
    /**
     * Receives, on each connectivity broadcast, whether an active network exists and is connected,
     * as NetworkUtils.isOnline reports it.
     */
    public interface NetworkListener {
        void onNetworkChanged(boolean isOnline);
    }

    protected DataManager dataManager;
    protected boolean isInitialized;
    protected Typeface normalTypeface;
    /**
     * Holds the fragments added by goToFragment, oldest first. popFragmentBackStack drops the last
     * one, so the list follows the back-stack order only while every add and pop goes through
     * these two methods.
     */
    protected ArrayList<Fragment> fragmentStack;
    /**
     * onDestroy tears down the shared listeners and marks DataManager inactive only when this is
     * true.
     */
    private boolean isRootActivity;
    /**
     * Holds one listener of each kind. A second registerPlayerListener overwrites this field, so
     * onDestroyData removes only the latest listener from PlayerManager.
     */
    private PlayerListener playerListener;
    private NetworkListener networkListener;
    private BroadcastReceiver networkReceiver;
    /**
     * The Handler is bound to the thread that creates the activity. When the sleep timer ends, the
     * runnable sends the STOP action to MusicService.
     */
    private final Handler sleepHandler = new Handler();
    private final Runnable sleepRunnable = () -> startMusicService(".action.STOP");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The constructor also stores itself as the static instance, so each new activity replaces
        // the DataManager that fragments see.
        dataManager = new DataManager(this);
    }

    @Override
    protected void onDestroy() {
        // Activities that are not root leave the shared receiver, player listener and data state
        // alone.
        if (isRootActivity) {
            onDestroyData();
        }
        super.onDestroy();
    }

    public void setRootActivity(boolean isRoot) {
        isRootActivity = isRoot;
    }

    public void initData() {
        fragmentStack = new ArrayList<>();
        normalTypeface = Typeface.create("sans-serif", Typeface.NORMAL);
    }

    public void onInitDone() {
    }

    public void onDestroyData() {
        // The receiver is created lazily in registerNetworkListener and may never have been
        // registered.
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
        PlayerManager.getInstance().removeListener(playerListener);
        dataManager.setActive(false);
    }

    public void registerPlayerListener(PlayerListener listener) {
        playerListener = listener;
        PlayerManager.getInstance().addListener(listener);
    }

    public void registerNetworkListener(NetworkListener listener) {
        networkListener = listener;
        // The receiver is built and registered only once. Later calls only swap networkListener,
        // which the receiver reads at each broadcast, so the newest listener gets every change.
        if (networkReceiver == null) {
            networkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    networkListener.onNetworkChanged(NetworkUtils.isOnline(context));
                }
            };
            registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public void setUpActionBar() {
        setSupportActionBar(findViewById(R.id.toolbar));
    }

    public void setUpActionBarStyle() {
        // getSupportActionBar returns null when no action bar is set, so setUpActionBar, or a
        // theme that has one, must come first. Zero elevation removes the bar's shadow.
        getSupportActionBar().setElevation(0);
    }

    public void setActionBarTitle(int titleId) {
        getSupportActionBar().setTitle(titleId);
    }

    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    public void setStatusBarColor(int color) {
        getWindow().setStatusBarColor(color);
    }

    public void setTabTypeface(TabLayout tabLayout, Typeface typeface) {
        // The TabLayout's first child is the strip that holds the tab views. The typeface goes
        // only on TextViews that sit directly inside each tab.
        ViewGroup tabs = (ViewGroup) tabLayout.getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            ViewGroup tab = (ViewGroup) tabs.getChildAt(i);
            for (int j = 0; j < tab.getChildCount(); j++) {
                if (tab.getChildAt(j) instanceof TextView) {
                    ((TextView) tab.getChildAt(j)).setTypeface(typeface);
                }
            }
        }
    }

    public void prepareTabChange() {
        // Hides the soft keyboard of the focused view so it does not stay open over the next tab.
        // With no focused view, nothing happens.
        if (getCurrentFocus() != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    public void goToFragment(String tag, int containerId, String className, int transition, Bundle args) {
        // The fragment is built by class name with args as its arguments. The same tag names both
        // the fragment and its back-stack entry, and popFragmentBackStack needs that tag.
        Fragment fragment = Fragment.instantiate(this, className, args);
        getSupportFragmentManager().beginTransaction().setTransition(transition)
                .add(containerId, fragment, tag).addToBackStack(tag).commit();
        // commit is asynchronous, so the fragment is already listed before its transaction has
        // run.
        fragmentStack.add(fragment);
    }

    public boolean popFragmentBackStack(String tag) {
        if (fragmentStack.isEmpty()) {
            // false means nothing was tracked and nothing was popped.
            return false;
        }
        // Only the last tracked fragment is dropped, but POP_BACK_STACK_INCLUSIVE pops the entry
        // named tag and every entry above it. Passing the tag of the top entry keeps the two
        // stacks in step.
        fragmentStack.remove(fragmentStack.size() - 1);
        getSupportFragmentManager().popBackStackImmediate(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        return true;
    }

    /** The track goes into the saved playlist tapped, or into a new one by the name typed. */
    public void showDialogAddToPlaylist(final long trackId) {
        // Playlists are read once. The adapter shows each PlaylistModel by its toString, and a
        // tapped row index maps straight back into this list.
        final ArrayList<PlaylistModel> playlists = dataManager.getPlaylists();
        final EditText nameEdit = new EditText(this);
        nameEdit.setHint(R.string.title_new_playlist);
        new AlertDialog.Builder(this).setTitle(R.string.title_add_playlist).setView(nameEdit)
                .setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, playlists),
                        (dialog, which) -> addToPlaylist(playlists.get(which).getName(), trackId))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // A blank or whitespace-only name is rejected with a toast. A name equal to a
                    // saved playlist adds to that playlist, because editPlaylist works by name.
                    String name = nameEdit.getText().toString().trim();
                    if (StringUtils.isEmpty(name)) {
                        Toast.makeText(this, R.string.info_empty_name, Toast.LENGTH_SHORT).show();
                    } else {
                        addToPlaylist(name, trackId);
                    }
                }).show();
    }

    private void addToPlaylist(String name, long trackId) {
        // findTrack looks the id up among the tracks DataManager has already loaded through one of
        // its list loaders. Afterwards, message 9 goes to the subclass hook.
        dataManager.editPlaylist(name, dataManager.findTrack(trackId), true);
        onMessageReceived(9);
    }

    /** The first choice turns the timer off; the others stop playback after their minutes. */
    public void showSleepModeDialog() {
        final String[] choices = getResources().getStringArray(R.array.sleep_minutes);
        new AlertDialog.Builder(this).setTitle(R.string.title_sleep_mode)
                .setItems(choices, (dialog, which) -> {
                    // Any pending stop is cancelled first, so at most one stop is ever scheduled.
                    // Index 0 only cancels. Any other choice is parsed as whole minutes, so "30"
                    // gives 30 * 60000 = 1,800,000 ms. The long literal keeps the product from
                    // overflowing int.
                    sleepHandler.removeCallbacks(sleepRunnable);
                    if (which > 0) {
                        sleepHandler.postDelayed(sleepRunnable, Integer.parseInt(choices[which]) * 60000L);
                    }
                }).show();
    }

    public void showEqualizer() {
        // With no player yet, session 0 is passed, which the audio effect API treats as the global
        // output mix.
        MediaPlayer player = PlayerManager.getInstance().getPlayer();
        Intent intent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL)
                .putExtra(AudioEffect.EXTRA_AUDIO_SESSION, player == null ? 0 : player.getAudioSessionId())
                .putExtra(AudioEffect.EXTRA_PACKAGE_NAME, getPackageName());
        // This checks that some app handles the equalizer intent, because starting an intent with
        // no handler throws.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, 0);
        } else {
            Toast.makeText(this, R.string.info_no_equalizer, Toast.LENGTH_SHORT).show();
        }
    }

    public void startMusicService(String action) {
        // The action is the package name plus a suffix such as ".action.STOP". MusicService strips
        // the package name off again before matching.
        startService(new Intent(this, MusicService.class).setAction(getPackageName() + action));
    }

    public void reloadData() {
        // Dropping cached online responses makes the following refresh download them again.
        CacheManager.getInstance().clear();
        notifyData();
    }

    public void notifyData() {
        // Only fragments listed in fragmentStack are refreshed. refreshData reloads even fragments
        // that have already loaded.
        for (Fragment fragment : fragmentStack) {
            if (fragment instanceof DBFragment) {
                ((DBFragment) fragment).refreshData();
            }
        }
    }

    /**
     * These are empty hooks for subclasses, so a plain DBFragmentActivity ignores messages and
     * callbacks.
     */
    public void onMessageReceived(int msgId) {
    }

    public void onTrackCallback(long id, int type, String filter) {
    }

    public void onItemCallback(int type, long id) {
    }
}
