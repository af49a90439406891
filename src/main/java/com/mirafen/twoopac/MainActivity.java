/*
 * MainActivity is the app's root screen. onCreate starts ConfigLoadTask to fetch a remote JSON
 * config and blocks for it, then builds the toolbar, a bottom-sheet mini player and a three-page
 * tabbed pager, and finally sets up banner and interstitial ads for whichever network the config
 * named. The nested task hands its results over only through static fields, which onCreate reads
 * once the wait ends. PlayerListener callbacks keep the mini bar and the player fragment in step,
 * and the mini bar's buttons send action strings through startMusicService. Detail screens are
 * pushed into the container above the tabs, and the back key unwinds them after collapsing the
 * sheet.
 */
package com.mirafen.twoopac;

import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAdListener;
import com.mirafen.twoopac.abtractclass.fragment.DBFragment;
import com.mirafen.twoopac.abtractclass.fragment.FragmentListPagerAdapter;
import com.mirafen.twoopac.fragment.FragmentDetailTracks;
import com.mirafen.twoopac.fragment.FragmentLibraryHome;
import com.mirafen.twoopac.fragment.FragmentPlayerListenMusic;
import com.mirafen.twoopac.fragment.FragmentPlaylistHome;
import com.mirafen.twoopac.fragment.FragmentSearchTrack;
import com.mirafen.twoopac.view.CircularProgressBar;
import com.mirafen.twoopac.view.DBViewPager;
import com.mirafen.twoopac.view.MaterialIconView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.onesignal.OneSignal;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppResourceManager;
import unnamed.CacheManager;
import unnamed.GenreModel;
import unnamed.ImageLoaderUtils;
import unnamed.LinkUtils;
import unnamed.NetworkUtils;
import unnamed.PlayerListener;
import unnamed.PlayerManager;
import unnamed.PlaylistModel;
import unnamed.SettingManager;
import unnamed.StringUtils;
import unnamed.TrackModel;

