/*
 * Shared setup for Robolectric tests of MainActivity. Before each test it starts the local stub
 * server with its default config, makes AsyncTasks run on the calling thread and gives every media
 * source a 60000 ms duration; after each it releases the PlayerManager singleton, which outlives
 * the test's activity. Subclasses call launch, then drive the UI and call runServices after every
 * action so that the MusicService intents the activity starts are actually delivered.
 */
package com.mirafen.twoopac;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.StubServer;
import unnamed.PlayerManager;

/** Starts the stub server; AsyncTasks run in place; every data source plays a minute. */
public abstract class AppTestBase {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void setUpHost() throws Exception {
        StubServer.start();
        // A test may set its own config; clearing it here keeps it from leaking into the next
        // test.
        StubServer.config = null;
        // With AsyncTask work run in place, network loads finish before the looper is idled and
        // the assertions run.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @After
    public void tearDownHost() {
        PlayerManager.getInstance().release();
    }

    protected void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        runServices();
    }

    /** Runs the main looper and hands MusicService the intents sent to it. */
    protected static void runServices() {
        // Idling advances Robolectric's clock by one second, so posted work and delayed messages
        // within that second run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent intent = shadowOf(application()).getNextStartedService();
        // A delivered command can start another service intent, so this repeats until none is
        // left, each round idling one more second.
        if (intent != null) {
            Robolectric.buildService(MusicService.class, intent).create().startCommand(0, 1);
            runServices();
        }
    }

    protected static Application application() {
        return RuntimeEnvironment.getApplication();
    }

    protected ViewPager pager() {
        return (ViewPager) activity.findViewById(R.id.view_pager);
    }

    /**
     * Reads the ListView from the fragment the pager's adapter gives for index, so that page's
     * view must already have been created.
     */
    protected ListView page(int index) {
        return (ListView) ((FragmentPagerAdapter) pager().getAdapter()).getItem(index).getView().findViewById(R.id.list);
    }
}
