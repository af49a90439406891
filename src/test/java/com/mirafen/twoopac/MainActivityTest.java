/*
 * Robolectric tests that drive MainActivity as a user would, against the stub server's tracks:
 * launch, tap list rows, long-press for row menus, press buttons, back and menu items. Every
 * action helper ends with runServices so MusicService receives what the activity sent before
 * anything is asserted. Assertions read the shared PlayerManager singleton, visible views, toasts,
 * dialogs and started intents. Playback tests begin with playRecommended, so the queue they check
 * is Recommended's.
 */
package com.mirafen.twoopac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.audiofx.AudioEffect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.provider.MediaStore.Audio.Media;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.ads.AdView;
import com.onesignal.OneSignal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import server.StubServer;
import unnamed.PlayerManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {
    /**
     * JUnit builds a new test instance per test, so this is the singleton as it stands before
     * launch; the destroy test compares against it.
     */
    private final PlayerManager player = PlayerManager.getInstance();

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return activity.findViewById(id).isShown();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        runServices();
    }

    private static void tap(ListView list, int position) {
        // Passes no view and id 0, so the activity's item listeners may rely only on the position.
        list.performItemClick(null, position, 0);
        runServices();
    }

    private ListView detail() {
        return (ListView) activity.findViewById(R.id.container).findViewById(R.id.list);
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void longPress(ListView list, int position, int action) {
        // Calls the listener directly, then taps the entry at index action in the dialog it
        // opened; in these tests 0 adds a track to a playlist and 1 removes or deletes it.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
        tap(dialog().getListView(), action);
    }

    private void back() {
        // Goes through onKeyDown, so the activity's own back handling (collapsing the sheet,
        // leaving the detail) is what gets tested.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, KeyEvent.KEYCODE_BACK));
        runServices();
    }

    private void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        runServices();
    }

    /** Plays the first of Recommended: 101, 102, 103, 104 (unplayable), 105. */
    private void playRecommended() {
        launch();
        tap(page(0), 0);
        tap(detail(), 0);
    }

    @Test
    public void startShowsDiscoveryTabsLoadTheirPagesAndDestroyReleases() {
        long start = SystemClock.uptimeMillis();
        launch();
        // SystemClock here is Robolectric's, which idling advances, so this bounds how much looper
        // time launch takes; each runServices round adds one second.
        assertTrue(SystemClock.uptimeMillis() - start < 3500);
        assertEquals("Twoopac Music", activity.getSupportActionBar().getTitle());
        assertEquals("Recommended", page(pager().getCurrentItem()).getItemAtPosition(0));
        assertFalse(shown(R.id.layout_listen_music));
        assertEquals(OneSignal.OSInFocusDisplayOption.Notification, OneSignal.inFocusDisplayOption);
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(2).select();
        pager().setCurrentItem(1);
        runServices();
        assertTrue(page(2).getAdapter() != null && page(1).getAdapter() != null);
        controller.destroy();
        // The default is true, so this passes only if destroy actually wrote false.
        assertFalse(activity.getSharedPreferences("settings", 0).getBoolean("app_running", true));
        // After destroy, getInstance must hand out a different player than the one captured before
        // launch.
        assertNotSame(player, PlayerManager.getInstance());
    }

    @Test
    public void offlineStartShowsLibraryThenDiscoveryLoadsOnline() {
        // "connectivity" is the value of Context.CONNECTIVITY_SERVICE.
        ConnectivityManager network = (ConnectivityManager) application().getSystemService("connectivity");
        NetworkInfo online = network.getActiveNetworkInfo();
        // A null active network counts as offline, so launch is expected to open the Library page
        // (index 1).
        shadowOf(network).setActiveNetworkInfo(null);
        launch();
        assertEquals(1, pager().getCurrentItem());
        shadowOf(network).setActiveNetworkInfo(online);
        // The connectivity broadcast with the network back is what makes Discovery load its five
        // rows.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        runServices();
        assertEquals(5, page(0).getCount());
    }

    @Test
    public void configSetsThisPackagesIdsAndItsNetworkBanner() {
        // org.json accepts the unquoted keys and values. Only the "aim" entry whose package
        // matches this app counts, so the expected ids are c, b and n, not the other entry's x.
        StubServer.config = "{active:fb,sound_cloud_client_id:c,aim:[{package:com.mirafen.twoopac,fb_inter:i,"
                + "fb_banner:b,fb_native:n},{package:x,fb_inter:x,fb_banner:x,fb_native:x}]}";
        launch();
        assertEquals("cbn", MainActivity.soundCloudClientId + MainActivity.bannerAdId + MainActivity.nativeAdId);
        assertTrue(((ViewGroup) activity.findViewById(R.id.banner_container)).getChildAt(0) instanceof AdView);
        // Trace: replacing "fb" with "admob" turns active into admob and fb_inter into
        // admob_inter, then "admob_" becomes "ad_", giving ad_inter:i, ad_banner:b and
        // ad_native:n; the x entry is unaffected, so interstitial plus banner id read "ib" and the
        // banner is no longer the Facebook AdView.
        StubServer.config = StubServer.config.replace("fb", "admob").replace("admob_", "ad_");
        launch();
        assertEquals("ib", MainActivity.interstitialAdId + MainActivity.bannerAdId);
        assertFalse(((ViewGroup) activity.findViewById(R.id.banner_container)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void discoveryOpensAGenreAndSearches() {
        launch();
        tap(page(0), 1);
        // The title and the row count together: the Electronic genre holds two tracks.
        assertEquals("Electronic 2", activity.getSupportActionBar().getTitle() + " " + detail().getCount());
        ((EditText) activity.findViewById(R.id.edit_search)).setText("night");
        click(R.id.btn_search);
        // After searching "night", page 0 lists the results, and row 1 must play "Blue Night".
        tap(page(0), 1);
        assertEquals("Blue Night", player.getCurrentTrack().getTitle());
    }

    @Test
    public void libraryPlaysAndDeletesTheDevicesSongs() {
        // A music row with no artist, so the mini bar must show the title_unknown text as singer.
        ContentValues song = new ContentValues();
        song.put(Media.TITLE, "Home Song");
        song.put(Media.IS_MUSIC, 1);
        application().getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, song);
        launch();
        pager().setCurrentItem(1);
        runServices();
        tap(page(1), 0);
        assertEquals(activity.getString(R.string.title_unknown), text(R.id.tv_singer));
        // Action 1 deletes the song, leaving the Library page empty.
        longPress(page(1), 0, 1);
        assertEquals(0, page(1).getCount());
    }

    @Test
    public void tracksGoIntoANamedPlaylistAndOutOfIt() {
        launch();
        tap(page(0), 0);
        longPress(detail(), 1, 0);
        // Confirming with no name must give the info_empty_name toast, so the dialog is opened
        // again below.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runServices();
        assertEquals(activity.getString(R.string.info_empty_name), ShadowToast.getTextOfLatestToast());
        longPress(detail(), 1, 0);
        ((EditText) ((ViewGroup) dialog().findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0))
                .setText("Mix");
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Back leaves the detail, so page 2 lists playlists with "Mix" at row 0.
        back();
        tap(page(2), 0);
        assertEquals("Pulse - Neon Coast", detail().getItemAtPosition(0).toString());
        longPress(detail(), 0, 1);
        // Removing the only track leaves the label "Mix (0)" from PlaylistModel.toString.
        assertEquals("Mix (0)", page(2).getItemAtPosition(0).toString());
    }

    @Test
    public void playTrackListQueuesThePlayableTracks() {
        playRecommended();
        // Five Recommended tracks, with 104 unplayable, leave four in the queue: 101, 102, 103,
        // 105.
        assertEquals(4, player.getTrackList().size());
        assertEquals("Night Drive Neon Coast", text(R.id.tv_song) + " " + text(R.id.tv_singer));
        // Tapping the track that is already playing again must leave the play button showing
        // icon_pause.
        tap(detail(), 0);
        assertEquals(activity.getString(R.string.icon_pause), text(R.id.btn_play));
    }

    @Test
    public void miniBarButtonsMoveThroughTheQueueAndPause() {
        playRecommended();
        // Trace over the queue 101, 102, 103, 105: next gives 102, prev gives 101, another prev
        // wraps to 105, and the play button then pauses.
        click(R.id.btn_next);
        assertEquals(102, player.getCurrentTrackId());
        click(R.id.btn_prev);
        click(R.id.btn_prev);
        click(R.id.btn_play);
        assertEquals(105, player.getCurrentTrackId());
        assertFalse(player.isPlaying());
    }

    @Test
    public void backCollapsesTheOpenedSheetThenLeavesTheDetail() {
        playRecommended();
        // Tapping the mini bar opens the full player; the first back only collapses it and the
        // second leaves the detail.
        click(R.id.layout_music);
        assertTrue(shown(R.id.play_container));
        back();
        assertTrue(shown(R.id.layout_music) && shown(R.id.container));
        back();
        assertEquals("Discovery", activity.getSupportActionBar().getTitle());
        assertTrue(shown(R.id.tab_layout));
    }

    @Test
    public void menuEqualizerRateShareAndSleepTimer() {
        playRecommended();
        // With no activity for the audio-effect panel, the equalizer item only shows the
        // info_no_equalizer toast.
        menu(R.id.action_equalizer);
        assertEquals(activity.getString(R.string.info_no_equalizer), ShadowToast.getTextOfLatestToast());
        // Registers a fake activity that handles the panel intent, so the second press must start
        // it.
        IntentFilter filter = new IntentFilter(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName panel = new ComponentName("fx", "Panel");
        PackageManager pm = activity.getPackageManager();
        shadowOf(pm).addActivityIfNotPresent(panel);
        shadowOf(pm).addIntentFilterForActivity(panel, filter);
        menu(R.id.action_equalizer);
        assertEquals(panel, shadowOf(activity).getNextStartedActivity().resolveActivity(pm));
        menu(R.id.action_rate_me);
        // Rate opens a link ending with this app's package id.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("id=com.mirafen.twoopac"));
        menu(R.id.action_share);
        // Share starts a chooser, so the text is read from the intent it wraps.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Listen with Twoopac Music: https"));
        menu(R.id.action_sleep_mode);
        // Sleep option 1 must stop playback between 14 and 15 minutes: it still plays at 14 and
        // the mini bar is hidden after the 15th.
        tap(dialog().getListView(), 1);
        ShadowLooper.idleMainLooper(14, TimeUnit.MINUTES);
        assertTrue(player.isPlaying());
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        runServices();
        assertFalse(shown(R.id.layout_listen_music));
    }
}