public class MainActivity extends DBFragmentActivity implements
        View.OnClickListener, DBFragmentActivity.NetworkListener, PlayerListener {
    /**
     * The five static strings below start empty and are written by ConfigLoadTask on a background
     * thread. Because they are static, values from an earlier run in the same process persist into
     * a new activity instance.
     */
    public static final String logTag = MainActivity.class.getSimpleName();
    public static String interstitialAdId = "";
    public static String bannerAdId = "";
    public static String nativeAdId = "";
    public static String adNetwork = "";
    public static String soundCloudClientId = "";
    private View listenMusicLayout;
    private TabLayout tabLayout;
    private DBViewPager viewPager;
    private AppBarLayout appBarLayout;
    private Menu optionsMenu;
    private TextView songTitleText;
    private TextView singerText;
    private MaterialIconView prevButton;
    private MaterialIconView nextButton;
    private MaterialIconView playButton;
    private FrameLayout contentContainer;
    private FragmentSearchTrack searchFragment;
    private FragmentLibraryHome libraryFragment;
    private FragmentPlaylistHome playlistFragment;
    private FragmentListPagerAdapter pagerAdapter;
    /**
     * The list order is the tab order: index 0 is search, 1 is library and 2 is playlists, and the
     * tab listener looks fragments up by tab position.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Holds the text titles parallel to the tabs, whose own labels are icon glyphs; handleBack
     * reads it by pager index to restore the action bar title.
     */
    private ArrayList<String> tabTitles = new ArrayList<>();
    private String[] tempStrings;
    private Object[] tempObjects;
    private MatrixCursor resultCursor;
    private RelativeLayout musicLayout;
    private FrameLayout playContainer;
    private BottomSheetBehavior<View> bottomSheetBehavior;
    private ImageView songImage;
    private CircularProgressBar loadingProgress;
    private FragmentPlayerListenMusic playerFragment;
    /**
     * Set from a string resource in onCreate before the task starts. It is static so the static
     * nested task can read it without a reference to the activity.
     */
    static String configUrl = "";
    /**
     * Compared with each "package" entry in the config's "aim" array to pick this app's ad unit
     * ids.
     */
    static String appPackage ;
    /**
     * Pixel height of the collapsed sheet, reused as bottom padding so the pager and container are
     * not hidden under the mini bar.
     */
    private int peekHeight;
    private com.google.android.gms.ads.AdView adMobBannerView;
    private com.google.android.gms.ads.InterstitialAd adMobInterstitialAd;
    private AdView fbBannerView;
    private com.facebook.ads.InterstitialAd fbInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_bar_main);
        configUrl = getResources().getString(R.string.json);
        appPackage = getApplicationContext().getPackageName();
        // OneSignal shows pushes that arrive while the app is in the foreground as ordinary
        // notifications.
        OneSignal.startInit(this).inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification).init();
        ConfigLoadTask configLoadTask = new ConfigLoadTask();
        configLoadTask.execute();
        // Wait for the remote config, at most 3.5 s, before the ads below are set up
        try {
            // Any timeout, interruption or execution failure is caught and printed, so startup
            // always continues. After a timeout the task keeps running and may write the static
            // fields later, after the ads below were already built from the older values.
            configLoadTask.get(3500, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        initToolbar();
        setRootActivity(true);
        dataManager.setActive(true);
        SettingManager.setAppRunning(this, true);
        initData();
        playerFragment = (FragmentPlayerListenMusic)
                getSupportFragmentManager().findFragmentById(R.id.fragment_listen_music);
        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setTabTextColors(getResources().getColor(R.color.alpha_white),
                getResources().getColor(R.color.white));
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        appBarLayout = findViewById(R.id.app_bar);
        viewPager = findViewById(R.id.view_pager);
        viewPager.setPagingEnabled(true);
        contentContainer = findViewById(R.id.container);
        // Returning true consumes every touch on this view, so no touch passes through to the
        // views beneath it.
        findViewById(R.id.img_touch).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        isInitialized = true;
        initListenMusicPlayer();
        initTabs();
        LinearLayout adContainer = findViewById(R.id.banner_container);
        // The branch depends on whatever adNetwork holds once the wait above ends. If the config
        // task has not finished or has failed, that is "" or a value left by an earlier run in the
        // same process, and the else branch is taken.
        if (adNetwork.equals("fb")) {
            // The Facebook branch uses a fixed 50dp banner and the fb_* ids that the task stored.
            fbBannerView = new AdView(this, bannerAdId, AdSize.BANNER_HEIGHT_50);
            adContainer.addView(fbBannerView);
            fbBannerView.loadAd();
            fbInterstitialAd = new com.facebook.ads.InterstitialAd(this,interstitialAdId);
            fbInterstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {

                }

                @Override
                public void onError(Ad ad, AdError adError) {

                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // The interstitial is shown as soon as it finishes loading.
                    fbInterstitialAd.show();
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
            fbInterstitialAd.loadAd();
            fbInterstitialAd.show();

        } else {
            // AdMob's SMART_BANNER sizes the banner to the screen width.
            adMobBannerView = new com.google.android.gms.ads.AdView(this);
            adMobBannerView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
            adMobBannerView.setAdUnitId(bannerAdId);
            adContainer.addView(adMobBannerView);
            adMobBannerView.loadAd(new AdRequest.Builder().build());
            adMobInterstitialAd = new InterstitialAd(this);
            adMobInterstitialAd.setAdUnitId(interstitialAdId);
            adMobInterstitialAd.loadAd(new AdRequest.Builder().build());
            // Shows the AdMob interstitial from its load callback.
            adMobInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adMobInterstitialAd.show();
                }
            });
            adMobInterstitialAd.show();
        }
        registerPlayerListener(this);
        // This listener is registered only when the device is offline at startup; initTabs makes
        // the same call under the same condition.
        if (!NetworkUtils.isOnline(this)) {
            registerNetworkListener(this);
        }
        onInitDone();
    }

    private void initToolbar() {
        setUpActionBar();
        setActionBarTitle(R.string.app_name);
        setUpActionBarStyle();
        setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
    }

    @Override
    public void onDestroyData() {
        super.onDestroyData();
        SettingManager.setAppRunning(this, false);
        AppResourceManager.getInstance(this).release();

        try {
            if (PlayerManager.getInstance().getPlayer() == null) {
                PlayerManager.getInstance().release();
                CacheManager.getInstance().clear();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Wires the mini bar and the bottom sheet, and restores the bar from the PlayerManager
     * singleton when a track list already exists, as after the activity is recreated.
     */
    private void initListenMusicPlayer() {
        listenMusicLayout = findViewById(R.id.layout_listen_music);
        playButton = findViewById(R.id.btn_play);
        playButton.setOnClickListener(this);
        prevButton = findViewById(R.id.btn_prev);
        prevButton.setOnClickListener(this);
        nextButton = findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
        songTitleText = findViewById(R.id.tv_song);
        songTitleText.setTypeface(normalTypeface);
        songTitleText.setSelected(true);
        singerText = findViewById(R.id.tv_singer);
        singerText.setTypeface(normalTypeface);
        songImage = findViewById(R.id.img_song);
        loadingProgress = findViewById(R.id.img_status_loading);
        // The peek height equals the size_img_big dimension, so the collapsed sheet shows exactly
        // the mini bar row.
        peekHeight = getResources().getDimensionPixelOffset(R.dimen.size_img_big);
        musicLayout = findViewById(R.id.layout_music);
        playContainer = findViewById(R.id.play_container);
        // This listener reads bottomSheetBehavior, which is assigned a few lines below; that works
        // because a click can only come after this method returns.
        musicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the mini bar only expands a collapsed sheet; in any other state it does
                // nothing.
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });
        bottomSheetBehavior = BottomSheetBehavior.from(listenMusicLayout);
        bottomSheetBehavior.setPeekHeight(
                peekHeight);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            // State shared by the two callbacks: slideStarted makes the app bar collapse once per
            // upward drag, and lastOffset holds the previous slide offset.
            public boolean slideStarted = false;
            public float lastOffset = 0;

            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // When fully expanded, the app bar is collapsed and only the full player container
                // shows; when collapsed, the reverse holds and the drag flag is reset.
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    setAppBarExpanded(false);
                    showPlayContainer(true);
                } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    slideStarted = false;
                    setAppBarExpanded(true);
                    showPlayContainer(false);
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                // The app bar collapses only once the offset is rising from a positive value. For
                // example, 0.2 followed by 0.3 triggers it, while the first event from 0 does not.
                if (lastOffset > 0 && slideOffset > lastOffset && !slideStarted) {
                    setAppBarExpanded(false);
                    slideStarted = true;
                }
                lastOffset = slideOffset;
                musicLayout.setVisibility(View.VISIBLE);
                playContainer.setVisibility(View.VISIBLE);
                // Cross-fades the two layouts. At offset 0.25 the mini bar has alpha 0.75 and the
                // player 0.25; at 1 only the player is visible.
                musicLayout.setAlpha(1 - slideOffset);
                playContainer.setAlpha(slideOffset);
            }
        });
        // The play icon reflects the live state of the player, not just whether a list exists.
        if (PlayerManager.getInstance().hasTrackList()) {
            setMusicBarVisible(true);
            TrackModel track = PlayerManager
                    .getInstance().getCurrentTrack();
            if (track != null) {
                showTrack(track);
                playButton.setText(Html.fromHtml(getString(PlayerManager.getInstance().isPlaying() ?
                        R.string.icon_pause : R.string.icon_play)));
            }
        } else {
            setMusicBarVisible(false);
        }
    }

    /**
     * Shows only one of the two layouts: the full player when expanded, the mini bar otherwise.
     */
    private void showPlayContainer(boolean show) {
        musicLayout.setVisibility(show ? View.GONE : View.VISIBLE);
        playContainer.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setAppBarExpanded(boolean expanded) {
        appBarLayout.setExpanded(expanded);
        // The elevation drops to 0 while the app bar is collapsed so no shadow shows above the
        // expanded sheet.
        ViewCompat.setElevation(appBarLayout, expanded ?
                getResources().getDimension(R.dimen.card_elevation) : 0);
    }

    private void initTabs() {
        // Tab labels are icon code strings rendered as HTML and drawn with the MaterialIcons font
        // set below.
        tabLayout.addTab(tabLayout.newTab().setText(Html.fromHtml(getString(R.string.icon_hot))));
        tabTitles.add(getString(R.string.title_discovery));
        tabLayout.addTab(tabLayout.newTab().setText(Html.fromHtml(getString(R.string.icon_library))));
        tabTitles.add(getString(R.string.title_library));
        tabLayout.addTab(tabLayout.newTab().setText(Html.fromHtml(getString(R.string.icon_playlist))));
        tabTitles.add(getString(R.string.title_playlist));
        setTabTypeface(tabLayout, Typeface.createFromAsset(getAssets(), "fonts/MaterialIcons.ttf"));
        searchFragment = (FragmentSearchTrack) FragmentSearchTrack.instantiate(this,
                FragmentSearchTrack.class.getName(), new Bundle());
        fragments.add(searchFragment);
        libraryFragment = (FragmentLibraryHome) FragmentLibraryHome.instantiate(this,
                FragmentLibraryHome.class.getName(), new Bundle());
        fragments.add(libraryFragment);
        // Which page counts as first in its tab depends on connectivity at startup: search when
        // online, library when offline.
        if (NetworkUtils.isOnline(this) && searchFragment != null) {
            searchFragment.setFirstInTab(true);
        } else {
            libraryFragment.setFirstInTab(true);
        }

        // get playlist tab
        playlistFragment = (FragmentPlaylistHome) FragmentPlaylistHome.instantiate(this, FragmentPlaylistHome.class.getName(), new Bundle());
        fragments.add(playlistFragment);
        pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);

        viewPager.setAdapter(pagerAdapter);
        // The limit equals the page count, 3, so every page stays alive off screen.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout) {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each selection calls prepareTabChange, moves the pager, then calls startLoadData
                // on the fragment at that index. The cast assumes every entry is a DBFragment; any
                // other type would throw ClassCastException.
                prepareTabChange();
                viewPager.setCurrentItem(tab.getPosition());
                ((DBFragment) fragments.get(tab.getPosition())).startLoadData();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        if (!NetworkUtils.isOnline(this)) {
            // When starting offline, the pager opens on the library page instead of search.
            viewPager.setCurrentItem(fragments.indexOf(libraryFragment));
            registerNetworkListener(this);
        }
    }

    /**
     * Padding the pager and container by peekHeight keeps their content clear of the mini bar.
     * Hiding the bar also collapses the sheet so it does not reappear expanded.
     */
    private void setMusicBarVisible(boolean visible) {
        listenMusicLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        viewPager.setPadding(0, 0, 0, visible ? peekHeight : 0);
        contentContainer.setPadding(0, 0, 0, visible ? peekHeight : 0);
        if (!visible) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    @Override
    public void onNetworkChanged(boolean isOnline) {
        // The null check matters because onDestroy sets fragments to null while network callbacks
        // may still arrive.
        if (fragments != null && fragments.size() > 0) {
            for (Fragment f : fragments) {
                ((DBFragment) f).onNetworkChanged(isOnline);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the fragment list and the titles and sets them to null, so any callback
        // afterwards must test for null before using them.
        super.onDestroy();
        tempStrings = null;
        tempObjects = null;
        try {
            if (resultCursor != null) {
                resultCursor.close();
                resultCursor = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (fragments != null) {
            fragments.clear();
            fragments = null;
        }
        if (tabTitles != null) {
            tabTitles.clear();
            tabTitles = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        optionsMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch falls through to super, so the return value comes from the superclass even
        // for items handled here.
        switch (item.getItemId()) {
            case android.R.id.home:
                handleBack();
                break;
            case R.id.action_sleep_mode:
                showSleepModeDialog();
                break;
            case R.id.action_equalizer:
                showEqualizer();
                break;
            case R.id.action_rate_me:
                // Opens the store page built from this app's package id and records that the user
                // chose to rate.
                LinkUtils.openUrl(this,String.format("https://play.google.com/store/apps/details?id=%1$s",
                        getPackageName()));
                SettingManager.setRateApp(this, true);
                break;
            case R.id.action_share: {
                String storeUrl = String.format(
                        "https://play.google.com/store/apps/details?id=%1$s",
                        getPackageName());
                String shareText = String.format(
                        getString(R.string.info_share_app),
                        getString(R.string.app_name),
                        storeUrl
                );

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The share intent carries only text: the app name and store URL formatted into
                // the info_share_app string.
                sendIntent.setType("text/*");
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        shareText);
                startActivity(Intent.createChooser(sendIntent,
                        getString(R.string.info_share)));
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void updateHomeVisibility(boolean visible) {
    }

    public void openPlaylistDetail(PlaylistModel playlist,
                                   int requestCode) {
        dataManager.setCurrentPlaylist(playlist);
        setActionBarTitle(playlist.getName());
        showDetailFragment(requestCode);
    }

    private void showDetailFragment(int requestCode) {
        // Passes the request code as the "type" argument, and the same code picks the fragment
        // tag, so fragments can be found by tag later, as in onMessageReceived.
        showDetailView(true);
        Bundle args = new Bundle();
        args.putInt("type", requestCode);
        goToFragment(fragmentTagFor(requestCode),
                R.id.container, FragmentDetailTracks.class.getName(), 0, args);
    }

    public void showRecommendedList() {
        // showDetailFragment calls showDetailView again itself; request code 15 maps to the
        // recommended-list tag.
        showDetailView(true);
        showDetailFragment(15);
    }

    public void openGenreDetail(GenreModel genre) {
        // Code 16 opens the genre detail after the genre is stored in dataManager.
        dataManager.setCurrentGenre(genre);
        setActionBarTitle(genre.getName());
        showDetailView(true);
        showDetailFragment(16);
    }

    private String fragmentTagFor(int requestCode) {
        // Maps 12, 13, 15 and 16 to tags. Any other code, such as 14, gives a null tag.
        String tag = null;
        if (requestCode == 12) {
            tag = "TAG_FRAGMENT_DETAIL_PLAYLIST";
        } else if (requestCode == 13) {
            tag = "TAG_FRAGMENT_TOP_PLAYLIST";
        } else if (requestCode == 16) {
            tag = "TAG_FRAGMENT_DETAIL_GENRE";
        } else if (requestCode == 15) {
            tag = "TAG_FRAGMENT_RECOMMENDED_LIST";
        }
        return tag;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key, a collapse of the expanded sheet wins and stops there; otherwise
        // handleBack runs; if neither handles it, super gets the key. All other keys go straight
        // to super.
        return (keyCode == KeyEvent.KEYCODE_BACK
                && ((collapseBottomSheet())
                || handleBack())) || super.onKeyDown(keyCode, event);
    }

    private boolean handleBack() {
        // The first DBFragment in fragmentStack that handles back stops the search. If none does,
        // one entry is popped and the title is restored from the current tab, so on page 1 it
        // shows the library title.
        boolean backHandled = false;
        if (fragmentStack != null && fragmentStack.size() > 0) {
            for (Fragment f : fragmentStack) {
                if ((f instanceof DBFragment) && ((DBFragment) f).handleBackPressed()) {
                    backHandled = true;
                    break;
                }
            }
        }
        if (!backHandled && popFragmentBackStack(null)) {
            setActionBarTitle(tabTitles.get(viewPager.getCurrentItem()));
            showDetailView(false);
            backHandled = true;
        }
        return backHandled;
    }

    public void showDetailView(boolean showDetail) {
        // Shows either the detail container or the tab strip, never both, and turns on the up
        // arrow only for detail views.
        contentContainer.setVisibility(showDetail ? View.VISIBLE : View.GONE);
        tabLayout.setVisibility(showDetail ? View.GONE : View.VISIBLE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(showDetail);
        getSupportActionBar().setHomeButtonEnabled(showDetail);
        updateHomeVisibility(!showDetail);
        if (showDetail) {
            appBarLayout.setExpanded(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        }
    }

    @Override
    public void onMessageReceived(int msgId) {
        switch (msgId) {
            case 7: {
                refreshFavorite();
                break;
            }
            case 8: {
                refreshFavorite();
                break;
            }
            case 9: {
                if (playlistFragment != null) {
                    playlistFragment.refreshData();
                    // The open playlist detail is refreshed only inside the playlistFragment
                    // check, so it stays stale if that field is null.
                    if (getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_DETAIL_PLAYLIST") != null) {
                        ((FragmentDetailTracks) getSupportFragmentManager().
                                findFragmentByTag("TAG_FRAGMENT_DETAIL_PLAYLIST")).refreshData();
                    }
                }
                break;
            }
            case 10:
                refreshAfterChange();
                break;
        }
    }

    private void refreshAfterChange() {
        if (searchFragment != null) {
        }
        reloadData();
    }

    @Override
    public void onTrackCallback(long id, int type, String filter) {
        // Type 82 opens the add-to-playlist dialog for the track id; type 83 removes the track
        // from dataManager and then reloads.
        if (type == 82) {
            showDialogAddToPlaylist(id);
        } else if (type == 83) {
            dataManager.removeTrack(id);
            refreshAfterChange();
        }
    }

    private void refreshFavorite() {
        // Refreshes only when a fragment with the favourite tag is attached; the cast assumes it
        // is a FragmentDetailTracks.
        if (getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_FAVORITE") != null) {
            ((FragmentDetailTracks) getSupportFragmentManager()
                    .findFragmentByTag("TAG_FRAGMENT_FAVORITE")).refreshData();
        }
    }

    @Override
    public void onItemCallback(int type, long id) {
        if (type == 11) {
            // If the id matches the current track id, NEXT is sent first so playback moves past
            // that track, then the lists are refreshed.
            if (PlayerManager.getInstance().getCurrentTrackId() == id) {
                startMusicService(".action.NEXT");
            }
            notifyData();

        }
    }

    @Override
    public void notifyData() {
        super.notifyData();
        // Only the playlist and library fragments are refreshed here; both are assigned in
        // initTabs together with the list, so a non-empty list implies they are set.
        if (fragments != null && fragments.size() > 0) {
            playlistFragment.refreshData();
            if (searchFragment != null) {
            }
            libraryFragment.refreshData();
        }
    }

    public void playTrackList(TrackModel track,
                              ArrayList<TrackModel> trackList) {
        // The tapped track is shown at once. With a null or empty list, nothing else happens and
        // playback is not touched.
        showTrack(track);
        if (trackList != null && trackList.size() > 0) {
            // The list is cloned (a shallow ArrayList clone) so dropping unplayable tracks leaves
            // the caller's list unchanged. For example, 5 tracks with 2 unplayable give a queue of
            // 3.
            ArrayList<TrackModel> filteredTrackList = (ArrayList<TrackModel>) trackList.clone();
            for (Iterator<TrackModel> iterator = filteredTrackList.iterator(); iterator.hasNext(); ) {
                TrackModel t = iterator.next();
                if (t.isUnplayable()) {
                    iterator.remove();
                }
            }
            PlayerManager.getInstance().setTrackList(filteredTrackList);
            if (playerFragment != null) {
                playerFragment.setTrackList(filteredTrackList);
            }
            TrackModel curTrack = PlayerManager.getInstance().getCurrentTrack();
            // Compares ids rather than object identity, so a different TrackModel instance of the
            // current song counts as the same track.
            boolean sameTrack = ((curTrack != null) && (curTrack.getId() == track.getId()));
            if (!sameTrack) {
                // PLAY is sent only when PlayerManager accepts the track as current.
                if (PlayerManager.getInstance().setCurrentTrack(track)) {
                    startMusicService(".action.PLAY");
                }
            } else {
                try {
                    // For the same track: with a live player only the icon is synced; with no
                    // player the track is set again and started. Any exception resets the icon and
                    // sends STOP.
                    if (PlayerManager.getInstance().getPlayer() != null) {
                        playButton.setText(Html.fromHtml(getString(PlayerManager.getInstance().isPlaying() ?
                                R.string.icon_pause : R.string.icon_play)));
                    } else {
                        playButton.setText(Html.fromHtml(getString(R.string.icon_play)));
                        if (PlayerManager.getInstance().setCurrentTrack(track)) {
                            startMusicService(".action.PLAY");
                        }
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                    playButton.setText(Html.fromHtml(getString(R.string.icon_play)));
                    startMusicService(".action.STOP");
                }
            }
        }
    }

    private void showTrack(TrackModel track) {
        // A null track is ignored. Otherwise the mini bar is made visible before it is filled in.
        if (track != null) {
            setMusicBarVisible(true);
            if (!track.isLocal()) {
                String thumbnail = track.getArtworkUrl();
                if (!StringUtils.isEmpty(thumbnail)) {
                    if (!thumbnail.startsWith("http")) {
                        thumbnail = "file://" + thumbnail;
                    }
                    ImageLoaderUtils
                            .displayImage(this, songImage,
                                    thumbnail, R.drawable.ic_rect_music_default);
                } else {
                    songImage.setImageResource(R.drawable.ic_rect_music_default);
                }
            } else {
                // Local tracks use the artwork Uri, and the default image when it is null.
                Uri thumbnailUri = track.getArtworkUri();
                if (thumbnailUri != null) {
                    ImageLoaderUtils
                            .displayImage(this, songImage,
                                    thumbnailUri, R.drawable.ic_rect_music_default);
                } else {
                    songImage.setImageResource(R.drawable.ic_rect_music_default);
                }
            }
            songTitleText.setText(Html.fromHtml(track.getTitle()));
            String singer = track.getArtist();
            // An empty artist, or "<unknown>" in any letter case, shows the localized unknown
            // title instead.
            if (!StringUtils.isEmpty(singer) && !singer.equalsIgnoreCase("<unknown>")) {
                singerText.setText(singer);
            } else {
                singerText.setText(R.string.title_unknown);
            }
        }
    }

    @Override
    public void onPlayerUpdateState(boolean isPlaying) {
        // Keeps the mini bar icon and the full player in step with the service's play state.
        playButton.setText(Html.fromHtml(getString(isPlaying ? R.string.icon_pause : R.string.icon_play)));
        if (playerFragment != null) {
            playerFragment.updatePlayState(isPlaying);
        }
    }

    @Override
    public void onPlayerStop() {
        // A stop hides the whole mini bar, which also collapses the sheet, and resets the icon.
        setMusicBarVisible(false);
        playButton.setText(Html.fromHtml(getString(R.string.icon_play)));
        if (playerFragment != null) {
            playerFragment.onPlayerStop();
        }
    }

    @Override
    public void onPlayerLoading() {
        // The current track is shown again because loading usually means a new track has become
        // current.
        showLoading(true);
        showTrack(PlayerManager.getInstance().getCurrentTrack());
    }

    @Override
    public void onPlayerStopLoading() {
        showLoading(false);
    }

    @Override
    public void onPlayerUpdatePos(int position) {
        if (playerFragment != null) {
            playerFragment.updateProgress(position);
        }
    }

    @Override
    public void onPlayerStart() {

    }

    @Override
    public void onPlayerComplete() {

    }

    @Override
    public void onClick(View v) {
        // Each button maps to a service action string: toggle, next or previous.
        switch (v.getId()) {
            case R.id.btn_play:
                startMusicService(".action.TOGGLE_PLAYBACK");
                break;
            case R.id.btn_next:
                startMusicService(".action.NEXT");
                break;
            case R.id.btn_prev:
                startMusicService(".action.PREVIOUS");
                break;
        }
    }

    private void showLoading(boolean show) {
        // INVISIBLE keeps the buttons' layout space, so the spinner appears without shifting the
        // row; the spinner itself goes GONE when hidden.
        playButton.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        nextButton.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        prevButton.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        loadingProgress.setVisibility(show ? View.VISIBLE : View.GONE);
        if (playerFragment != null) {
            playerFragment.showLoading(show);
        }
    }

    public boolean collapseBottomSheet() {
        // Returns true only when the sheet was expanded and has been collapsed, which lets
        // onKeyDown stop there.
        boolean backHandled = false;
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            backHandled = true;
        }
        return backHandled;
    }

    // Loads the ad network and this package's ad unit ids from the remote config
    private static class ConfigLoadTask extends AsyncTask<Void, Void, Void> {
        /**
         * Lines are appended with no separators, so the JSON is parsed as one concatenated string.
         */
        String responseBody = "";

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                URL url = new URL(MainActivity.configUrl);
                HttpURLConnection hc = (HttpURLConnection) url.openConnection();
                InputStream in = hc.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String chunk = "";
                while (chunk != null) {
                    chunk = reader.readLine();
                    responseBody = responseBody + chunk;
                }
                reader.close();
                hc.disconnect();
                try {
                    // The keys are read in order: "sound_cloud_client_id", "active", then "aim".
                    // If a later key is missing, the JSONException leaves earlier assignments in
                    // place; without "aim", adNetwork changes but the ad ids keep their old
                    // values.
                    JSONObject data = new JSONObject(responseBody);
                    soundCloudClientId = data.getString("sound_cloud_client_id");
                    adNetwork = data.getString("active");
                    JSONArray aims = data.getJSONArray("aim");

                    // Each entry whose "package" equals this app's package overwrites the ids, so
                    // the last match wins. With no match, the ids stay as they were.
                    for (int i = 0; i < aims.length(); i++) {
                        if(MainActivity.appPackage.equals(aims.getJSONObject(i).getString("package"))) {
                            // The choice between fb_* and ad_* keys follows the network just read
                            // from "active"; nativeAdId is set only for "fb".
                            if (MainActivity.adNetwork.equals("fb")) {
                                interstitialAdId = aims.getJSONObject(i).getString("fb_inter");
                                bannerAdId = aims.getJSONObject(i).getString("fb_banner");
                                nativeAdId = aims.getJSONObject(i).getString("fb_native");
                            } else {
                                interstitialAdId = aims.getJSONObject(i).getString("ad_inter");
                                bannerAdId = aims.getJSONObject(i).getString("ad_banner");
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Nothing is done on the main thread after the load; results reach the activity only
            // through the static fields.
            super.onPostExecute(aVoid);
        }
    }
}
